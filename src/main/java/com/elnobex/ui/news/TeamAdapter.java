/*
 * Lists teams with a check mark for the favourite clubs kept in two preference slots, each holding
 * a term id and a name, and turns a tap into a server change of those favourites. A tap on a
 * favourite unsubscribes it and empties its slot, a tap on another team subscribes it into the
 * first empty slot, and with both slots taken nothing is sent. Preferences, marks, tracking and
 * the listener change only in the Bolts continuation on the UI thread, after a non-null result.
 */
package com.elnobex.ui.news;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnobex.core.ElnobexApplication;
import com.elnobex.core.FileManagerService;
import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.db.SubscriptionsTable;
import com.elnobex.core.db.TeamTable;
import com.elnobex.core.prefs.PreferencesDatastore;
import com.elnobex.core.tracking.TrackingSingleton;
import com.elnobex.core.utils.CommonUtils;
import com.elnobex.core.utils.ViewUtils;
import com.elnobex.ui.news.callback.IndexCallback;
import com.elnobex.ui.settings.SettingsActivity;
import com.elnobex.ui.settings.team.SettingsTeamActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.mobilesrepublic.qnet.R;

import bolts.Continuation;
import bolts.Task;

import java.sql.SQLException;
import java.util.List;

public final class TeamAdapter extends RecyclerView.Adapter {

    private List<TeamTable> teams;
    Context context;
    /**
     * Receives the tapped position after every successful change and after a tap with both slots
     * taken; when null it is skipped.
     */
    public IndexCallback listener;
    /**
     * Opened in the constructor from the shared database helper and passed to every subscription
     * call.
     */
    Dao<SubscriptionsTable, String> subscriptionsDao;
    public PreferencesDatastore preferences;


    public static final class TeamViewHolder extends RecyclerView.ViewHolder {
        View rowView;
        ImageView icon;
        TextView label;
        public ImageView selector;

        public TeamViewHolder(View itemView) {
            super(itemView);
            this.rowView = itemView;
            icon = (ImageView) itemView.findViewById(R.id.list_entry_icon);
            label = (TextView) itemView.findViewById(R.id.list_entry_text);
            selector = (ImageView) itemView.findViewById(R.id.list_selector);
            CommonUtils.setTypeface(label, CommonUtils.TYPEFACE.SecondaryRegular);
        }
    }

    /**
     * Fetches the database helper and the app-wide preferences once; binds and clicks read the
     * favourite slots from preferences each time instead of caching them.
     */
    public TeamAdapter(Context context, List<TeamTable> teams) {

        this.teams = teams;
        this.context = context;

        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(this.context, DatabaseHelper.class);
        subscriptionsDao = databaseHelper.getStringDao(SubscriptionsTable.class);

        //Get preferences
        preferences = ElnobexApplication.get(context.getApplicationContext()).mPreferences;

    }

    @Override
    public int getItemCount() {
        return teams.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_settings_item, viewGroup, false);



        return new TeamViewHolder(rowView);
    }

    /**
     * Fills the row for the team at position and sets its mark from the favourites stored at bind
     * time, then attaches a click handler that rereads the favourites when tapped.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final TeamViewHolder teamHolder = (TeamViewHolder) holder;

        final TeamTable table = teams.get(position);
        final String favoriteClub1 = preferences.favoriteClub1().get(null);
        final String favoriteClub2 = preferences.favoriteClub2().get(null);
        // The team's term id becomes the row view's tag.
        teamHolder.itemView.setTag(table.term_id);

        teamHolder.icon.setVisibility(View.VISIBLE);
        teamHolder.label.setText(table.name);

        if(table.logopng != null)
            FileManagerService.get().display(this.context, table.logopng, teamHolder.icon);

        // Gestione della checkbox
        if (table.term_id.equals(favoriteClub1) || table.term_id.equals(favoriteClub2)) {
            SettingsActivity.setCheckedState(teamHolder.selector, true, true);
        } else {
            // For a team that is not a favourite, the third argument of setCheckedState is false
            // only when both slots are taken; with slot one set and slot two empty it is true.
            if (favoriteClub1 != null && favoriteClub2 != null) SettingsActivity.setCheckedState(teamHolder.selector, false, false);
            else SettingsActivity.setCheckedState(teamHolder.selector, false, true);
        }

        teamHolder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Favourites are read again at click time, because taps on other rows may have
                // changed the slots after this row was bound.
                final String cf1 = preferences.favoriteClub1().get(null);
                final String cf2 = preferences.favoriteClub2().get(null);

                // Slot one is checked before slot two and both before the empty-slot cases, so
                // tapping a favourite always removes it rather than adding it.
                if (table.term_id.equals(cf1)) {
                    // The stored slot name, not the team's current name, is sent to
                    // unsubscribeFavorite and to tracking.
                    final String favoriteClubName = preferences.favoriteClubName1().get();
                    setProgressVisible(true);
                    try {
                        SubscriptionsTable.unsubscribeFavorite(context, preferences.deviceId().get(), subscriptionsDao, favoriteClubName).continueWith(new Continuation<String, Object>() {
                            @Override
                            public Object then(Task<String> streamTask) throws Exception {

                                setProgressVisible(false);
                                if (streamTask == null || streamTask.getResult() == null) {
                                    showError();
                                    return null;
                                }

                                // The slot is read again after success; if that term id is the
                                // saved home section, the home section is cleared and homeChanged
                                // is set.
                                String previousHome = preferences.favoriteClub1().get(null);
                                preferences.favoriteClubName1().put(null);
                                preferences.favoriteClub1().put(null);
                                SettingsActivity.setCheckedState(teamHolder.selector, false, true);

                                if (previousHome.equals(preferences.homeSection().get(null))) {
                                    preferences.homeSection().put(null);
                                    preferences.homeChanged().put(true);
                                }
                                // Tracking records a removal with 0 and an addition with 1, both
                                // under the same literal action label.
                                TrackingSingleton.get(context).trackCustomAction("squadra", 0, favoriteClubName);
                                if (listener != null) listener.onSelected(position);
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    } catch (Exception e) {
                        e.printStackTrace();
                        setProgressVisible(false);
                    }
                }
                else if (table.term_id.equals(cf2)) {
                    final String favoriteClubName = preferences.favoriteClubName2().get();
                    setProgressVisible(true);
                    try {
                        SubscriptionsTable.unsubscribeFavorite(context, preferences.deviceId().get(), subscriptionsDao, favoriteClubName).continueWith(new Continuation<String, Object>() {
                            @Override
                            public Object then(Task<String> streamTask) throws Exception {

                                setProgressVisible(false);
                                if (streamTask == null || streamTask.getResult() == null) {
                                    showError();
                                    return null;
                                }

                                String previousHome = preferences.favoriteClub2().get(null);
                                preferences.favoriteClubName2().put(null);
                                preferences.favoriteClub2().put(null);
                                SettingsActivity.setCheckedState(teamHolder.selector, false, true);

                                if (previousHome.equals(preferences.homeSection().get(null))) {
                                    preferences.homeSection().put(null);
                                    preferences.homeChanged().put(true);
                                }
                                TrackingSingleton.get(context).trackCustomAction("squadra", 0, favoriteClubName);
                                if (listener != null) listener.onSelected(position);
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    } catch (Exception e) {
                        e.printStackTrace();
                        setProgressVisible(false);
                    }
                }
                else if (cf1 == null) {
                    setProgressVisible(true);
                    try {
                        // The subscription sends the team's display name with three literal action
                        // names; the slot's name and term id are written only after the
                        // continuation sees a non-null result.
                        SubscriptionsTable.subscribe(context, preferences.deviceId().get(), subscriptionsDao, table.name, "solo_top_news", "finale", "gol").continueWith(new Continuation<String, Object>() {
                            @Override
                            public Object then(Task<String> streamTask) throws Exception {
                                setProgressVisible(false);
                                if (streamTask == null || streamTask.getResult() == null) {
                                    showError();
                                    return null;
                                }
                                preferences.favoriteClubName1().put(table.name);
                                preferences.favoriteClub1().put(table.term_id);
                                // Any addition sets homeChanged, while a removal sets it only when
                                // the removed team was the home section.
                                preferences.homeChanged().put(true);
                                SettingsActivity.setCheckedState(teamHolder.selector, true, true);
                                TrackingSingleton.get(context).trackCustomAction("squadra", 1, table.name);
                                if (listener != null) listener.onSelected(position);
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        setProgressVisible(false);
                    }
                }
                else if (cf2 == null){
                    setProgressVisible(true);
                    try {
                        SubscriptionsTable.subscribe(context, preferences.deviceId().get(), subscriptionsDao, table.name, "solo_top_news", "finale", "gol").continueWith(new Continuation<String, Object>() {
                            @Override
                            public Object then(Task<String> streamTask) throws Exception {
                                setProgressVisible(false);
                                if (streamTask == null || streamTask.getResult() == null) {
                                    showError();
                                    return null;
                                }
                                preferences.favoriteClubName2().put(table.name);
                                preferences.favoriteClub2().put(table.term_id);
                                preferences.homeChanged().put(true);
                                SettingsActivity.setCheckedState(teamHolder.selector, true, true);
                                TrackingSingleton.get(context).trackCustomAction("squadra", 1, table.name);
                                if (listener != null) listener.onSelected(position);
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        setProgressVisible(false);
                    }
                }
                else {
                    if (listener != null) listener.onSelected(position);
                }
            }
        });

        // Padding extra in fondo all'ultima riga
        teamHolder.rowView.setPadding(teamHolder.rowView.getPaddingLeft(), teamHolder.rowView.getPaddingTop(), teamHolder.rowView.getPaddingRight(), (position == (getItemCount() - 1)) ? ViewUtils.dpToPx(30) : 0);

    }

    /**
     * Shows or hides the progress view only when the context is a SettingsTeamActivity; otherwise
     * the call does nothing.
     */
    protected final void setProgressVisible(boolean isVisible) {
        if(this.context instanceof SettingsTeamActivity){
            ((SettingsTeamActivity)this.context).findViewById(R.id.settings_progress).setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Shows the settings error message through SettingsTeamActivity.showNotification; with another
     * context a failed request gives no message.
     */
    protected final void showError() {
        if(this.context instanceof SettingsTeamActivity){
            SettingsTeamActivity cxt = (SettingsTeamActivity)this.context;
            cxt.showNotification(cxt.getString(R.string.preference_setting_error));
        }
    }

}
