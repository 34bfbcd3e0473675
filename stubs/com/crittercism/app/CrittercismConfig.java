// A stand-in for the Crittercism configuration (not served here): it only keeps its two flags.
package com.crittercism.app;

public class CrittercismConfig {

    private boolean logcatReportingEnabled;
    private boolean versionCodeToBeIncludedInVersionString;

    public void setLogcatReportingEnabled(boolean enabled) {
        logcatReportingEnabled = enabled;
    }

    public void setVersionCodeToBeIncludedInVersionString(boolean included) {
        versionCodeToBeIncludedInVersionString = included;
    }
}
