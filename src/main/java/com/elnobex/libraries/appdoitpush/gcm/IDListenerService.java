/*
 * Play services calls onTokenRefresh when the instance ID token may have changed; it starts
 * RegistrationIntentService, which fetches a new token and reports it.
 */
package com.elnobex.libraries.appdoitpush.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class IDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
