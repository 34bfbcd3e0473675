/*
 * Drives app start-up under Robolectric from SplashscreenActivity, online and offline, through the
 * tutorial into HomeActivity. It checks the stored data, started services and sync settings that
 * each path leaves. Other tests cover the database name and version read from empty app metadata,
 * and a HomeActivity restored with a saved tab index. launch is the shared entry: it starts the
 * splash screen and waits until it finishes, and each test then uses follow to get the next
 * activity of the expected class.
 */
package com.elnobex.ui.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elnobex.AppTestCase;
import com.elnobex.UpdateCategoriesNewsService;
import com.elnobex.core.ElnobexApplication;
import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.db.CategoriesTable;
import com.elnobex.core.db.NewsTable;
import com.elnobex.core.update.UpdateContentSingleton;
import com.elnobex.ui.home.HomeActivity;
import com.elnobex.ui.tutorial.TutorialActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.mobilesrepublic.qnet.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

public class StartUpTest extends AppTestCase {

    private SplashscreenActivity launch(boolean online) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SplashscreenActivity> controller = Robolectric.buildActivity(SplashscreenActivity.class);
        // For an offline start the active network is cleared before setup, so the activity sees no
        // connection from its first lifecycle call.
        if (!online) {
            shadowOf((ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        final SplashscreenActivity splash = controller.setup().get();
        assertNotNull(splash.findViewById(R.id.splash));
        waitUntil(() -> splash.isFinishing());
        return splash;
    }

    @Test
    public void firstStartFetchesCategoriesAndNewsThenOpensTheTutorial() throws Exception {
        SplashscreenActivity splash = launch(true);

        DatabaseHelper helper = OpenHelperManager.getHelper(app(), DatabaseHelper.class);
        // A first online start leaves three categories stored, starts UpdateCategoriesNewsService
        // and stores four news items under the transfers category.
        assertEquals(3, helper.getStringDao(CategoriesTable.class).countOf());
        assertTrue(runStartedServices().contains(UpdateCategoriesNewsService.class));
        assertEquals(4, helper.getStringDao(NewsTable.class).queryForEq("categoryId", "transfers").size());
        // the daily sync of the content provider, for the account the authenticator holds
        Account account = new Account(UpdateContentSingleton.ACCOUNT, app().getString(R.string.cfg_rcs_account_type));
        // 86400 seconds is one day; get(0) expects the daily sync to be the first periodic sync
        // listed.
        assertEquals(86400, ContentResolver.getPeriodicSyncs(account, app().getString(R.string.cfg_rcs_content_provider)).get(0).period);
        follow(splash, TutorialActivity.class);
    }

    @Test
    public void metaDataWithoutTheDatabaseEntriesKeepsTheDefaultNameAndVersion() {
        // An empty metadata Bundle holds neither database entry, so both getters fall back to
        // database.db and version 1.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData = new Bundle();
        assertEquals("database.db", DatabaseHelper.getDatabaseName(app()));
        assertEquals(1, DatabaseHelper.getDatabaseVersion(app()));
    }

    @Test
    public void syncSettingsTurnedOffAreKeptForTheAccount() {
        String provider = app().getString(R.string.cfg_rcs_content_provider);
        // Every switch is turned off before startSynch. The three reads below check that each was
        // applied to the account it returns; 0 from getIsSyncable means not syncable.
        Account account = UpdateContentSingleton.init(app(), provider, app().getString(R.string.cfg_rcs_account_type)).setIsSyncable(false)
                .setMasterSyncAutomatically(false).setSyncAutomatically(false).setPeriodicSync(86400).startSynch().account;
        assertEquals(0, ContentResolver.getIsSyncable(account, provider));
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertFalse(ContentResolver.getSyncAutomatically(account, provider));
    }

    @Test
    public void tutorialPagesGoForwardAndBackThenEnterOpensHomeWithATabPerCategory() throws Exception {
        TutorialActivity tutorial = follow(launch(true), TutorialActivity.class);
        ViewPager pager = tutorial.findViewById(R.id.pager);
        View back = tutorial.findViewById(R.id.tutorial_back);
        View enter = tutorial.findViewById(R.id.tutorial_enter);
        // The back button is gone on the first page. Next and back each move the pager one page,
        // and after two nexts from the first page the enter button is visible.
        assertEquals(View.GONE, back.getVisibility());
        tutorial.findViewById(R.id.tutorial_next).performClick();
        assertEquals(1, pager.getCurrentItem());
        back.performClick();
        assertEquals(0, pager.getCurrentItem());
        tutorial.findViewById(R.id.tutorial_next).performClick();
        tutorial.findViewById(R.id.tutorial_next).performClick();
        assertEquals(View.VISIBLE, enter.getVisibility());

        enter.performClick();
        // Enter records that the tutorial was shown before opening home, whose five tabs have
        // Serie A in third place.
        assertTrue(ElnobexApplication.get(app()).mPreferences.isTutorialShown().get(false));
        HomeActivity home = follow(tutorial, HomeActivity.class);
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Serie A", tabs.getTabAt(2).getText().toString());
        // the top story fetched after the tab was built shows in its place
        TextView top = home.findViewById(R.id.home_top_title);
        waitUntil(() -> top.isShown() && "Keeper saves two penalties".equals(top.getText().toString()));
    }

    @Test
    public void offlineStartKeepsTheStoredCategoriesAndGoesHome() throws Exception {
        // The server is stopped and the first-start and tutorial flags are preset, so the start
        // can only use stored data and go straight to home.
        server.stop();
        ElnobexApplication.get(app()).mPreferences.firstStart().put(false);
        ElnobexApplication.get(app()).mPreferences.isTutorialShown().put(true);
        Dao<CategoriesTable, String> categories = OpenHelperManager.getHelper(app(), DatabaseHelper.class).getStringDao(CategoriesTable.class);
        HashMap<String, Object> stored = new HashMap<>();
        stored.put("label", "Stored Only");
        // A single category with only a label is stored. After an offline launch it is still the
        // only row and shows as the last tab, and no update service was started.
        categories.create(CategoriesTable.createFromMap(stored));

        TabLayout tabs = follow(launch(false), HomeActivity.class).findViewById(R.id.tabs);
        assertEquals(1, categories.countOf());
        assertEquals("Stored Only", tabs.getTabAt(tabs.getTabCount() - 1).getText().toString());
        assertFalse(runStartedServices().contains(UpdateCategoriesNewsService.class));
    }

    @Test
    public void homeReopenedOnATabThatIsGoneOpensOnTheFirst() {
        Bundle state = new Bundle();
        // A saved index of 4 is restored, which the test expects to match no tab of this home; the
        // selection then falls back to the first tab.
        state.putInt("STATE_CURRENT_INDEX", 4);
        TabLayout tabs = Robolectric.buildActivity(HomeActivity.class).setup(state).get().findViewById(R.id.tabs);
        assertEquals(0, tabs.getSelectedTabPosition());
    }
}
