/*
 * Checks the push settings screen against the channels the test server holds for the signed-in
 * device. One test expects the news options of a row to replace each other, while a match option
 * such as Gol toggles on and off. The other expects HomeActivity to subscribe one "_nessuna"
 * channel per home tab, and the push screen to show it checked. Rows are opened through expand.
 */
package com.elnobex.ui.settings.push;

import static com.elnobex.ui.settings.SettingsActivityTest.checked;
import static com.elnobex.ui.settings.SettingsActivityTest.clickText;
import static com.elnobex.ui.settings.SettingsActivityTest.prefs;
import static com.elnobex.ui.settings.SettingsActivityTest.signInWithDevice;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.elnobex.AppTestCase;
import com.elnobex.ui.home.HomeActivity;
import com.mobilesrepublic.qnet.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Set;
import java.util.TreeSet;

public class SettingsPushActivityTest extends AppTestCase {

    /** The expanded row of the push settings list that shows the name. */
    private static View expand(String name) {
        // Each call builds a fresh screen. The first direct child of the list whose texts include
        // the name is clicked open and returned; if none matches, an AssertionError carrying the
        // name is thrown.
        ViewGroup list = Robolectric.buildActivity(SettingsPushActivity.class).setup().get().findViewById(R.id.settings_push_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                clickText(list.getChildAt(i), name);
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void newsOptionsAreExclusiveAndMatchOptionsToggleAsThePushServerHolds() throws Exception {
        signInWithDevice();
        View serieA = expand("Serie A");
        assertEquals(asList("Serie A", "NEWS", "Tutte", "Solo top news", "Nessuna"), texts(serieA));
        // Solo top news is picked first and Tutte second, waiting after each click until it shows
        // checked, so the checks below expect Tutte to have replaced the first choice on the
        // server.
        for (String option : asList("Solo top news", "Tutte")) {
            clickText(serieA, option);
            waitUntil(() -> checked(serieA, option));
        }
        // Read once: the Inter checks below expect the server to change this same set in place.
        Set<String> held = server.channels.get(prefs().deviceId().get());
        assertEquals(new TreeSet<>(asList("serie_a_tutte")), new TreeSet<>(held));
        assertTrue(checked(serieA, "Tutte"));
        assertFalse(checked(serieA, "Solo top news"));

        View team = expand("Inter");
        clickText(team, "Gol");
        assertTrue(held.contains("inter_gol") && checked(team, "Gol"));
        clickText(team, "Gol");
        assertFalse(held.contains("inter_gol") || checked(team, "Gol"));
    }

    @Test
    public void homeTabsSubscribeToTheirChannelsAndThePushScreenShowsThem() throws Exception {
        signInWithDevice();
        Robolectric.buildActivity(HomeActivity.class).setup();
        Set<String> held = server.channels.get(prefs().deviceId().get());
        waitUntil(() -> held.size() == 4);
        assertEquals(new TreeSet<>(asList("club_news_nessuna", "serie_a_nessuna", "transfers_nessuna", "video_nessuna")), new TreeSet<>(held));
        assertTrue(checked(expand("Transfers"), "Nessuna"));
    }
}
