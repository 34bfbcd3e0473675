package com.elnobex.libraries.appdoitpush.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.db.NotificationTable;
import com.elnobex.core.push.PushNotificationSingleton;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Receives the "delete all" action of the push notification: marks every unread row read, then
 * redraws the group, which with no unread rows left removes the notification and the badge.
 */
public class DeletePushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        Dao<NotificationTable, String> notificationDao = dbHelper.getStringDao(NotificationTable.class);
        try {
            for (NotificationTable notif : notificationDao.queryBuilder().where().eq("read", false).query()) {
                notif.read = true;
                notificationDao.createOrUpdate(notif);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            OpenHelperManager.releaseHelper();
        }
        PushNotificationSingleton.getInstance(context).updateNotificationGroup(context);
    }
}
