/*
 * Shows one article's page in a WebView. start() packs the ids into Intent extras, and onCreate
 * reads them back, enables JavaScript and wide viewports, and runs the same four-table lookup and
 * refresh fallback as the video screen. It then fetches the article detail and loads its url.
 * onPause pauses the WebView and stops loading. onResume resumes it and reloads the stored url if
 * the page had not finished.
 */
package com.elnobex.ui.detail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import bolts.Continuation;
import bolts.Task;

import com.elnobex.core.ElnobexContentRepository;
import com.elnobex.core.activity.BaseActivity;
import com.elnobex.core.db.HomeNewsTable;
import com.elnobex.core.db.MemberNewsTable;
import com.elnobex.core.db.NewsTable;
import com.elnobex.core.db.TopNewsTable;
import com.elnobex.core.pojo.NewsDetailPojo;
import com.elnobex.ui.home.HomeActivity;
import com.mobilesrepublic.qnet.R;

/**
 * Shows an article's page in a WebView, loading the url from detail data fetched through
 * ElnobexContentRepository.
 */
public class DetailWebviewActivity extends BaseActivity {

    /**
     * Comes from the "pk" extra and is the key for the four-table lookup.
     */
    String articleId;
    private String blogId, documentId, postId, caller, callerId, callerFeed, type;
    private WebView webView;
    /**
     * Set by the detail callback. onResume reads it to restart a load that was cut off.
     */
    private NewsDetailPojo detailPojo;
    /**
     * The first lookup hit, or null. The refresh callback may fill it later.
     */
    NewsTable newsRecord;

    /**
     * The extra keys must match the ones read in onCreate. With noHistory, the activity is not
     * kept in history, and activities above an existing instance are cleared.
     */
    public static void start(Context context, String id, String documentId, String postId, String blogId,
                             String type, String caller, String callerId, String callerFeed, final boolean noHistory) {
        // Static flag on HomeActivity, set on every open and cleared by the "push" branch of
        // onBackPressed.
        HomeActivity.trackLogPending = true;
        final Intent intent = new Intent(context, DetailWebviewActivity.class);
        intent.putExtra("pk", id);
        intent.putExtra("idDocumento", documentId);
        intent.putExtra("idPost", postId);
        intent.putExtra("idBlog", blogId);
        intent.putExtra("caller", caller);
        intent.putExtra("idCaller", callerId);
        intent.putExtra("caller_feed", callerFeed);
        intent.putExtra("type", type);
        if (noHistory) {
            // setFlags replaces any flags already on the intent rather than adding to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        articleId = intent.getStringExtra("pk");
        documentId = intent.getStringExtra("idDocumento");
        postId = intent.getStringExtra("idPost");
        blogId = intent.getStringExtra("idBlog");
        caller = intent.getStringExtra("caller");
        callerId = intent.getStringExtra("idCaller");
        callerFeed = intent.getStringExtra("caller_feed");
        type = intent.getStringExtra("type");

        setContentView(R.layout.activity_home_news_detail_webview);

        webView = (WebView)findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets the page's viewport meta tag set the layout width instead of the screen width.
        webView.getSettings().setUseWideViewPort(true);

        // Unlike the video screen, the lookup and page load run once per instance in onCreate, not
        // on every resume, which only restarts a load that onPause stopped.
        try {
            // Tables are tried in the order NewsTable, HomeNewsTable, TopNewsTable,
            // MemberNewsTable, stopping at the first hit.
            newsRecord = databaseHelper.getStringDao(NewsTable.class).queryForId(articleId);
            if (newsRecord == null){
                newsRecord = databaseHelper.getStringDao(HomeNewsTable.class).queryForId(articleId);
                if (newsRecord == null){
                    newsRecord = databaseHelper.getStringDao(TopNewsTable.class).queryForId(articleId);
                    if (newsRecord == null){
                        newsRecord = databaseHelper.getStringDao(MemberNewsTable.class).queryForId(articleId);
                        if (newsRecord == null){
                            // Both refresh steps run in sequence on the UI thread, and the lookup
                            // is repeated whether or not they failed, since continueWith runs
                            // either way.
                            ElnobexContentRepository.updateCategories(this, databaseHelper).continueWith(new Continuation<Void, Void>() {
                                @Override
                                public Void then(Task<Void> task) throws Exception {
                                    ElnobexContentRepository.updateCategoryNews(DetailWebviewActivity.this, databaseHelper).continueWith(new Continuation<Void, Void>() {
                                        @Override
                                        public Void then(Task<Void> task) throws Exception {
                                            newsRecord = databaseHelper.getStringDao(NewsTable.class).queryForId(articleId);
                                            if (newsRecord == null){
                                                newsRecord = databaseHelper.getStringDao(HomeNewsTable.class).queryForId(articleId);
                                                if (newsRecord == null){
                                                    newsRecord = databaseHelper.getStringDao(TopNewsTable.class).queryForId(articleId);
                                                    if (newsRecord == null){
                                                        newsRecord = databaseHelper.getStringDao(MemberNewsTable.class).queryForId(articleId);
                                                    }
                                                }
                                            }
                                            return null;
                                        }
                                    }, Task.UI_THREAD_EXECUTOR);
                                    return null;
                                }
                            }, Task.UI_THREAD_EXECUTOR);
                        }
                    }
                }
            }
        } catch (Exception e){
            // Only the synchronous lookups are covered here; exceptions inside the continuations
            // stay in their tasks.
            e.printStackTrace();
            newsRecord = null;
        }

        // The detail is fetched by type, postId and blogId, not articleId. The callback runs on
        // the UI thread whenever the answer arrives and stores detailPojo for onResume.
        ElnobexContentRepository.getArticleDetail(this, type, postId, blogId).continueWith(new Continuation<NewsDetailPojo, Void>() {
            @Override
            public Void then(Task<NewsDetailPojo> task) throws Exception {
                // Here your post detail data exists
                detailPojo = task.getResult();

                webView.loadUrl(detailPojo.url);

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    public void onClickBack(View v) {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page runs again, and a load that onPause stopped before it ended starts over.
        webView.onResume();
        // Worked example: paused at progress 60 means 60 < 100, so the url loads again. At 100
        // nothing happens. Before the detail answer arrives detailPojo is null, and the fetch
        // callback does the first load instead.
        if (detailPojo != null && webView.getProgress() < 100) {
            webView.loadUrl(detailPojo.url);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        // Stopping here leaves progress under 100 for an unfinished page, which is the condition
        // onResume checks.
        webView.stopLoading();
        try {
            // Calls WebView.onPause a second time, by name through reflection. Any failure is only
            // printed.
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(webView, (Object[]) null);

        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if ("push".equals(callerFeed)) {
            // When opened from a push, back opens the home screen instead of returning. Before
            // that it resets the swipe count, marks home as changed and turns off the track log.
            mPrefs.homeSwipes().put(0);
            mPrefs.homeChanged().put(true);
            mPrefs.enableTrackLog().put(false);
            HomeActivity.trackLogPending = false;
            HomeActivity.start(DetailWebviewActivity.this);
        } else {
            super.onBackPressed();
        }
    }
}
