/*
 * Builds dialogs with a shared look. buildAlertDialog wraps the context in DialogTheme and puts
 * the message in an inflated layout so it gets the app typeface. It styles the buttons in an
 * OnShowListener, since they exist only once the dialog is shown. The alert helpers return the
 * dialog without showing it, while createProgressDialog shows its spinner dialog at once.
 */
package com.elnobex.ui.dialogs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnobex.core.utils.CommonUtils;
import com.mobilesrepublic.qnet.R;

public final class DialogUtils {

    /**
     * A message id of -1 means no message text. The single "OK" button has no listener, so a click
     * just dismisses the dialog. The caller must call show().
     */
    public static AlertDialog showOkAlert(Context context, int message) {
        return buildAlertDialog(context, null, message == -1 ? null : context.getString(message), "OK", null, null, null);
    }

    /**
     * Builds an {@link AlertDialog} with only a message.
     */
    public static AlertDialog showAlert(Context context, int message) {
        // With both button texts null, no buttons are added, so only the message appears.
        return buildAlertDialog(context, null, message == -1 ? null : context.getString(message), null, null, null, null);
    }

    /**
     * Builds an {@link AlertDialog}.
     */
    public static AlertDialog buildAlertDialog(Context context, String title, String message, String positiveText,
                                               DialogInterface.OnClickListener positiveClickListener, String negativeText, DialogInterface.OnClickListener negativeClickListener) {
        // Every view built from this builder's context, including the inflated message layout,
        // uses DialogTheme.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogTheme));

        alertDialogBuilder
                .setPositiveButton(positiveText, positiveClickListener)
                .setNegativeButton(negativeText, negativeClickListener);

        // The message goes into the custom view below rather than setMessage, so that it can get
        // the typeface.
        if (title != null) alertDialogBuilder.setTitle(title);

        final LayoutInflater inflater = (LayoutInflater)
                alertDialogBuilder.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root element's layout params are not applied.
        final View alertDialogContainerView = inflater.inflate(R.layout.dialog_alert, null, false);
        final TextView alertDialogMessage = (TextView) alertDialogContainerView.findViewById(R.id.message);
        CommonUtils.setTypeface(alertDialogMessage, CommonUtils.TYPEFACE.SecondaryRegular);
        alertDialogMessage.setText(message);
        alertDialogBuilder.setView(alertDialogContainerView);

        final AlertDialog alertDialog = alertDialogBuilder.create();

        // The buttons exist only once the dialog is shown, so they are styled then.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton returns null for a button that was never added, as in showAlert, hence
                // the null checks.
                Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (btnPositive != null) {
                    CommonUtils.setTypeface(btnPositive, CommonUtils.TYPEFACE.SecondaryRegular);
                    btnPositive.setTextColor(alertDialog.getContext().getResources().getColor(R.color.font_primary));
                }
                Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (btnNegative != null) {
                    CommonUtils.setTypeface(btnNegative, CommonUtils.TYPEFACE.SecondaryRegular);
                    btnNegative.setTextColor(alertDialog.getContext().getResources().getColor(R.color.font_primary));
                }
            }
        });
        return alertDialog;
    }

    public static ProgressDialog createProgressDialog(Context context) {
        // Uses the Holo light dialog theme, not DialogTheme like the alerts above.
        ProgressDialog progressDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
        progressDialog.setTitle(null);
        progressDialog.setMessage(context.getString(R.string.progress_dialog_label));
        // The back key dismisses the dialog, and the indeterminate spinner shows no progress
        // value.
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Makes the window background transparent.
        progressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Already showing when returned; the caller is responsible for dismissing it.
        progressDialog.show();

        return progressDialog;
    }
}
