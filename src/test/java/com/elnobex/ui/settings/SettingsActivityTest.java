/*
 * Holds static helpers that other tests import, along with two tests of the settings screen's
 * rows. The helpers give the app's preferences and database helper, read the server's JSON data,
 * and sign in a user whose device has registered. They also find a shown text, click the clickable
 * view around it and wait out the progress indicator, read a row's check mark, and list the home
 * tabs. The tests check where each row leads when logged out and when logged in.
 */
package com.elnobex.ui.settings;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnobex.AppTestCase;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnobex.core.ElnobexApplication;
import com.elnobex.core.ElnobexContentRepository;
import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.prefs.PreferencesDatastore;
import com.elnobex.libraries.appdoitpush.gcm.RegistrationIntentService;
import com.elnobex.ui.auth.LoginActivity;
import com.elnobex.ui.settings.home.SettingsHomeActivity;
import com.elnobex.ui.settings.push.SettingsPushActivity;
import com.elnobex.ui.settings.site.SettingsSiteActivity;
import com.elnobex.ui.settings.team.SettingsTeamActivity;
import com.elnobex.ui.tutorial.TutorialActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mobilesrepublic.qnet.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;
import java.util.Map;

public class SettingsActivityTest extends AppTestCase {

    public static PreferencesDatastore prefs() {
        return ElnobexApplication.get(app()).mPreferences;
    }

    public static DatabaseHelper helper() {
        return OpenHelperManager.getHelper(app(), DatabaseHelper.class);
    }

    /** The rows of the stand-in server's data under the key. */
    public static List<Map<String, Object>> standinData(String key) throws Exception {
        // The path is relative to the working directory; the file's top-level object maps each key
        // to a list of rows.
        return (List<Map<String, Object>>) new ObjectMapper().readValue(new File("stubs/standin-data.json"), Map.class).get(key);
    }

    /** A logged-in user whose device the push server registered, with the server's categories. */
    public static void signInWithDevice() throws Exception {
        prefs().isAuthenticated().put(true);
        // The registration service handles one intent directly. Its result shows up only as a
        // stored device id, hence the wait before the categories are fetched.
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent(app(), RegistrationIntentService.class)).create().handleIntent();
        waitUntil(() -> prefs().deviceId().get(null) != null);
        ElnobexContentRepository.updateCategories(app(), helper()).waitForCompletion();
    }

    /** Clicks the nearest clickable view around the text shown under the root. */
    public static void clickText(View root, String text) {
        View view = find(root, text);
        // The climb starts at the matching text view and stops at the first ancestor with a click
        // listener, which is the row that gets clicked.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        View progress = view.getRootView().findViewById(R.id.settings_progress);
        // Screens without a progress view pass at once; others wait until it is hidden, so callers
        // see the click's finished result.
        waitUntil(() -> progress == null || !progress.isShown());
    }

    /** The child of the list whose texts hold the given one, or the text view itself when the root is a row. */
    public static View find(View root, String text) {
        // The search is depth-first in child order and matches the exact full text. It returns the
        // matching TextView itself, or null when no view under the root has that text.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the row around the text shows the check mark. */
    public static boolean checked(View root, String text) {
        View row = find(root, text);
        // The climb stops at the first ancestor whose subtree holds the selector icon, so the
        // check mark read is the one in that text's own row.
        while (row.findViewById(R.id.list_selector) == null) {
            row = (View) row.getParent();
        }
        ImageView selector = row.findViewById(R.id.list_selector);
        // Checked means the icon was created from the check-circle drawable resource; any other
        // icon counts as unchecked.
        return shadowOf(selector.getDrawable()).getCreatedFromResId() == R.drawable.ic_check_circle_white_36dp;
    }

    /** The titles of the home screen's tabs. */
    public static List<String> tabs(Activity home) {
        return texts(home.findViewById(R.id.tabs));
    }

    private static Intent click(Activity settings, String row) {
        clickText(settings.findViewById(R.id.settings_container), row);
        // Each started activity is taken off the queue here, so consecutive clicks each read their
        // own intent.
        return shadowOf(settings).getNextStartedActivity();
    }

    private static String started(Activity settings, String row) {
        return click(settings, row).getComponent().getClassName();
    }

    @Test
    public void loggedOutRowsOpenInfoPagesGuideMailStoreAndLoginForTheRest() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(texts(settings.findViewById(R.id.settings_container)).contains("Log in"));
        assertEquals("http://localhost:18089/pages/privacy", click(settings, "Privacy policy").getStringExtra("URL"));
        assertEquals("http://localhost:18089/pages/partners", click(settings, "Partners").getStringExtra("URL"));
        assertEquals(TutorialActivity.class.getName(), started(settings, "Guide"));
        // The contact row opens a chooser wrapping a mailto intent.
        Intent mail = click(settings, "Contact us").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@example.com", mail.getDataString());
        assertTrue(click(settings, "Rate the app").getDataString().endsWith("details?id=com.mobilesrepublic.qnet"));
        // Without a login, each row that needs an account leads to LoginActivity instead of its
        // own screen.
        for (String row : asList("Log in", "Favourite clubs", "Favourite sites", "Home tab", "Manage notifications")) {
            assertEquals(LoginActivity.class.getName(), started(settings, row));
        }
    }

    @Test
    public void loggedInRowsShowTheUserAndOpenTheirScreens() {
        prefs().isAuthenticated().put(true);
        prefs().userEmail().put("mario@example.com");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Logged in, the container shows the log-out row together with the stored email.
        assertTrue(texts(settings.findViewById(R.id.settings_container)).containsAll(asList("Log out", "mario@example.com")));
        assertEquals(SettingsTeamActivity.class.getName(), started(settings, "Favourite clubs"));
        assertEquals(SettingsSiteActivity.class.getName(), started(settings, "Favourite sites"));
        assertEquals(SettingsHomeActivity.class.getName(), started(settings, "Home tab"));
        assertEquals(SettingsPushActivity.class.getName(), started(settings, "Manage notifications"));
    }
}
