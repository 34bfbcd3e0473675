/*
 * Shows the home top-news tab: one highlighted story with image, date line, share and open
 * actions, a paged list of other home news, and an optional strip of home videos. onCreateView
 * builds everything from rows already in the local ORMLite database, so the screen fills before
 * any network work. onResume and pull-to-refresh then call loadTopNews and loadVideos, which fetch
 * through ElnobexContentRepository and rebind on the UI thread. The refreshing flag keeps refresh
 * chains from overlapping, and the cached topNews field lets list queries leave out the
 * highlighted story. queryHomeNews serves the first page, the show-more pages and the reload after
 * a refresh.
 */
package com.elnobex.ui.home.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.elnobex.core.ElnobexContentRepository;
import com.elnobex.core.ElnobexUtils;
import com.elnobex.core.FileManagerService;
import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.db.HomeNewsTable;
import com.elnobex.core.db.TopNewsTable;
import com.elnobex.core.pojo.VideoHomePojo;
import com.elnobex.core.tracking.TrackingSingleton;
import com.elnobex.core.utils.CommonUtils;
import com.elnobex.core.utils.IntentUtils;
import com.elnobex.ui.detail.DetailActivity;
import com.elnobex.ui.news.NewsAdapter;
import com.elnobex.ui.news.VideoAdapter;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.mobilesrepublic.qnet.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class HomeTopNewsFragment extends BaseHomeFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Serves as both the lock and the busy flag for loadTopNews. It is set when a chain starts and
     * cleared in the chain's last UI-thread step, so a resume or swipe during a fetch is ignored.
     */
    AtomicBoolean refreshing = new AtomicBoolean(false);
    NewsAdapter newsAdapter;
    private NestedScrollView scrollView;
    private View rootView;
    private ImageView topImage;
    private TextView topTitle;
    private TextView topSubtitle;
    SwipeRefreshLayout swipeContainer;
    private ViewGroup newsListContainer;
    private ViewGroup videosContainer;
    private DatabaseHelper databaseHelper;
    TextView showMoreButton;
    /**
     * Page size read from resources in onCreateView; queryHomeNews also uses it when asked for 0
     * rows.
     */
    int itemsPerPage;
    /**
     * Set to "0" in onCreate and passed to the list adapter and to DetailActivity when the top
     * story is opened.
     */
    public String sourceId;

    private VideoAdapter videoAdapter;
    /**
     * Last top story fetched by loadTopNews; getStoredTopNews returns it before querying the
     * database, and onCreate clears it so a new instance starts from stored rows.
     */
    private TopNewsTable topNews;

    /**
     * Puts the title in the arguments bundle so onCreate can read it back, including after the
     * framework recreates the fragment.
     */
    public static HomeTopNewsFragment newInstance(String title) {
        HomeTopNewsFragment f = new HomeTopNewsFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title = getArguments().getString("title");
        sourceId = "0";
        topNews = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts a fresh fetch of the top story, the list and the videos; loadTopNews
        // returns at once if a previous chain is still running.
        loadTopNews();
        loadVideos();

        if (this.newsAdapter!=null) this.newsAdapter.hideAdSlots();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The helper is fetched once and kept, so a rebuilt view reuses it; both queries and
        // loadTopNews rely on it being set here first.
        if (databaseHelper==null) {
            databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        }

        itemsPerPage = getResources().getInteger(R.integer.cfg_items_per_page_topnews);

        // The first page is read from stored rows and leaves out the stored top story, so that
        // story is not shown twice.
        TopNewsTable topnews = getStoredTopNews();
        List<HomeNewsTable> list = queryHomeNews(topnews, itemsPerPage, 0);
        // A failed query starts as an empty list.
        if (list == null) list = new ArrayList<>();

        this.rootView = inflater.inflate(R.layout.fragment_hp_topnews, container, false);
        this.scrollView = (NestedScrollView) this.rootView.findViewById(R.id.home_scrollview);

        showMoreButton = (TextView) rootView.findViewById(R.id.home_show_other_button);
        CommonUtils.setTypeface(showMoreButton, CommonUtils.TYPEFACE.SecondaryRegular);
        // A short first page means nothing more is stored: with itemsPerPage 10, 7 rows start the
        // button hidden and 10 rows show it.
        showMoreButton.setVisibility(list.size() < itemsPerPage ? View.GONE : View.VISIBLE);
        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showMoreButton.getVisibility()==View.VISIBLE) {
                    // The adapter's current size is the offset, so after 20 rows are shown the
                    // next click asks for rows 20 to 29.
                    List<HomeNewsTable> additional = queryHomeNews(getStoredTopNews(), itemsPerPage, newsAdapter.getSize());
                    // A failed query adds nothing and leaves the button for another try.
                    if (additional == null) return;
                    newsAdapter.addItems(additional);

                    // With 10 per page the third full page brings the list to 40 and hides the
                    // button; a short page hides it earlier. The click is only tracked while more
                    // may follow.
                    if (additional.size()<itemsPerPage || newsAdapter.getSize() >= 40) {
                        showMoreButton.setVisibility(View.GONE);
                    } else {
                        TrackingSingleton.get(getActivity()).trackOnClickMoreInfo(title);
                    }
                }
            }
        });

        TextView news = (TextView) rootView.findViewById(R.id.home_list_news_title);
        TextView videos = (TextView) rootView.findViewById(R.id.home_list_video_title);
        if (news!=null) {
            CommonUtils.setTypeface(news, CommonUtils.TYPEFACE.SecondaryBold);
        }
        if (videos!=null) {
            CommonUtils.setTypeface(videos, CommonUtils.TYPEFACE.SecondaryBold);
        }

        this.swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        this.swipeContainer.setOnRefreshListener(this);
        // Configure the refreshing colors
        this.swipeContainer.setColorScheme(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );

        this.topImage = (ImageView) rootView.findViewById(R.id.home_top_image);
        this.topTitle = (TextView) rootView.findViewById(R.id.home_top_title);
        this.topSubtitle = (TextView) rootView.findViewById(R.id.home_top_subtitle);
        this.newsListContainer = (ViewGroup) rootView.findViewById(R.id.home_news_list);
        this.newsAdapter = new NewsAdapter<HomeNewsTable>(getActivity(), list, true, NewsAdapter.SectionType.HOME, sourceId, title);
        this.newsAdapter.topAdFirst = true;
        this.newsAdapter.attachContainer(this.newsListContainer);
        this.videosContainer = (ViewGroup) rootView.findViewById(R.id.home_lastVideos);

        // Without a stored top story the block is INVISIBLE rather than GONE, so it keeps its
        // layout space until bindTopNews shows it.
        if (topnews!=null) {
            bindTopNews(topnews);
            rootView.findViewById(R.id.home_top_container).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.home_top_container).setVisibility(View.INVISIBLE);
        }

        return rootView;
    }

    /**
     * Fills the highlighted block from one top-news row and wires its image and share button. The
     * listeners capture this row, so each later bind replaces them with the new story's.
     */
    private void bindTopNews(final TopNewsTable topnews) {
        // A story fetched after the view was built fills the space kept for it.
        this.rootView.findViewById(R.id.home_top_container).setVisibility(View.VISIBLE);
        this.topTitle.setText(topnews.titolo);

        // A missing or empty blog name gives a date-only subtitle; otherwise the date and blog
        // name go through the news_item_subtitle format string.
        if (topnews.nomeBlog==null || "".equals(topnews.nomeBlog)) {
            this.topSubtitle.setText(
                    ElnobexUtils.getFormattedDate(topnews.data));
        } else {
            this.topSubtitle.setText(
                    this.topSubtitle.getContext().getString(
                            R.string.news_item_subtitle,
                            ElnobexUtils.getFormattedDate(topnews.data),
                            topnews.nomeBlog
                    )
            );
        }

        CommonUtils.setTypeface(this.topTitle, CommonUtils.TYPEFACE.PrimaryBold);
        CommonUtils.setTypeface(this.topSubtitle, CommonUtils.TYPEFACE.SecondaryRegular);

        FileManagerService.get().display(getActivity(), topnews.thumbImage, this.topImage);

        this.topImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailActivity.start(
                        getActivity(),
                        topnews.pk,
                        topnews.idDocumento,
                        topnews.idPost,
                        topnews.idBlog,
                        topnews.tipoDocumentoWp,
                        NewsAdapter.SectionType.HOME.label,
                        sourceId,
                        title
                );
                // The slide animation applies to the activity just started, so this call has to
                // come straight after DetailActivity.start.
                getActivity().overridePendingTransition(com.elnobex.core.R.anim.slide_in_right,
                        com.elnobex.core.R.anim.slide_out_left);
            }
        });

        this.rootView.findViewById(R.id.home_top_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text is the article address, a blank line, then the app hashtag.
                IntentUtils.doShare(
                        getActivity(),
                        v.getContext().getString(R.string.share_chooser_dialog_title),
                        topnews.titolo,
                        topnews.indirizzoUrl + "\n\n" + v.getContext().getString(R.string.app_hashtag)
                );
            }
        });

    }

    /**
     * Refreshes in three chained steps. First it fetches the top stories and binds the first on
     * the UI thread. Then it updates the stored home news. Last, on the UI thread, it re-queries
     * the list and replaces the adapter's items.
     */
    private void loadTopNews() {
        synchronized (refreshing) {
            if (refreshing.get()) return;
        }
        refreshing.set(true);
        ElnobexContentRepository.updateAndGetTopNews(
                getActivity(),
                databaseHelper,
                1).continueWith(
                new Continuation<List<TopNewsTable>, TopNewsTable>() {
                    @Override
                    public TopNewsTable then(Task<List<TopNewsTable>> task) throws Exception {
                        // The first returned row becomes the cached story, so later
                        // getStoredTopNews calls return it without a query.
                        topNews = task.getResult().get(0);
                        bindTopNews(topNews);
                        return topNews;
                    }
                },
                Task.UI_THREAD_EXECUTOR).continueWithTask(new Continuation<TopNewsTable, Task<Object>>() {
            @Override
            public Task<Object> then(Task<TopNewsTable> task) throws Exception {
                // The bound story is passed along so the reload below leaves it out of the list.
                final TopNewsTable topnews = task.getResult();
                return ElnobexContentRepository.updateHpNews(
                        getContext(),
                        databaseHelper
                ).continueWith(new Continuation<Void, Object>() {
                    @Override
                    public Object then(Task<Void> task) throws Exception {
                        // The spinner stops before the query, so it also stops when the query
                        // fails.
                        swipeContainer.setRefreshing(false);

                        // Reloads as many rows as are shown now, so a user who paged to 30 keeps
                        // 30 after a refresh. An empty adapter gives limit 0, which queryHomeNews
                        // turns into itemsPerPage.
                        List<HomeNewsTable> all = queryHomeNews(topnews, newsAdapter.getSize(), 0);
                        // A failed query leaves the list as it was, and lets the next refresh run.
                        if (all == null) {
                            refreshing.set(false);
                            return null;
                        }
                        newsAdapter.clear();
                        newsAdapter.addItems(all);
                        showMoreButton.setVisibility(newsAdapter.getSize() < itemsPerPage ? View.GONE : View.VISIBLE);

                        new StringBuilder("HOME require refresh for update ").append(all.size());
                        refreshing.set(false);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        });
    }

    /**
     * Rebuilds the video strip from the repository's home videos on the UI thread. When the
     * feature flag is off, the section is hidden but the fetch and binding still run.
     */
    private void loadVideos() {
        if (!getResources().getBoolean(R.bool.cfg_enable_feature_topnews_video_subsection)) {
            rootView.findViewById(R.id.home_subsection_video).setVisibility(View.GONE);
        }

        ElnobexContentRepository.getHomeVideos(
                getContext(),
                this.databaseHelper
        ).continueWith(new Continuation<List<VideoHomePojo>, Object>() {
            @Override
            public Object then(Task<List<VideoHomePojo>> task) throws Exception {
                List<VideoHomePojo> videos = task.getResult();
                // A new adapter is made on every load, holding the fetched list and drawing into
                // videosContainer.
                videoAdapter = new VideoAdapter(getActivity(), videos);
                videoAdapter.theme = "dark";
                videoAdapter.container = videosContainer;

                if (videoAdapter.container != null && videoAdapter.videos != null && videoAdapter.container != null) {
                    // Clearing first keeps repeated resumes and refreshes from stacking duplicate
                    // rows.
                    videoAdapter.container.removeAllViews();

                    // Binding starts at this index. It is 0 whenever the adapter's list has the
                    // same length as the fetched one, and then every video gets its own view.
                    int delta = videoAdapter.videos.size()-videos.size();

                    for (int i=delta; i<videos.size(); i++) {
                        VideoAdapter.NewsViewHolder newNewsViewHolder = VideoAdapter.createViewHolder(videoAdapter.container);
                        videoAdapter.bindItem(newNewsViewHolder, i);
                        videoAdapter.container.addView(newNewsViewHolder.itemView);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Returns home news newest first by data, leaving out rows flagged topnews and the given
     * story's document id. A limit of 0 means one page. Returns null on an SQL error, so callers
     * treat null as failure and an empty list as no rows.
     */
    final List<HomeNewsTable> queryHomeNews(TopNewsTable topnews, long limit, long offset) {
        List<HomeNewsTable> elencoHomeNews = null;
        try {
            Dao<HomeNewsTable, String> homeNewsDao = this.databaseHelper.getStringDao(HomeNewsTable.class);
            long _limit = limit!=0 ? limit : itemsPerPage;

            Where<HomeNewsTable, String> where = homeNewsDao.queryBuilder().orderBy("data", false).distinct().limit(_limit).offset(offset)
                    .where().eq("topnews", false);

            if (topnews!=null) {
                where.and().ne("idDocumento", topnews.idDocumento);
            }

            elencoHomeNews = where.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return elencoHomeNews;
    }

    /**
     * Prefers the story cached by loadTopNews; otherwise reads the first row flagged topnews.
     * Returns null when there is no such row or the query fails.
     */
    final TopNewsTable getStoredTopNews() {
        if (this.topNews!=null) return this.topNews;

        TopNewsTable topnews;
        try {
            Dao<TopNewsTable, String> topNewsUpdateDao = this.databaseHelper.getStringDao(TopNewsTable.class);
            topnews = topNewsUpdateDao.queryBuilder()
                    .where().eq("topnews", true).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            topnews = null;
        }
        return topnews;
    }

    @Override
    public void onRefresh() {
        // A swipe runs the same fetches as onResume.
        loadTopNews();
        loadVideos();
    }
}
