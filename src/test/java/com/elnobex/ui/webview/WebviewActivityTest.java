/*
 * Checks WebviewActivity opened from a detail screen, and its WebView across a pause and resume.
 */
package com.elnobex.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnobex.AppTestCase;
import com.elnobex.ui.detail.DetailActivity;
import com.elnobex.ui.detail.DetailActivityTest;
import com.mobilesrepublic.qnet.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WebviewActivityTest extends AppTestCase {

    @Test
    public void theMostViewedVideoOfADetailOpensInTheWebPage() {
        // The most-viewed video box is filled after the detail opens, so the test waits for it
        // before tapping its "Club opens new museum" row.
        DetailActivity detail = DetailActivityTest.tapRow(DetailActivityTest.home(0), "Goals of the week", DetailActivity.class);
        waitUntil(() -> detail.findViewById(R.id.most_viewed_video_box).isShown());
        WebviewActivity page = DetailActivityTest.tapRow(detail, "Club opens new museum", WebviewActivity.class);
        assertEquals("Club opens new museum", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        // The loaded URL is the article's page with a source=app query appended, and the toolbar
        // shows the tapped title.
        assertEquals("http://localhost:18089/pages/news-11?source=app", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aPageLeftAndReturnedToIsStillLive() {
        // The activity is built straight from TITLE and URL extras, then paused and resumed;
        // pausing must not destroy the WebView and resuming must reach its onResume.
        Intent intent = new Intent(app(), WebviewActivity.class).putExtra("TITLE", "Info").putExtra("URL", "http://localhost:18089/pages/news-11");
        ActivityController<WebviewActivity> page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().pause().resume();
        WebView web = page.get().findViewById(R.id.webView);
        assertFalse(shadowOf(web).wasDestroyCalled());
        assertTrue(shadowOf(web).wasOnResumeCalled());
    }
}
