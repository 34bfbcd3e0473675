/*
 * Picks a message for a WebView SSL error's primary code from six known codes and shows it in an
 * AlertDialog. The handler only ever receives cancel().
 */
package com.elnobex.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

/**
 * Shows an alert dialog describing an SSL certificate error. Either button
 * cancels the request, so a page whose certificate fails is never loaded.
 */
public class SSLCertificateCheck {
	
	/**
	 * Shows a dialog, so it needs a context able to host one and must run on the UI thread.
	 */
	public static void check(Context context, final SslErrorHandler handler, SslError error) {
		// A primary error outside the six checked codes leaves the message empty, yet the dialog
		// is still shown.
		String message = "";
		if (error.getPrimaryError() == SslError.SSL_DATE_INVALID
				|| error.getPrimaryError() == SslError.SSL_EXPIRED
				|| error.getPrimaryError() == SslError.SSL_IDMISMATCH
				|| error.getPrimaryError() == SslError.SSL_INVALID
				|| error.getPrimaryError() == SslError.SSL_NOTYETVALID
				|| error.getPrimaryError() == SslError.SSL_UNTRUSTED) {

			if (error.getPrimaryError() == SslError.SSL_DATE_INVALID) {
				message = "The date of the certificate is invalid";
			} else if (error.getPrimaryError() == SslError.SSL_INVALID) {
				message = "A generic error occurred";
			} else if (error.getPrimaryError() == SslError.SSL_EXPIRED) {
				message = "The certificate has expired";
			} else if (error.getPrimaryError() == SslError.SSL_IDMISMATCH) {
				message = "Hostname mismatch";
			} else if (error.getPrimaryError() == SslError.SSL_NOTYETVALID) {
				message = "The certificate is not yet valid";
			} else if (error.getPrimaryError() == SslError.SSL_UNTRUSTED) {
				message = "The certificate authority is not trusted";
			}
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton("continue",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
		builder.setNegativeButton("cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
		// Only the two buttons call the handler; the dialog itself is not set non-cancelable.
		final AlertDialog dialog = builder.create();
		dialog.show();
	}
	
}
