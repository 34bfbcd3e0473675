/*
 * Keeps the local list of push channels the device is subscribed to and calls
 * PushNotificationSingleton to change them. subscribe and unsubscribe turn a slug plus actions
 * into channel ids and send them as one comma-separated string. Only after the returned task
 * yields a non-null result do they write or delete the matching rows, on the UI thread executor.
 * unsubscribeFavorite reads the stored actions for a name and passes them to unsubscribe.
 */
package com.elnobex.core.db;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import com.elnobex.core.push.PushNotificationSingleton;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The persistent class for the subscriptions database table.
 * 
 */

@DatabaseTable(tableName = "subscriptions")
public class SubscriptionsTable {
    
    @DatabaseField(id = true)
    public String channel;
    @DatabaseField
    public String name;
    @DatabaseField
    public String action;

    /**
     * No-argument form used by ORMLite; passing nulls leaves name, action and channel all null.
     */
    public SubscriptionsTable() {
        this(null, null);
    }

    public SubscriptionsTable(String name, String action) {
        this.name = sluggify(name);
        this.action = sluggify(action);
        // channel is built from the raw arguments but equals the slugged name, an underscore and
        // the slugged action, e.g. ("Serie A", "Goal") gives "serie_a_goal", so it matches the ids
        // getChannelId produces elsewhere.
        this.channel = getChannelId(name, action);
    }

    public static SubscriptionsTable createFromSlug(String slug) {

        // The first underscore-separated part becomes the name and the remaining parts are joined
        // with spaces as the action, e.g. "team_goal_alert" gives name "team" and action "goal
        // alert". A null slug throws before the try.
        String[] items = slug.split("_");
        String name = items[0];
        StringBuffer buffer = new StringBuffer();
        for (int i=1; i<items.length; i++) {
            buffer.append(items[i]).append(" ");
        }
        
        SubscriptionsTable subscription = null;

        try {
            subscription = new SubscriptionsTable();
            subscription.channel = slug;
            subscription.name = name;
            subscription.action = buffer.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
            subscription = null;
        }

        return subscription;
    }

    public static String getChannelId(String name, String action) {
        if (name != null && action != null)
            return (name + "_" + action).replace(" ", "_").toLowerCase();
        else
            return null;
    }

    public static String sluggify(String action) {
        if (action == null)
            return null;
        return action.replace(" ", "_").toLowerCase();
    }

    public static Task<String> subscribe(Context context, final String deviceToken, final Dao<SubscriptionsTable, String> dao, final String slug, final String... actions) throws SQLException {

        List<String> channels = new ArrayList<String>();
        for (String action : actions) {
            channels.add(getChannelId(slug, action));
        }

        // e.g. slug "team" with actions "goal" and "end" sends "team_goal,team_end".
        String channelId = StringUtils.join(channels, ",");

        return PushNotificationSingleton
                .getInstance(context)
                .subscribe(channelId, deviceToken)
                .continueWith(new Continuation<String, String>() {
                    @Override
                    public String then(Task<String> task) throws Exception {

                        // A failed or null result leaves the table unchanged and yields null; an
                        // exception from the DAO makes the returned task fail.
                        if (task != null && task.getResult() != null) {

                            for (String action : actions)
                                dao.createOrUpdate(new SubscriptionsTable(slug, action));

                            return task.getResult();
                        }

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    public static Task<String> unsubscribe(Context context, final String deviceToken, final Dao<SubscriptionsTable, String> dao, final String slug, final String... actions) throws SQLException {

        List<String> channels = new ArrayList<String>();
        for (String action : actions) {
            channels.add(getChannelId(slug, action));
        }

        String channelId = StringUtils.join(channels, ",");

        return PushNotificationSingleton
                .getInstance(context)
                .unsubscribe(channelId, deviceToken)
                .continueWith(new Continuation<String, String>() {
                    @Override
                    public String then(Task<String> task) throws Exception {

                        if (task != null && task.getResult() != null) {

                            // Deletes by the same channel ids that were sent, which are the keys
                            // subscribe stored for this slug and action.
                            for (String action : actions)
                                dao.deleteById(getChannelId(slug, action));

                            return task.getResult();
                        }

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    public static Task<String> unsubscribeFavorite(Context context, final String deviceToken, final Dao<SubscriptionsTable, String> dao, final String name) throws SQLException {

        String slug = sluggify(name);
        // Matches rows on the slugged name. Because stored actions are already slugged,
        // unsubscribe rebuilds their exact channel ids; with no rows it is called with no actions.
        List<SubscriptionsTable> userChannels = dao.queryBuilder().where().eq("name", slug).query();
        int length = (userChannels == null) ? 0 : userChannels.size();

        String[] channels = new String[length];
        if (length > 0) {
            for(int i = 0; i< length; i++)
                channels[i] = userChannels.get(i).action;
        }

        return unsubscribe(context, deviceToken, dao, slug, channels);
    }

}
