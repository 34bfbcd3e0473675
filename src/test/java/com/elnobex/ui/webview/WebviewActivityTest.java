package com.elnobex.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.elnobex.AppTestCase;
import com.elnobex.ui.detail.DetailActivity;
import com.elnobex.ui.detail.DetailActivityTest;
import com.mobilesrepublic.qnet.R;

import org.junit.Test;

public class WebviewActivityTest extends AppTestCase {

    @Test
    public void theMostViewedVideoOfADetailOpensInTheWebPage() {
        DetailActivity detail = DetailActivityTest.tapRow(DetailActivityTest.home(0), "Goals of the week", DetailActivity.class);
        waitUntil(() -> detail.findViewById(R.id.most_viewed_video_box).isShown());
        WebviewActivity page = DetailActivityTest.tapRow(detail, "Club opens new museum", WebviewActivity.class);
        assertEquals("Club opens new museum", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("http://localhost:18089/pages/news-11?source=app", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
