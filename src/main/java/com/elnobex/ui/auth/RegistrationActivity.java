/*
 * Runs a two-step sign-up screen: a first view, then a scrollable form that showForm reveals,
 * where the user enters email, password, birthday, province, gender and three accept/deny consent
 * choices. Handler methods that take a View store picker choices and consent flags in fields of
 * the activity. createAccount reads those fields and the text views, checks them in a fixed order
 * and stops at the first failing check, whose error it shows inline. It then sends a parameter map
 * to LoginManager's signup task and reports the outcome in an alert. The activity finishes when
 * the success alert is dismissed. Tracking calls mark step 1, step 2 and the completed
 * registration.
 */
package com.elnobex.ui.auth;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.elnobex.format.DateFormatter;
import com.elnobex.core.activity.BaseActivity;
import com.elnobex.core.auth.LoginManager;
import com.elnobex.core.pojo.KeyValuePojo;
import com.elnobex.core.tracking.TrackingSingleton;
import com.elnobex.core.utils.CommonUtils;
import com.elnobex.core.utils.JSONUtils;
import com.elnobex.ui.dialogs.DialogUtils;
import com.elnobex.ui.news.KeyValueSpinnerAdapter;
import com.fasterxml.jackson.core.type.TypeReference;
import com.mobilesrepublic.qnet.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class RegistrationActivity extends BaseActivity {

	private static final String TAG = RegistrationActivity.class.getSimpleName();
	/**
	 * Alpha byte of the color string #40000000, which is 0x40 = 64 out of 255 (about 25% opacity);
	 * onCreate reuses it to tint the selected consent buttons.
	 */
	public static final int SHADOW_ALPHA = Color.alpha(Color.parseColor("#40000000"));

	private int selectedColor;
	/**
	 * Three-state consent flags: null means neither button of the pair has been pressed yet, and
	 * true or false is the last choice made.
	 */
	private Boolean rcsAccepted;
	private Boolean otherAccepted;
	private Boolean trackingAccepted;
	private Button rcsDenyButton;
	private Button otherDenyButton;
	private Button trackingDenyButton;
	private Button rcsAcceptButton;
	private Button otherAcceptButton;
	private Button trackingAcceptButton;
	/**
	 * Registration form container, shown by showForm
	 */
	private View registrationContainer;
	/**
	 * View hidden when the form is shown
	 */
	private View formView;
	int currentYear;
	int currentMonth;
	int currentDay;
	Calendar birthdayCalendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);

		// Keeps the RGB of the main color but replaces its alpha, so an opaque 0xFF112233 becomes
		// 0x40112233, a translucent highlight for pressed buttons.
		selectedColor = getResources().getColor(R.color.main);
		selectedColor = Color.argb(SHADOW_ALPHA, Color.red(selectedColor), Color.green(selectedColor), Color.blue(selectedColor));

		// Starts at today and later holds the last picked birthday, so the date picker reopens on
		// the previous choice.
		birthdayCalendar = Calendar.getInstance();
		scrollContainer = (NestedScrollView) findViewById(R.id.registration_scrollable_container);
		registrationContainer = findViewById(R.id.registration_container);
		formView = findViewById(R.id.form_view);
		personalDataError = (TextView) findViewById(R.id.error_personal_data);
		personalDataErrorAnchor = findViewById(R.id.error_personal_data_anchor);
		passwordError = (TextView) findViewById(R.id.error_password);
		passwordErrorAnchor = findViewById(R.id.error_password_anchor);
		emailField = (TextView) findViewById(R.id.email_field);
		emailLabel = (TextView) findViewById(R.id.email_label);
		passwordField = (TextView) findViewById(R.id.pass_field);
		confirmPasswordField = (TextView) findViewById(R.id.confirm_pass_field);
		birthdayField = (TextView) findViewById(R.id.birthday_field);
		birthdayLabel = (TextView) findViewById(R.id.birthday_label);
		provinceField = (TextView) findViewById(R.id.province_field_tv);
		provinceLabel = (TextView) findViewById(R.id.province_label);
		genderLabel = (TextView) findViewById(R.id.sex_label);
		genderField = (TextView) findViewById(R.id.sex_field_tv);
		// Only the privacy pair starts with deny selected; otherAccepted still stays null until a
		// button is pressed, and createAccount treats that null as not accepted.
		otherAcceptButton = ((Button) findViewById(R.id.other_accept));
		otherAcceptButton.setSelected(false);
		otherDenyButton = ((Button) findViewById(R.id.other_deny));
		otherDenyButton.setSelected(true);
		trackingAcceptButton = ((Button) findViewById(R.id.tracking_accept));
		trackingDenyButton = ((Button) findViewById(R.id.tracking_deny));
		rcsAcceptButton = ((Button) findViewById(R.id.rcs_accept));
		rcsDenyButton = ((Button) findViewById(R.id.rcs_deny));

		final Calendar c = Calendar.getInstance();
		currentYear = c.get(Calendar.YEAR);
		currentMonth = c.get(Calendar.MONTH);
		currentDay = c.get(Calendar.DAY_OF_MONTH);

		CommonUtils.setTypeface((TextView) findViewById(R.id.label_create_account), CommonUtils.TYPEFACE.SecondaryBold);
		CommonUtils.setTypeface((TextView) findViewById(R.id.label_create_account_sub), CommonUtils.TYPEFACE.SecondaryLight);
		CommonUtils.setTypeface((TextView) findViewById(R.id.email_field), CommonUtils.TYPEFACE.SecondaryRegular);
		CommonUtils.setTypeface((TextView) findViewById(R.id.email_label), CommonUtils.TYPEFACE.SecondaryBold);
		CommonUtils.setTypeface((TextView) findViewById(R.id.birthday_field), CommonUtils.TYPEFACE.SecondaryRegular);
		CommonUtils.setTypeface((TextView) findViewById(R.id.birthday_label), CommonUtils.TYPEFACE.SecondaryBold);
		CommonUtils.setTypeface((TextView) findViewById(R.id.province_field_tv), CommonUtils.TYPEFACE.SecondaryRegular);
		CommonUtils.setTypeface((TextView) findViewById(R.id.province_label), CommonUtils.TYPEFACE.SecondaryBold);
		CommonUtils.setTypeface((TextView) findViewById(R.id.sex_field_tv), CommonUtils.TYPEFACE.SecondaryRegular);
		CommonUtils.setTypeface((TextView) findViewById(R.id.sex_label), CommonUtils.TYPEFACE.SecondaryBold);
		CommonUtils.setTypeface((TextView) findViewById(R.id.error_personal_data), CommonUtils.TYPEFACE.SecondaryRegular);
		CommonUtils.setTypeface((TextView) findViewById(R.id.label_password_hint), CommonUtils.TYPEFACE.SecondaryItalic);
		CommonUtils.setTypeface((TextView) findViewById(R.id.pass_field), CommonUtils.TYPEFACE.SecondaryRegular);
		CommonUtils.setTypeface((TextView) findViewById(R.id.confirm_pass_field), CommonUtils.TYPEFACE.SecondaryRegular);
		CommonUtils.setTypeface((TextView) findViewById(R.id.error_password), CommonUtils.TYPEFACE.SecondaryRegular);
		CommonUtils.setTypeface((TextView) findViewById(R.id.label_privacy), CommonUtils.TYPEFACE.SecondaryRegular);
		CommonUtils.setTypeface((TextView) findViewById(R.id.other_accept), CommonUtils.TYPEFACE.SecondaryBold);
		CommonUtils.setTypeface((TextView) findViewById(R.id.other_deny), CommonUtils.TYPEFACE.SecondaryBold);
		CommonUtils.setTypeface((TextView) findViewById(R.id.label_use_of_data), CommonUtils.TYPEFACE.SecondaryRegular);
		CommonUtils.setTypeface((TextView) findViewById(R.id.tracking_accept), CommonUtils.TYPEFACE.SecondaryBold);
		CommonUtils.setTypeface((TextView) findViewById(R.id.tracking_deny), CommonUtils.TYPEFACE.SecondaryBold);
		CommonUtils.setTypeface((TextView) findViewById(R.id.label_extra), CommonUtils.TYPEFACE.SecondaryRegular);
		CommonUtils.setTypeface((TextView) findViewById(R.id.rcs_accept), CommonUtils.TYPEFACE.SecondaryBold);
		CommonUtils.setTypeface((TextView) findViewById(R.id.rcs_deny), CommonUtils.TYPEFACE.SecondaryBold);
		CommonUtils.setTypeface((TextView) findViewById(R.id.button_create_account), CommonUtils.TYPEFACE.SecondaryBold);
		// Records that the first registration step has been shown; showForm records step 2.
		TrackingSingleton.get(this).trackRegistrationStep1();
	}


	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing LoginActivity in this task forward and finishes
	 * the activities above it, this one included, instead of stacking a new copy.
	 */
	public void login(View v) {
		LoginActivity.startWithFlags(this, Intent.FLAG_ACTIVITY_CLEAR_TOP);

	}

	/**
	 * Checks run in this order: email, password, province, birthday, gender, privacy consent. Each
	 * later check runs only when the earlier ones passed, so at most one error shows per attempt.
	 * The request is sent only when all checks pass.
	 */
	public void createAccount(View view) {
		// Both error views are cleared first so that no message from an earlier attempt stays on
		// screen.
		passwordError.setText("");
		passwordError.setVisibility(View.GONE);
		personalDataError.setText("");
		personalDataError.setVisibility(View.GONE);

		email = emailField.getText().toString().trim();
		boolean emailOk = false;
		boolean pwdOk = false;
		boolean provinceOk = false;
		boolean birthdayOk = false;
		boolean genderOk = false;
		if (email == null || email.equals("")) {
			showPersonalDataError(getString(R.string.registration_error_email_missing));
		} else if (!CommonUtils.isEmailValid(email)) {
			showPersonalDataError(getString(R.string.invalid_mail_format));
		} else {
			emailOk = true;
		}

		if (emailOk) {
			// The password is trimmed before its checks, so the length rule counts the trimmed
			// text: "abc12" (5 characters) fails and "abc123" (6 characters) passes.
			password = passwordField.getText().toString().trim();
			confirmPassword = confirmPasswordField.getText().toString();

			if (password == null || password.equals("")) {
				showPasswordError(getString(R.string.registration_error_password_missing));
			} else if (password.length() < 6) {
				showPasswordError(getString(R.string.registration_error_password_too_short));
			} else if (!password.equals(confirmPassword)) {
				showPasswordError(getString(R.string.registration_error_passwords_mismatch));
			} else {
				pwdOk = true;
			}

			if (pwdOk) {
				provinceOk = validateProvince();


				if (provinceOk) {
					// The birthday text is filled only by the date picker listener, so being empty
					// here means no date was picked.
					birthday = birthdayField.getText().toString().trim();

					if (birthday == null || birthday.equals("")) {
						showPersonalDataError(getString(R.string.registration_error_born_date_missing));

					} else {
						birthdayOk = true;
					}


					if (birthdayOk && validateProvince()) {
						// gender is set only when an entry is picked in the gender dialog, which
						// stores its key ("M" or "F").
						if (gender == null || gender.equals("")) {
							showPersonalDataError(getString(R.string.registration_error_gender_missing));
						} else {
							genderOk = true;
						}

						if (genderOk) {
							// The optional consents default to false when their buttons were never
							// pressed, so the request always carries booleans for them.
							if (rcsAccepted == null) rcsAccepted = false;
							if (trackingAccepted == null) trackingAccepted = false;

							// Privacy consent is required: both an explicit deny and an untouched
							// pair block the request with a modal alert.
							if (otherAccepted == null || !otherAccepted) {
								Dialog alert = DialogUtils.showOkAlert(RegistrationActivity.this, R.string.registration_error_privacy_unchecked);
								alert.show();
							} else {
								// The progress dialog stays up while the request is pending, and
								// the continuation dismisses it before handling the result.
								final Dialog progressDialog = DialogUtils.createProgressDialog(this);
								progressDialog.show();

								// The email is sent as both username and email. The birthday is
								// sent as the displayed text produced by DateFormatter, and
								// province and gender are sent as the picker keys, not their
								// labels.
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("username", this.email);
								params.put("email", this.email);
								params.put("password", this.password);
								params.put("birtday", this.birthdayField.getText().toString());
								params.put("province", this.province);
								params.put("gender", this.gender);
								params.put("privacy", this.otherAccepted);
								params.put("tracking", this.trackingAccepted);
								params.put("terms", this.rcsAccepted);

								ReflectionToStringBuilder.toString(params, ToStringStyle.MULTI_LINE_STYLE);

								// Handled on the UI thread executor because the continuation
								// dismisses dialogs, shows alerts and may finish the activity.
								LoginManager.getInstance(this).doSignup(params).continueWith(new Continuation() {
									@Override
									public Object then(Task task) {
										progressDialog.dismiss();

										Map result = null;
										// A faulted or cancelled task leaves result null, which
										// falls through to the generic error alert.
										if (task != null && !task.isFaulted() && !task.isCancelled()) {
											result = (Map) task.getResult();
										}

										// Only status 200 counts as a successful signup; for
										// example, {status=409} shows the generic error alert.
										if (result != null && (Integer) result.get("status") == 200) {
											TrackingSingleton.get(RegistrationActivity.this).trackRegistration();
											Dialog alert = DialogUtils.showAlert(RegistrationActivity.this, R.string.registration_success);
											alert.setCanceledOnTouchOutside(true);
											alert.setCancelable(true);
											// Finishing on dismiss lets the user read the success
											// message; closing the alert by tapping outside or
											// pressing back also closes the screen.
											alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

												@Override
												public void onDismiss(DialogInterface dialog) {
													RegistrationActivity.this.finish();
												}
											});
											alert.show();
											// This runs right after the alert is shown, not when
											// it is dismissed.
											LoginManager.onChangeUserPreferences(RegistrationActivity.this.getApplicationContext(), mPrefs, email);
										} else {
											Dialog alert = DialogUtils.showAlert(RegistrationActivity.this, R.string.registration_error_generic);
											alert.setCanceledOnTouchOutside(true);
											alert.setCancelable(true);
											alert.show();
										}
										return null;
									}
								}, Task.UI_THREAD_EXECUTOR);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Shows the province-missing message itself, so callers only need to stop when it returns
	 * false.
	 */
	private boolean validateProvince() {
		if (province == null || province.equals("")) {
			showPersonalDataError(getString(R.string.registration_error_province_missing));
			return false;
		}
		return true;
	}

	/**
	 * Each of the six consent handlers sets its flag, tints the pressed button with selectedColor
	 * and resets its partner to white. Only the background marks the choice, because both buttons
	 * keep the same text color.
	 */
	public void clickOthersButtonDenyListener(View v) {
		otherAccepted = false;
		otherDenyButton.setTextColor(getResources().getColor(R.color.font_primary));
		otherDenyButton.setBackgroundColor(this.selectedColor);
		otherAcceptButton.setTextColor(getResources().getColor(R.color.font_primary));
		otherAcceptButton.setBackgroundColor(getResources().getColor(R.color.white));
	}

	public void clickOthersButtonAcceptListener(View v) {
		otherAccepted = true;
		otherAcceptButton.setTextColor(getResources().getColor(R.color.font_primary));
		otherAcceptButton.setBackgroundColor(this.selectedColor);
		otherDenyButton.setTextColor(getResources().getColor(R.color.font_primary));
		otherDenyButton.setBackgroundColor(getResources().getColor(R.color.white));
	}

	public void clickRcsButtonDenyListener(View v) {
		rcsAccepted = false;
		rcsDenyButton.setTextColor(getResources().getColor(R.color.font_primary));
		rcsDenyButton.setBackgroundColor(this.selectedColor);
		rcsAcceptButton.setTextColor(getResources().getColor(R.color.font_primary));
		rcsAcceptButton.setBackgroundColor(getResources().getColor(R.color.white));
	}

	public void clickRcsButtonAcceptListener(View v) {
		rcsAccepted = true;
		rcsAcceptButton.setTextColor(getResources().getColor(R.color.font_primary));
		rcsAcceptButton.setBackgroundColor(this.selectedColor);
		rcsDenyButton.setTextColor(getResources().getColor(R.color.font_primary));
		rcsDenyButton.setBackgroundColor(getResources().getColor(R.color.white));
	}

	public void clickTrackingButtonDenyListener(View v) {
		trackingAccepted = false;
		trackingDenyButton.setTextColor(getResources().getColor(R.color.font_primary));
		trackingDenyButton.setBackgroundColor(this.selectedColor);
		trackingAcceptButton.setTextColor(getResources().getColor(R.color.font_primary));
		trackingAcceptButton.setBackgroundColor(getResources().getColor(R.color.white));
	}

	public void clickTrackingButtonAcceptListener(View v) {
		trackingAccepted = true;
		trackingAcceptButton.setTextColor(getResources().getColor(R.color.font_primary));
		trackingAcceptButton.setBackgroundColor(this.selectedColor);
		trackingDenyButton.setTextColor(getResources().getColor(R.color.font_primary));
		trackingDenyButton.setBackgroundColor(getResources().getColor(R.color.white));
	}


	/**
	 * Opens the date picker on birthdayCalendar's current date; the chosen date comes back through
	 * dateSetListener.
	 */
	public void showStartDateDialog(View v) {
		new DatePickerDialog(this, dateSetListener,
				birthdayCalendar.get(Calendar.YEAR),
				birthdayCalendar.get(Calendar.MONTH),
				birthdayCalendar.get(Calendar.DAY_OF_MONTH))
				.show();
	}

	/**
	 * Copies the picked date into birthdayCalendar and shows it formatted in the birthday field.
	 * monthOfYear is zero-based like Calendar.MONTH, so it is stored without adjustment.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener =
			new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear,
									  int dayOfMonth) {
					birthdayCalendar.set(Calendar.YEAR, year);
					birthdayCalendar.set(Calendar.MONTH, monthOfYear);
					birthdayCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

					((TextView) findViewById(R.id.birthday_field)).setText(DateFormatter.format(birthdayCalendar.getTime()));
				}
			};

	/**
	 * Goes through onBackPressed so that closing uses the same exit transition as the back key.
	 */
	public void onClickClose(View v) {
		onBackPressed();
	}

	/**
	 * Fades the form in over 500 ms and hides the first view, then records the second registration
	 * step.
	 */
	public void showForm(View v) {
		Animation anim = AnimationUtils.loadAnimation(this, android.support.design.R.anim.abc_fade_in);
		anim.setDuration(500);
		registrationContainer.setAnimation(anim);

		registrationContainer.setVisibility(View.VISIBLE);
		registrationContainer.startAnimation(anim);
		formView.setVisibility(View.GONE);
		TrackingSingleton.get(this).trackRegistrationStep2();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The exit animation pairs with launchRegistration: the screen slides in from the bottom
		// and slides out the same way.
		overridePendingTransition(android.support.design.R.anim.abc_fade_in, com.elnobex.core.R.anim.slide_out_bottom);
	}

	/**
	 * Opens registration with CLEAR_TOP, so an existing RegistrationActivity in the task is reused
	 * and the activities above it are finished, then plays the slide-in transition.
	 */
	public static void launchRegistration(Activity activity) {
		Intent intent = new Intent(activity, RegistrationActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.overridePendingTransition(com.elnobex.core.R.anim.slide_in_bottom, android.support.design.R.anim.abc_fade_out);
	}

	// Registration form
	private String email;
	private String password;
	private String confirmPassword;
	private String birthday;
	private String province;
	String gender;
	private TextView emailLabel;
	private TextView passwordField;
	private TextView confirmPasswordField;
	private TextView birthdayField;
	private TextView emailField;
	private TextView birthdayLabel;
	private TextView provinceField;
	private TextView provinceLabel;
	TextView genderField;
	private TextView genderLabel;
	/**
	 * Built on first use and kept, so later opens reuse the same dialog and list.
	 */
	private AlertDialog provinceDialog;
	private AlertDialog genderDialog;
	private NestedScrollView scrollContainer;
	private TextView personalDataError;
	private View personalDataErrorAnchor;
	private TextView passwordError;
	private View passwordErrorAnchor;

	/**
	 * createProvinceDialog parses the province asset, so caching the dialog avoids reading the
	 * JSON again on each open.
	 */
	public void openProvinceDialog(View v) {
		if (provinceDialog == null) {
			provinceDialog = createProvinceDialog();
		}
		provinceDialog.show();
	}

	public void openGenderDialog(View v) {
		if (genderDialog == null) {
			// Two fixed entries whose keys "M" and "F" become the gender value sent at signup.
			List<KeyValuePojo> genderList = new ArrayList<>();
			genderList.add(new KeyValuePojo("M", getString(R.string.registration_gender_male)));
			genderList.add(new KeyValuePojo("F", getString(R.string.registration_gender_female)));
			ListView listView = new ListView(this);
			listView.setAdapter(new KeyValueSpinnerAdapter(getBaseContext(), genderList));
			final AlertDialog dialog = new AlertDialog.Builder(this).setView(listView).show();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The adapter item's key is stored for the request and its value is shown to
					// the user.
					KeyValuePojo item = (KeyValuePojo) parent.getAdapter().getItem(position);
					gender = item.key;
					genderField.setText(item.value);
					dialog.dismiss();
				}
			});
			genderDialog = dialog;
		}
		genderDialog.show();
	}

	/**
	 * Reads assets/province_list.json as a JSON list of key/value entries with the shared Jackson
	 * mapper and shows it in a list dialog. A pick stores the key and shows the label. It returns
	 * null if the asset cannot be read.
	 */
	private AlertDialog createProvinceDialog() {
		AlertDialog provinceDialog = null;
		try {
			InputStream provinceStream = getAssets().open("province_list.json");
			// The TypeReference keeps the generic element type, so Jackson builds KeyValuePojo
			// entries rather than plain maps.
			ArrayList<KeyValuePojo> list = (ArrayList<KeyValuePojo>) JSONUtils.checkMapper().readValue(provinceStream, new TypeReference<List<KeyValuePojo>>() {
			});
			ListView listView = new ListView(this);
			listView.setAdapter(new KeyValueSpinnerAdapter(getBaseContext(), list));
			provinceDialog = new AlertDialog.Builder(this).setView(listView).show();
			final AlertDialog finalProvinceDialog = provinceDialog;
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					KeyValuePojo item = (KeyValuePojo) parent.getAdapter().getItem(position);
					province = item.key;
					provinceField.setText(item.value);
					finalProvinceDialog.dismiss();
				}
			});

		} catch (IOException e) {
			e.getMessage();
			provinceDialog = null;
		}
		return provinceDialog;
	}

	/**
	 * One error line is shared by the email, province, birthday and gender checks; the view
	 * scrolls so that its anchor is at the top.
	 */
	private void showPersonalDataError(String text) {
		personalDataError.setText(text);
		personalDataError.setVisibility(View.VISIBLE);
		// Scroll to error
		scrollContainer.scrollTo(scrollContainer.getScrollX(), personalDataErrorAnchor.getTop());
	}

	/**
	 * Password errors use their own line and anchor, placed next to the password fields.
	 */
	private void showPasswordError(String text) {
		passwordError.setText(text);
		passwordError.setVisibility(View.VISIBLE);
		// Scroll to error
		scrollContainer.scrollTo(scrollContainer.getScrollX(), passwordErrorAnchor.getTop());
	}

}
