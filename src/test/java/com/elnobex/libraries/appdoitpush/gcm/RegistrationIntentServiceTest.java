/*
 * Checks token refresh end to end: starting IDListenerService must start
 * RegistrationIntentService, which registers with the test server, keeps the device id the server
 * returns in preferences and sends the stored subscriptions again as channels.
 */
package com.elnobex.libraries.appdoitpush.gcm;

import static com.elnobex.ui.settings.SettingsActivityTest.helper;
import static com.elnobex.ui.settings.SettingsActivityTest.prefs;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.elnobex.AppTestCase;
import com.elnobex.core.db.SubscriptionsTable;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashSet;

public class RegistrationIntentServiceTest extends AppTestCase {

    @Test
    public void aRefreshedTokenStoresTheServersDeviceIdAndResendsTheHeldChannels() throws Exception {
        helper().getStringDao(SubscriptionsTable.class).create(new SubscriptionsTable("Serie A", "nessuna"));
        helper().getStringDao(SubscriptionsTable.class).create(new SubscriptionsTable("Inter", "gol"));
        Robolectric.buildService(IDListenerService.class).create().startCommand(0, 1);
        // RegistrationIntentService is the only service the listener starts.
        assertEquals(asList(RegistrationIntentService.class), runStartedServices());
        // deviceId().get(null) stays null until the id is saved, so this wait covers both the save
        // and the channel upload.
        waitUntil(() -> server.channels.containsKey(prefs().deviceId().get(null)));
        assertEquals("device-1", prefs().deviceId().get());
        // Each SubscriptionsTable row becomes one channel made of its two fields in lower case
        // joined by an underscore, spaces also turned into underscores: "Serie A" and "nessuna"
        // give "serie_a_nessuna".
        assertEquals(new HashSet<>(asList("serie_a_nessuna", "inter_gol")), server.channels.get("device-1"));
    }
}
