/*
 * Exercises each kind of home tab against the local server: all news, video, a category, and the
 * favourite club and site tabs. Each test reopens HomeActivity on a tab through a saved-state
 * bundle, then waits for that tab's fragment to build its view. It reads the visible news titles
 * and clicks rows, share buttons and the show-more button. Started intents are captured from the
 * application shadow. Most tests visit a tab twice, because the first fetch fills an empty table
 * and the second visit reads the stored rows and pages through them.
 */
package com.elnobex.ui.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnobex.AppTestCase;
import com.elnobex.core.ElnobexApplication;
import com.elnobex.core.ElnobexContentRepository;
import com.elnobex.core.UpdateService;
import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.db.MembersTable;
import com.elnobex.core.db.TeamTable;
import com.elnobex.core.prefs.PreferencesDatastore;
import com.elnobex.ui.detail.DetailActivity;
import com.elnobex.ui.detail.DetailVideoActivity;
import com.elnobex.ui.home.HomeActivity;
import com.elnobex.ui.webview.WebviewActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mobilesrepublic.qnet.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

public class HomeTabsTest extends AppTestCase {

    /** Home, reopened on the given tab as after the process was gone. */
    private static HomeActivity home(int tab) {
        // Passing the index under this key as saved instance state makes setup restore that tab
        // instead of the default one.
        Bundle state = new Bundle();
        state.putInt("STATE_CURRENT_INDEX", tab);
        return Robolectric.buildActivity(HomeActivity.class).setup(state).get();
    }

    /** The tab of that title, once its view is built. */
    @SuppressWarnings("unchecked")
    private static <T extends BaseHomeFragment> T tab(HomeActivity home, String title) {
        // The lambda may run many times; it adds a fragment only on the pass that returns true, so
        // the list then holds exactly the one match read below.
        List<Fragment> found = new ArrayList<>();
        waitUntil(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                // A tab counts only once its title matches and its view exists, since titles and
                // row lookups below read that view.
                if (title.equals(((BaseHomeFragment) f).title) && f.getView() != null) {
                    return found.add(f);
                }
            }
            return false;
        });
        return (T) found.get(0);
    }

    /** The titles of the news rows shown (ad rows left out). */
    private static List<String> titles(Fragment tab) {
        ViewGroup list = tab.getView().findViewById(R.id.home_news_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row counts when its container is VISIBLE; INVISIBLE and GONE containers are both
            // dropped.
            if (row.findViewById(R.id.news_item_container).getVisibility() == View.VISIBLE) {
                out.add(((TextView) row.findViewById(R.id.news_item_title)).getText().toString());
            }
        }
        return out;
    }

    /**
     * Unlike titles, the index counts every child of the list, ad rows included.
     */
    private static View row(Fragment tab, int index) {
        return ((ViewGroup) tab.getView().findViewById(R.id.home_news_list)).getChildAt(index);
    }

    private static Intent clickAndGetStarted(View view) {
        // Clearing the queue first makes the returned intent the one this click started, not one
        // left over from an earlier step; it is null when the click started nothing.
        shadowOf(app()).clearNextStartedActivities();
        view.performClick();
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void allNewsTabShowsTopStoryHomeListAndVideoStripAndPages() {
        HomeTopNewsFragment first = tab(home(0), "All news");
        // Besides the four titles, the test waits for two items in the video strip, so both parts
        // of the tab have loaded.
        waitUntil(() -> titles(first).size() == 4 && ((ViewGroup) first.getView().findViewById(R.id.home_lastVideos)).getChildCount() == 2);
        // the first fetch into the empty table brings more than a page
        assertEquals(View.VISIBLE, first.getView().findViewById(R.id.home_show_other_button).getVisibility());

        // a second visit reads the stored rows and offers the next page
        HomeTopNewsFragment all = tab(home(0), "All news");
        // This also waits for the fragment to be resumed and its refreshing flag to be clear, so
        // the clicks below don't race an update still running.
        waitUntil(() -> titles(all).size() == 4 && ((ViewGroup) all.getView().findViewById(R.id.home_lastVideos)).getChildCount() == 2
                && all.isResumed() && !all.refreshing.get());
        View root = all.getView();
        assertEquals("Keeper saves two penalties", ((TextView) root.findViewById(R.id.home_top_title)).getText().toString());
        assertTrue(((TextView) root.findViewById(R.id.home_top_subtitle)).getText().toString().contains(":"));
        assertEquals(Arrays.asList("Club opens new museum", "Match highlights", "Youth team wins the cup", "Goals of the week"), titles(all));
        // The extra page is asserted straight after the click with no wait: 4 rows plus 2 gives 6,
        // and the button goes GONE once nothing is left.
        root.findViewById(R.id.home_show_other_button).performClick();
        assertEquals(Arrays.asList("Club opens new museum", "Match highlights", "Youth team wins the cup", "Goals of the week",
                "Stadium plans announced", "Photos of the title parade"), titles(all));
        assertEquals(View.GONE, root.findViewById(R.id.home_show_other_button).getVisibility());

        // Sharing goes through a chooser whose EXTRA_INTENT carries the real send intent, with the
        // top story's title as subject and a local server URL as text.
        Intent share = clickAndGetStarted(root.findViewById(R.id.home_top_share));
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("Keeper saves two penalties", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://localhost:18089/"));

        // The first item of the video strip opens the in-app web view on its page, with source=app
        // added to the query.
        View video = ((ViewGroup) root.findViewById(R.id.home_lastVideos)).getChildAt(0);
        Intent web = clickAndGetStarted(video);
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://localhost:18089/pages/video-1?source=app", web.getStringExtra("URL"));

        // Row 0 is the video article, so it opens the video detail screen rather than the plain
        // one.
        assertEquals(DetailVideoActivity.class.getName(), clickAndGetStarted(row(all, 0)).getComponent().getClassName());
    }

    @Test
    public void videoTabListsVideosPagesAndOpensTheVideoArticle() {
        // Same two-visit pattern: the first visit fetches 2 videos and offers more, and the second
        // reads them back.
        HomeVideoFragment first = tab(home(0), "Video");
        waitUntil(() -> titles(first).size() == 2);
        assertEquals(View.VISIBLE, first.getView().findViewById(R.id.home_show_other_button).getVisibility());

        HomeVideoFragment video = tab(home(0), "Video");
        // Asserted without waiting, because the second visit reads rows the first one stored.
        assertEquals(Arrays.asList("Club opens new museum", "Market closes with a record"), titles(video));
        video.getView().findViewById(R.id.home_show_other_button).performClick();
        // One more page adds a single video: 2 becomes 3.
        assertEquals(Arrays.asList("Club opens new museum", "Market closes with a record", "Coach speaks before the final"), titles(video));

        // Index 2 is the row the extra page just added.
        Intent open = clickAndGetStarted(row(video, 2));
        assertEquals(DetailVideoActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void categoryTabFetchesWithItsFilterPagesAndKeepsRowsWhenTheServerIsDown() throws Exception {
        // as at start-up: the categories, then their news (a row shared by categories keeps the last one: none left for Serie A)
        DatabaseHelper helper = OpenHelperManager.getHelper(app(), DatabaseHelper.class);
        ElnobexContentRepository.updateCategories(app(), helper).waitForCompletion();
        ElnobexContentRepository.updateCategoryNews(app(), helper).waitForCompletion();
        // Index 2 reopens home on the third tab, which is expected to be this category tab.
        CategoryNewsFragment first = tab(home(2), "Serie A");
        waitUntil(() -> titles(first).size() == 5);
        assertEquals(View.VISIBLE, first.getView().findViewById(R.id.home_show_other_button).getVisibility());

        // On the second visit, show more brings the count from the first visit's 5 rows to 8.
        CategoryNewsFragment category = tab(home(2), "Serie A");
        category.getView().findViewById(R.id.home_show_other_button).performClick();
        List<String> all = Arrays.asList("Keeper saves two penalties", "Match highlights", "Captain returns from injury",
                "Market closes with a record", "Goals of the week", "Stadium plans announced", "Coach speaks before the final",
                "Derby ends in a draw");
        assertEquals(all, titles(category));

        // The share button inside row 1 shares that row, so the subject is its title.
        Intent share = clickAndGetStarted(row(category, 1).findViewById(R.id.news_item_share));
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Match highlights", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // A plain article row opens DetailActivity, carrying the post id as a string extra.
        Intent open = clickAndGetStarted(row(category, 2));
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("109", open.getStringExtra("idPost"));

        // the all-news tab's refresh rewrites the home and top rows, which stay in their category
        ElnobexContentRepository.updateTopNews(app(), helper).waitForCompletion();
        ElnobexContentRepository.updateHpNews(app(), helper).waitForCompletion();
        // With the server stopped, the refresh below can only fail.
        server.stop();
        SwipeRefreshLayout swipe = category.getView().findViewById(R.id.swipe_container);
        // onRefresh is called directly rather than through a swipe gesture, so the spinner is set
        // by hand. The wait then ends only when the fragment itself turns it off.
        swipe.setRefreshing(true);
        category.onRefresh();
        waitUntil(() -> !swipe.isRefreshing());
        // The failed refresh keeps the eight rows already shown.
        assertEquals(all, titles(category));
        // The server is started again so it serves the tests that follow.
        server.start(StandInServer.PORT);
    }

    @Test
    public void loggedInUserSeesTheFavouriteClubAndSiteTabs() throws Exception {
        // the system runs the sync adapter, which stores the members and the teams
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // onBind returns the sync adapter's binder. startSync is called with the configured
        // provider authority and an account of the configured type, as a system-triggered sync
        // would be.
        ISyncAdapter.Stub.asInterface(Robolectric.buildService(UpdateService.class).create().get().onBind(null))
                .startSync(null, app().getString(R.string.cfg_rcs_content_provider), new Account("Update", app().getString(R.string.cfg_rcs_account_type)), new Bundle());
        DatabaseHelper helper = OpenHelperManager.getHelper(app(), DatabaseHelper.class);
        // Both tables are filled asynchronously, so the test polls until the sync has stored the
        // two members and the two teams.
        waitUntil(() -> helper.getStringDao(MembersTable.class).countOf() == 2 && helper.getStringDao(TeamTable.class).countOf() == 2);

        PreferencesDatastore prefs = ElnobexApplication.get(app()).mPreferences;
        prefs.isAuthenticated().put(true);
        prefs.favoriteClub1().put("10");
        prefs.favoriteClubName1().put("Blue Lions");
        prefs.favoriteMember1().put("3");
        prefs.favoriteMemberName1().put("Fan Voice");
        // The favourite club and site tabs are titled by the stored names, so the preferences must
        // be set before home is built.
        HomeActivity home = home(0);
        TeamNewsFragment team = tab(home, "Blue Lions");
        MemberNewsFragment member = tab(home, "Fan Voice");
        waitUntil(() -> titles(team).size() == 5 && titles(member).size() == 4);
        assertEquals(View.VISIBLE, team.getView().findViewById(R.id.home_show_other_button).getVisibility());
        assertEquals(View.VISIBLE, member.getView().findViewById(R.id.home_show_other_button).getVisibility());

        assertEquals(Arrays.asList("Club opens new museum", "Captain returns from injury", "Market closes with a record",
                "Striker signs new contract", "Coach speaks before the final"), titles(team));
        assertEquals(Arrays.asList("Keeper saves two penalties", "Match highlights", "Youth team wins the cup", "Goals of the week"), titles(member));
        View band = member.getView().findViewById(R.id.member_logo_container);
        // The site tab's logo band takes its background colour from the stored member row,
        // compared here as a parsed ARGB int.
        assertEquals(Color.parseColor("#8C1A1A"), ((ColorDrawable) band.getBackground()).getColor());
    }

    @Test
    public void siteTabOpensWithoutItsMemberRowAsAfterAnUpgradeDroppedTheTables() {
        PreferencesDatastore prefs = ElnobexApplication.get(app()).mPreferences;
        prefs.isAuthenticated().put(true);
        prefs.favoriteMember1().put("3");
        prefs.favoriteMemberName1().put("Fan Voice");
        MemberNewsFragment member = tab(home(0), "Fan Voice");
        waitUntil(() -> titles(member).size() == 4);
    }
}
