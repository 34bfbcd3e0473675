/*
 * Checks the "Delete all" action of the merged push notification: after two pushes it fires the
 * second action's intent, waits until no notification is shown, then expects every stored
 * notification marked read and none removed.
 */
package com.elnobex.libraries.appdoitpush.gcm;

import static com.elnobex.libraries.appdoitpush.gcm.PushListenerServiceTest.push;
import static com.elnobex.libraries.appdoitpush.gcm.PushListenerServiceTest.shown;
import static com.elnobex.ui.settings.SettingsActivityTest.helper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnobex.AppTestCase;
import com.elnobex.core.db.NotificationTable;

import org.junit.Test;

public class DeletePushReceiverTest extends AppTestCase {

    @Test
    public void deleteAllMarksEveryPushReadAndClearsTheNotification() throws Exception {
        push("n1", "101", "Derby ends in a draw", null);
        push("n2", "102", "Photos of the title parade", null);
        // Index 1 is "Delete all", since PushListenerServiceTest shows two pushes give the actions
        // "Show all" then "Delete all".
        shown().actions[1].actionIntent.send();
        waitUntil(() -> shown() == null);
        assertEquals(0, helper().getStringDao(NotificationTable.class).queryForEq("read", false).size());
        // Both rows stay in the table; only their read flag changes.
        assertEquals(2, helper().getStringDao(NotificationTable.class).countOf());
    }
}
