/*
 * Builds the list of choices for the home section setting and shows it in a vertical RecyclerView
 * backed by HomeSectionAdapter. onCreate assembles the names in a fixed order: stored favorite
 * club and member names, then the all-news and video labels, then every category name read from
 * the database. Before the adapter is created, clearStaleHomeSection resets a stored home section
 * that no longer appears among those names. The adapter's changeListener then unchecks the other
 * visible rows whose tag differs from the stored home section.
 */
package com.elnobex.ui.settings.home;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnobex.core.activity.BaseActivity;
import com.elnobex.core.db.CategoriesTable;
import com.elnobex.core.utils.CommonUtils;
import com.elnobex.ui.news.HomeSectionAdapter;
import com.elnobex.ui.news.callback.IndexCallback;
import com.elnobex.ui.settings.SettingsActivity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.mobilesrepublic.qnet.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SettingsHomeActivity extends BaseActivity {

    HomeSectionAdapter adapter;
    RecyclerView membersList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_home);

        List<String> sections = new ArrayList<>();
        List<String> favorites = new ArrayList<>();

        // Each favorite slot is read with a null default, and a slot whose id is null counts as
        // empty and adds no name. For example, with one club and no members saved, favorites holds
        // one entry.
        String clubId1 = mPrefs.favoriteClub1().get(null);
        String clubId2 = mPrefs.favoriteClub2().get(null);
        String memberId1 = mPrefs.favoriteMember1().get(null);
        String memberId2 = mPrefs.favoriteMember2().get(null);

        if (null != clubId1) {
            favorites.add(mPrefs.favoriteClubName1().get());
        }
        if (null != clubId2) {
            favorites.add(mPrefs.favoriteClubName2().get());
        }
        if (null != memberId1) {
            favorites.add(mPrefs.favoriteMemberName1().get());
        }
        if (null != memberId2) {
            favorites.add(mPrefs.favoriteMemberName2().get());
        }

        // The adapter shows the sections in this order: favorites first, then the two fixed
        // labels, then the categories.
        sections.addAll(favorites);
        sections.add(getString(R.string.settings_subsection_menu_home_all_news));
        sections.add(getString(R.string.section_video_label));
        List<String> categories = loadCategoryNames();
        sections.addAll(categories);

        // This runs before the adapter is built, so the adapter reads a home section preference
        // that has already been checked against the current names.
        clearStaleHomeSection(sections);

        membersList = (RecyclerView) findViewById(R.id.members_list);
        adapter = new HomeSectionAdapter(this, sections);
        // On a selection, this walks only the child views currently attached and skips the one at
        // the selected adapter position. It unchecks any other row whose tag differs from the
        // stored home section; rows scrolled off screen are not touched here.
        adapter.changeListener = new IndexCallback() {
            @Override
            public void onSelected(int position) {
                for (int i = 0; i < membersList.getChildCount(); i++) {
                    if (position != (membersList.getChildAdapterPosition(membersList.getChildAt(i)))) {
                        View rowView = membersList.getChildAt(i);
                        String homeSection = adapter.preferences.homeSection().get(null);
                        if (!((String) rowView.getTag()).equals(homeSection)) {
                            HomeSectionAdapter.HomeSectionViewHolder holder =
                                    new HomeSectionAdapter.HomeSectionViewHolder(rowView);
                            // The third argument is false when a home section is stored and true
                            // when none is.
                            if (null != homeSection) {
                                SettingsActivity.setCheckedState(holder.selector, false, false);
                            } else {
                                SettingsActivity.setCheckedState(holder.selector, false, true);
                            }
                        }
                    }
                }
            }
        };

        membersList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        membersList.setLayoutManager(layoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        membersList.setItemAnimator(itemAnimator);
        membersList.setNestedScrollingEnabled(false);
        membersList.setFocusable(false);
        membersList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        TextView tv = (TextView) findViewById(R.id.toolbar_title);
        CommonUtils.setTypeface(tv, CommonUtils.TYPEFACE.PrimaryBold);
        tv = (TextView) findViewById(R.id.choice_description);
        CommonUtils.setTypeface(tv, CommonUtils.TYPEFACE.SecondaryLight);
    }

    /**
     * Clears the stored home section when it is no longer among the given sections.
     *
     * @param sections list of section names
     */
    private void clearStaleHomeSection(List<String> sections) {
        String selectedHomeSection = mPrefs.homeSection().get(null);
        if (selectedHomeSection != null) {
            boolean found = false;
            for (String item : sections) {
                // The match is exact and case-sensitive; "all news" is stored under section_all_news_label.
                if (item.equals(selectedHomeSection) || selectedHomeSection.equals(getString(R.string.section_all_news_label))) {
                    found = true;
                    break;
                }
            }
            // The sections list always holds at least the two fixed labels, so a stored value
            // equal to section_all_news_label is found on the first pass. For example, a stored
            // "Video" label matches its entry and is kept, while a category name no longer in the
            // table matches nothing and is reset to null.
            if (!found) {
                mPrefs.homeSection().put(null);
            }
        }
    }

    private List<String> loadCategoryNames() {
        /*
         * Retrieve
         * all categories
         */
        List<CategoriesTable> categories = null;
        try {
            // The query has no filter or ordering, so names come in whatever order the database
            // returns the rows.
            Dao<CategoriesTable, String> categoriesDao = databaseHelper.getStringDao(CategoriesTable.class);

            QueryBuilder<CategoriesTable, String> queryBuilder = categoriesDao.queryBuilder();

            categories = queryBuilder.query();

        } catch (SQLException e) {
            // A failed query only prints the stack trace. categories stays null and an empty list
            // is returned, leaving just the favorites and the two fixed labels.
            e.printStackTrace();
        }
        List<String> list = new ArrayList<>();
        if (null != categories) {
            for (CategoriesTable category : categories) {
                // Each row adds one name, and duplicate names are kept as separate entries.
                list.add(category.name);
            }
        }
        return list;
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
