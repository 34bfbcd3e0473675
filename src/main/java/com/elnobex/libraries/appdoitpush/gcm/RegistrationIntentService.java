/*
 * Runs on a worker thread to get a GCM token for the sender id in the app's manifest meta-data. It
 * hands the token to the registration listener on NotificationHelper and records success under
 * sentTokenToServer in the default shared preferences. It then broadcasts registrationComplete
 * locally, whether or not registration succeeded.
 */
package com.elnobex.libraries.appdoitpush.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.elnobex.libraries.appdoitpush.gcm.listeners.RegistrationListener;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService {

    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            String senderId = null;
            try {
                ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                // If the app has no meta-data, metaData is null; the resulting
                // NullPointerException is caught and senderId stays null.
                senderId = bundle.getString("gcm_senderid");
            } catch (PackageManager.NameNotFoundException e) {
                new StringBuilder("Failed to load meta-data, NameNotFound: ").append(e.getMessage());
            } catch (NullPointerException e) {
                new StringBuilder("Failed to load meta-data, NullPointer: ").append(e.getMessage());
            }

            if(senderId != null) senderId = senderId.trim();

            InstanceID instanceID = InstanceID.getInstance(this);
            // Any exception from this point on, such as a failed token request, goes to the outer
            // handler, which stores false.
            String token = instanceID.getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            RegistrationListener registrationListener = NotificationHelper.getInstance(getApplicationContext()).registrationListener;
            if(registrationListener != null){
                registrationListener.onRegistration(token);
            }

            // Set to true once the token is obtained, even when no listener is registered to
            // receive it.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // Sent after both success and failure, so receivers must read sentTokenToServer to learn
        // the outcome.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
