/*
 * Covers bookmarks from saving to deleting. The user logs in from an article's bookmark icon,
 * bookmarks two articles from the home list, then opens the bookmarks screen from home, checks the
 * order, opens one, and deletes entries in delete mode until the empty view shows. It borrows tap
 * and tapRow from DetailActivityTest; open wraps the home icon, and deleteFirst wraps the edit,
 * delete and confirm steps.
 */
package com.elnobex.ui.bookmarks;

import static com.elnobex.ui.detail.DetailActivityTest.tap;
import static com.elnobex.ui.detail.DetailActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnobex.AppTestCase;
import com.elnobex.ui.home.HomeActivity;
import com.elnobex.ui.auth.LoginActivity;
import com.elnobex.ui.detail.DetailActivity;
import com.mobilesrepublic.qnet.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

public class BookmarksActivityTest extends AppTestCase {

    private static BookmarksActivity open(HomeActivity home) {
        home.findViewById(R.id.icon_bookmark).performClick();
        return follow(home, BookmarksActivity.class);
    }

    /** Deletes the first bookmark in delete mode, confirming the dialog. */
    private static void deleteFirst(BookmarksActivity list) {
        tap(list, "Edit");
        // The condition is already true; the call only gives waitUntil a turn between entering
        // Edit mode and tapping the row, as it does again after confirming.
        waitUntil(() -> true);
        ((ViewGroup) list.findViewById(R.id.bookmarks_list)).getChildAt(0).findViewById(R.id.news_item_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
    }

    @Test
    public void bookmarksAreListedNewestFirstOpenedAndDeletedTillNoneAreLeft() {
        // logged in from an article's bookmark icon, then back on the home screen
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Home is paused while the article and login run above it, and resumed once the user
        // returns to it.
        controller.pause();
        DetailActivity article = tapRow(home, "Goals of the week", DetailActivity.class);
        // Logged out, the bookmark icon opens LoginActivity instead of saving.
        article.findViewById(R.id.icon_bookmark).performClick();
        LoginActivity login = follow(article, LoginActivity.class);
        ((TextView) login.findViewById(R.id.email)).setText("mario@example.com");
        ((TextView) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.button_login).performClick();
        waitUntil(login::isFinishing);
        // Back closes the article and returns to home, which is resumed next.
        tap(article, "Back");
        controller.resume();
        // Each title is opened from home, bookmarked and closed again.
        for (String title : Arrays.asList("Goals of the week", "Match highlights")) {
            DetailActivity detail = tapRow(home, title, DetailActivity.class);
            detail.findViewById(R.id.icon_bookmark).performClick();
            tap(detail, "Back");
        }

        BookmarksActivity list = open(home);
        // Each bookmark row shows two texts, so four texts mean both bookmarks are listed, with
        // titles at indexes 0 and 2.
        waitUntil(() -> texts(list.findViewById(R.id.bookmarks_list)).size() == 4);
        // newest first by the article's date
        List<String> shown = texts(list.findViewById(R.id.bookmarks_list));
        assertEquals(Arrays.asList("Match highlights", "Goals of the week"), Arrays.asList(shown.get(0), shown.get(2)));
        DetailActivity detail = tapRow(list, "Goals of the week", DetailActivity.class);
        waitUntil(() -> "Goals of the week".equals(((TextView) detail.findViewById(R.id.home_detail_name)).getText().toString()));

        // Removes "Match highlights", the first row.
        deleteFirst(list);
        tap(list, "Back");
        // Reopened so the list is read again after the deletion.
        BookmarksActivity again = open(home);
        waitUntil(() -> texts(again.findViewById(R.id.bookmarks_list)).size() == 2);
        assertEquals("Goals of the week", texts(again.findViewById(R.id.bookmarks_list)).get(0));
        deleteFirst(again);
        assertTrue(again.findViewById(R.id.bookmarks_noelements).isShown());
        // adapter is the activity's list adapter; a count of 0 confirms the list is empty, not
        // just hidden.
        assertEquals(0, again.adapter.getItemCount());
    }
}
