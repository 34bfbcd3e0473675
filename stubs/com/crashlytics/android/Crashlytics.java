// A stand-in for the Crashlytics kit (not served here): a no-op kit; no crash is reported.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
