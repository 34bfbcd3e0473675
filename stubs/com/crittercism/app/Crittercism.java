// A stand-in for Crittercism crash reporting (not served here): no-ops; nothing is reported or sent.
package com.crittercism.app;

import android.content.Context;

public class Crittercism {

    public static void initialize(Context context, String appId, CrittercismConfig config) {
    }

    public static void setUsername(String username) {
    }
}
