package com.elnobex.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.elnobex.AppTestCase;
import com.mobilesrepublic.qnet.R;

import org.junit.Test;

public class DetailWebviewActivityTest extends AppTestCase {

    @Test
    public void aLinkArticleLoadsItsUrl() {
        DetailWebviewActivity link = DetailActivityTest.tapRow(DetailActivityTest.home(0), "Youth team wins the cup", DetailWebviewActivity.class);
        WebView web = link.findViewById(R.id.webview);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("http://localhost:18089/pages/news-8", shadowOf(web).getLastLoadedUrl());
    }
}
