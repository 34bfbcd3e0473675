/*
 * Shows the push settings choices in a RecyclerView placed inside a NestedScrollView, using
 * SettingsPushAdapter. onCreate builds the items in order: one fixed team entry of type "TEAM", a
 * video entry of type "MEMBER", then each top-level category as a "MEMBER" entry with a slug from
 * CommonUtils.getSlug. The adapter is given the list view itself and is asked to size it once the
 * data is set. The scroll listener records the current vertical offset in scrollY, and the touch
 * listener reads it to decide when to resize the list again.
 */
package com.elnobex.ui.settings.push;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elnobex.core.activity.BaseActivity;
import com.elnobex.core.db.CategoriesTable;
import com.elnobex.core.pojo.SettingsPushItemPojo;
import com.elnobex.core.utils.CommonUtils;
import com.elnobex.ui.news.SettingsPushAdapter;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.mobilesrepublic.qnet.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SettingsPushActivity extends BaseActivity {

    private static final String TAG = SettingsPushActivity.class.getSimpleName();
    SettingsPushAdapter adapter;
    /**
     * This holds the last vertical offset reported by the scroll view. It starts at 0 and is
     * written only by the scroll change listener.
     */
    int scrollY;
    private RecyclerView pushList;
    private NestedScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_push);

        pushList = (RecyclerView) findViewById(R.id.settings_push_list);
        TextView tv = (TextView) findViewById(R.id.toolbar_title);
        CommonUtils.setTypeface(tv, CommonUtils.TYPEFACE.PrimaryBold);
        tv = (TextView) findViewById(R.id.push_description);
        CommonUtils.setTypeface(tv, CommonUtils.TYPEFACE.SecondaryLight);

        pushList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        pushList.setLayoutManager(layoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        pushList.setItemAnimator(itemAnimator);
        // Nested scrolling is turned off so that scroll gestures are left to the enclosing
        // NestedScrollView.
        pushList.setNestedScrollingEnabled(false);
        pushList.setFocusable(false);

        List<SettingsPushItemPojo> list = new ArrayList<>();
        List<SettingsPushItemPojo> teams = new ArrayList<>();

        teams.add(new SettingsPushItemPojo("Inter", CommonUtils.getSlug("Inter"), "TEAM", "http://images.sportsnews.example/wp-content/themes/sportsnews/LIBS/css/assets/loghi-squadre/png/inter.png"));
        list.addAll(teams);

        // The video entry has no image URL and uses the same "MEMBER" type as the categories.
        list.add(new SettingsPushItemPojo(getString(R.string.section_video_label), CommonUtils.getSlug(getString(R.string.section_video_label)), "MEMBER", null));
        List<SettingsPushItemPojo> category = loadCategoryItems();
        list.addAll(category);

        adapter = new SettingsPushAdapter(this, list, pushList);
        pushList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // This is called after the adapter is attached and notified, with -1 as the argument; the
        // touch listener later passes 0.
        adapter.updateListHeight(-1);

        scrollView = (NestedScrollView) findViewById(R.id.push_nestedscrollview);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The list is resized only when the view is at the top and the adapter reports no
                // expanded news or team entries. Returning false leaves the touch event to the
                // scroll view, so scrolling still works.
                if (scrollY == 0) {
                    if ((adapter.expandedNewsCount == 0) && (adapter.expandedTeamCount == 0)) {
                        adapter.updateListHeight(scrollY);
                    }
                }
                return false;
            }
        });


        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The outer field is named explicitly because the parameter of the same name
                // shadows it.
                SettingsPushActivity.this.scrollY = scrollY;
            }
        });

    }

    private List<SettingsPushItemPojo> loadCategoryItems() {
        /*
         * Retrieve
         * all main categories
         */
        List<CategoriesTable> categories = null;
        try {
            Dao<CategoriesTable, String> categoriesDao = databaseHelper.getStringDao(CategoriesTable.class);

            QueryBuilder<CategoriesTable, String> queryBuilder = categoriesDao.queryBuilder();
            // The query is limited to rows whose parent column is null, that is, top-level
            // categories.
            Where<CategoriesTable, String> where = queryBuilder.where();
            where.isNull("parent");
            categories = queryBuilder.query();

        } catch (SQLException e) {
            // On failure only the stack trace is printed and an empty list is returned, so the
            // screen shows just the team and video entries.
            e.printStackTrace();
        }
        List<SettingsPushItemPojo> list = new ArrayList<>();
        if (null != categories) {
            for (CategoriesTable category : categories) {
                list.add(new SettingsPushItemPojo(category.name, CommonUtils.getSlug(category.name), "MEMBER", null));
            }
        }
        return list;
    }

    public void onClickBack(View view) {
        onBackPressed();
    }


    @Override
    public void onBackPressed() {
        // Back presses are ignored while the progress view is visible; once it is hidden, the
        // default back behavior runs.
        View progressView = findViewById(R.id.settings_progress);
        if (progressView.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
    }
}
