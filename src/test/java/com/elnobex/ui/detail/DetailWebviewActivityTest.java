/*
 * Checks the web-page detail screen reached from a link article on the first home tab. One test
 * checks the URL it loads from the local server. The other pauses and resumes the activity and
 * checks that the WebView's own onResume was called again. Both poll until the WebView has loaded
 * something, because loading starts asynchronously after setup.
 */
package com.elnobex.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.elnobex.AppTestCase;
import com.elnobex.ui.home.HomeActivity;
import com.mobilesrepublic.qnet.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DetailWebviewActivityTest extends AppTestCase {

    @Test
    public void aLinkArticleLoadsItsUrl() {
        // tapRow returns the started activity itself, which is enough when the test never needs to
        // drive the lifecycle.
        DetailWebviewActivity link = DetailActivityTest.tapRow(DetailActivityTest.home(0), "Youth team wins the cup", DetailWebviewActivity.class);
        WebView web = link.findViewById(R.id.webview);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("http://localhost:18089/pages/news-8", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aLinkPageLeftAndReturnedToRunsAgain() {
        HomeActivity home = DetailActivityTest.home(0);
        DetailActivityTest.tap(home, "Youth team wins the cup");
        ActivityController<DetailWebviewActivity> link = Robolectric.buildActivity(DetailWebviewActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        WebView web = link.get().findViewById(R.id.webview);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The controller is kept here, unlike the first test, because the pause-then-resume
        // sequence needs it; the WebView shadow records that onResume reached it.
        link.pause().resume();
        assertTrue(shadowOf(web).wasOnResumeCalled());
    }
}
