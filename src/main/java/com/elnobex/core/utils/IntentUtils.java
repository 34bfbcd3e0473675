/*
 * Builds implicit intents for sharing text, writing an email and rating the app, and starts them
 * from the given context. Share and email go through a chooser with the caller's title, while the
 * review link opens directly.
 */
package com.elnobex.core.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils {

    public static void doShare(Context context, String chooserTitle, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // text/plain lets any app that accepts plain text offer itself in the chooser.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    public static void doEmail(Context context, String chooserTitle, String emailAddress) {
        // The address is appended after mailto: without encoding, and SENDTO with that scheme
        // narrows the choices to mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailAddress));
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /**
     * Opens this app's page in the store app, or in the browser when no store app is installed.
     */
    public static void doReviewThisApp(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        context.startActivity(intent);
    }
}
