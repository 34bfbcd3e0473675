/*
 * Shows the home video tab: a paged list of stored videos with a show-more button and
 * pull-to-refresh. onCreate obtains the database helper and video DAO, which queryVideos needs, so
 * it must run before onCreateView builds the list from stored rows. onRefresh downloads through
 * ElnobexContentRepository and then, on the UI thread, reloads the same number of rows into the
 * adapter. If the store is empty when the view is first built, that refresh starts at once.
 */
package com.elnobex.ui.home.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.elnobex.core.ElnobexContentRepository;
import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.db.VideoTable;
import com.elnobex.core.tracking.TrackingSingleton;
import com.elnobex.core.utils.CommonUtils;
import com.elnobex.ui.news.NewsAdapter;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.mobilesrepublic.qnet.R;

import java.util.ArrayList;
import java.util.List;

public final class HomeVideoFragment extends BaseHomeFragment implements SwipeRefreshLayout.OnRefreshListener {

    NewsAdapter newsAdapter;
    private NestedScrollView scrollView;
    private View rootView;
    private SwipeRefreshLayout swipeContainer;
    private ViewGroup newsListContainer;
    private DatabaseHelper databaseHelper;
    TextView showMoreButton;
    private Dao<VideoTable, String> videoDao;
    int itemsPerPage;

    public static HomeVideoFragment newInstance(String title) {
        HomeVideoFragment f = new HomeVideoFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
        if (databaseHelper==null) {
            databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        }
        videoDao = databaseHelper.getStringDao(VideoTable.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.newsAdapter!=null) this.newsAdapter.hideAdSlots();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        itemsPerPage = getResources().getInteger(R.integer.cfg_items_per_page_video);
        List<VideoTable> elencoVideo = queryVideos(itemsPerPage, 0);
        // Only an empty result triggers a download; a null result from a failed query does not.
        // The refresh's continuation uses swipeContainer and newsAdapter, which are set further
        // down in this method.
        if (elencoVideo!=null && elencoVideo.size()==0) {
            onRefresh();
        }

        this.rootView = inflater.inflate(R.layout.fragment_hp_video, container, false);
        this.scrollView = (NestedScrollView) this.rootView.findViewById(R.id.home_scrollview);

        showMoreButton = (TextView) rootView.findViewById(R.id.home_show_other_button);
        CommonUtils.setTypeface(showMoreButton, CommonUtils.TYPEFACE.SecondaryRegular);
        // A failed query (null) leaves the button visible; a page shorter than itemsPerPage hides
        // it, for example 5 rows with 10 per page.
        showMoreButton.setVisibility(elencoVideo!=null && elencoVideo.size()< itemsPerPage ? View.GONE : View.VISIBLE);

        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showMoreButton.getVisibility()==View.VISIBLE) {
                    // The offset is the current list size, so each page follows on from what is
                    // shown.
                    List<VideoTable> additional = queryVideos(itemsPerPage, newsAdapter.getSize());
                    // A failed query adds nothing and leaves the button for another try.
                    if (additional == null) return;
                    newsAdapter.addItems(additional);
                    // A short page, or a list that reaches 40 items, hides the button; otherwise
                    // the click is tracked.
                    if (additional.size() < itemsPerPage || newsAdapter.getSize() >= 40) {
                        showMoreButton.setVisibility(View.GONE);
                    } else {
                        TrackingSingleton.get(getActivity()).trackOnClickMoreVideo(title);
                    }
                }

            }
        });

        this.swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        this.swipeContainer.setOnRefreshListener(this);
        // Configure the refreshing colors
        this.swipeContainer.setColorScheme(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );

        this.newsListContainer = (ViewGroup) rootView.findViewById(R.id.home_news_list);
        // After a failed query the adapter starts empty, so the button and a refresh can fill it.
        this.newsAdapter = new NewsAdapter<VideoTable>(getActivity(), elencoVideo != null ? elencoVideo : new ArrayList<VideoTable>(), true, NewsAdapter.SectionType.HOME, "0", title);
        this.newsAdapter.attachContainer(this.newsListContainer);

        return rootView;
    }

    /**
     * Returns videos newest first by data; a limit of 0 falls back to itemsPerPage. Any exception
     * yields null, which callers keep apart from an empty list.
     */
    final List<VideoTable> queryVideos(long limit, long offset) {
        List<VideoTable> elencoVideo = null;
        try {
            long _limit = limit!=0 ? limit : itemsPerPage;
            elencoVideo = videoDao.queryBuilder()
                    .limit(_limit).offset(offset).orderBy("data", false).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return elencoVideo;
    }

    @Override
    public void onRefresh() {
        ElnobexContentRepository.updateVideosHP(getActivity(), this.databaseHelper).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                // The spinner stops before the query, so it also stops when the query fails.
                HomeVideoFragment.this.swipeContainer.setRefreshing(false);
                // Reloads as many rows as are shown now. An empty adapter asks for 0, which
                // queryVideos turns into one page.
                List<VideoTable> all = queryVideos(newsAdapter.getSize(), 0);
                // A failed query leaves the list as it was.
                if (all == null) return null;
                newsAdapter.clear();
                newsAdapter.addItems(all);
                showMoreButton.setVisibility(newsAdapter.getSize() < itemsPerPage ? View.GONE : View.VISIBLE);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
