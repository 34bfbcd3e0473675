/*
 * Lists every member site from the database, ordered by blog name, so the user can pick favorites
 * through FavoriteMemberAdapter. The query and all view setup run inside one try block. If the
 * query throws, only the stack trace is printed and the list, adapter and typeface setup that
 * follow it do not run. The adapter's changeListener compares each visible row's tag with the two
 * stored favorite member ids and unchecks the rows that are not favorites.
 */
package com.elnobex.ui.settings.site;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnobex.core.activity.BaseActivity;
import com.elnobex.core.db.MembersTable;
import com.elnobex.core.ui.WrapLinearLayoutManager;
import com.elnobex.core.utils.CommonUtils;
import com.elnobex.ui.news.FavoriteMemberAdapter;
import com.elnobex.ui.news.callback.IndexCallback;
import com.elnobex.ui.settings.SettingsActivity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.mobilesrepublic.qnet.R;

import java.sql.SQLException;
import java.util.List;

public class SettingsSiteActivity extends BaseActivity {

    FavoriteMemberAdapter adapter;
    RecyclerView siteList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_site);

        Dao<MembersTable, String> membersDao = databaseHelper.getStringDao(MembersTable.class);

        try {
            QueryBuilder<MembersTable, String> builder = membersDao.queryBuilder();
            // COLLATE NOCASE sorts blog names regardless of ASCII case, so "alpha" comes before
            // "Beta" instead of uppercase names sorting first.
            builder.orderByRaw("blogname COLLATE NOCASE");
            List<MembersTable> hubs = builder.query();

            siteList = (RecyclerView) findViewById(R.id.members_list);
            adapter = new FavoriteMemberAdapter(this, hubs);
            // On a selection, this looks only at attached child views other than the one at the
            // selected position. Rows scrolled off screen are not updated here.
            adapter.changeListener = new IndexCallback() {
                @Override
                public void onSelected(int position) {
                    for (int i = 0; i < siteList.getChildCount(); i++) {
                        if (position != (siteList.getChildAdapterPosition(siteList.getChildAt(i)))) {
                            View rowView = siteList.getChildAt(i);
                            String favMemberId1 = adapter.preferences.favoriteMember1().get(null);
                            String favMemberId2 = adapter.preferences.favoriteMember2().get(null);
                            String blogId = ((String) rowView.getTag());
                            // A null favorite slot never matches, because equals(null) is false,
                            // so rows are compared only against ids that are actually stored.
                            if (!blogId.equals(favMemberId1) && !blogId.equals(favMemberId2)) {
                                FavoriteMemberAdapter.MemberViewHolder holder =
                                        new FavoriteMemberAdapter.MemberViewHolder(rowView);
                                // The third argument is false when both slots are filled and true
                                // when either slot is empty. For example, with one favorite saved
                                // it is true.
                                if (null != favMemberId1 && null != favMemberId2) {
                                    SettingsActivity.setCheckedState(holder.selector, false, false);
                                } else {
                                    SettingsActivity.setCheckedState(holder.selector, false, true);
                                }
                            }
                        }
                    }
                }
            };

            siteList.setHasFixedSize(true);
            WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            siteList.setLayoutManager(layoutManager);
            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
            siteList.setItemAnimator(itemAnimator);
            siteList.setNestedScrollingEnabled(false);
            siteList.setFocusable(false);
            siteList.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            TextView tv = (TextView) findViewById(R.id.toolbar_title);
            CommonUtils.setTypeface(tv, CommonUtils.TYPEFACE.PrimaryBold);
            tv = (TextView) findViewById(R.id.choice_description);
            CommonUtils.setTypeface(tv, CommonUtils.TYPEFACE.SecondaryLight);
            tv = (TextView) findViewById(R.id.sites_list_header);
            CommonUtils.setTypeface(tv, CommonUtils.TYPEFACE.SecondaryLight);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        View progressView = findViewById(R.id.settings_progress);
        // Back presses do nothing while the progress view is visible.
        if (progressView.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
    }
}
