/*
 * Lets the user request a password-recovery email from a dialog with no title bar. onCreate sets
 * the style, and then onCreateDialog inflates the layout, keeps the email field, inline error text
 * and positive button in fields, and wires the button. The button first checks the address
 * locally. A valid address then goes to LoginManager's retrieve-password task, and that task's
 * result is handled on the UI thread: it shows an alert and closes the dialog when the request was
 * accepted.
 */
package com.elnobex.ui.auth;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.R;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.elnobex.core.auth.LoginManager;
import com.elnobex.core.utils.CommonUtils;
import com.elnobex.ui.dialogs.DialogUtils;

import java.util.Map;

public final class ForgotPasswordDialog extends DialogFragment {

	/**
	 * Bound in onCreateDialog and read by the click listener, so these stay null until the dialog
	 * has been built.
	 */
	private EditText emailField;
	private Button positiveButton;
	private TextView errorView;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle has to run before onCreateDialog builds the dialog, which is why it is called
		// here; the dialog then shows without a title bar.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_Dialog);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Passing a null parent works because builder.setView attaches the inflated view to the
		// dialog's own content area.
		View view = inflater.inflate(com.mobilesrepublic.qnet.R.layout.dialog_forget_password, null);
		emailField = (EditText) view.findViewById(com.mobilesrepublic.qnet.R.id.password_recovery_email);
		errorView = (TextView) view.findViewById(com.mobilesrepublic.qnet.R.id.password_recovery_email_error);
		positiveButton = (Button) view.findViewById(com.mobilesrepublic.qnet.R.id.password_recovery_button_positive);
		builder.setView(view);
		// Each click hides the previous inline error first. Empty or blank input raises a modal
		// alert, while a malformed address shows the inline error. A valid address hides the soft
		// keyboard and is sent to the auth server; its answer is shown in an alert, and the dialog
		// closes once the server has taken the request.
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				String email = emailField.getText().toString();
				// Trimming makes whitespace-only input count as missing, so "   " gets the modal
				// alert rather than the inline format error.
				if (email == null || email.trim().equals("")) {
					DialogUtils.showOkAlert(getActivity(), com.mobilesrepublic.qnet.R.string.password_recovery_email_missing).show();
				} else if (!CommonUtils.isEmailValid(email)) {
					errorView.setText(com.mobilesrepublic.qnet.R.string.invalid_mail_format);
					errorView.setVisibility(View.VISIBLE);
				} else {
					CommonUtils.hideSoftInputFromWindow(emailField);
					// The continuation runs on the UI thread executor because it shows an alert
					// and may dismiss the fragment; nothing shown here uses its null return value.
					LoginManager.getInstance(getActivity()).doRetrievePassword(email).continueWith(new Continuation<Map<String, Object>, Object>() {
						@Override
						public Object then(Task<Map<String, Object>> task) {
							Map<String, Object> result = task.getResult();
							// Success needs a non-null result whose "status" is 200: a result of
							// {status=200} counts as sent, while {status=404} or a null result
							// shows the error alert instead.
							boolean sent = result != null && (Integer) result.get("status") == 200;
							DialogUtils.showOkAlert(getActivity(), sent ? com.mobilesrepublic.qnet.R.string.password_recovery_sent : com.mobilesrepublic.qnet.R.string.password_recovery_error).show();
							// On failure the dialog stays open with the typed address kept, so the
							// user can send again.
							if (sent) {
								dismiss();
							}
							return null;
						}
					}, Task.UI_THREAD_EXECUTOR);
				}
			}
		});
		CommonUtils.setTypeface((TextView) view.findViewById(com.mobilesrepublic.qnet.R.id.password_recovery_message), CommonUtils.TYPEFACE.PrimaryRegular);
		CommonUtils.setTypeface((TextView) view.findViewById(com.mobilesrepublic.qnet.R.id.password_recovery_email), CommonUtils.TYPEFACE.PrimaryRegular);
		CommonUtils.setTypeface((TextView) view.findViewById(com.mobilesrepublic.qnet.R.id.password_recovery_email_error), CommonUtils.TYPEFACE.PrimaryRegular);
		CommonUtils.setTypeface((TextView) view.findViewById(com.mobilesrepublic.qnet.R.id.password_recovery_button_positive), CommonUtils.TYPEFACE.PrimaryRegular);
		CommonUtils.setTypeface((TextView) view.findViewById(com.mobilesrepublic.qnet.R.id.password_recovery_button_negative), CommonUtils.TYPEFACE.PrimaryRegular);
		return builder.create();
	}
}
