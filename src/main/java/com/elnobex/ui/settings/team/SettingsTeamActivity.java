/*
 * Shows one tab per top-level category, meaning each category row whose parent column is null, and
 * each tab holds a TeamListFragment for that category's key. onCreate reads the categories once
 * through the inherited databaseHelper. The same list then builds the fragments and feeds
 * TeamPagerAdapter, which takes the tab count and titles from it. So the fragment list and the
 * category list must stay parallel by index. Back navigation is ignored while the progress view is
 * visible.
 */
package com.elnobex.ui.settings.team;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.elnobex.core.activity.BaseActivity;
import com.elnobex.core.db.CategoriesTable;
import com.elnobex.core.utils.CommonUtils;
import com.elnobex.core.utils.CommonUtils.TYPEFACE;
import com.j256.ormlite.dao.Dao;
import com.mobilesrepublic.qnet.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SettingsTeamActivity extends BaseActivity {

    TeamPagerAdapter pagerAdapter;
    ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_team);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tabLayout = (TabLayout) findViewById(R.id.teams_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.teams_pager);

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Filtering on a null parent keeps only root categories. Child categories are not given
        // tabs.
        List<CategoriesTable> categories = null;

        try {
            Dao<CategoriesTable, String> categoriesDao = databaseHelper.getStringDao(CategoriesTable.class);
            categories = categoriesDao.queryBuilder().where().isNull("parent").query();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

        // Fragments are built in the same order as the categories. Adapter position i then maps to
        // fragments.get(i) for the page and categories.get(i) for its title.
        List<Fragment> fragments = new ArrayList<>();
        for (CategoriesTable category : categories)
            fragments.add(TeamListFragment.newInstance(category.name, category.pk));

        pagerAdapter = new TeamPagerAdapter(getSupportFragmentManager(), categories, fragments);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's getCount and getPageTitle, so it
        // has to run after setAdapter.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        CommonUtils.setTypeface((TextView) findViewById(R.id.toolbar_title), TYPEFACE.PrimaryBold);
        CommonUtils.setTypeface((TextView) findViewById(R.id.choice_description), TYPEFACE.SecondaryLight);
        CommonUtils.setTypeface((TextView) findViewById(R.id.teams_list_header), TYPEFACE.SecondaryLight);

        // Shows the first category's page (index 0), with a smooth scroll.
        viewPager.setCurrentItem(0, true);
    }

    /**
     * Goes through onBackPressed so the progress-visibility check applies to this button too.
     */
    public void onClickBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // cancel back action if layout are blocked from progress
        if (findViewById(R.id.settings_progress).getVisibility() != View.VISIBLE)
            super.onBackPressed();
    }

    /**
     * Pages come from fragments created up front, not built on demand. getCount uses
     * categories.size() while getItem indexes fragments, so both lists must have the same size and
     * order.
     */
    public final class TeamPagerAdapter extends FragmentPagerAdapter {
        private List<CategoriesTable> categories;
        private List<Fragment> fragments;

        public TeamPagerAdapter(final FragmentManager fm, final List<CategoriesTable> categories, final List<Fragment> fragments) {
            super(fm);
            this.categories = categories;
            this.fragments = fragments;
        }

        @Override
        public final Fragment getItem(final int position) {
            return fragments.get(position);
        }

        @Override
        public final int getCount() {
            return categories.size();
        }

        @Override
        public final CharSequence getPageTitle(final int position) {
            return categories.get(position).name;
        }
    }
}
