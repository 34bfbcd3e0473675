/*
 * Stores incoming push messages in a local notification table and shows them as one Android
 * notification, and registers the device with a push server. getInstance keeps a single instance
 * and swaps in the latest context, while the constructor reads the endpoint and opens the two
 * DAOs. initialize must run first, because it hands the message and registration listeners to
 * NotificationHelper. On registration, the token goes to the server, and the returned device id is
 * saved and used to resend the stored channel subscriptions. Each accepted message is saved before
 * all unread rows are read back to build the notification. updateNotificationGroup rebuilds that
 * notification from the table alone.
 */
package com.elnobex.core.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import bolts.Continuation;
import bolts.Task;

import com.elnobex.core.ElnobexApplication;
import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.db.NotificationTable;
import com.elnobex.core.db.SubscriptionsTable;
import com.elnobex.core.utils.HttpUtils;
import com.elnobex.core.utils.JSONUtils;
import com.elnobex.libraries.appdoitpush.gcm.NotificationHelper;
import com.elnobex.libraries.appdoitpush.gcm.RegistrationIntentService;
import com.elnobex.libraries.appdoitpush.gcm.listeners.MessageListener;
import com.elnobex.libraries.appdoitpush.gcm.listeners.RegistrationListener;
import com.elnobex.ui.push.PushArchiveActivity;
import com.elnobex.ui.push.PushDetailActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.mobilesrepublic.qnet.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.commons.lang.StringUtils;

public class PushNotificationSingleton {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static PushNotificationSingleton mInstance;

    /**
     * Holds the context from the latest getInstance call; the listeners read it when they run, not
     * when they are built.
     */
    private Context mContext;
    /**
     * Base URL of the push server, read from resources; the registration request appends "/token"
     * to it.
     */
    private String EP;

    private DatabaseHelper databaseHelper;
    private Dao<NotificationTable, String> dao;
    private Dao<SubscriptionsTable, String> subscriptionDao;

    /**
     * The first call builds the instance; each later call only replaces the stored context with
     * the one passed in.
     */
    public static PushNotificationSingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PushNotificationSingleton(context);
        } else {
            mInstance.mContext = context;
        }
        return mInstance;
    }

    /**
     * The helper and DAOs are fetched once here and kept for the life of the instance.
     */
    private PushNotificationSingleton(Context context) {
        mContext = context;
        EP = mContext.getString(R.string.cfg_push_endpoint);

        databaseHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
        dao = databaseHelper.getStringDao(NotificationTable.class);
        subscriptionDao = databaseHelper.getStringDao(SubscriptionsTable.class);
    }

    /**
     * NotificationHelper calls back through these listeners, so messages and tokens are only
     * handled once this has run. Id 100 is the same id updateNotificationGroup cancels.
     */
    public void initialize() {
        NotificationHelper notificationHelper = NotificationHelper.getInstance(mContext);
        notificationHelper.targetActivity = PushDetailActivity.class;
        notificationHelper.messageListener = getListener();
        notificationHelper.registrationListener = getRegistrationListener();

        notificationHelper.notificationId = 100;
    }

    /**
     * Rebuilds the notification from stored unread rows only, with no incoming message. A null or
     * empty result from getNotifications cancels notification 100 and removes the launcher badge
     * count.
     */
    public void updateNotificationGroup(Context context) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        List<NotificationTable> notifications = getNotifications();

        if (notifications == null || notifications.size() == 0) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(100);
            ShortcutBadger.removeCount(context);
        } else {
            Intent showIntent = new Intent(context, PushArchiveActivity.class);
            showIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 0 with FLAG_UPDATE_CURRENT means a matching earlier PendingIntent has
            // its extras replaced instead of a second one being made.
            PendingIntent showPendingIntent = PendingIntent.getActivity(context, 0, showIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent deleteAllIntent = new Intent("com.elnobex.DeletePushReceiver");
            PendingIntent deleteAllPendingIntent = PendingIntent.getBroadcast(context, 0, deleteAllIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Bundle bundle = null;
            try {
                // The newest unread row supplies the title, the message and the extras for the
                // detail screen.
                NotificationTable notification = dao.queryBuilder().orderBy("timestamp", false).where().eq("read", false).queryForFirst();
                bundle = notification.toBundle();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            Intent detailIntent = new Intent(context, PushDetailActivity.class);
            detailIntent.putExtras(bundle);
            PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, detailIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notification = NotificationHelper.getInstance(context).buildNotification(bundle.getString("title"), bundle.getString("message"), bundle)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true)
                    .setContentIntent(mainPendingIntent)
                    .setSmallIcon(R.drawable.icon);

            // Live items open the archive list; every other item opens the detail screen for the
            // newest row.
            if ("live".equals(bundle.getString("type"))) {
                notification.setContentIntent(showPendingIntent);
            } else {
                notification.setContentIntent(mainPendingIntent);
            }

            // With one unread row the plain notification is shown; with more, it becomes an
            // inbox-style group summary.
            if (notifications != null && notifications.size() > 1) {
                int inboxMax = 7;
                // For example, 10 unread rows give lineCount 7 plus a "..." line, while 3 rows
                // give 3 lines and no ellipsis.
                int lineCount = notifications.size() < inboxMax ? notifications.size() : inboxMax;
                for (int i = 0; i < lineCount; i++) {
                    inboxStyle.addLine(notifications.get(i).message);
                }

                if (notifications.size() > lineCount) {
                    inboxStyle.addLine("...");
                }

                inboxStyle.setSummaryText(mContext.getString(R.string.push_notifications_summary_text));
                inboxStyle.setBigContentTitle(mContext.getString(R.string.push_notifications_big_content_title));

                // The summary stays after a tap (autoCancel false) because it stands for several
                // messages. Its group key is the notification id as text, "100".
                notification
                        .setGroupSummary(true)
                        .setAutoCancel(false)
                        .setNumber(notifications.size())
                        .setStyle(inboxStyle)
                        .addAction(R.drawable.ic_notifications_grey600_24dp, mContext.getString(R.string.push_notifications_button_show_all), showPendingIntent)
                        .addAction(R.drawable.ic_clear_all_grey600_18dp, mContext.getString(R.string.push_notifications_button_delete_all), deleteAllPendingIntent)
                        .setGroup("" + NotificationHelper.getInstance(context).notificationId);

                // The count is sent two ways: through ShortcutBadger and through the
                // BADGE_COUNT_UPDATE broadcast in setBadge.
                ShortcutBadger.applyCount(context, notifications.size());
                setBadge(context, notifications.size());
            }

            NotificationHelper.getInstance(context).showNotification(notification);
        }


    }

    private RegistrationListener getRegistrationListener() {
        return new RegistrationListener() {
            @Override
            public void onRegistration(final String token) {
                // The HTTP request runs on the background executor. The reply is handled on the UI
                // thread.
                Task.call(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        // The token is appended to the query string as it is, with no encoding.
                        StringBuffer url = new StringBuffer(EP + "/token?platform=android&token=" + token);

                        String responseBody = HttpUtils.doGet(url.toString(), null);

                        return responseBody;
                    }
                }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Void>() {
                    @Override
                    public Void then(Task<String> responseBodyTask) throws Exception {
                        // Reads the "deviceid" key from the JSON reply body.
                        String deviceId = (String) JSONUtils.toMap(responseBodyTask.getResult()).get("deviceid");

                        // The id is saved to the app preferences, and then every stored channel is
                        // resent under it.
                        ElnobexApplication.get(mContext.getApplicationContext()).mPreferences.deviceId().put(deviceId);
                        updateSubscriptions(deviceId);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);

            }
        };
    }

    private MessageListener getListener() {
        return new MessageListener() {

            @Override
            public void onMessageReceived(String from, Bundle data) {

                String title = data.getString("title");
                String message = data.getString("message");
                String type = data.getString("type");
                String articleId = data.getString("articleId");

                // only live updates and article pushes are shown
                if (!("live".equals(type) || articleId != null)) {
                    return;
                }

                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

                // The message is saved before the query so that it is counted among the unread
                // rows listed below.
                addNotify(data);

                List<NotificationTable> notifications = getNotifications();

                Intent showIntent = new Intent(mContext, PushArchiveActivity.class);
                showIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent showPendingIntent = PendingIntent.getActivity(mContext, 0, showIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Intent deleteAllIntent = new Intent("com.elnobex.DeletePushReceiver");
                PendingIntent deleteAllPendingIntent = PendingIntent.getBroadcast(mContext, 0, deleteAllIntent, PendingIntent.FLAG_UPDATE_CURRENT);


                // Title and message come from the incoming data rather than the table. Only live
                // messages get an explicit content intent here; other messages keep what
                // buildNotification sets.
                NotificationCompat.Builder notification = NotificationHelper.getInstance(mContext).buildNotification(title, message, data)
                        .setOnlyAlertOnce(true)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.icon);

                if ("live".equals(data.getString("type"))) {
                    notification.setContentIntent(showPendingIntent);
                }

                if (notifications != null && notifications.size() > 1) {
                    int inboxMax = 7;
                    // The same cap as in updateNotificationGroup applies: at most 7 message lines,
                    // then "..." when more rows are unread.
                    int lineCount = notifications.size() < inboxMax ? notifications.size() : inboxMax;
                    for (int i = 0; i < lineCount; i++) {
                        inboxStyle.addLine(notifications.get(i).message);
                    }

                    if (notifications.size() > lineCount) {
                        inboxStyle.addLine("...");
                    }

                    inboxStyle.setSummaryText(mContext.getString(R.string.push_notifications_summary_text));
                    inboxStyle.setBigContentTitle(mContext.getString(R.string.push_notifications_big_content_title));

                    notification
                            .setGroupSummary(true)
                            .setAutoCancel(false)
                            .setNumber(notifications.size())
                            .setStyle(inboxStyle)
                            .addAction(R.drawable.ic_notifications_grey600_24dp, mContext.getString(R.string.push_notifications_button_show_all), showPendingIntent)
                            .addAction(R.drawable.ic_clear_all_grey600_18dp, mContext.getString(R.string.push_notifications_button_delete_all), deleteAllPendingIntent)
                            .setGroup("" + NotificationHelper.getInstance(mContext).notificationId);

                    ShortcutBadger.applyCount(mContext, notifications.size());
                    setBadge(mContext, notifications.size());
                }

                NotificationHelper.getInstance(mContext).showNotification(notification);

            }
        };
    }

    /**
     * With createOrUpdate, a row whose id already exists is updated rather than added a second
     * time.
     */
    private void addNotify(Bundle data) {
        try {
            dao.createOrUpdate(NotificationTable.newData(data));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns unread rows, newest timestamp first. The result is null if the query throws, and
     * callers treat null the same as an empty list.
     */
    private List<NotificationTable> getNotifications() {
        List<NotificationTable> result = null;
        try {
            result = dao.queryBuilder().orderBy("timestamp", false).where().eq("read", false).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Starts RegistrationIntentService with the stored context. The token arrives later through
     * the registration listener set in initialize.
     */
    public void register(final Context context) {


        Intent intent = new Intent(mContext, RegistrationIntentService.class);
        mContext.startService(intent);

    }

    /**
     * Subscribes by calling updateDeviceInfo with unsubscribe set to false.
     */
    public Task<String> subscribe(String channel, String deviceId) {
        return updateDeviceInfo(deviceId, channel, false);
    }

    /**
     * Unsubscribes by calling updateDeviceInfo with unsubscribe set to true.
     */
    public Task<String> unsubscribe(String channel, String deviceId) {
        return updateDeviceInfo(deviceId, channel, true);
    }

    /**
     * Sends the comma-joined channels of the device to the push server. The result is the reply
     * body when its status is 200, which lists the channels the device then holds, else null.
     */
    public Task<String> updateDeviceInfo(final String token, final String channel, boolean unsubscribe) {
        // Picks the subscribe or unsubscribe URL format from resources and fills it with the
        // device id first, then the channel text.
        final String url = mContext.getString(unsubscribe ? R.string.cfg_push_unsubscribe : R.string.cfg_push_subscribe, token, channel);
        return Task.call(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String responseBody = HttpUtils.doGet(url, null);
                // The status must parse as an Integer equal to 200; any other value or type makes
                // the task result null.
                return Integer.valueOf(200).equals(JSONUtils.toMap(responseBody).get("status")) ? responseBody : null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Sends the channels stored in the subscriptions table again, for the new device id.
     */
    public void updateSubscriptions(String deviceId) {
        try {
            List<String> channels = new ArrayList<String>();
            // Collects every stored channel. An empty table joins to an empty string, and that is
            // still sent.
            for (SubscriptionsTable subscription : subscriptionDao.queryForAll()) {
                channels.add(subscription.channel);
            }
            // The returned task is not awaited, so its result and any error stay inside the task.
            updateDeviceInfo(deviceId, StringUtils.join(channels, ","), false);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs 100 made-up article messages through the registered listener, so each one is saved and
     * shown as if it came from the server. messageListener is only set by initialize, so that must
     * run first.
     */
    public void test() {
        Bundle data = null;

        for (int i = 0; i < 100; i++) {
            data = new Bundle();
            data.putString("title", "Sample news " + i);
            data.putString("message", "message " + i);
            // An articleId is set so that each message passes the listener's live-or-article
            // filter.
            data.putString("articleId", "article_ " + i);

            NotificationHelper.getInstance(mContext).messageListener.onMessageReceived("/test", data);
        }
    }

    /**
     * Lists every activity that handles MAIN with the LAUNCHER category and returns the first one
     * whose package matches this app, ignoring case. Returns null when none matches.
     */
    public String getLauncherClassName(Context context) {
        PackageManager pm = context.getPackageManager();

        //create the intent with default start activity for your application
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (resolveInfo.activityInfo.applicationInfo.packageName
                    .equalsIgnoreCase(context.getPackageName())) {
                return resolveInfo.activityInfo.name;
            }
        }
        return null;
    }

    /**
     * Sends the unread count as a broadcast for launchers that listen for BADGE_COUNT_UPDATE.
     * Nothing is sent when no launcher activity is found.
     */
    public void setBadge(Context context, final int count) {
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }

}
