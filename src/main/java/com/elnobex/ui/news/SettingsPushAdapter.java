/*
 * Builds an expandable settings list where each row is a subscribable item and its hidden body
 * holds notification options: four match options for items of type TEAM and three news options for
 * every item. onBindViewHolder assembles the body from inflated rows. createPushItemView wires
 * each option to SubscriptionsTable calls whose Bolts continuations update check marks on the UI
 * thread. refreshSelections marks the options already stored in the database. The expand handler
 * keeps counters of open team and news bodies, which updateListHeight turns into a fixed
 * RecyclerView height. Progress and error feedback appear only when the context is a
 * SettingsPushActivity.
 */
package com.elnobex.ui.news;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnobex.core.ElnobexApplication;
import com.elnobex.core.FileManagerService;
import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.db.SubscriptionsTable;
import com.elnobex.core.pojo.SettingsPushItemPojo;
import com.elnobex.core.prefs.PreferencesDatastore;
import com.elnobex.core.utils.CommonUtils;
import com.elnobex.core.utils.ViewUtils;
import com.elnobex.ui.settings.SettingsActivity;
import com.elnobex.ui.settings.push.SettingsPushActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.mobilesrepublic.qnet.R;

import bolts.Continuation;
import bolts.Task;

import java.sql.SQLException;
import java.util.List;

public class SettingsPushAdapter extends RecyclerView.Adapter {

    private static final String TAG = SettingsPushAdapter.class.getSimpleName();
    /**
     * Rows in display order, read by position; getItemCount and the last-row check in
     * onBindViewHolder both follow its size.
     */
    private List<SettingsPushItemPojo> items;

    private Context context;

    /**
     * Number of open news bodies, raised and lowered by the row click handler and read by
     * updateListHeight; it is public, so code outside the adapter can read or change it.
     */
    public int expandedNewsCount;
    /**
     * Number of open team bodies, kept the same way as the news counter and weighted by
     * teamBlockHeight in updateListHeight.
     */
    public int expandedTeamCount;

    /**
     * Pixel height of one collapsed row, read from a dimension resource; it is also the unit
     * inside rowStride and the two block heights.
     */
    private int itemHeight;
    private int expandedHeight;
    private int itemCount;
    private int totalHeight;
    /**
     * Largest list height applied so far; updateListHeight raises it as needed and only resets it
     * to the current total when called with flag 0.
     */
    private int maxListHeight;
    /**
     * The list whose layout height updateListHeight writes.
     */
    private RecyclerView recyclerView;
    /**
     * Extra pixels one open team body adds to the list: top padding plus nine row strides.
     */
    private int teamBlockHeight;
    private int bottomMargin;
    /**
     * Extra pixels one open news body adds: section padding plus four row strides.
     */
    private int newsBlockHeight;
    private String matchSectionTitle;
    private String newsSectionTitle;
    private int verticalSpacing;
    /**
     * Vertical space taken by one option row inside a body, its height plus the spacing below it.
     */
    private int rowStride;
    private int topPadding;
    private int sectionPadding;

    private DatabaseHelper dbHelper;
    /**
     * Stored subscriptions keyed by the String id from SubscriptionsTable.getChannelId; looked up
     * by id to choose subscribe or unsubscribe, and by name to restore marks.
     */
    private Dao<SubscriptionsTable, String> subscriptionsDao;
    /**
     * Supplies the device id sent with every subscribe and unsubscribe call.
     */
    private PreferencesDatastore preferences;


    /**
     * Holds the fixed views of one list row plus the option rows built for it by the latest bind;
     * the click listeners of that bind read the row fields through the holder.
     */
    public static final class PushViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        RelativeLayout itemContainer;
        LinearLayout expansionContainer;
        ImageView arrowIcon;
        ImageView arrowReverseIcon;
        ImageView itemImage;
        View bottomLine;
        ViewGroup parentGroup;
        /**
         * Option rows of the current binding; the four team rows stay null for any item whose type
         * is not TEAM.
         */
        RelativeLayout teamStartRow;
        RelativeLayout teamHalfRow;
        RelativeLayout teamEndRow;
        RelativeLayout teamGoalRow;
        RelativeLayout newsAllRow;
        RelativeLayout newsTopRow;
        RelativeLayout newsNoneRow;

        public PushViewHolder(View itemView, ViewGroup parent) {
            super(itemView);
            this.parentGroup = parent;
            nameView = (TextView) itemView.findViewById(R.id.push_item_name);
            itemContainer = (RelativeLayout) itemView.findViewById(R.id.item_container);
            expansionContainer = (LinearLayout) itemView.findViewById(R.id.expansion_container);
            arrowIcon = (ImageView) itemView.findViewById(R.id.item_settings_arrow);
            arrowReverseIcon = (ImageView) itemView.findViewById(R.id.item_settings_arrow_reverse);
            itemImage = (ImageView) itemView.findViewById(R.id.item_settings_image);
            bottomLine = itemView.findViewById(R.id.line_bottom);
            CommonUtils.setTypeface(nameView, CommonUtils.TYPEFACE.SecondaryRegular);
        }
    }



    /**
     * Reads the section titles and pixel sizes once, because every bind and every height update
     * reuses them, then opens the shared database helper and the app-wide preferences.
     */
    public SettingsPushAdapter(Context context, List<SettingsPushItemPojo> items, RecyclerView recView) {

        this.items = items;
        this.context = context;
        this.expandedNewsCount = 0;
        this.expandedTeamCount = 0;
        recyclerView = recView;
        matchSectionTitle = context.getString(R.string.settings_subsection_notifications_match);
        newsSectionTitle = context.getString(R.string.settings_subsection_notifications_news);

        //Fixed sizes used to compute the list height
        itemHeight = (int) this.context.getResources().getDimension(R.dimen.gazzanet_settings_push);
        verticalSpacing = ViewUtils.dpToPx(2);
        // For example, with itemHeight 100 and verticalSpacing 4 one stride is 104.
        rowStride = itemHeight + verticalSpacing;
        sectionPadding = ViewUtils.dpToPx(10);
        topPadding = ViewUtils.dpToPx(5);
        bottomMargin = (int) this.context.getResources().getDimension(R.dimen.gazzanet_settings_push_scroll_margin_bottom);
        // Assuming dpToPx doubles its argument, topPadding is 10 and an open team body adds 10 +
        // 9*104 = 946 pixels; sectionPadding is 20 and an open news body adds 20 + 4*104 = 436.
        teamBlockHeight = topPadding + (9*rowStride);
        newsBlockHeight = sectionPadding + (4*rowStride);

        //initialize database
        if (dbHelper == null) this.dbHelper = OpenHelperManager.getHelper(this.context, DatabaseHelper.class);
        // The DAO uses String keys, the channel ids that the option click handlers look up with
        // queryForId.
        subscriptionsDao = dbHelper.getStringDao(SubscriptionsTable.class);

        //Get preferences
        preferences = ElnobexApplication.get(this.context.getApplicationContext()).mPreferences;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // attachToRoot is false so the RecyclerView itself attaches the row; the parent only
        // supplies layout params.
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_settings_push, viewGroup, false);

        return new PushViewHolder(rowView, viewGroup);
    }


    /**
     * Builds a fresh option body on every bind and replaces the holder's row fields with it, then
     * sets the name, the logo, the expand handler and the bottom separator for this position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final PushViewHolder pushHolder = (PushViewHolder) holder;

        SettingsPushItemPojo rowItem = items.get(position);
        String text = rowItem.name;
        final LinearLayout expansionView = pushHolder.expansionContainer;

        // Option rows and headers are inflated against the expansion container for their layout
        // params but are added to bodyContainer, which then becomes that container's only child.
        ViewGroup parent = pushHolder.expansionContainer;
        LinearLayout bodyContainer = new LinearLayout(this.context);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bodyContainer.setOrientation(LinearLayout.VERTICAL);
        // A 5dp bottom padding closes the body under its last option.
        bodyContainer.setPadding(0, 0, 0, ViewUtils.dpToPx(5));
        bodyContainer.setLayoutParams(containerParams);
        // The item slug is passed to every option row as its subscription name and is the name
        // refreshSelections queries on.
        final String itemSlug = rowItem.slug;
        // Only TEAM items set the four team row fields, and other items clear them; the expand
        // handler uses a non-null teamHalfRow to tell a team item from a news item.
        if ("TEAM".equals(rowItem.type)) {
            //Add a View for the header label
            RelativeLayout headerView = createHeaderView(matchSectionTitle, parent);
            bodyContainer.addView(headerView);

            //Rows for the match notifications
            pushHolder.teamStartRow = createPushItemView(this.context.getString(R.string.settings_push_team_start), itemSlug, parent, pushHolder, matchSectionTitle);
            pushHolder.teamHalfRow = createPushItemView(this.context.getString(R.string.settings_push_team_half), itemSlug, parent, pushHolder, matchSectionTitle);
            pushHolder.teamEndRow = createPushItemView(this.context.getString(R.string.settings_push_team_end), itemSlug, parent, pushHolder, matchSectionTitle);
            pushHolder.teamGoalRow = createPushItemView(this.context.getString(R.string.settings_push_team_gol), itemSlug, parent, pushHolder, matchSectionTitle);

            bodyContainer.addView(pushHolder.teamStartRow);
            bodyContainer.addView(pushHolder.teamHalfRow);
            bodyContainer.addView(pushHolder.teamEndRow);
            bodyContainer.addView(pushHolder.teamGoalRow);
        }
        else {
            pushHolder.teamStartRow = pushHolder.teamHalfRow = pushHolder.teamEndRow = pushHolder.teamGoalRow = null;
        }

        //News section header and rows
        RelativeLayout newsHeader = createHeaderView(newsSectionTitle, parent);
        bodyContainer.addView(newsHeader);
        pushHolder.newsAllRow = createPushItemView(this.context.getString(R.string.settings_push_news_all_news), itemSlug, parent, pushHolder, newsSectionTitle);
        pushHolder.newsTopRow = createPushItemView(this.context.getString(R.string.settings_push_news_top), itemSlug, parent, pushHolder, newsSectionTitle);
        pushHolder.newsNoneRow = createPushItemView(this.context.getString(R.string.settings_push_news_none), itemSlug, parent, pushHolder, newsSectionTitle);
        bodyContainer.addView(pushHolder.newsAllRow);
        bodyContainer.addView(pushHolder.newsTopRow);
        // Only the last news option hides its separator; INVISIBLE keeps the line's space, so the
        // body height is unchanged.
        View line = pushHolder.newsNoneRow.findViewById(R.id.line_separator);
        line.setVisibility(View.INVISIBLE);
        bodyContainer.addView(pushHolder.newsNoneRow);

        //Once the row is created, make sure the right selectors are on
        refreshSelections(pushHolder, itemSlug);

        // refreshSelections has already marked the stored subscriptions; it relies on the row
        // fields set above and skips the null team rows of non-TEAM items. A recycled holder
        // drops the body of its earlier binding first.
        expansionView.removeAllViews();
        expansionView.addView(bodyContainer);


        pushHolder.nameView.setText(text);

        // Without a logo the image view is hidden and cleared, so a recycled holder does not keep
        // the previous item's picture.
        if (rowItem.logo != null) {
            pushHolder.itemImage.setVisibility(View.VISIBLE);
            FileManagerService.get().display(this.context, rowItem.logo, pushHolder.itemImage);
        }
        else {
            pushHolder.itemImage.setVisibility(View.GONE);
            pushHolder.itemImage.setImageDrawable(null);
        }

        // Flips the body between VISIBLE and GONE and moves the matching counter by one, then
        // resizes the list; each open adds to a counter and each close subtracts from it.
        pushHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LinearLayout expanded = pushHolder.expansionContainer;
                if (expanded.getVisibility() == View.VISIBLE) {
                    //Hide it
                    expanded.setVisibility(View.GONE);
                    pushHolder.arrowReverseIcon.setVisibility(View.INVISIBLE);
                    if (pushHolder.teamHalfRow != null) SettingsPushAdapter.this.expandedTeamCount--;
                    else SettingsPushAdapter.this.expandedNewsCount--;
                }
                else {
                    //Show it
                    expanded.setVisibility(View.VISIBLE);
                    pushHolder.arrowReverseIcon.setVisibility(View.VISIBLE);
                    if (pushHolder.teamHalfRow != null) SettingsPushAdapter.this.expandedTeamCount++;
                    else SettingsPushAdapter.this.expandedNewsCount++;
                }
                // A flag other than 0 lets the list grow when a body opens but keeps its largest
                // height when a body closes.
                updateListHeight(-1);
            }
        });

        // Only the final position shows the extra bottom separator; a recycled holder hides it.
        if (position == (getItemCount() - 1)) {
            //Last Item, let's add the extra bottom separator
            pushHolder.bottomLine.setVisibility(View.VISIBLE);
        }
        else {
            pushHolder.bottomLine.setVisibility(View.GONE);
        }

    }


    /**
     * Creates a row based on a layout and text to put inside it. To add the row to the dropdown, add it as a child to the parent
     * @param text The name of the row to write
     * @param subscriptionName The name of the item
     * @param parent The container to be added to
     * @return A row in a relative layout
     */
    private RelativeLayout createPushItemView(final String text, final String subscriptionName, final ViewGroup parent, final PushViewHolder holder, final String sectionTitle) {

        // holder and sectionTitle are captured by the click listener below: the title chooses news
        // or match behaviour by comparison with newsSectionTitle, and holder gives the sibling
        // news rows to clear.
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against the parent for layout params only; the caller adds the row to the body.
        final RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.item_settings_push_detail, parent, false);
        TextView name = (TextView) v.findViewById(R.id.push_item_name);
        name.setText(text);
        CommonUtils.setTypeface(name, CommonUtils.TYPEFACE.SecondaryRegular);
        // News options are exclusive and match options toggle on their own. In both cases a mark
        // changes only after the server call succeeds. A null task or null getResult() counts as
        // failure: showError runs and the mark is left as it is.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A news option replaces the current news choice: all three news marks are cleared
                // locally before any request, the three news actions are unsubscribed in one call,
                // and only then is the clicked option resolved.
                if (newsSectionTitle.equals(sectionTitle)) {
                    //We need to unset the previous news selection, if there was one
                    ImageView topSelector = (ImageView) holder.newsTopRow.findViewById(R.id.list_selector);
                    ImageView noneSelector = (ImageView) holder.newsNoneRow.findViewById(R.id.list_selector);
                    ImageView allSelector = (ImageView) holder.newsAllRow.findViewById(R.id.list_selector);
                    SettingsActivity.setCheckedState(topSelector, false, true);
                    SettingsActivity.setCheckedState(noneSelector, false, true);
                    SettingsActivity.setCheckedState(allSelector, false, true);

                    //Unsubscribe from all the news options, then toggle the chosen one
                    try {
                        // The batch call passes the item slug and the three literal news action
                        // names; its continuation runs on the UI thread through
                        // Task.UI_THREAD_EXECUTOR.
                        SubscriptionsTable.unsubscribe(context, preferences.deviceId().get(), subscriptionsDao, subscriptionName, "tutte", "solo_top_news", "nessuna").continueWith(new Continuation<String, Object>() {
                            @Override
                            public Object then(Task<String> streamTask) throws Exception {
                                // After a failed batch call refreshSelections marks again whatever
                                // the database still stores for this item, undoing the local
                                // clearing above.
                                if (streamTask == null || streamTask.getResult() == null) {
                                    setProgressVisible(false);
                                    showError();
                                    refreshSelections(holder, subscriptionName);
                                    return null;
                                }

                                try {

                                    // The channel id combines the item slug with the option's
                                    // label; a stored row for it sends the click down the
                                    // unsubscribe path, otherwise down the subscribe path.
                                    String channelId = SubscriptionsTable.getChannelId(subscriptionName, text);
                                    final SubscriptionsTable subs = subscriptionsDao.queryForId(channelId);
                                    // The spinner is shown only after the batch call has returned,
                                    // and each inner continuation hides it again.
                                    setProgressVisible(true);
                                    // For example, if a row for the clicked option is still stored
                                    // after the batch call, it is unsubscribed and its mark stays
                                    // off; if none is stored, it is subscribed and its mark is
                                    // set.
                                    if (subs != null) {
                                        try {
                                            SubscriptionsTable.unsubscribe(context, preferences.deviceId().get(), subscriptionsDao, subscriptionName, text).continueWith(new Continuation<String, Object>() {
                                                @Override
                                                public Object then(Task<String> streamTask) throws Exception {
                                                    setProgressVisible(false);
                                                    if (streamTask == null || streamTask.getResult() == null) {
                                                        showError();
                                                        return null;
                                                    }
                                                    ImageView selector = (ImageView) v.findViewById(R.id.list_selector);
                                                    SettingsActivity.setCheckedState(selector, false, true);
                                                    return null;
                                                }
                                            }, Task.UI_THREAD_EXECUTOR);
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                            setProgressVisible(false);
                                        }
                                    } else {
                                        try {
                                            SubscriptionsTable.subscribe(context, preferences.deviceId().get(), subscriptionsDao, subscriptionName, text).continueWith(new Continuation<String, Object>() {
                                                @Override
                                                public Object then(Task<String> streamTask) throws Exception {
                                                    setProgressVisible(false);
                                                    if (streamTask == null || streamTask.getResult() == null) {
                                                        showError();
                                                        return null;
                                                    }
                                                    ImageView selector = (ImageView) v.findViewById(R.id.list_selector);
                                                    SettingsActivity.setCheckedState(selector, true, true);

                                                    return null;
                                                }
                                            }, Task.UI_THREAD_EXECUTOR);
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                            setProgressVisible(false);
                                        }
                                    }

                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        setProgressVisible(false);
                    }
                }
                else {
                    // A match option toggles by itself: the stored row for its channel id decides
                    // whether this click unsubscribes and clears its mark or subscribes and sets
                    // it; other options keep their marks.
                    try {
                        String channelId = SubscriptionsTable.getChannelId(subscriptionName, text);
                        final SubscriptionsTable subs = subscriptionsDao.queryForId(channelId);
                        // The spinner is shown before the request and hidden in whichever
                        // continuation runs, success or failure.
                        setProgressVisible(true);
                        if (subs != null) {
                            try {
                                SubscriptionsTable.unsubscribe(context, preferences.deviceId().get(), subscriptionsDao, subscriptionName, text).continueWith(new Continuation<String, Object>() {
                                    @Override
                                    public Object then(Task<String> streamTask) throws Exception {
                                        setProgressVisible(false);
                                        if (streamTask == null || streamTask.getResult() == null) {
                                            showError();
                                            return null;
                                        }
                                        ImageView selector = (ImageView) v.findViewById(R.id.list_selector);
                                        SettingsActivity.setCheckedState(selector, false, true);
                                        return null;
                                    }
                                }, Task.UI_THREAD_EXECUTOR);
                            } catch (SQLException e) {
                                e.printStackTrace();
                                setProgressVisible(false);
                            }
                        } else {
                            try {
                                SubscriptionsTable.subscribe(context, preferences.deviceId().get(), subscriptionsDao, subscriptionName, text).continueWith(new Continuation<String, Object>() {
                                    @Override
                                    public Object then(Task<String> streamTask) throws Exception {
                                        setProgressVisible(false);
                                        if (streamTask == null || streamTask.getResult() == null) {
                                            showError();
                                            return null;
                                        }
                                        ImageView selector = (ImageView) v.findViewById(R.id.list_selector);
                                        SettingsActivity.setCheckedState(selector, true, true);

                                        return null;
                                    }
                                }, Task.UI_THREAD_EXECUTOR);
                            } catch (SQLException e) {
                                e.printStackTrace();
                                setProgressVisible(false);
                            }
                        }

                    } catch (SQLException e) {
                        // A failure of the lookup itself is only printed; the spinner was not
                        // shown yet if queryForId threw.
                        e.printStackTrace();
                    }
                }
            }
        });
        return v;

    }



    /**
     * Row count equals the size of the items list, which onBindViewHolder also uses to detect the
     * last row.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }





    /**
     * Sets the mark on each option row whose action slug matches a stored subscription with this
     * item's name. It only turns marks on, so it depends on the freshly created rows or the marks
     * cleared by the news handler; a query failure is printed and leaves the marks as they were.
     */
    private void refreshSelections(PushViewHolder holder , String name) {
        try {
            // Each label is turned into a slug with CommonUtils.getSlug and compared with the
            // stored action field, so a subscription marks an option only if its action equals the
            // slug of that option's label.
            String teamStart = CommonUtils.getSlug(this.context.getString(R.string.settings_push_team_start));
            String teamHalf = CommonUtils.getSlug(this.context.getString(R.string.settings_push_team_half));
            String teamEnd = CommonUtils.getSlug(this.context.getString(R.string.settings_push_team_end));
            String teamGoal = CommonUtils.getSlug(this.context.getString(R.string.settings_push_team_gol));
            String news = CommonUtils.getSlug(this.context.getString(R.string.settings_push_news_all_news));
            String topNews = CommonUtils.getSlug(this.context.getString(R.string.settings_push_news_top));
            String noAllNews = CommonUtils.getSlug(this.context.getString(R.string.settings_push_news_none));
            // Fetches every stored subscription whose name column equals the item slug.
            List<SubscriptionsTable> subs = subscriptionsDao.queryBuilder().where().eq("name" , name).query();
            // Each stored row is tested against all seven slugs; for items without team rows the
            // four team checks reach showSelector with null and are skipped there.
            for (SubscriptionsTable t : subs) {
                if (teamStart.equals(t.action)) showSelector(holder.teamStartRow);
                if (teamHalf.equals(t.action)) showSelector(holder.teamHalfRow);
                if (teamEnd.equals(t.action)) showSelector(holder.teamEndRow);
                if (teamGoal.equals(t.action)) showSelector(holder.teamGoalRow);
                if (news.equals(t.action)) showSelector(holder.newsAllRow);
                if (topNews.equals(t.action)) showSelector(holder.newsTopRow);
                if (noAllNews.equals(t.action)) showSelector(holder.newsNoneRow);

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the row's selector to checked through SettingsActivity.setCheckedState, and does
     * nothing for a null row.
     */
    private static void showSelector(RelativeLayout row) {
        //Find the selector in the row to show it
        if (row != null) {
            View selector = row.findViewById(R.id.list_selector);
            SettingsActivity.setCheckedState((ImageView) selector, true, true);
        }
    }

    /**
     * Inflates a section header; the label is uppercased with the default locale, since
     * String.toUpperCase() without arguments uses it.
     */
    private RelativeLayout createHeaderView(String text, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.item_settings_push_detail_header, parent, false);
        TextView name = (TextView) v.findViewById(R.id.header_label);
        name.setText(text.toUpperCase());
        CommonUtils.setTypeface(name, CommonUtils.TYPEFACE.SecondaryLight);
        return v;
    }



    //Recomputes the list height from the rows and the expanded sections; a flag of 0 resets the stored maximum
    public final void updateListHeight(int send_flag) {

        // The height is collapsed rows plus open bodies plus a bottom margin: with 3 items of 100,
        // one open team body of 946, no open news body and a margin of 50, the total is 300 + 946
        // + 50 = 1296.
        itemCount = this.getItemCount();
        expandedHeight = (expandedTeamCount*teamBlockHeight) + (expandedNewsCount*newsBlockHeight);
        totalHeight = (itemHeight * itemCount) + expandedHeight + bottomMargin;
        //handle the max of the list
        if (totalHeight > maxListHeight) maxListHeight = totalHeight;
        if (send_flag == 0) maxListHeight = (itemHeight * itemCount) + expandedHeight + bottomMargin;

        // The maximum, not the current total, is what the list's layout params receive.
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        params.height = maxListHeight;
        recyclerView.invalidate();

    }

    /**
     * Shows or hides the progress view only when the context is a SettingsPushActivity; with any
     * other context the call does nothing.
     */
    protected final void setProgressVisible(boolean isVisible) {
        if(this.context instanceof SettingsPushActivity){
            ((SettingsPushActivity)this.context).findViewById(R.id.settings_progress).setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Shows the settings error message through SettingsPushActivity.showNotification; with another
     * context a failed request gives no message.
     */
    protected final void showError() {
        if(this.context instanceof SettingsPushActivity){
            SettingsPushActivity cxt = (SettingsPushActivity)this.context;
            cxt.showNotification(cxt.getString(R.string.preference_setting_error));
        }
    }




}
