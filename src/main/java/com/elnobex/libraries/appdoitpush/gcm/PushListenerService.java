/*
 * Receives GCM messages and passes each one, with its sender, to the message listener registered
 * on the shared NotificationHelper; with no listener set, the message is dropped. Getting the
 * helper also makes it use this service's base context.
 */
package com.elnobex.libraries.appdoitpush.gcm;

import android.os.Bundle;

import com.elnobex.libraries.appdoitpush.gcm.listeners.MessageListener;
import com.google.android.gms.gcm.GcmListenerService;

public class PushListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        NotificationHelper notificationHelper = NotificationHelper.getInstance(getBaseContext());
        MessageListener messageListener = notificationHelper.messageListener;
        if(messageListener != null) {
            messageListener.onMessageReceived(from, data);
        }
        boolean isTopic = from.startsWith("/topics/");
    }
}
