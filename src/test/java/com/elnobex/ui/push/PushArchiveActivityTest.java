/*
 * Checks the push archive screen reached through the first action of the latest notification.
 * Three pushes are stored, and the list must show them newest first. A left swipe marks the top
 * one read and removes it, and the notification then lists one line fewer. A tap on a row opens
 * that push and marks it read. The push and shown helpers post pushes and return the notification
 * on display.
 */
package com.elnobex.ui.push;

import static com.elnobex.libraries.appdoitpush.gcm.PushListenerServiceTest.push;
import static com.elnobex.libraries.appdoitpush.gcm.PushListenerServiceTest.shown;
import static com.elnobex.ui.settings.SettingsActivityTest.helper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.elnobex.AppTestCase;
import com.elnobex.core.db.NotificationTable;
import com.mobilesrepublic.qnet.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class PushArchiveActivityTest extends AppTestCase {

    private static List<String> messages(RecyclerView list) {
        // A RecyclerView has no child views until it is measured and laid out; the 480 by 800
        // bounds leave room for every row used here.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row contributes only the first text texts finds in it, which is its message.
            out.add(texts(list.getChildAt(i)).get(0));
        }
        return out;
    }

    @Test
    public void showAllListsUnreadPushesNewestFirstASwipeMarksOneReadATapOpensOne() throws Exception {
        push("n1", "101", "Derby ends in a draw", null);
        push("n2", "102", "Photos of the title parade", null);
        push("n5", "105", "Cup draw made", null);
        PushArchiveActivity archive = Robolectric.buildActivity(PushArchiveActivity.class,
                shadowOf(shown().actions[0].actionIntent).getSavedIntent()).setup().get();
        RecyclerView list = archive.findViewById(R.id.notifications);
        // Pushes n1, n2 and n5 were posted in that order, so newest first reads n5, n2, n1.
        assertEquals(asList("Cup draw made", "Photos of the title parade", "Derby ends in a draw"), messages(list));

        archive.swipeCallback.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertTrue(helper().getStringDao(NotificationTable.class).queryForId("n5").read);
        assertEquals(asList("Photos of the title parade", "Derby ends in a draw"), messages(list));
        // After n5 is read, the notification lists only the two unread pushes left.
        assertEquals(2, shown().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);

        // Once n5 is gone, child 1 is n1, so the started activity carries pk n1.
        list.getChildAt(1).performClick();
        assertEquals("n1", shadowOf(archive).getNextStartedActivity().getStringExtra("pk"));
        assertTrue(helper().getStringDao(NotificationTable.class).queryForId("n1").read);
    }
}
