/*
 * Drives LoginActivity and its ForgotPasswordDialog through their views against the test server,
 * then checks the preferences, dialogs and server records they leave. logIn and forgot fill the
 * fields and tap the button; message reads a dialog's text and returns null when there is no
 * dialog or no message view, and RegistrationTest reuses it. Cases cover a good login that also
 * clears a previous user's favourites and remembers the email, a wrong password, a malformed
 * address, a long top-level domain that passes the local check, and the recovery paths, including
 * after the screen is recreated.
 */
package com.elnobex.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.elnobex.AppTestCase;
import com.elnobex.core.ElnobexApplication;
import com.elnobex.core.prefs.PreferencesDatastore;
import com.mobilesrepublic.qnet.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTestCase {

    /**
     * The preferences object the application holds, read and written directly by the tests.
     */
    private final PreferencesDatastore prefs = ElnobexApplication.get(app()).mPreferences;

    private LoginActivity logIn(String email, String password) {
        // setup() runs create, start and resume, so the views exist before the fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.email)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        return login;
    }

    static String message(Dialog dialog) {
        TextView view = dialog == null ? null : (TextView) dialog.findViewById(R.id.message);
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void registeredUserLogsInAndAnotherUsersFavouritesAreReset() {
        // A different user was last logged in and chose a favourite club; logging in with another
        // email is expected to clear it.
        prefs.lastLoggedUserEmail().put("anna@example.com");
        prefs.favoriteClub1().put("inter");
        final LoginActivity login = logIn("mario@example.com", "secret1");
        // The activity finishes only on success, so the wait ends once the server answer is
        // handled.
        waitUntil(login::isFinishing);
        // 500 is the user id the test server returns for this account.
        assertEquals("500", prefs.userId().get());
        assertTrue(prefs.isAuthenticated().get(false));
        assertNull(prefs.favoriteClub1().get(null));

        // A fresh login screen prefills the email of the last user who logged in.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("mario@example.com", ((TextView) again.findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void wrongPasswordAndMalformedEmailAreRefused() {
        final LoginActivity login = logIn("mario@example.com", "wrong");
        // A refused login shows the generic error dialog, keeps the screen open and leaves the
        // user signed out.
        waitUntil(() -> login.getString(R.string.login_error_generic).equals(message(ShadowDialog.getLatestDialog())));
        assertFalse(login.isFinishing());
        assertFalse(prefs.isAuthenticated().get(false));

        // "mario@" fails the local format check, so the inline error is read at once, with no wait
        // for a server reply.
        LoginActivity malformed = logIn("mario@", "secret1");
        assertEquals(login.getString(R.string.invalid_mail_format), ((TextView) malformed.findViewById(R.id.error_login_data)).getText().toString());
    }

    @Test
    public void anAddressWhoseTopLevelDomainHasMoreThanFourLettersIsSent() {
        // A top-level domain longer than four letters passes the local check; the request is sent,
        // and the generic error dialog shows the server's refusal.
        final LoginActivity login = logIn("mario@example.football", "secret1");
        waitUntil(() -> login.getString(R.string.login_error_generic).equals(message(ShadowDialog.getLatestDialog())));
    }

    private ForgotPasswordDialog forgot(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_password).performClick();
        // The dialog is added as a fragment tagged ForgotPasswordDialog; the wait covers the
        // fragment transaction committing after the click.
        waitUntil(() -> login.getSupportFragmentManager().findFragmentByTag("ForgotPasswordDialog") != null);
        ForgotPasswordDialog dialog = (ForgotPasswordDialog) login.getSupportFragmentManager().findFragmentByTag("ForgotPasswordDialog");
        ((TextView) dialog.getDialog().findViewById(R.id.password_recovery_email)).setText(email);
        dialog.getDialog().findViewById(R.id.password_recovery_button_positive).performClick();
        return dialog;
    }

    @Test
    public void passwordRequestForAKnownEmailReachesTheServer() {
        final ForgotPasswordDialog dialog = forgot("mario@example.com");
        // Success shows a dialog with the sent message.
        waitUntil(() -> app().getString(R.string.password_recovery_sent).equals(message(ShadowDialog.getLatestDialog())));
        // toString of the recorded list: exactly one request, for this email.
        assertEquals("[mario@example.com]", server.passwordRequests.toString());
    }

    @Test
    public void passwordRequestRefusesEmptyMalformedAndUnknownEmails() {
        // A one-space email counts as missing and is refused with a dialog.
        ForgotPasswordDialog empty = forgot(" ");
        assertEquals(empty.getString(R.string.password_recovery_email_missing), message(ShadowDialog.getLatestDialog()));

        // A malformed email is shown instead as an error under the field inside the recovery
        // dialog.
        ForgotPasswordDialog malformed = forgot("mario@");
        assertEquals(malformed.getString(R.string.invalid_mail_format),
                ((TextView) malformed.getDialog().findViewById(R.id.password_recovery_email_error)).getText().toString());

        final ForgotPasswordDialog unknown = forgot("nobody@example.com");
        waitUntil(() -> unknown.getString(R.string.password_recovery_error).equals(message(ShadowDialog.getLatestDialog())));
        // An unknown email ends with the recovery error and no request is recorded.
        assertTrue(server.passwordRequests.isEmpty());
    }

    @Test
    public void theRecoveryDialogClosesAfterTheScreenIsRecreated() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.forget_password).performClick();
        waitUntil(() -> login.get().getSupportFragmentManager().findFragmentByTag("ForgotPasswordDialog") != null);
        // recreate() destroys and rebuilds the activity; the fragment manager restores the dialog,
        // so it is looked up again on the new activity.
        login.recreate();
        ForgotPasswordDialog dialog = (ForgotPasswordDialog) login.get().getSupportFragmentManager().findFragmentByTag("ForgotPasswordDialog");
        dialog.getDialog().findViewById(R.id.password_recovery_button_negative).performClick();
        // The negative button must remove the restored fragment, not only the one from before
        // recreation.
        waitUntil(() -> login.get().getSupportFragmentManager().findFragmentByTag("ForgotPasswordDialog") == null);
    }
}
