/*
 * Fills in RegistrationActivity through its views and checks both the full path against the test
 * server and the order in which the local checks report errors. form switches from the form view
 * to the registration container and types the email and the password twice. complete picks a
 * province, birthday and gender through their dialogs, and accept ticks consent and submits. The
 * first test registers a new user and then shows a second registration with the same email
 * refused; the second submits after each fix and expects the next error in turn.
 */
package com.elnobex.ui.auth;

import static com.elnobex.ui.auth.LoginTest.message;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnobex.AppTestCase;
import com.mobilesrepublic.qnet.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class RegistrationTest extends AppTestCase {

    /**
     * Depth-first search for the first ListView, checking the view itself before its children;
     * returns null when there is none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the field that opens a picker list and picks the given row. */
    private static void pick(RegistrationActivity reg, int field, int position) {
        reg.findViewById(field).performClick();
        ListView list = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // performItemClick needs a row view, so one is built from the adapter for that position;
        // the position is also passed as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static RegistrationActivity form(String email, String password) {
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ((ViewGroup) reg.findViewById(R.id.form_view)).getChildAt(2).performClick();
        assertEquals(View.VISIBLE, reg.findViewById(R.id.registration_container).getVisibility());
        assertEquals(View.GONE, reg.findViewById(R.id.form_view).getVisibility());
        ((TextView) reg.findViewById(R.id.email_field)).setText(email);
        ((TextView) reg.findViewById(R.id.pass_field)).setText(password);
        ((TextView) reg.findViewById(R.id.confirm_pass_field)).setText(password);
        return reg;
    }

    private static void complete(RegistrationActivity reg) {
        // Row 1 of the province list is shown as Roma and sent as RM, as the first test checks.
        pick(reg, R.id.province_field_tv, 1);
        reg.findViewById(R.id.birthday_field).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May and the field later reads 1990-05-12.
        date.updateDate(1990, 4, 12);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted to the main looper before the gender picker opens.
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 of the gender list is the female label, sent as F.
        pick(reg, R.id.sex_field_tv, 1);
    }

    private static void accept(RegistrationActivity reg) {
        reg.findViewById(R.id.other_accept).performClick();
        reg.findViewById(R.id.button_create_account).performClick();
    }

    @Test
    public void newUserRegistersAndASecondRegistrationWithTheSameEmailIsRefused() {
        final RegistrationActivity reg = form("luigi@example.com", "secret2");
        complete(reg);
        accept(reg);
        // The fields show the picked values: Roma, the birthday as year-month-day and the female
        // label.
        assertEquals("Roma 1990-05-12 " + reg.getString(R.string.registration_gender_female),
                texts(reg.findViewById(R.id.province_field_tv)).get(0) + " " + texts(reg.findViewById(R.id.birthday_field)).get(0)
                        + " " + texts(reg.findViewById(R.id.sex_field_tv)).get(0));
        waitUntil(() -> reg.getString(R.string.registration_success).equals(message(ShadowDialog.getLatestDialog())));
        Map<String, Object> user = server.user("email", "luigi@example.com");
        // The server stores the province code and gender letter, not the shown labels.
        assertEquals("RM F", user.get("province") + " " + user.get("gender"));
        // The activity finishes only after the success dialog is dismissed.
        ShadowDialog.getLatestDialog().dismiss();
        waitUntil(reg::isFinishing);

        final RegistrationActivity again = form("luigi@example.com", "secret2");
        complete(again);
        accept(again);
        waitUntil(() -> again.getString(R.string.registration_error_generic).equals(message(ShadowDialog.getLatestDialog())));
        assertEquals(false, again.isFinishing());
    }

    @Test
    public void createAccountStopsAtTheFirstFieldMissingOrWrong() {
        // A five-letter password is refused as too short, before any personal data is checked.
        RegistrationActivity reg = form("luigi@example.com", "short");
        reg.findViewById(R.id.button_create_account).performClick();
        assertEquals(reg.getString(R.string.registration_error_password_too_short), texts(reg.findViewById(R.id.error_password)).get(0));

        ((TextView) reg.findViewById(R.id.pass_field)).setText("secret2");
        ((TextView) reg.findViewById(R.id.confirm_pass_field)).setText("secret2");
        reg.findViewById(R.id.button_create_account).performClick();
        // With a valid password, the next missing item reported is the province.
        assertEquals(reg.getString(R.string.registration_error_province_missing), texts(reg.findViewById(R.id.error_personal_data)).get(0));

        complete(reg);
        reg.findViewById(R.id.button_create_account).performClick();
        // With every field set but consent unticked, the privacy error comes as a dialog, not
        // inline.
        assertEquals(reg.getString(R.string.registration_error_privacy_unchecked), message(ShadowDialog.getLatestDialog()));
    }
}
