// A stand-in for GoogleCloudMessaging of Google Play services (not served here): only the token scope.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
