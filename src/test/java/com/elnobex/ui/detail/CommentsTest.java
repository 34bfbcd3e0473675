/*
 * Exercises the comment thread on an article's detail screen. open starts DetailActivity for
 * article n1, with or without a signed-in user, and waits for the thread to load; row, replies,
 * send and reply find and drive comment rows; waitForError waits for a new add-comment error
 * dialog. The tests check what a logged-out reader sees and where the login link leads, that a
 * reply lands under its parent and a new comment goes to the top, that only three top-level
 * comments show before Show other is tapped, and that blank text is refused.
 */
package com.elnobex.ui.detail;

import static com.elnobex.ui.settings.SettingsActivityTest.helper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnobex.AppTestCase;
import com.elnobex.core.ElnobexApplication;
import com.elnobex.core.db.CommentsTable;
import com.elnobex.core.prefs.PreferencesDatastore;
import com.elnobex.ui.auth.LoginActivity;
import com.mobilesrepublic.qnet.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class CommentsTest extends AppTestCase {

    private DetailActivity open(boolean loggedIn) {
        PreferencesDatastore prefs = ElnobexApplication.get(app()).mPreferences;
        // Sets user id, email and the authenticated flag directly, instead of going through
        // LoginActivity.
        if (loggedIn) {
            prefs.userId().put("500");
            prefs.userEmail().put("mario@example.com");
            prefs.isAuthenticated().put(true);
        }
        // News id n1 with post 101 and blog 2, the same ids the first push in
        // PushListenerServiceTest carries.
        Intent intent = new Intent(app(), DetailActivity.class).putExtra("pk", "n1").putExtra("idPost", "101")
                .putExtra("idBlog", "2").putExtra("type", "article");
        final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        waitUntil(() -> replies(detail, "Great match!").contains("I agree with you."));
        return detail;
    }

    /** The row of the top-level comment with this text. */
    private static View row(DetailActivity detail, String text) {
        // Only direct children of detail_comments are checked, so nested replies never match;
        // returns null when the text is not a shown top-level comment, including one held back
        // behind Show other.
        ViewGroup list = detail.findViewById(R.id.detail_comments);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(((TextView) list.getChildAt(i).findViewById(R.id.item_comments_text)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static java.util.List<String> replies(DetailActivity detail, String text) {
        View row = row(detail, text);
        // Each row holds its own detail_comments list for its replies; a missing row gives an
        // empty list.
        return row == null ? Arrays.<String>asList() : texts(row.findViewById(R.id.detail_comments));
    }

    private static void send(DetailActivity detail, String text) {
        ((TextView) detail.findViewById(R.id.home_detail_insert_comment)).setText(text);
        detail.findViewById(R.id.home_detail_insert_comment_add).performClick();
    }

    /** Opens the reply box of the comment row and sends the text. */
    private static void reply(View row, String text) {
        row.findViewById(R.id.item_comments_reply).performClick();
        ((TextView) row.findViewById(R.id.subcomments_content)).setText(text);
        row.findViewById(R.id.subcomments_add).performClick();
    }

    /** Waits for an error dialog that is not the one shown before. */
    private static void waitForError(DetailActivity detail, Dialog before) {
        // Comparing with before skips a dialog already on screen with the same message, so the
        // wait needs a new dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != before
                && detail.getString(R.string.add_comment_error).equals(message(ShadowDialog.getLatestDialog())));
    }

    @Test
    public void threadShowsNewestCommentsWithRepliesAndLoggedOutBoxOpensLogin() throws Exception {
        DetailActivity detail = open(false);
        // comment_date is Rome time, comment_date_gmt the same instant in GMT
        CommentsTable stored = helper().getStringDao(CommentsTable.class).queryForId("1");
        assertEquals(stored.comment_date, stored.comment_date_gmt);
        ViewGroup list = detail.findViewById(R.id.detail_comments);
        // Two top-level rows, "A fair result." first, then "Great match!" with its one reply.
        assertEquals(2, list.getChildCount());
        assertEquals("A fair result.", ((TextView) list.getChildAt(0).findViewById(R.id.item_comments_text)).getText().toString());
        assertTrue(replies(detail, "A fair result.").isEmpty());
        // The count includes replies: two top-level comments plus one reply make 3.
        assertEquals("3 comments", ((TextView) detail.findViewById(R.id.home_details_comments)).getText().toString());
        // With no more than three top-level comments, Show other stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.detail_show_other).getVisibility());

        // Logged out, the comment area opens the login screen.
        detail.findViewById(R.id.home_details_comments_loggedout).performClick();
        follow(detail, LoginActivity.class);
    }

    @Test
    public void commentAndReplyArePostedAndShownWhereTheyBelong() {
        final DetailActivity detail = open(true);
        View first = row(detail, "Great match!");
        reply(first, "Thanks!");
        waitUntil(() -> replies(detail, "Great match!").contains("Thanks!"));
        // The reply is added only under its parent row.
        assertTrue(replies(detail, "A fair result.").isEmpty());

        send(detail, "Well played.");
        waitUntil(() -> row(detail, "Well played.") != null);
        // A new top-level comment is placed first.
        assertEquals("Well played.", ((TextView) ((ViewGroup) detail.findViewById(R.id.detail_comments)).getChildAt(0)
                .findViewById(R.id.item_comments_text)).getText().toString());
        assertTrue(replies(detail, "Well played.").isEmpty());
        // The 3 loaded comments plus the reply and the new comment make 5.
        assertEquals("5 comments", ((TextView) detail.findViewById(R.id.home_details_comments)).getText().toString());
    }

    @Test
    public void fourthTopLevelCommentWaitsBehindShowOther() {
        final DetailActivity detail = open(true);
        send(detail, "One.");
        waitUntil(() -> row(detail, "One.") != null);
        send(detail, "Two.");
        waitUntil(() -> row(detail, "Two.") != null);
        // Two new comments push "Great match!", the oldest top-level one, past the three that
        // show.
        assertEquals(null, row(detail, "Great match!"));
        detail.findViewById(R.id.detail_show_other).performClick();
        // After Show other, the held-back comment is listed and the button hides.
        assertTrue(row(detail, "Great match!") != null);
        assertEquals(View.GONE, detail.findViewById(R.id.detail_show_other).getVisibility());
    }

    @Test
    public void emptyCommentAndReplyAreRefusedWithTheError() {
        final DetailActivity detail = open(true);
        View first = row(detail, "Great match!");
        reply(first, " ");
        // A null before accepts the first matching dialog.
        waitForError(detail, null);
        // the reply box stays open with the typed text
        assertTrue(first.findViewById(R.id.subcomments_content).isShown());
        assertEquals(" ", ((TextView) first.findViewById(R.id.subcomments_content)).getText().toString());
        // Kept and dismissed so the next wait needs a fresh dialog.
        final Dialog replyError = ShadowDialog.getLatestDialog();
        replyError.dismiss();

        send(detail, " ");
        waitForError(detail, replyError);
        // Neither blank text added a row; the two original top-level rows remain.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.detail_comments)).getChildCount());
    }

    private static String message(Dialog dialog) {
        // The standard alert message view; null when the dialog has none.
        TextView view = dialog.findViewById(R.id.message);
        return view == null ? null : view.getText().toString();
    }
}
