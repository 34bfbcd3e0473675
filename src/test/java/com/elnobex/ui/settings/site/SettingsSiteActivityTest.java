/*
 * Checks that picking a site on the site settings screen subscribes its solo top news channel and
 * makes it the first home tab, and that clicking it again undoes both. Member rows are written
 * into MembersTable before the screen is built, and the screen then lists Club News and Fan Voice
 * in that order. createOrUpdate keeps a repeated row from being added twice.
 */
package com.elnobex.ui.settings.site;

import static com.elnobex.ui.settings.SettingsActivityTest.checked;
import static com.elnobex.ui.settings.SettingsActivityTest.clickText;
import static com.elnobex.ui.settings.SettingsActivityTest.helper;
import static com.elnobex.ui.settings.SettingsActivityTest.prefs;
import static com.elnobex.ui.settings.SettingsActivityTest.signInWithDevice;
import static com.elnobex.ui.settings.SettingsActivityTest.standinData;
import static com.elnobex.ui.settings.SettingsActivityTest.tabs;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.elnobex.AppTestCase;
import com.elnobex.core.db.MembersTable;
import com.elnobex.ui.home.HomeActivity;
import com.mobilesrepublic.qnet.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class SettingsSiteActivityTest extends AppTestCase {

    @Test
    public void aPickedSiteGetsItsChannelAndHomeTabUntilDropped() throws Exception {
        signInWithDevice();
        for (Map<String, Object> member : standinData("members")) {
            helper().getStringDao(MembersTable.class).createOrUpdate(MembersTable.createFromMap(member));
        }
        Activity sites = Robolectric.buildActivity(SettingsSiteActivity.class).setup().get();
        View list = sites.findViewById(R.id.members_list);
        assertEquals(asList("Club News", "Fan Voice"), texts(list));
        clickText(list, "Fan Voice");
        assertTrue(checked(list, "Fan Voice"));
        // The device's channel set is fetched anew from the server for each check.
        assertTrue(server.channels.get(prefs().deviceId().get()).contains("fan_voice_solo_top_news"));
        // A new HomeActivity is built for each tab check so it reads the stored pick; with no pick
        // left, the first tab falls back to All news.
        assertEquals("Fan Voice", tabs(Robolectric.buildActivity(HomeActivity.class).setup().get()).get(0));

        clickText(list, "Fan Voice");
        assertFalse(checked(list, "Fan Voice"));
        assertFalse(server.channels.get(prefs().deviceId().get()).contains("fan_voice_solo_top_news"));
        assertEquals("All news", tabs(Robolectric.buildActivity(HomeActivity.class).setup().get()).get(0));
    }
}
