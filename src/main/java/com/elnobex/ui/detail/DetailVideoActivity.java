/*
 * Plays the video of one article full screen. start() packs the ids into Intent extras, and
 * onCreate reads them back and fixes the screen to landscape. Each onResume looks the article up
 * by id in four tables in turn. If all four miss, it refreshes categories and category news in the
 * background and then looks again. It then fetches the article detail and builds an ExoPlayer for
 * its video_url, attached to the player view. loadingFlag is shared by onResume, onPause and the
 * fetch callback, so that a player is built only while the screen is active. onPause releases the
 * player held by the view.
 */
package com.elnobex.ui.detail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.elnobex.core.ElnobexContentRepository;
import com.elnobex.core.R;
import com.elnobex.core.activity.BaseActivity;
import com.elnobex.core.db.HomeNewsTable;
import com.elnobex.core.db.MemberNewsTable;
import com.elnobex.core.db.NewsTable;
import com.elnobex.core.db.TopNewsTable;
import com.elnobex.core.pojo.NewsDetailPojo;
import com.elnobex.core.tracking.TrackingSingleton;
import com.elnobex.ui.home.HomeActivity;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Plays an article's video full screen in landscape with ExoPlayer, using detail data fetched
 * through ElnobexContentRepository.
 */
public class DetailVideoActivity extends BaseActivity {

    /**
     * Comes from the "pk" extra and is the key for the four-table lookup in onResume.
     */
    String articleId;
    private String blogId, documentId, postId, caller, callerId, callerFeed, trackingSource, type;
    private Toolbar toolbar;
    private SimpleExoPlayerView playerView;
    private NewsDetailPojo detailPojo;
    /**
     * Holds the first lookup hit, or null. When all tables miss, the refresh callback may fill it
     * later, after onResume has returned.
     */
    NewsTable newsRecord;
    /**
     * Created in onCreate because onPause reads it and can run before any fetch has started.
     */
    private AtomicBoolean loadingFlag;


    /**
     * The extra keys must match the ones read in onCreate. With noHistory, the activity is not
     * kept in history, and activities above an existing instance are cleared.
     */
    public static void start(Context context, String id, String documentId, String postId, String blogId,
                             String type, String caller, String callerId, String callerFeed, final boolean noHistory) {
        // A static flag on HomeActivity, set whenever this screen is opened. The "push" branch of
        // onBackPressed clears it again.
        HomeActivity.trackLogPending = true;
        final Intent intent = new Intent(context, DetailVideoActivity.class);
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

        loadingFlag = new AtomicBoolean(false);
        Intent intent = getIntent();
        articleId = intent.getStringExtra("pk");
        documentId = intent.getStringExtra("idDocumento");
        postId = intent.getStringExtra("idPost");
        blogId = intent.getStringExtra("idBlog");
        caller = intent.getStringExtra("caller");
        callerId = intent.getStringExtra("idCaller");
        callerFeed = intent.getStringExtra("caller_feed");
        type = intent.getStringExtra("type");

        // The screen stays in landscape whatever the device's rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(com.mobilesrepublic.qnet.R.layout.activity_home_news_detail_video);

        playerView = (SimpleExoPlayerView) findViewById(com.mobilesrepublic.qnet.R.id.home_detail_video_view);
        toolbar = (Toolbar) findViewById(com.mobilesrepublic.qnet.R.id.toolbar);

    }

    public void onClickBack(View v) {
        onBackPressed();
    }

    public void changeToolbarVisibility(View v){
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Order of lookup: NewsTable, HomeNewsTable, TopNewsTable, then MemberNewsTable. The
            // first non-null result wins and the rest are not queried.
            newsRecord = databaseHelper.getStringDao(NewsTable.class).queryForId(articleId);
            if (newsRecord == null){
                newsRecord = databaseHelper.getStringDao(HomeNewsTable.class).queryForId(articleId);
                if (newsRecord == null){
                    newsRecord = databaseHelper.getStringDao(TopNewsTable.class).queryForId(articleId);
                    if (newsRecord == null){
                        newsRecord = databaseHelper.getStringDao(MemberNewsTable.class).queryForId(articleId);
                        if (newsRecord == null){
                            // updateCategories and then updateCategoryNews run one after the
                            // other, each continuation on the UI thread. continueWith runs whether
                            // or not the previous task failed, so the lookup is repeated in any
                            // case. onResume does not wait for this chain.
                            ElnobexContentRepository.updateCategories(this, databaseHelper).continueWith(new Continuation<Void, Void>() {
                                @Override
                                public Void then(Task<Void> task) throws Exception {
                                    ElnobexContentRepository.updateCategoryNews(DetailVideoActivity.this, databaseHelper).continueWith(new Continuation<Void, Void>() {
                                        @Override
                                        public Void then(Task<Void> task) throws Exception {
                                            // Same table order as above. The record can still be
                                            // null if the refresh did not bring the article.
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
            // Only covers the synchronous lookups. An exception thrown inside a continuation
            // becomes the result of that task and does not reach this catch.
            e.printStackTrace();
            newsRecord = null;
        }

        // The detail is fetched by type, postId and blogId, not articleId, so it does not depend
        // on the lookup above. It runs on every resume and builds a new player each time, because
        // onPause releases the previous one. A fetch that ends while the screen is paused builds
        // none, and once one is built for this resume a later answer builds no other.
        loadingFlag.set(true);
        ElnobexContentRepository.getArticleDetail(this, type, postId, blogId).continueWith(new Continuation<NewsDetailPojo, Void>() {
            @Override
            public Void then(Task<NewsDetailPojo> task) throws Exception {
                // getAndSet tests and clears the flag in one step. Worked example: onResume sets
                // it true; if onPause sets it false before the answer arrives, this returns
                // without building a player.
                if (!loadingFlag.getAndSet(false)) {
                    return null;
                }
                // Here your post detail data exists
                detailPojo = task.getResult();

                Uri videoUri = Uri.parse(detailPojo.video_url);

                // The same bandwidth meter feeds adaptive track selection and the data source, so
                // bandwidth measured while loading guides which video track is chosen.
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

                AdaptiveVideoTrackSelection.Factory videoTrackSelectionFactory =
                        new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);

                DefaultTrackSelector trackSelector =
                        new DefaultTrackSelector(videoTrackSelectionFactory);

                // Default buffering limits for how much media is loaded ahead.
                DefaultLoadControl loadControl = new DefaultLoadControl();

                SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(
                        DetailVideoActivity.this, trackSelector, loadControl);

                // The view holds the only reference kept to this player; onPause gets it back
                // through playerView.getPlayer().
                playerView.setPlayer(player);

                // Produces DataSource instances through which media data is loaded.
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(DetailVideoActivity.this,
                        Util.getUserAgent(DetailVideoActivity.this, getString(R.string.app_name)), bandwidthMeter);
                // Produces Extractor instances for parsing the media data.
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                // This is the MediaSource representing the media to be played.
                ExtractorMediaSource videoSource = new ExtractorMediaSource(videoUri,
                        dataSourceFactory, extractorsFactory, null, null);
                // Prepare the player with the source.
                player.prepare(videoSource);

                // Tracking happens once the player is prepared, not when playback actually starts.
                TrackingSingleton.get(DetailVideoActivity.this).trackDetailVideo(detailPojo, trackingSource);

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared first, so a detail answer that arrives after this point builds no player.
        loadingFlag.set(false);
        final SimpleExoPlayer player = playerView.getPlayer();
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        final SimpleExoPlayer player = playerView.getPlayer();
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    @Override
    public void onBackPressed() {
        if ("push".equals(callerFeed)) {
            // When opened from a push, back opens the home screen instead of returning. Before
            // that it resets the swipe count to 0, marks home as changed and turns off the track
            // log.
            mPrefs.homeSwipes().put(0);
            mPrefs.homeChanged().put(true);
            mPrefs.enableTrackLog().put(false);
            HomeActivity.trackLogPending = false;
            HomeActivity.start(DetailVideoActivity.this);
        } else {
            super.onBackPressed();
        }
    }
}
