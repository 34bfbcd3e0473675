/*
 * Shows one member's news feed under a header built from that member's stored row. onCreate reads
 * title and categoryId from the arguments and gets the database helper. onCreateView looks the
 * member up by blog_id to color the header and show its logo, then loads the first page of rows
 * whose idBlog matches. An empty feed starts a server update, and MemberRefreshCallback re-queries
 * on the UI thread when it ends. MemberMoreListener appends later pages through queryNews, and the
 * show-more button here is made INVISIBLE rather than GONE.
 */
package com.elnobex.ui.home.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Task;

import com.elnobex.core.ElnobexContentRepository;
import com.elnobex.core.FileManagerService;
import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.db.MemberNewsTable;
import com.elnobex.core.db.MembersTable;
import com.elnobex.core.utils.CommonUtils;
import com.elnobex.ui.news.NewsAdapter;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.mobilesrepublic.qnet.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class MemberNewsFragment extends BaseHomeFragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private DatabaseHelper databaseHelper;
    private View memberLogoContainer;
    private ImageView memberLogo;

    /**
     * Package-visible so MemberMoreListener and MemberRefreshCallback can read and replace the
     * shown items; null until onCreateView runs.
     */
    NewsAdapter adapter;
    int itemsPerPage;
    public String categoryId;

    SwipeRefreshLayout swipeContainer;
    private ViewGroup newsContainer;
    private View rootView;
    TextView showOtherButton;
    /**
     * Kept so MemberRefreshCallback can make it VISIBLE after a reload.
     */
    NestedScrollView scrollView;

    /**
     * The same argument keys are read back in onCreate; the categoryId stored here is matched
     * against blog_id for the header and idBlog for the news rows.
     */
    public static MemberNewsFragment newInstance(String title, String categoryId) {
        MemberNewsFragment fragment = new MemberNewsFragment();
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

        // The member lookup and queryNews in onCreateView both use this helper, so onCreate must
        // run first.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) adapter.hideAdSlots();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Set before queryNews is called below, because queryNews replaces a limit of 0 with
        // itemsPerPage.
        itemsPerPage = getResources().getInteger(R.integer.cfg_items_per_page_member);

        rootView = inflater.inflate(R.layout.fragment_hp_member, container, false);
        
        // init controls
        scrollView = (NestedScrollView) rootView.findViewById(R.id.home_scrollview);
        showOtherButton = (TextView) rootView.findViewById(R.id.home_show_other_button);
        CommonUtils.setTypeface(showOtherButton, CommonUtils.TYPEFACE.SecondaryRegular);
        memberLogoContainer = rootView.findViewById(R.id.member_logo_container);
        memberLogo = (ImageView) rootView.findViewById(R.id.member_logo);


        // load member info
        try {
            Dao<MembersTable, String> membersDao = databaseHelper.getStringDao(MembersTable.class);
            // queryForFirst yields null when no member has this blog_id, which the null check
            // below handles.
            MembersTable member = membersDao.queryBuilder().where().eq("blog_id", categoryId).queryForFirst();

            // The stored color must be in a form Color.parseColor accepts, such as "#RRGGBB". Only
            // SQLException is caught in this block. With no member row yet the header keeps its look.
            if (member != null) {
                memberLogoContainer.setBackgroundColor(Color.parseColor(member.testatinabkgcolor));
                FileManagerService.get().display(getActivity(), member.logotestatina, memberLogo);
            }

        } catch (SQLException e){
            e.printStackTrace();
        }

        // if there is no content yet, fetch it from server
        List<MemberNewsTable> news = queryNews(itemsPerPage, 0);
        // A failed query starts as an empty list.
        if (news == null) news = new ArrayList<>();
        if (news.size() == 0) {
            // The callback is posted to the UI thread executor, so it runs only after this method,
            // on that same thread, has set adapter, showOtherButton, swipeContainer and
            // scrollView.
            fetchFromServer(itemsPerPage);
        }

        // adapt news as views
        newsContainer = (ViewGroup) rootView.findViewById(R.id.home_news_list);
        adapter = new NewsAdapter<>(getActivity(), news, true, NewsAdapter.SectionType.MEMBER, categoryId, title);
        adapter.attachContainer(newsContainer);

        // INVISIBLE keeps the button's space in the layout; for example, 3 rows with 10 per page
        // leave it invisible.
        showOtherButton.setVisibility(news.size() < itemsPerPage ? View.INVISIBLE : View.VISIBLE);
        showOtherButton.setOnClickListener(new MemberMoreListener(this));

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorScheme(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        return rootView;
    }

    /**
     * limit is the number of rows MemberRefreshCallback re-reads from offset 0 once the member
     * update finishes.
     */
    private void fetchFromServer(long limit) {
        ElnobexContentRepository.updateMemberNews(getContext(), databaseHelper, categoryId)
                .continueWith(new MemberRefreshCallback(this, limit), Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Gets the DAO again on each call and returns rows for idBlog, newest first by "data". Only
     * SQLException is caught and turned into a null result; other exceptions reach the caller.
     */
    List<MemberNewsTable> queryNews(long limit, long offset) {
        List<MemberNewsTable> result = null;
        try {
            if (limit == 0) limit = itemsPerPage;
            result = databaseHelper.getStringDao(MemberNewsTable.class)
                    .queryBuilder()
                    .limit(limit)
                    .offset(offset)
                    .orderBy("data", false)
                    .where()
                    .eq("idBlog", categoryId)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onRefresh() {
        // A size of 0 becomes itemsPerPage inside queryNews, so a refresh always reloads at least
        // one full page.
        fetchFromServer(adapter.getSize());
    }

}
