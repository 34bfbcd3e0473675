/*
 * Shows one news article: its picture, gallery or video, the body text, comments, a bookmark
 * toggle, related posts, latest top news and a most-viewed video. Launching goes through
 * launchWithFlags. It sends video and link items to their own screens; for any other type it packs
 * the ids into intent extras that onCreate reads back. onCreate looks up the local news row, then
 * starts separate bolts tasks whose continuations run on the UI thread and fill each section as
 * its data arrives; populateDetail in turn calls loadRelatedPosts and showPostContent. The comment
 * paging state (commentCount, topLevelCommentCount, commentAdapter) is shared by loadComments,
 * refreshComments and reloadComments. onResume sets isLoggedIn, and the comment and bookmark
 * handlers read it.
 */
package com.elnobex.ui.detail;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import bolts.Continuation;
import bolts.Task;

import com.elnobex.core.ElnobexContentRepository;
import com.elnobex.core.ElnobexUtils;
import com.elnobex.core.FileManagerService;
import com.elnobex.core.activity.BaseActivity;
import com.elnobex.core.db.BookmarkTable;
import com.elnobex.core.db.CommentsTable;
import com.elnobex.core.db.HomeNewsTable;
import com.elnobex.core.db.MemberNewsTable;
import com.elnobex.core.db.NewsTable;
import com.elnobex.core.db.TopNewsTable;
import com.elnobex.core.db.VideoTable;
import com.elnobex.core.pojo.NewsDetailPojo;
import com.elnobex.core.tracking.TrackingSingleton;
import com.elnobex.core.utils.CommonUtils;
import com.elnobex.core.utils.CommonUtils.TYPEFACE;
import com.elnobex.core.utils.IntentUtils;
import com.elnobex.ui.auth.LoginActivity;
import com.elnobex.ui.dialogs.DialogUtils;
import com.elnobex.ui.home.HomeActivity;
import com.elnobex.ui.news.CommentsAdapter;
import com.elnobex.ui.news.NewsAdapter;
import com.elnobex.ui.news.callback.Callback;
import com.elnobex.ui.webview.WebviewActivity;
import com.j256.ormlite.dao.Dao;
import com.mobilesrepublic.qnet.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.List;

public class DetailActivity extends BaseActivity {
    // Feed call analytics CALLER variables
    String caller;
    String callerId;
    String callerFeed;

    /**
     * DAO over the locally stored comments; loadComments reads only from it, so new server
     * comments appear only after getComments has stored them.
     */
    private Dao<CommentsTable, String> commentsDao;
    /**
     * Number of stored comments for postId, replies included; shown in both comment counters.
     */
    long commentCount;
    /**
     * Number of stored comments for postId whose comment_parent is "0", i.e. top-level ones; the
     * "show other" button hides once the adapter reports at least this many items.
     */
    long topLevelCommentCount;
    CommentsAdapter commentAdapter;

    /**
     * Written in onResume from the saved login flag, or forced true when cfg_enable_nologin is on;
     * read later by the comment adapter's isReadOnly and by onClickBookmark.
     */
    boolean isLoggedIn;

    /* news data */
    String newsPk;
    /**
     * newsPk is the key into the local news tables and the bookmark table, while postId and blogId
     * go to the repository for the article, its comments and new comments.
     */
    String postId;
    String blogId;
    /**
     * Last detail handed to populateDetail; onResume redraws the body from it, and
     * loadRelatedPosts reads its related pks from it.
     */
    private NewsDetailPojo newsDetail;
    private NewsAdapter<NewsTable> newsAdapter;
    NewsAdapter<TopNewsTable> topNewsAdapter;
    /**
     * Local row for newsPk, or null when no table has it; the background sync in onCreate may fill
     * it later, and share, bookmark and tracking all read it at click time.
     */
    NewsTable news;
    String trackingId;
    /**
     * Starts as the intent's type; populateDetail may downgrade it to "article" when the gallery
     * or video data it needs is missing.
     */
    private String newsType;
    private String documentId;
    private View commentsLoggedIn;
    private View commentsLoggedOut;
    private View showCommentBoxButton;
    private View commentBox;
    private RelativeLayout keyboardLayout;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private TextView customPostLabel;
    private TextView newsTitle;
    private TextView leadView;
    private TextView authorPrefix;
    private TextView authorName;
    private TextView authorSuffix;
    private TextView dateView;
    private RichTextView contentView;
    private ViewGroup commentsContainer;
    private ImageView image;
    private RelativeLayout galleryLayout;
    private ViewPager pager;
    private RelativeLayout videoLayout;
    private VideoView videoView;
    private LinearLayout bulletsLayout;
    TextView messageCount;
    private NestedScrollView scrollView;
    TextView commentsCountView;
    View commentsDivider;
    TextView showOtherButton;
    private ImageView bookmarkIcon;
    /**
     * Mirrors whether a BookmarkTable row exists for newsPk; only refreshBookmarkState writes it,
     * so onClickBookmark re-reads it from the database after each toggle.
     */
    private boolean isBookmarked;
    private View relatedWrapper;
    private TextView relatedTitle;
    private RecyclerView relatedList;
    View lastNewsWrapper;
    private TextView lastNewsTitle;
    RecyclerView lastNewsList;

    public static void start(Context context, String pk, String documentId, String idPost, String idBlog, String type, String caller, String callerId, String callerFeed) {
        // Launch with history kept, i.e. launchWithFlags with noHistory false.
        launchWithFlags(context, pk, documentId, idPost, idBlog, type, caller, callerId, callerFeed, false);
    }

    public static void launchWithFlags(Context context, String pk, String documentId, String idPost, String idBlog, String type, String caller, String callerId, String callerFeed, boolean noHistory) {
        // Set before routing, so it is set for all three target screens.
        HomeActivity.trackLogPending = true;
        // Routes on type: "video" and "link" open their own detail screens with the same
        // arguments; any other value, null included, opens this activity.
        if ("video".equals(type)) {
            DetailVideoActivity.start(context, pk, documentId, idPost, idBlog, type, caller, callerId, callerFeed, noHistory);
        } else if ("link".equals(type)) {
            DetailWebviewActivity.start(context, pk, documentId, idPost, idBlog, type, caller, callerId, callerFeed, noHistory);
        } else {
            Intent intent = new Intent(context, DetailActivity.class);
            // These extra keys must match the ones onCreate reads; the document id travels as
            // "idDocumento" and the caller id as "idCaller".
            intent.putExtra("pk", pk);
            intent.putExtra("idDocumento", documentId);
            intent.putExtra("idPost", idPost);
            intent.putExtra("idBlog", idBlog);
            intent.putExtra("caller", caller);
            intent.putExtra("idCaller", callerId);
            intent.putExtra("caller_feed", callerFeed);
            intent.putExtra("type", type);
            if (noHistory) {
                // NO_HISTORY drops this screen from the back stack once the user leaves it, and
                // CLEAR_TOP finishes any activities above an existing instance of it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // A missing extra comes back as null, and these values are passed on unchanged to the
        // repository and tracking calls below.
        newsPk = intent.getStringExtra("pk");
        documentId = intent.getStringExtra("idDocumento");
        postId = intent.getStringExtra("idPost");
        blogId = intent.getStringExtra("idBlog");
        caller = intent.getStringExtra("caller");
        callerId = intent.getStringExtra("idCaller");
        callerFeed = intent.getStringExtra("caller_feed");
        newsType = intent.getStringExtra("type");
        commentsDao = databaseHelper.getStringDao(CommentsTable.class);
        // Must run before every findViewById below, or the lookups find nothing.
        setContentView(R.layout.activity_home_news_detail);
        scrollView = (NestedScrollView) findViewById(R.id.detail_scrollview);
        commentsLoggedOut = findViewById(R.id.home_details_comments_loggedout);
        commentsLoggedIn = findViewById(R.id.home_details_comments_loggedin);
        showCommentBoxButton = findViewById(R.id.detail_show_commentbox);
        commentBox = findViewById(R.id.detail_commentbox);
        customPostLabel = (TextView) findViewById(R.id.home_detail_custompost);
        newsTitle = (TextView) findViewById(R.id.home_detail_name);
        leadView = (TextView) findViewById(R.id.home_detail_description);
        authorPrefix = (TextView) findViewById(R.id.home_detail_author_prefix);
        authorName = (TextView) findViewById(R.id.home_detail_author);
        authorSuffix = (TextView) findViewById(R.id.home_detail_author_suffix);
        dateView = (TextView) findViewById(R.id.home_detail_date);
        messageCount = (TextView) findViewById(R.id.home_detail_message_count);
        commentsCountView = (TextView) findViewById(R.id.home_details_comments);

        contentView = (RichTextView) findViewById(R.id.home_detail_webview);
        commentsContainer = (ViewGroup) findViewById(R.id.detail_comments);
        image = (ImageView) findViewById(R.id.home_detail_image);
        galleryLayout = (RelativeLayout) findViewById(R.id.home_detail_gallery);
        pager = (ViewPager) findViewById(R.id.pager);
        bulletsLayout = (LinearLayout) findViewById(R.id.bulletslayout);
        videoLayout = (RelativeLayout) findViewById(R.id.home_detail_video);
        videoView = (VideoView) findViewById(R.id.home_detail_video_view);
        commentsDivider = findViewById(R.id.detail_show_line);
        showOtherButton = (TextView) findViewById(R.id.detail_show_other);
        bookmarkIcon = (ImageView) findViewById(R.id.icon_bookmark);
        relatedWrapper = findViewById(R.id.detail_related_wrapper);
        relatedTitle = (TextView) findViewById(R.id.detail_related_text);
        relatedList = (RecyclerView) findViewById(R.id.detail_related);
        lastNewsWrapper = findViewById(R.id.detail_lastnews_wrapper);
        lastNewsTitle = (TextView) findViewById(R.id.detail_lastnews_text);
        lastNewsList = (RecyclerView) findViewById(R.id.detail_lastnews);

        // hidden by default
        image.setVisibility(View.GONE);
        // All three media areas start hidden; populateDetail shows exactly one of them once the
        // type is settled.
        galleryLayout.setVisibility(View.GONE);
        videoLayout.setVisibility(View.GONE);

        // With the bookmark feature off the icon is hidden, but refreshBookmarkState below still
        // sets its image.
        if (!getResources().getBoolean(R.bool.cfg_enable_feature_bookmarks)) {
            bookmarkIcon.setVisibility(View.GONE);
        }

        // load content from local DB if available
        try {
            // Looks in NewsTable, HomeNewsTable, TopNewsTable and then MemberNewsTable; the first
            // row found wins, and every one of these row types can be assigned to the NewsTable
            // field.
            news = databaseHelper.getStringDao(NewsTable.class)
                    .queryForId(newsPk);
            if (news == null) {
                news = databaseHelper.getStringDao(HomeNewsTable.class)
                        .queryForId(newsPk);
                if (news == null) {
                    news = databaseHelper.getStringDao(TopNewsTable.class)
                            .queryForId(newsPk);
                    if (news == null) {
                        news = databaseHelper.getStringDao(MemberNewsTable.class).queryForId(newsPk);
                        if (news == null) {
                            // not stored locally: update categories and their news, then look it up again
                            ElnobexContentRepository.updateCategories(this, databaseHelper)
                                    .continueWith(new Continuation() {
                                        @Override
                                        public Object then(final Task task) throws Exception {
                                            // bolts continueWith runs whether the previous task
                                            // succeeded or failed, so the category-news update
                                            // starts after the category update ends either way,
                                            // and the re-lookup follows that; onCreate does not
                                            // wait, so code that runs meanwhile sees news as null.
                                            ElnobexContentRepository.updateCategoryNews(DetailActivity.this, databaseHelper)
                                                    .continueWith(new Continuation() {
                                                        @Override
                                                        public Object then(final Task newsTask) throws Exception {
                                                            // Same four-table order as the first lookup; if the
                                                            // pk is still missing, news stays null for the life
                                                            // of the screen.
                                                            news = databaseHelper.getStringDao(NewsTable.class).queryForId(newsPk);
                                                            if (news == null) {
                                                                news = databaseHelper.getStringDao(HomeNewsTable.class).queryForId(newsPk);
                                                                if (news == null) {
                                                                    news = databaseHelper.getStringDao(TopNewsTable.class).queryForId(newsPk);
                                                                    if (news == null) {
                                                                        news = databaseHelper.getStringDao(MemberNewsTable.class).queryForId(newsPk);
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
        } catch (final Exception e) {
            // Any DAO error counts as "not stored": news stays null, so share shows its error
            // dialog and the tracking calls receive null.
            e.printStackTrace();
            news = null;
        }

        // The "last news" section: a list built from the top news that the repository updates and
        // returns, or a hidden wrapper when the feature flag is off.
        if (getResources().getBoolean(R.bool.cfg_enable_detail_evidence)) {
            ElnobexContentRepository.updateAndGetTopNews(this, databaseHelper, 4)
                    .continueWith(new Continuation<List<TopNewsTable>, Object>() {
                        @Override
                        public Object then(final Task<List<TopNewsTable>> task)
                                throws Exception {
                            List<TopNewsTable> evidenceList = task.getResult();
                            // The adapter gets the same section, caller id and feed as the
                            // related-posts adapter, so the two lists report taps in the same way.
                            topNewsAdapter = new NewsAdapter<>(DetailActivity.this, evidenceList, NewsAdapter.SectionType.fromLabel(caller), callerId, callerFeed);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(DetailActivity.this, LinearLayoutManager.VERTICAL, false);
                            lastNewsList.setLayoutManager(layoutManager);
                            lastNewsList.setItemAnimator(new DefaultItemAnimator());
                            // Nested scrolling is off because the list sits inside the outer
                            // NestedScrollView, which does the scrolling.
                            lastNewsList.setNestedScrollingEnabled(false);
                            lastNewsList.setFocusable(false);
                            lastNewsList.setHasFixedSize(true);
                            // The wrapper shows only when the adapter has at least one item, so an
                            // empty result hides the whole section.
                            lastNewsWrapper.setVisibility(topNewsAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                            lastNewsList.setAdapter(topNewsAdapter);
                            topNewsAdapter.notifyDataSetChanged();
                            return null;
                        }

                    }, Task.UI_THREAD_EXECUTOR);
        } else {
            findViewById(R.id.detail_lastnews_wrapper).setVisibility(View.GONE);
        }

        // The icon reflects the local bookmark table at once, before any network answer; it
        // depends only on newsPk, not on the news row.
        refreshBookmarkState();

        // Requested even when a local row exists; populateDetail runs on the UI thread with the
        // result and stores it in the newsDetail field.
        ElnobexContentRepository.getArticleDetail(this, newsType, postId, blogId)
                .continueWith(new Continuation<NewsDetailPojo, Object>() {
                    @Override
                    public Object then(final Task<NewsDetailPojo> task)
                            throws Exception {
                        NewsDetailPojo newsDetail = task.getResult();
                        populateDetail(newsDetail);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);

        if (getResources().getBoolean(R.bool.cfg_enable_comments)) {
            ElnobexContentRepository
                    .getComments(this, postId, blogId, databaseHelper)
                    .continueWith(new Continuation<Boolean, Object>() {
                        @Override
                        public Object then(final Task<Boolean> task)
                                throws Exception {
                            // refreshComments reads the local table, so it runs whether
                            // getComments reported true or false, showing whatever is stored.
                            refreshComments();
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);

        }

        if (getResources().getBoolean(R.bool.cfg_enable_feature_detail_most_viewed_video)) {
            // The video section stays as the layout defines it until showMostViewedVideo makes it
            // visible; with the flag off it is hidden right away.
            ElnobexContentRepository.getDetailRelatedVideo(this).continueWith(new Continuation<VideoTable, Object>() {
                @Override
                public Object then(final Task<VideoTable> task) throws Exception {
                    VideoTable video = task.getResult();
                    showMostViewedVideo(video);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            findViewById(R.id.most_viewed_video_box).setVisibility(View.GONE);
        }

        slideInAnimation = AnimationUtils.loadAnimation(this, com.elnobex.core.R.anim.slide_in_bottom);
        // Both slide animations are shortened to 50 ms, overriding whatever length the animation
        // resources give.
        slideInAnimation.setDuration(50);
        slideOutAnimation = AnimationUtils.loadAnimation(this, com.elnobex.core.R.anim.slide_out_bottom);
        slideOutAnimation.setDuration(50);

        showCommentBoxButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View view) {
                // The first tap swaps the button for the comment box and records a
                // read-and-comment event for the current news row.
                showCommentBoxButton.setVisibility(View.GONE);
                commentBox.setVisibility(View.VISIBLE);
                TrackingSingleton.get(DetailActivity.this).trackReadAndComment(callerFeed, news, trackingId);
            }
        });

        // Fonts are set by looking the views up again by id; the same ids are cached in fields
        // above.
        CommonUtils.setTypeface((TextView) findViewById(R.id.home_detail_custompost), TYPEFACE.SecondaryRegular);
        CommonUtils.setTypeface((TextView) findViewById(R.id.home_detail_name), TYPEFACE.PrimaryBold);
        CommonUtils.setTypeface((TextView) findViewById(R.id.home_detail_description), TYPEFACE.PrimaryRegular);
        CommonUtils.setTypeface((TextView) findViewById(R.id.home_detail_author_prefix), TYPEFACE.SecondaryBoldItalic);
        CommonUtils.setTypeface((TextView) findViewById(R.id.home_detail_author), TYPEFACE.SecondaryBlackItalic);
        CommonUtils.setTypeface((TextView) findViewById(R.id.home_detail_author_suffix), TYPEFACE.SecondaryBoldItalic);
        CommonUtils.setTypeface((TextView) findViewById(R.id.home_detail_message_count), TYPEFACE.SecondaryBoldItalic);
        CommonUtils.setTypeface((TextView) findViewById(R.id.home_detail_date), TYPEFACE.SecondaryBoldItalic);
        CommonUtils.setTypeface((TextView) findViewById(R.id.home_details_comments), TYPEFACE.SecondaryBold);
        CommonUtils.setTypeface((TextView) findViewById(R.id.detail_show_commentbox), TYPEFACE.SecondaryBold);
        CommonUtils.setTypeface((TextView) findViewById(R.id.home_detail_insert_comment_label), TYPEFACE.SecondaryBold);
        CommonUtils.setTypeface((TextView) findViewById(R.id.home_detail_insert_comment), TYPEFACE.SecondaryRegular);
        CommonUtils.setTypeface((TextView) findViewById(R.id.home_detail_insert_comment_add), TYPEFACE.SecondaryBold);
        CommonUtils.setTypeface((TextView) findViewById(R.id.loggedbox_title), TYPEFACE.SecondaryBold);
        CommonUtils.setTypeface((TextView) findViewById(R.id.loggedbox_subtitle), TYPEFACE.SecondaryRegular);
        CommonUtils.setTypeface((TextView) findViewById(R.id.detail_show_other), TYPEFACE.SecondaryBold);
        CommonUtils.setTypeface((TextView) findViewById(R.id.detail_related_text), TYPEFACE.SecondaryBold);
        CommonUtils.setTypeface((TextView) findViewById(R.id.detail_lastnews_text), TYPEFACE.SecondaryBold);

        // With comments off, the comment tasks above were never started, so only the views need
        // hiding here.
        if (!getResources().getBoolean(R.bool.cfg_enable_comments)) {
            commentsContainer.setVisibility(View.GONE);
            showCommentBoxButton.setVisibility(View.GONE);
            findViewById(R.id.home_details_comments).setVisibility(View.GONE);
            findViewById(R.id.detail_show_commentbox).setVisibility(View.GONE);
            findViewById(R.id.detail_commentbox).setVisibility(View.GONE);
            findViewById(R.id.home_detail_comments_count).setVisibility(View.GONE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The saved flag defaults to false when it was never stored.
        isLoggedIn = mPrefs.isAuthenticated().get(false);
        if (getResources().getBoolean(R.bool.cfg_enable_nologin)) {
            isLoggedIn = true;
        }
        if (isLoggedIn) {
            commentsLoggedOut.setVisibility(View.GONE);
            commentsLoggedIn.setVisibility(View.VISIBLE);

            findViewById(R.id.home_detail_insert_comment_label);
            // A new listener is set on each resume, replacing the previous one, because a view
            // keeps only one click listener.
            final EditText insertCommentText = (EditText) findViewById(R.id.home_detail_insert_comment);
            TextView insertCommentAdd = (TextView) findViewById(R.id.home_detail_insert_comment_add);
            insertCommentAdd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String userId = mPrefs.userId().get();
                    String userEmail = mPrefs.userEmail().get();
                    String comment = insertCommentText.getText().toString();

                    // Parent "0" posts a top-level comment, the same value loadComments filters
                    // on, so a new comment can appear in the first page after reloadComments.
                    ElnobexContentRepository.addComment(DetailActivity.this, postId, blogId, "0", userId, userEmail, comment).continueWith(new Continuation<String, Object>() {
                        @Override
                        public Object then(final Task<String> response)
                                throws Exception {
                            String result = response.getResult();
                            new StringBuilder()
                                    .append("SendComment ")
                                    .append("[post: ").append(postId)
                                    .append(" blog: ").append(blogId)
                                    .append(" runaid: ").append(userId)
                                    .append("] ")
                                    .append("RESULT: ")
                                    .append(result);

                            // A null result, or a response containing "status":1, counts as
                            // failure; the text stays in the box. Any other response clears the
                            // box, records the comment, reloads the list and shows a success
                            // dialog that a touch outside closes.
                            if (result == null || result.contains("\"status\":1")) {
                                DialogUtils.showOkAlert(DetailActivity.this, R.string.add_comment_error).show();
                            } else {
                                insertCommentText.setText("");
                                TrackingSingleton.get(DetailActivity.this).trackAddComment(callerFeed, news, trackingId);
                                reloadComments();
                                final Dialog dialog = DialogUtils.showAlert(DetailActivity.this, R.string.add_comment_success);
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.setCancelable(true);
                                dialog.show();
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }
            });
        } else {

            // Logged out: the whole logged-out block opens the login screen; isLoggedIn is re-read
            // the next time onResume runs.
            commentsLoggedOut.setVisibility(View.VISIBLE);
            commentsLoggedIn.setVisibility(View.GONE);
            commentsLoggedOut.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginActivity.start(DetailActivity.this);
                }
            });
        }

        // On each resume the body view is resumed and, if a detail has already arrived, its text
        // is set again from newsDetail.
        if (this.contentView != null) {
            this.contentView.onResume();
            try {
                // also call WebView.onResume through reflection
                Method m = Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null);
                m.invoke(this.contentView, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.newsDetail != null) {
                showPostContent(this.newsDetail);
            }
        }
        // Both list adapters hide their ad slots on every resume; either may still be null if its
        // data has not arrived yet.
        if (this.newsAdapter != null) {
            this.newsAdapter.hideAdSlots();
        }
        if (this.topNewsAdapter != null) {
            this.topNewsAdapter.hideAdSlots();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Nothing assigns keyboardLayout (the article layout has no such block), so a keyboard
        // change has nothing to show or hide.
        if (keyboardLayout == null) {
            return;
        }
        // A hardware keyboard that is out shows the block; a hidden one makes it INVISIBLE,
        // keeping its space; any other value leaves it as it is.
        if (Configuration.HARDKEYBOARDHIDDEN_NO == newConfig.hardKeyboardHidden) {
            keyboardLayout.setVisibility(View.VISIBLE);
        } else if (Configuration.HARDKEYBOARDHIDDEN_YES == newConfig.hardKeyboardHidden) {
            keyboardLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Refreshes both counters, then returns up to limit top-level comments for postId, newest
     * first, skipping offset of them; with limit 3 and offset 0 that is the three newest. It
     * returns null when comments are off or the page query fails.
     */
    private List<CommentsTable> loadComments(long limit, long offset) {
        List<CommentsTable> comments = null;
        if (getResources().getBoolean(R.bool.cfg_enable_comments)) {
            try {
                // The counts run before the page query so callers can compare the adapter size
                // with topLevelCommentCount; if either count fails, both are reset to 0.
                this.commentCount = this.commentsDao.queryBuilder().where().eq("comment_post_ID", this.postId).countOf();
                this.topLevelCommentCount = this.commentsDao.queryBuilder().where().eq("comment_post_ID", this.postId).and().eq("comment_parent", "0").countOf();
            } catch (final Exception e) {
                e.printStackTrace();
                this.commentCount = 0;
                this.topLevelCommentCount = 0;
            }
            try {
                comments = this.commentsDao.queryBuilder().limit(limit).offset(offset).orderBy("comment_date", false).where().eq("comment_post_ID", this.postId).and().eq("comment_parent", "0").query();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return comments;
    }

    private void refreshComments() {
        if (getResources().getBoolean(R.bool.cfg_enable_comments)) {
            // First page of 3 top-level comments, built from the local table only.
            List<CommentsTable> comments = this.loadComments(3, 0);
            // An empty first page zeroes both counters, even if commentCount has replies in it,
            // and hides the divider and the paging button.
            if (comments == null || comments.size() == 0) {
                messageCount.setText("" + 0);
                commentsCountView.setText(getString(R.string.news_detail_comments_count, 0));
                commentsDivider.setVisibility(View.GONE);
                showOtherButton.setVisibility(View.GONE);
            } else {
                messageCount.setText("" + this.commentCount);
                commentsCountView.setText(getString(R.string.news_detail_comments_count, this.commentCount));
                commentsDivider.setVisibility(View.VISIBLE);
                if (topLevelCommentCount > 0) {
                    showOtherButton.setVisibility(View.VISIBLE);
                } else {
                    showOtherButton.setVisibility(View.GONE);
                }

                // A new adapter is built on each call; isReadOnly sends a logged-out user to login
                // and reports read-only, otherwise it allows writing.
                commentAdapter = new CommentsAdapter(this, comments, databaseHelper, postId, blogId) {
                    @Override
                    public boolean isReadOnly() {
                        if (!isLoggedIn) {
                            LoginActivity.start(DetailActivity.this);
                            return true;
                        }
                        return false;
                    }
                };
                // After a reply is sent, the reply is recorded and the list is rebuilt with
                // reloadComments.
                commentAdapter.replyListener = new Callback() {

                    @Override
                    public void execute() {
                        TrackingSingleton.get(DetailActivity.this).trackAddComment(callerFeed, news, trackingId);
                        reloadComments();
                    }
                };
                commentAdapter.setParentView(commentsContainer);

                // Each tap appends up to 10 more, starting after the items the adapter already
                // has. With 15 top-level comments and 3 shown, the first tap brings the count to
                // 13 and the button stays; the second adds 2, and 15 >= 15 hides it.
                this.showOtherButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        List<CommentsTable> moreComments = loadComments(10, commentAdapter.getItemCount());
                        commentAdapter.addComments(moreComments);
                        commentAdapter.notifyDataSetChanged();
                        if (commentAdapter.getItemCount() >= topLevelCommentCount) {
                            showOtherButton.setVisibility(View.GONE);
                        }
                    }
                });

                // Hides the button right away when the first page already holds them all, e.g. 2
                // top-level comments with both shown.
                if (commentAdapter.getItemCount() >= topLevelCommentCount) {
                    showOtherButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fetches comments again and rebuilds the list on the UI thread; before the first list exists
     * it falls back to refreshComments.
     */
    private void reloadComments() {
        ElnobexContentRepository
                .getComments(this, postId, blogId, databaseHelper)
                .continueWith(new Continuation<Boolean, Object>() {
                    @Override
                    public Object then(final Task<Boolean> task)
                            throws Exception {
                        // no comment list shown yet: build it from scratch
                        if (commentAdapter == null) {
                            refreshComments();
                            return null;
                        }
                        // refreshing comments
                        List<CommentsTable> comments = loadComments(commentAdapter.getItemCount(), 0);
                        // The page just read is as long as the list already shown: with 13 shown,
                        // the newest 13 are re-read, so any paging the user did is kept.
                        if (comments == null || comments.size() == 0) {
                            messageCount.setText("" + 0);
                            commentsCountView.setText(getString(R.string.news_detail_comments_count, 0));
                            commentsDivider.setVisibility(View.GONE);
                            showOtherButton.setVisibility(View.GONE);
                        } else {
                            messageCount.setText("" + commentCount);
                            commentsCountView.setText(getString(R.string.news_detail_comments_count, commentCount));
                            commentsDivider.setVisibility(View.VISIBLE);
                            if (topLevelCommentCount > 0) {
                                showOtherButton.setVisibility(View.VISIBLE);
                            } else {
                                showOtherButton.setVisibility(View.GONE);
                            }

                            // The old rows are cleared from both the adapter list and the
                            // container before adding, so rows are not duplicated in the
                            // container.
                            if (commentAdapter.comments != null) {
                                commentAdapter.comments.clear();
                                commentAdapter.notifyDataSetChanged();
                                if (commentAdapter.parentView != null) {
                                    commentAdapter.parentView.removeAllViews();
                                }
                            }
                            commentAdapter.addComments(comments);

                            // Same rule as in refreshComments: the button hides once the list
                            // holds at least topLevelCommentCount items.
                            if (commentAdapter.getItemCount() >= topLevelCommentCount) {
                                showOtherButton.setVisibility(View.GONE);
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Fills the single most-viewed-video row in the layout: title, date with blog name when there
     * is one, thumbnail, a tinted play icon, a share button, and a row tap that opens the video
     * page.
     */
    private void showMostViewedVideo(final VideoTable video) {
        findViewById(R.id.most_viewed_video_box).setVisibility(View.VISIBLE);
        View rowView = findViewById(R.id.news_item_container);
        ImageView image = (ImageView) findViewById(R.id.news_item_image);
        ImageView play = (ImageView) findViewById(R.id.news_play_logo);
        TextView topLabelView = (TextView) findViewById(R.id.news_item_title);
        TextView bottomLabelView = (TextView) findViewById(R.id.news_item_subtitle);
        ImageView newsItemShare = (ImageView) findViewById(R.id.news_item_share);

        play.setAlpha(0.7f);
        play.setColorFilter(getResources().getColor(R.color.main), android.graphics.PorterDuff.Mode.MULTIPLY);
        newsItemShare.setColorFilter(getResources().getColor(R.color.main), android.graphics.PorterDuff.Mode.MULTIPLY);

        CommonUtils.setTypeface(topLabelView, CommonUtils.TYPEFACE.PrimaryBold);
        CommonUtils.setTypeface(bottomLabelView, CommonUtils.TYPEFACE.SecondaryRegular);
        rowView.setVisibility(View.VISIBLE);
        topLabelView.setText(video.titolo);
        // With a blog name the subtitle uses news_item_subtitle with the formatted date and the
        // name; an empty or null name shows just the date.
        if (video.nomeBlog != null && !"".equals(video.nomeBlog)) {
            bottomLabelView.setText(getString(R.string.news_item_subtitle, ElnobexUtils.getFormattedDate(video.data), video.nomeBlog));
        } else {
            bottomLabelView.setText(ElnobexUtils.getFormattedDate(video.data));
        }
        topLabelView.setTextColor(topLabelView.getContext().getResources().getColor(R.color.white));
        play.setVisibility(View.VISIBLE);
        FileManagerService.get().displayThumbnail(image.getContext(), video.thumbImage, image);
        newsItemShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text is the video URL, a blank line and the app hashtag, with the
                // title passed as the share subject.
                IntentUtils.doShare(v.getContext(), v.getContext().getString(R.string.share_chooser_dialog_title), video.titolo, video.indirizzoUrl + "\n\n" + v.getContext().getString(R.string.app_hashtag));
            }
        });
        rowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingSingleton.get(DetailActivity.this).trackHomeVideo();
                // The row opens the tracking URL built from the video address in WebviewActivity,
                // with a slide-in-from-right transition.
                String trackUrl = TrackingSingleton.get(DetailActivity.this).getTrackingUrlForTracker(v.getContext(), video.indirizzoUrl);
                WebviewActivity.start(DetailActivity.this, video.titolo, trackUrl);
                overridePendingTransition(com.elnobex.core.R.anim.slide_in_right, com.elnobex.core.R.anim.slide_out_left);
            }
        });
    }

    /**
     * Draws the header (title, lead, author, date), picks the media block from newsType, records
     * the view, then loads related posts and draws the body.
     */
    private void populateDetail(final NewsDetailPojo detail) {
        // Stored first, because loadRelatedPosts and later onResume calls read this field rather
        // than the argument.
        this.newsDetail = detail;
        customPostLabel.setVisibility(View.GONE);

        newsTitle.setText(detail.post_title);
        leadView.setText(detail.lead);
        // For a non-empty author, link is set to the same name, so "Rossi" shows as "Rossi, "
        // after the prefix and "@Rossi" as the suffix; the name goes through Html.fromHtml, so
        // markup in it is rendered.
        if (detail.news_author != null && !"".equals(detail.news_author)) {
            authorPrefix.setText(getString(R.string.news_detail_author_prefix));
            String link = null;
            if (detail.news_author != null && detail.news_author.length() > 0) {
                link = detail.news_author;
            }
            authorName.setText(Html.fromHtml(detail.news_author + (link == null ? "" : ", ")));
            authorSuffix.setText(link == null ? "" : "@" + link);
            authorPrefix.setVisibility(View.VISIBLE);
            authorName.setVisibility(View.VISIBLE);
            authorSuffix.setVisibility(View.VISIBLE);
        } else {
            authorPrefix.setVisibility(View.GONE);
            authorName.setVisibility(View.GONE);
            authorSuffix.setVisibility(View.GONE);
        }
        // A missing modified date hides the date line instead of showing an empty one.
        if (detail.news_modified_date == null) {
            dateView.setVisibility(View.GONE);
        } else {
            dateView.setText(ElnobexUtils.getFormattedDate(detail.news_modified_date));
            dateView.setVisibility(View.VISIBLE);
        }

        // invalid format checks
        if ("gallery".equals(this.newsType) && (detail.images_gallery == null || detail.images_gallery.length == 0)) {
            // A gallery with no images, or a video with no URL, falls back to the article layout;
            // the field itself changes, so loadRelatedPosts and later code see "article".
            this.newsType = "article";
        }
        if ("video".equals(this.newsType) && detail.video_url == null) {
            this.newsType = "article";
        }

        // Image / Gallery / Video
        if ("video".equals(this.newsType)) {
            image.setVisibility(View.GONE);
            galleryLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);

            // media controller
            MediaController mediaController = new MediaController(this);
            // The controller is anchored to the video view and drives it, so its play and seek
            // controls act on this video.
            mediaController.setAnchorView(videoView);
            mediaController.setMediaPlayer(videoView);

            // init the video player
            Uri video = Uri.parse(detail.video_url);
            // Playback starts as soon as the detail arrives, and a detail-video event is recorded.
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(video);
            videoView.requestFocus();
            videoView.start();
            TrackingSingleton.get(this).trackDetailVideo(detail, trackingId);
        } else if ("gallery".equals(this.newsType)) {
            image.setVisibility(View.GONE);
            galleryLayout.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.GONE);
            // showGallery builds the pager and its bullets from images_gallery, which the check
            // above guarantees is non-empty.
            showGallery(detail);
        } else {
            image.setVisibility(View.VISIBLE);
            galleryLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            // The full image loads with a listener whose four callbacks do nothing, so load
            // failures leave the view as it is.
            FileManagerService.get().displayFull(this, detail.image_url, image, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(final String imageUri, final View view) {}

                @Override
                public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {}

                @Override
                public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {}

                @Override
                public void onLoadingCancelled(final String imageUri, final View view) {}
            });
            // Only the article branch records trackDetail; the video and gallery branches record
            // their own events.
            TrackingSingleton.get(this).trackDetail(callerFeed, detail, trackingId);
        }

        // related posts to be shown
        loadRelatedPosts();
        // Called after loadRelatedPosts, which reads this.newsDetail as set at the top of this
        // method.
        showPostContent(detail);
    }

    /**
     * Null content hides the body. Otherwise escaped sequences are turned into plain text. For
     * example, a\/b\nc becomes "a/b", a line break and "c". A literal \t becomes four spaces, &gt;
     * and &lt; are decoded, and "&amp;nbsp;" becomes a space. Other &amp; entities are left as
     * they are.
     */
    private void showPostContent(final NewsDetailPojo detail) {
        String content = detail.post_content;
        if (content == null) {
            contentView.setVisibility(View.GONE);
            contentView.setText("");
        } else {
            contentView.setVisibility(View.VISIBLE);
            // The resource set on the next line replaces this transparent color, so the body ends
            // up with R.color.background.
            contentView.setBackgroundColor(0x00000000);
            contentView.setBackgroundResource(R.color.background);

            String formattedContent = content;
            formattedContent = formattedContent.replace("&amp;nbsp;", " ");
            formattedContent = formattedContent.replace("\\/", "/");
            // Escaped newlines become the platform line separator, which on Android is "\n".
            formattedContent = formattedContent.replace("\\n", System.getProperty("line.separator"));
            formattedContent = formattedContent.replace("\\\"", "\"");
            formattedContent = formattedContent.replace("\\t", "    ");
            formattedContent = formattedContent.replace("&gt;", ">");
            formattedContent = formattedContent.replace("&lt;", "<");
            contentView.setText(formattedContent);
        }
    }


    // ///////////
    // IMAGE GALLERY
    private void showGallery(final NewsDetailPojo detail) {
        pager.setOffscreenPageLimit(0); // NO cache
        GalleryAdapter adapter = new GalleryAdapter(getSupportFragmentManager(), detail.images_gallery);
        // One bullet view is added per image, tagged "bullet_" plus its index; selectBullet finds
        // them by child index, so the order of children must match the page order.
        for (int i = 0; i < detail.images_gallery.length; i++) {
            View view = getLayoutInflater().inflate(R.layout.item_tutorial_bullet, bulletsLayout, false);
            view.setTag("bullet_" + i);
            bulletsLayout.addView(view);
        }
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {}

            @Override
            public void onPageSelected(final int position) {
                // Each page change moves the bullet and records a swipe event with the new
                // position.
                selectBullet(detail.images_gallery.length, position);
                TrackingSingleton.get(DetailActivity.this).trackSwypeGallery(callerFeed, detail, trackingId, position);
            }

            @Override
            public void onPageScrollStateChanged(final int state) {}
        });
        // Page 0 is marked and its swipe event is recorded here directly, along with a
        // gallery-open event.
        pager.setCurrentItem(0);
        selectBullet(detail.images_gallery.length, 0);
        TrackingSingleton.get(this).trackDetailGallery(callerFeed, detail, trackingId);
        TrackingSingleton.get(this).trackSwypeGallery(callerFeed, detail, trackingId, 0);
    }


    // shows only the bullet of the selected gallery page
    private void selectBullet(final int size, final int selected) {
        // Hides the selected dot in each of the first size bullets, then shows it only at
        // selected; with size 3 and selected 1, only the middle bullet is marked. Each bullet's
        // root must be a RelativeLayout holding a bullet_selected view.
        for (int i = 0; i < size; i++) {
            RelativeLayout view = (RelativeLayout) bulletsLayout.getChildAt(i);
            View selectedView = view.findViewById(R.id.bullet_selected);
            selectedView.setVisibility(View.INVISIBLE);
            if (i == selected) {
                selectedView.setVisibility(View.VISIBLE);
            }
        }
    }


    // ///////////
    // RELATED NEWS
    private void loadRelatedPosts() {
        // Runs only with the feature on and a non-empty related list; otherwise the section is
        // hidden. Each pk is quoted and followed by ", ", so {"12","34"} becomes "12", "34", once
        // the trailing separator is cut.
        if (getResources().getBoolean(R.bool.cfg_enable_detail_related) && this.newsDetail.news_related != null && this.newsDetail.news_related.length != 0) {
            StringBuffer array = new StringBuffer();
            for (String pk : this.newsDetail.news_related) {
                array.append("\"" + pk + "\", ");
            }
            String jsonPks = array.toString();
            // Removes the last ", "; the array is known to be non-empty here, so the string is at
            // least two characters long.
            jsonPks = jsonPks.substring(0, jsonPks.length() - 2);

            ElnobexContentRepository
                    .loadRelated(this, jsonPks, 4)
                    .continueWith(new Continuation<List<NewsTable>, Object>() {
                        @Override
                        public Object then(final Task<List<NewsTable>> task)
                                throws Exception {
                            List<NewsTable> related = task.getResult();
                            DetailActivity.this.showRelatedPosts(related);
                            return null;
                        }

                    }, Task.UI_THREAD_EXECUTOR);
        } else {
            findViewById(R.id.detail_related_wrapper).setVisibility(View.GONE);
        }
    }

    private void refreshBookmarkState() {
        try {
            // Reads the first bookmark row whose pk equals newsPk; any row means bookmarked. A SQL
            // error is treated as not bookmarked, with the outline icon.
            final BookmarkTable model = this.databaseHelper.getStringDao(BookmarkTable.class).queryBuilder().where().eq("pk", newsPk).queryForFirst();
            if (model == null) {
                isBookmarked = false;
                bookmarkIcon.setImageResource(R.drawable.ic_bookmark_outline_black_36dp);
            } else {
                isBookmarked = true;
                bookmarkIcon.setImageResource(R.drawable.ic_bookmark_black_36dp);
            }
        } catch (SQLException e) {
            isBookmarked = false;
            bookmarkIcon.setImageResource(R.drawable.ic_bookmark_outline_black_36dp);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the body view and stops any load in progress when the screen leaves the
        // foreground.
        this.contentView.onPause();
        this.contentView.stopLoading();

        try {
            // also call WebView.onPause through reflection
            Method m = Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null);
            m.invoke(
                    this.contentView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        getSupportFragmentManager().getBackStackEntryCount();
        // When the screen was opened from a push, back resets the home swipe count, marks home as
        // changed, turns off the track log and opens HomeActivity, instead of the usual back
        // handling.
        if ("push".equals(callerFeed)) {
            mPrefs.homeSwipes().put(0);
            mPrefs.homeChanged().put(true);
            mPrefs.enableTrackLog().put(false);
            HomeActivity.trackLogPending = false;
            HomeActivity.start(DetailActivity.this);
        } else {
            super.onBackPressed();
        }
    }

    public void onClickBack(final View view) {
        // Click handler from the layout; shares the push handling in onBackPressed.
        onBackPressed();
    }

    public void onClickShare(View v) {
        // Shares the local news title and its URL plus the hashtag; with no local row it shows a
        // share error dialog instead.
        if (news != null) {
            IntentUtils.doShare(this, v.getContext().getString(R.string.share_chooser_dialog_title), news.titolo, news.indirizzoUrl + "\n\n" + v.getContext().getString(R.string.app_hashtag));
        } else {
            DialogUtils.buildAlertDialog(this, v.getContext().getString(R.string.share_error_dialog_title), v.getContext().getString(R.string.share_error_dialog_message), "OK", null, null, null).show();
        }
    }


    public void onClickBookmark(View v) {
        // Logged-out users go to login. Otherwise the bookmark is deleted by pk or created from
        // the news row, depending on isBookmarked, and the icon is re-read from the database.
        if (!isLoggedIn) {
            LoginActivity.start(this);
        } else {
            try {
                final Dao<BookmarkTable, String> dao = this.databaseHelper.getStringDao(BookmarkTable.class);
                if (isBookmarked) {
                    dao.deleteById(newsPk);
                } else {
                    // Only adding a bookmark is recorded for tracking; removing one is not.
                    dao.createOrUpdate(BookmarkTable.createFromNews(news));
                    TrackingSingleton.get(this).trackBookmark(callerFeed, news, trackingId);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            refreshBookmarkState();
        }
    }

    public void onClickGoToComments(View v) {
        // Scrolls the outer view to the bottom edge of the comment counter, so the comment list
        // starts near the top of the screen.
        scrollView.scrollTo(0, this.commentsCountView.getBottom());
    }


    /**
     * Pager adapter with one image fragment per gallery URL; the state-based base class drops
     * fragments for pages that are off screen and keeps only their saved state.
     */
    private final class GalleryAdapter extends FragmentStatePagerAdapter {
        private String[] images;

        public GalleryAdapter(final FragmentManager fm, final String[] images) {
            super(fm);
            this.images = images;
        }

        @Override
        public Fragment getItem(final int position) {
            // Each page gets its index and the URL at that index.
            return DetailImageFragment.newInstance(position, this.images[position]);
        }

        @Override
        public int getCount() {
            return this.images.length;
        }

    }

    /**
     * An empty or null list hides the section. Otherwise any previous adapter is cleared and a new
     * one is built with the same caller data as the last-news list, in a vertical list that
     * scrolls with the page.
     */
    private void showRelatedPosts(List<NewsTable> relatedNews) {
        if (relatedNews == null || relatedNews.size() == 0) {
            relatedWrapper.setVisibility(View.GONE);
        } else {
            relatedWrapper.setVisibility(View.VISIBLE);
            if (relatedList.getAdapter() != null) {
                ((NewsAdapter) relatedList.getAdapter()).clear();
            }
            newsAdapter = new NewsAdapter<NewsTable>(this, relatedNews, NewsAdapter.SectionType.fromLabel(caller), callerId, callerFeed);
            relatedList.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            relatedList.setLayoutManager(layoutManager);
            relatedList.setItemAnimator(new DefaultItemAnimator());
            relatedList.setNestedScrollingEnabled(false);
            relatedList.setFocusable(false);
            relatedList.setAdapter(newsAdapter);
            newsAdapter.notifyDataSetChanged();
        }
    }

}
