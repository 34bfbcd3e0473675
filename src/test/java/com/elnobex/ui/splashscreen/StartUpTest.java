package com.elnobex.ui.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.design.widget.TabLayout;

import com.elnobex.AppTestCase;
import com.elnobex.UpdateCategoriesNewsService;
import com.elnobex.core.ElnobexApplication;
import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.db.CategoriesTable;
import com.elnobex.core.db.NewsTable;
import com.elnobex.ui.home.HomeActivity;
import com.elnobex.ui.tutorial.TutorialActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mobilesrepublic.qnet.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartUpTest extends AppTestCase {

    private SplashscreenActivity launch() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
    }

    @Test
    public void firstStartFetchesCategoriesAndOpensTheTutorialThenHome() throws Exception {
        final SplashscreenActivity splash = launch();
        assertNotNull(splash.findViewById(R.id.splash));
        waitUntil(() -> splash.isFinishing());

        DatabaseHelper helper = OpenHelperManager.getHelper(app(), DatabaseHelper.class);
        assertEquals(3, helper.getStringDao(CategoriesTable.class).countOf());
        assertTrue(runStartedServices().contains(UpdateCategoriesNewsService.class));
        assertEquals(4, helper.getStringDao(NewsTable.class).queryForEq("categoryId", "transfers").size());

        TutorialActivity tutorial = follow(splash, TutorialActivity.class);
        tutorial.findViewById(R.id.tutorial_enter).performClick();
        HomeActivity home = follow(tutorial, HomeActivity.class);
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
    }
}
