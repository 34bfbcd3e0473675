/*
 * Runs PushListenerService under Robolectric by building it with a push intent and calling
 * startCommand, then reads the outcome from the shadowed NotificationManager, the app's broadcast
 * intents and the NotificationTable. The static helpers push, notifications and shown are also
 * used by DeletePushReceiverTest, which relies on the same notification id. One push shows its
 * message as plain text with no actions. A second push merges into the same notification as a list
 * of lines, newest first, with two actions and a badge broadcast. A push with no article or post
 * id and type "promo" is neither shown nor stored.
 */
package com.elnobex.libraries.appdoitpush.gcm;

import static com.elnobex.ui.settings.SettingsActivityTest.helper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.elnobex.AppTestCase;
import com.elnobex.core.db.NotificationTable;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PushListenerServiceTest extends AppTestCase {

    /** Hands a push for the article with the given news id and post id to the listener service, as the host does. */
    public static void push(String articleId, String postId, String message, String type) {
        // Idles the main looper for one second of fake time before each push, so each push comes
        // later on the clock than the one before, and main-thread work that is due runs first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // type may be null, as in the first test; blog id is always "2", and "from" is the global
        // topic.
        Intent intent = new Intent(app(), PushListenerService.class).putExtra("from", "/topics/global")
                .putExtra("title", "Qnet").putExtra("message", message).putExtra("type", type)
                .putExtra("articleId", articleId).putExtra("idPost", postId).putExtra("idBlog", "2");
        // Flags 0 and start id 1; each call builds a new service instance, so nothing carries over
        // in the service object between pushes.
        Robolectric.buildService(PushListenerService.class, intent).create().startCommand(0, 1);
    }

    public static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    /** The push notification on show, or null. */
    public static Notification shown() {
        // Every push here is posted under id 100, which is why the second push replaces the first
        // and the manager still holds one notification.
        return shadowOf(notifications()).getNotification(100);
    }

    public static List<String> titles(Notification.Action[] actions) {
        List<String> out = new ArrayList<>();
        // A null actions array, as on a single push, gives an empty list instead of failing in the
        // loop.
        for (Notification.Action action : actions == null ? new Notification.Action[0] : actions) {
            out.add(action.title.toString());
        }
        return out;
    }

    @Test
    public void twoPushesMakeOneInboxNotificationWithBothMessagesAndABadge() throws Exception {
        push("n1", "101", "Derby ends in a draw", null);
        assertEquals("Derby ends in a draw", shown().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(asList(), titles(shown().actions));

        push("n2", "102", "Photos of the title parade", null);
        assertEquals(1, shadowOf(notifications()).size());
        CharSequence[] lines = shown().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals(asList("Photos of the title parade", "Derby ends in a draw"), asList(lines[0].toString(), lines[1].toString()));
        assertEquals(asList("Show all", "Delete all"), titles(shown().actions));
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // The last broadcast sent carries badge_count, here 2 for two unread pushes.
        assertEquals(2, sent.get(sent.size() - 1).getIntExtra("badge_count", 0));
        // Both pushes are stored unread; DeletePushReceiverTest later flips exactly these.
        assertEquals(2, helper().getStringDao(NotificationTable.class).queryForEq("read", false).size());
    }

    @Test
    public void aPushWithNeitherArticleNorLiveTypeIsDropped() throws Exception {
        // No article or post id and type "promo".
        push(null, null, "Rate us", "promo");
        assertNull(shown());
        assertEquals(0, helper().getStringDao(NotificationTable.class).countOf());
    }
}
