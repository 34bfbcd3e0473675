/*
 * Lists the teams that belong to one category, sorted by name without regard to case, or shows an
 * empty-state text when there are none. newInstance stores the title and category key in the
 * arguments bundle. onCreate reads them back and gets a DatabaseHelper from OpenHelperManager, and
 * onCreateView queries and binds the rows. When the adapter reports a selection, every other
 * visible row that is not one of the two stored favorite clubs is set back to unchecked.
 */
package com.elnobex.ui.settings.team;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.db.TeamTable;
import com.elnobex.core.ui.WrapLinearLayoutManager;
import com.elnobex.ui.news.TeamAdapter;
import com.elnobex.ui.news.callback.IndexCallback;
import com.elnobex.ui.settings.SettingsActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.mobilesrepublic.qnet.R;

import java.sql.SQLException;
import java.util.List;

public final class TeamListFragment extends Fragment {

    private String title;
    /**
     * Category key from the arguments; it is matched against the team table's parent column.
     */
    private String termId;


    private TextView emptyView;
    private RecyclerView teamsList;

    private DatabaseHelper databaseHelper;
    private TeamAdapter adapter;

    /**
     * Passing values through the arguments bundle rather than constructor fields means they are
     * restored when the framework recreates the fragment.
     */
    public static TeamListFragment newInstance(final String title, final String termId) {
        TeamListFragment fragment = new TeamListFragment();

        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("termId", termId);
        fragment.setArguments(data);

        return fragment;
    }

    @Override
    public final void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the fragment must be created through newInstance, or getArguments returns
        // null here.
        Bundle args = getArguments();
        title = args.getString("title");
        termId = args.getString("termId");

        // The helper is fetched only once per fragment instance and reused by onCreateView.
        if (databaseHelper == null)
            databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_teams, container, false);

        emptyView = (TextView) rootView.findViewById(R.id.no_content);
        teamsList = (RecyclerView) rootView.findViewById(R.id.teams);

        Dao<TeamTable, String> daoTeams = databaseHelper.getStringDao(TeamTable.class);
        List<TeamTable> teams = null;
        try {
            // COLLATE NOCASE makes the sort ignore case, so "arsenal" comes before "Bayern". The
            // eq filter keeps only teams whose parent equals termId.
            teams = daoTeams.queryBuilder().orderByRaw("name COLLATE NOCASE").where().eq("parent", termId).query();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

        // A null list, left when the query throws, is handled the same as an empty result.
        if (teams == null || teams.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            teamsList.setVisibility(View.GONE);
        }
        else {
            emptyView.setVisibility(View.GONE);
            teamsList.setVisibility(View.VISIBLE);

            adapter = new TeamAdapter(getActivity(), teams);
            adapter.listener = new IndexCallback() {
                @Override
                public void onSelected(int position) {
                    // Only rows currently attached to the RecyclerView are visited, not every
                    // adapter item. getChildAdapterPosition maps each row back to its adapter
                    // index so the row just selected is skipped.
                    for (int i = 0; i < teamsList.getChildCount(); i++) {
                        if (position != teamsList.getChildAdapterPosition(teamsList.getChildAt(i))) {
                            View child = teamsList.getChildAt(i);
                            // The favorites are read again for each row with null as the default,
                            // so an empty favorite slot is null here.
                            String favoriteClub1 = adapter.preferences.favoriteClub1().get(null);
                            String favoriteClub2 = adapter.preferences.favoriteClub2().get(null);
                            // Each row must carry a non-null String tag, which is compared with
                            // the stored favorites.
                            String tag = (String) child.getTag();
                            // favorite clubs keep their state, the other rows are deselected
                            if (!tag.equals(favoriteClub1) && !tag.equals(favoriteClub2)) {
                                // Wraps the existing row view in a new holder only to reach its
                                // selector view.
                                TeamAdapter.TeamViewHolder holder = new TeamAdapter.TeamViewHolder(child);
                                // The third argument depends on how many favorite slots are
                                // filled: false when both are set, true when either one is null.
                                if (favoriteClub1 != null && favoriteClub2 != null)
                                    SettingsActivity.setCheckedState(holder.selector, false, false);
                                else
                                    SettingsActivity.setCheckedState(holder.selector, false, true);
                            }
                        }
                    }
                }
            };

            LinearLayoutManager layoutManager = new WrapLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            teamsList.setLayoutManager(layoutManager);
            teamsList.setItemAnimator(new DefaultItemAnimator());

            // With nested scrolling off, the list does not send nested scroll events to an
            // enclosing scrolling parent.
            teamsList.setNestedScrollingEnabled(false);
            teamsList.setFocusable(false);

            teamsList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        return rootView;
    }
}
