/*
 * Shows one category's news from the local database. onCreate reads title and categoryId from the
 * arguments and opens the DAO; onCreateView loads the first page, builds the list through
 * NewsAdapter, and wires up the show-more button and pull-to-refresh. When the category has no
 * stored rows, a server update starts, and CategoryRefreshCallback re-queries on the UI thread
 * once it ends. CategoryMoreListener pages further through queryNews, using the package-visible
 * adapter, itemsPerPage and showOtherButton.
 */
package com.elnobex.ui.home.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bolts.Task;

import com.elnobex.core.ElnobexContentRepository;
import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.db.NewsTable;
import com.elnobex.core.utils.CommonUtils;
import com.elnobex.ui.news.NewsAdapter;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.mobilesrepublic.qnet.R;

import java.util.ArrayList;
import java.util.List;

public final class CategoryNewsFragment extends BaseHomeFragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private DatabaseHelper databaseHelper;
    private Dao<NewsTable, String> newsDao;

    /**
     * Package-visible so CategoryMoreListener and CategoryRefreshCallback can read and replace the
     * shown items. It is null until onCreateView runs.
     */
    NewsAdapter adapter;
    int itemsPerPage;
    public String categoryId;

    SwipeRefreshLayout swipeContainer;
    private ViewGroup newsContainer;
    private View rootView;
    TextView showOtherButton;

    /**
     * Title and category travel in the arguments Bundle so they survive the fragment being
     * recreated; onCreate reads them back under the same keys.
     */
    public static CategoryNewsFragment newInstance(String title, String categoryId) {
        CategoryNewsFragment fragment = new CategoryNewsFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("categoryId", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        title = args.getString("title");
        categoryId = args.getString("categoryId");

        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        }
        // newsDao is set only here, so queryNews must not run before onCreate.
        newsDao = databaseHelper.getStringDao(NewsTable.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) adapter.hideAdSlots();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before queryNews is called, because queryNews replaces a limit of 0 with
        // itemsPerPage.
        itemsPerPage = getResources().getInteger(R.integer.cfg_items_per_page_category);
        List<NewsTable> news = queryNews(itemsPerPage, 0);
        // A failed query starts as an empty list.
        if (news == null) news = new ArrayList<>();

        // if there is no content yet, fetch it from server
        if (news.size() == 0) {
            // The callback is posted to the UI thread executor, so it runs only after this method,
            // which also runs there, has created swipeContainer, adapter and showOtherButton.
            fetchFromServer(itemsPerPage);
        }

        // init controls
        rootView = inflater.inflate(R.layout.fragment_hp_category, container, false);
        showOtherButton = (TextView) rootView.findViewById(R.id.home_show_other_button);
        CommonUtils.setTypeface(showOtherButton, CommonUtils.TYPEFACE.SecondaryRegular);
        // A short first page means nothing lies beyond it; with 10 per page and 7 stored rows the
        // button starts GONE.
        showOtherButton.setVisibility(news.size() < itemsPerPage ? View.GONE : View.VISIBLE);
        showOtherButton.setOnClickListener(new CategoryMoreListener(this));

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorScheme(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // adapt news as views
        newsContainer = (ViewGroup) rootView.findViewById(R.id.home_news_list);
        adapter = new NewsAdapter<>(getActivity(), news, true, NewsAdapter.SectionType.CATEGORY, categoryId, title);
        adapter.attachContainer(newsContainer);

        return rootView;
    }

    /**
     * limit is the number of rows the callback re-reads from offset 0 after the category update;
     * the server update itself is not paged.
     */
    private void fetchFromServer(long limit) {
        ElnobexContentRepository.updateCategory(getActivity(), databaseHelper, categoryId)
                .continueWith(new CategoryRefreshCallback(this, limit), Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Returns rows for categoryId, newest first (descending "data"), or null when the query
     * throws, so callers must handle null.
     */
    List<NewsTable> queryNews(long limit, long offset) {
        List<NewsTable> result = null;
        try {
            if (limit == 0) limit = itemsPerPage;
            result = newsDao.queryBuilder()
                    .limit(limit)
                    .offset(offset)
                    .orderBy("data", false)
                    .where()
                    .eq("categoryId", categoryId)
                    .query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * An empty list gives a size of 0, which queryNews turns into itemsPerPage, so refreshing an
     * empty page still loads one full page.
     */
    @Override
    public void onRefresh() {
        // reload as many items as are currently shown
        fetchFromServer(adapter.getSize());
    }
}
