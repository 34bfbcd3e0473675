/*
 * Keeps one shared instance that builds and posts notifications which open a configurable
 * activity, and holds the listeners that the GCM services call. Callers set targetActivity before
 * buildNotification, then pass the returned builder to showNotification. Each getInstance call
 * switches the helper to the caller's context.
 */
package com.elnobex.libraries.appdoitpush.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.elnobex.libraries.appdoitpush.PushResources.DrawableIds;
import com.elnobex.libraries.appdoitpush.gcm.listeners.MessageListener;
import com.elnobex.libraries.appdoitpush.gcm.listeners.RegistrationListener;

public final class NotificationHelper {
    /**
     * Defaults to 0, and every notification is posted under this one id, so a new notification
     * replaces the previous one unless the caller changes the id first.
     */
    public int notificationId;

    private static NotificationHelper instance = null;
    private Context context;
    private NotificationManager notificationManager;

    public MessageListener messageListener;
    public RegistrationListener registrationListener;
    public Class<?> targetActivity;

    public static NotificationHelper getInstance(Context context){
        if(instance == null){
            instance = new NotificationHelper(context);
        }
        else {
            instance.context = context;
            instance.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return instance;
    }

    private NotificationHelper(Context context){
        this.context = context;
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public final NotificationCompat.Builder buildNotification(String title, String text, Bundle data){
        Intent intent = new Intent(context, targetActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory("NOTIFICATION");
        intent.putExtras(data);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for all
        // notifications, so tapping an older notification delivers the extras of the newest one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        return new NotificationCompat.Builder(context)
                .setSmallIcon(DrawableIds.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
    }

    public final void showNotification(NotificationCompat.Builder builder){
        Notification notification = builder.build();
        notificationManager.notify(notificationId, notification);
    }
}
