/*
 * Checks the club settings screen: picked clubs get their channels and home tabs in pick order,
 * and a dropped club loses both. A club pick for a device the server does not accept leaves no
 * favourite and no subscription row. Clubs are seeded in TeamTable under the serie_a parent before
 * the screen is built.
 */
package com.elnobex.ui.settings.team;

import static com.elnobex.ui.settings.SettingsActivityTest.clickText;
import static com.elnobex.ui.settings.SettingsActivityTest.helper;
import static com.elnobex.ui.settings.SettingsActivityTest.prefs;
import static com.elnobex.ui.settings.SettingsActivityTest.signInWithDevice;
import static com.elnobex.ui.settings.SettingsActivityTest.tabs;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.design.widget.TabLayout;

import com.elnobex.AppTestCase;
import com.elnobex.core.ElnobexContentRepository;
import com.elnobex.core.db.SubscriptionsTable;
import com.elnobex.core.db.TeamTable;
import com.elnobex.ui.home.HomeActivity;
import com.mobilesrepublic.qnet.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Set;
import java.util.TreeSet;

public class SettingsTeamActivityTest extends AppTestCase {

    /**
     * Seeds three clubs whose term_id is the first letter of the name (Blue Lions gets "B"), then
     * opens the screen so its list includes them.
     */
    private Activity openWithClubs() throws Exception {
        for (String name : asList("Blue Lions", "Red Eagles", "Green Wolves")) {
            TeamTable team = new TeamTable();
            team.term_id = name.substring(0, 1);
            team.name = name;
            team.parent = "serie_a";
            helper().getStringDao(TeamTable.class).createOrUpdate(team);
        }
        return Robolectric.buildActivity(SettingsTeamActivity.class).setup().get();
    }

    @Test
    public void twoPickedClubsGetTheirChannelsAndHomeTabsAndADroppedOneGoes() throws Exception {
        signInWithDevice();
        Activity clubs = openWithClubs();
        TabLayout categories = clubs.findViewById(R.id.teams_tab_layout);
        assertEquals(3, categories.getTabCount());
        assertEquals("Serie A", categories.getTabAt(0).getText());
        // Three clubs are clicked, yet the expected channels cover only Red Eagles and Blue Lions,
        // three each, named from the club (Blue Lions gives blue_lions_finale, blue_lions_gol and
        // blue_lions_solo_top_news); Green Wolves gets none.
        for (String club : asList("Red Eagles", "Blue Lions", "Green Wolves")) {
            clickText(clubs.findViewById(R.id.teams), club);
        }
        Set<String> held = server.channels.get(prefs().deviceId().get());
        assertEquals(new TreeSet<>(asList("blue_lions_finale", "blue_lions_gol", "blue_lions_solo_top_news",
                "red_eagles_finale", "red_eagles_gol", "red_eagles_solo_top_news")), new TreeSet<>(held));
        // Home tabs follow pick order, Red Eagles before Blue Lions, with All news after them.
        assertEquals(asList("Red Eagles", "Blue Lions", "All news"), tabs(Robolectric.buildActivity(HomeActivity.class).setup().get()).subList(0, 3));

        clickText(clubs.findViewById(R.id.teams), "Red Eagles");
        assertTrue(held.contains("blue_lions_gol"));
        assertFalse(held.contains("red_eagles_gol") || held.contains("red_eagles_finale") || held.contains("red_eagles_solo_top_news"));
        assertEquals(asList("Blue Lions", "All news"), tabs(Robolectric.buildActivity(HomeActivity.class).setup().get()).subList(0, 2));
    }

    @Test
    public void aClubTheServerRefusesIsNotPicked() throws Exception {
        // Sign-in is set by hand with the device id "unknown" in place of signInWithDevice, and
        // categories are loaded and awaited before the screen opens.
        prefs().isAuthenticated().put(true);
        prefs().deviceId().put("unknown");
        ElnobexContentRepository.updateCategories(app(), helper()).waitForCompletion();
        Activity clubs = openWithClubs();
        clickText(clubs.findViewById(R.id.teams), "Blue Lions");
        assertNull(prefs().favoriteClub1().get(null));
        assertEquals(0, helper().getStringDao(SubscriptionsTable.class).countOf());
    }
}
