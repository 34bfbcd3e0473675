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

public class HomeTabsTest extends AppTestCase {

    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tab(HomeActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The titles of the news rows shown (ad rows left out). */
    private static List<String> titles(Fragment tab) {
        ViewGroup list = tab.getView().findViewById(R.id.home_news_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.news_item_container).getVisibility() == View.VISIBLE) {
                out.add(((TextView) row.findViewById(R.id.news_item_title)).getText().toString());
            }
        }
        return out;
    }

    private static View row(Fragment tab, int index) {
        return ((ViewGroup) tab.getView().findViewById(R.id.home_news_list)).getChildAt(index);
    }

    private static Intent clickAndGetStarted(View view) {
        shadowOf(app()).clearNextStartedActivities();
        view.performClick();
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void allNewsTabShowsTopStoryHomeListAndVideoStripAndPages() {
        HomeTopNewsFragment first = tab(home(), HomeTopNewsFragment.class);
        waitUntil(() -> titles(first).size() == 4 && ((ViewGroup) first.getView().findViewById(R.id.home_lastVideos)).getChildCount() == 2);

        // a second visit reads the stored rows and offers the next page
        HomeTopNewsFragment all = tab(home(), HomeTopNewsFragment.class);
        waitUntil(() -> titles(all).size() == 4);
        View root = all.getView();
        assertEquals("Keeper saves two penalties", ((TextView) root.findViewById(R.id.home_top_title)).getText().toString());
        assertTrue(((TextView) root.findViewById(R.id.home_top_subtitle)).getText().toString().contains(":"));
        assertEquals(Arrays.asList("Club opens new museum", "Match highlights", "Youth team wins the cup", "Goals of the week"), titles(all));
        root.findViewById(R.id.home_show_other_button).performClick();
        assertEquals(Arrays.asList("Club opens new museum", "Match highlights", "Youth team wins the cup", "Goals of the week",
                "Stadium plans announced", "Photos of the title parade"), titles(all));
        assertEquals(View.GONE, root.findViewById(R.id.home_show_other_button).getVisibility());

        Intent share = clickAndGetStarted(root.findViewById(R.id.home_top_share));
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("Keeper saves two penalties", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://localhost:18089/"));

        View video = ((ViewGroup) root.findViewById(R.id.home_lastVideos)).getChildAt(0);
        Intent web = clickAndGetStarted(video);
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://localhost:18089/pages/video-1?source=app", web.getStringExtra("URL"));

        assertEquals(DetailVideoActivity.class.getName(), clickAndGetStarted(row(all, 0)).getComponent().getClassName());
    }
}
