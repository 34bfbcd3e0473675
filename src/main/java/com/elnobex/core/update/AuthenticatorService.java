/*
 * Hands the sync framework a binder from a new Authenticator, built with this service, on every
 * bind request.
 */
package com.elnobex.core.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        Authenticator authenticator = new Authenticator(this);
        return authenticator.getIBinder();
    }
}
