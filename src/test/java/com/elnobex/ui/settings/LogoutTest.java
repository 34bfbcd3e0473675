/*
 * Logs out from the settings screen as a logged-in user. The test checks that the log-out row
 * shows the user's email, confirms the dialog, and waits until the stored authentication flag
 * turns false. It then checks that the log-out row is gone and a log-in row is present.
 */
package com.elnobex.ui.settings;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.elnobex.AppTestCase;
import com.elnobex.core.ElnobexApplication;
import com.elnobex.core.prefs.PreferencesDatastore;
import com.mobilesrepublic.qnet.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LogoutTest extends AppTestCase {

    /**
     * Returns the first child of the container whose texts include the given one, or null when
     * none does, which the final assertion relies on.
     */
    private static View row(SettingsActivity settings, String text) {
        ViewGroup container = settings.findViewById(R.id.settings_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (texts(container.getChildAt(i)).contains(text)) {
                return container.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void logOutAfterConfirmingShowsTheLoggedOutRows() {
        PreferencesDatastore prefs = ElnobexApplication.get(app()).mPreferences;
        prefs.userEmail().put("mario@example.com");
        prefs.isAuthenticated().put(true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(texts(row(settings, "Log out")).contains("mario@example.com"));

        row(settings, "Log out").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // get(true) makes a missing value count as still logged in, so the wait ends only once
        // false is actually stored.
        waitUntil(() -> !prefs.isAuthenticated().get(true));
        assertTrue(row(settings, "Log out") == null && row(settings, "Log in") != null);
    }
}
