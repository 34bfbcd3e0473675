/*
 * Sign-in screen that validates the typed email and password locally, sends them through
 * LoginManager and, on a 200 status, saves the user id and an authenticated flag in the
 * preferences held by BaseActivity before closing. onResume refills the email field from the
 * stored email. login validates the input and then starts an asynchronous request whose
 * continuation runs on the UI thread. The password-recovery dialog is kept in a field and found
 * again by its fragment tag after recreation. Static start helpers and onBackPressed pair a
 * slide-up entry with a slide-down exit.
 */
package com.elnobex.ui.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.elnobex.core.activity.BaseActivity;
import com.elnobex.core.auth.LoginManager;
import com.elnobex.core.tracking.TrackingSingleton;
import com.elnobex.core.utils.CommonUtils;
import com.elnobex.ui.dialogs.DialogUtils;
import com.mobilesrepublic.qnet.R;

import java.util.Map;

public class LoginActivity extends BaseActivity{

	private TextView errorView;
	private TextView emailField;
	private TextView passwordField;
	/**
	 * Holds the last email read from preferences or the field; the login continuation uses it
	 * after the request to update that user's preferences.
	 */
	private String email;
	private String password;
	private Button registerButton;
	private ForgotPasswordDialog forgotPasswordDialog;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_login);

		registerButton = (Button) findViewById (R.id.button_register);
		emailField = (TextView) this.findViewById (R.id.email);
		passwordField = (TextView) this.findViewById(R.id.password);
		errorView = (TextView) this.findViewById(R.id.error_login_data);
		// A recovery dialog open before the screen was recreated comes back with it.
		forgotPasswordDialog = (ForgotPasswordDialog) getSupportFragmentManager().findFragmentByTag("ForgotPasswordDialog");

		CommonUtils.setTypeface ((TextView) this.findViewById (R.id.label_title), CommonUtils.TYPEFACE.SecondaryBold);
		CommonUtils.setTypeface ((TextView) this.findViewById (R.id.label_subtitle), CommonUtils.TYPEFACE.SecondaryLight);

		CommonUtils.setTypeface (emailField, CommonUtils.TYPEFACE.SecondaryRegular);
		CommonUtils.setTypeface (passwordField, CommonUtils.TYPEFACE.SecondaryRegular);
		CommonUtils.setTypeface (errorView, CommonUtils.TYPEFACE.SecondaryRegular);
		CommonUtils.setTypeface ((TextView) this.findViewById (R.id.button_login), CommonUtils.TYPEFACE.SecondaryBold);
		CommonUtils.setTypeface ((TextView) this.findViewById (R.id.forget_password), CommonUtils.TYPEFACE.SecondaryBold);
		CommonUtils.setTypeface ((TextView) this.findViewById (R.id.label_create_account_hint), CommonUtils.TYPEFACE.SecondaryLight);
		CommonUtils.setTypeface ((TextView)this.findViewById(R.id.button_register), CommonUtils.TYPEFACE.SecondaryBold);
	}

	@Override
	protected void onResume () {
		super.onResume ();
		// With nothing stored, the null default goes to setText, which leaves the field empty.
		String userEmail = mPrefs.userEmail ().get (null);
		if(userEmail != null){
			email = userEmail;
		}

		emailField.setText (userEmail);
	}

	public void login (View view){
		boolean areCredentialsCorrect = true;
		// Hides any earlier error so only a message from this attempt shows.
		errorView.setVisibility (View.GONE);

		email = emailField.getText().toString().trim();
		if (email == null || email.equals("")) {
			// Error Message
			showError(getString(R.string.login_error_email_missing));
			areCredentialsCorrect = false;
		} else if (!CommonUtils.isEmailValid(email)) {
			showError(getString(R.string.invalid_mail_format));
			areCredentialsCorrect = false;
		}

		// The password is checked only when the email passed, so at most one error shows at a
		// time; with both fields empty, only the missing-email message appears.
		if (areCredentialsCorrect) {
			password = passwordField.getText().toString().trim();
			if (password == null || password.equals("")) {
				showError(getString(R.string.login_error_password_missing));
				areCredentialsCorrect = false;
			}

			if (areCredentialsCorrect) {
				final ProgressDialog pd = DialogUtils.createProgressDialog (this);
				pd.show ();
				// The continuation runs on Task.UI_THREAD_EXECUTOR, so it can dismiss the progress
				// dialog, show alerts and finish the activity.
				LoginManager.getInstance (this).doLogin (email, password).continueWith (new Continuation () {
					@Override
					public Object then (Task task) {
						pd.dismiss ();
						Map result = task == null ? null : (Map) task.getResult ();
						// Success needs a result map whose "status" is 200; a null task, a null
						// result or any other status goes to the generic error.
						if (result != null && (Integer)result.get("status") == 200) {
							Map responseData = (Map) result.get ("response");
							String userId = (String) responseData.get ("user_id");
							// Preferences are switched to this email before the user id and
							// authenticated flag are written, then the login is tracked and the
							// screen closes.
							LoginManager.onChangeUserPreferences (LoginActivity.this.getApplicationContext (), mPrefs, email);
							mPrefs.userId ().put (userId);
							mPrefs.isAuthenticated ().put (true);
							TrackingSingleton.get (LoginActivity.this).trackLogin ();
							LoginActivity.this.finish ();
						} else {
							DialogUtils.showOkAlert (LoginActivity.this, R.string.login_error_generic).show ();
							// A failed attempt records the user as not authenticated.
							mPrefs.isAuthenticated ().put (false);
						}
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);
			}
		}
	}

	public void register (View v) {
		RegistrationActivity.launchRegistration(this);
	}

	public void onClickClose (View view){
		onBackPressed ();
	}

	public void onClickForgetPassword (View view){
		//Launch Dialog
		if(forgotPasswordDialog == null){
			forgotPasswordDialog = new ForgotPasswordDialog ();
		}
		// This tag must match the lookup in onCreate, or a dialog restored after recreation would
		// not be found again.
		forgotPasswordDialog.show (getSupportFragmentManager (), "ForgotPasswordDialog");

	}


	/**
	 * Expects onClickForgetPassword to have created the dialog already, or onCreate to have found
	 * it again.
	 */
	public void onClickCloseDialog (View view){
		forgotPasswordDialog.dismiss ();
	}

	/**
	 * Replaces any earlier message in the inline error view and makes it visible.
	 */
	private void showError(String text) {
		errorView.setText(text);
		errorView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed () {
		super.onBackPressed();
		// Mirrors startWithFlags: this screen slides out downward while the one beneath fades in.
		overridePendingTransition(android.support.design.R.anim.abc_fade_in, R.anim.slide_out_bottom);
	}

	public static void start (Activity from) {
		// Zero adds no flags, so this is a plain launch.
		startWithFlags (from, 0);
	}

	public static void startWithFlags (Activity from, int flags) {
		Intent intent = new Intent(from, LoginActivity.class);
		intent.addFlags (flags);
		from.startActivity(intent);
		// Called after startActivity so that the custom animation applies to this launch.
		from.overridePendingTransition (R.anim.slide_in_bottom, android.support.design.R.anim.abc_fade_out);
	}
}
