/*
 * Checks where PushDetailActivity sends a push once opened and what it does to the stored row. An
 * article push goes to DetailActivity with its keys and is marked read. A live push goes to the
 * splash screen. A push with no stored row still opens, from its intent extras alone. open builds
 * the activity and returns the intent it started next.
 */
package com.elnobex.ui.push;

import static com.elnobex.libraries.appdoitpush.gcm.PushListenerServiceTest.push;
import static com.elnobex.libraries.appdoitpush.gcm.PushListenerServiceTest.shown;
import static com.elnobex.ui.settings.SettingsActivityTest.helper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;

import com.elnobex.AppTestCase;
import com.elnobex.core.db.NotificationTable;
import com.elnobex.ui.detail.DetailActivity;
import com.elnobex.ui.splashscreen.SplashscreenActivity;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushDetailActivityTest extends AppTestCase {

    private static Intent open(Intent intent) {
        Activity detail = Robolectric.buildActivity(PushDetailActivity.class, intent).setup().get();
        return shadowOf(detail).getNextStartedActivity();
    }

    @Test
    public void openingAPushMarksItReadAndOpensItsArticle() throws Exception {
        push("n1", "101", "Derby ends in a draw", null);
        push("n2", "102", "Photos of the title parade", null);
        // The content intent belongs to the notification for the latest push, n2, so that is the
        // one opened.
        Intent article = open(shadowOf(shown().contentIntent).getSavedIntent());
        assertEquals(DetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("n2", article.getStringExtra("pk"));
        assertEquals("102", article.getStringExtra("idPost"));
        // The blog id comes through as a string extra; the test checks it alongside the push and
        // post keys.
        assertEquals("2", article.getStringExtra("idBlog"));
        Dao<NotificationTable, String> rows = helper().getStringDao(NotificationTable.class);
        assertTrue(rows.queryForId("n2").read);
        assertFalse(rows.queryForId("n1").read);
        // Once n2 is read, the notification is rebuilt around the one unread push left, n1.
        assertEquals("Derby ends in a draw", shown().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aLivePushOpensTheSplash() throws Exception {
        // A live push has no post id, and its type is what sends it to the splash screen.
        push("live-1", null, "Kick-off!", "live");
        NotificationTable row = helper().getStringDao(NotificationTable.class).queryForId("live-1");
        // The intent is built from the stored row's bundle, so the activity reads the same extras
        // a notification would carry.
        Intent next = open(new Intent(app(), PushDetailActivity.class).putExtras(row.toBundle()));
        assertEquals(SplashscreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(helper().getStringDao(NotificationTable.class).queryForId("live-1").read);
    }

    @Test
    public void aPushWhoseRowIsGoneStillOpens() {
        // Neither intent has a stored row, so routing rests only on the type and post extras: live
        // goes to the splash screen, a post id to the article.
        Intent live = open(new Intent(app(), PushDetailActivity.class).putExtra("type", "live").putExtra("message", "Kick-off!"));
        assertEquals(SplashscreenActivity.class.getName(), live.getComponent().getClassName());
        Intent article = open(new Intent(app(), PushDetailActivity.class).putExtra("articleId", "n9").putExtra("idPost", "109"));
        assertEquals(DetailActivity.class.getName(), article.getComponent().getClassName());
    }
}
