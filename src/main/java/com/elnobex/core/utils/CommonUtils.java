/*
 * Static helpers for screens and input: showing and hiding the soft keyboard, a rough age from a
 * date string, an email format check, space-to-underscore slugs, mapping TYPEFACE values to
 * Typekit styles, and opening this app's system settings page. Each method stands alone, and the
 * only state they share is the compiled email pattern.
 */
package com.elnobex.core.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.tsengvn.typekit.Typekit;
import com.elnobex.ui.splashscreen.DialogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    public static String TAG = "CommonUtils";

    private static final String MAIL_EXPRESSION = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
    private static final Pattern MAIL_PATTERN = Pattern.compile(MAIL_EXPRESSION, Pattern.CASE_INSENSITIVE);

    public static void hideSoftInputFromWindow(View controllo) {
        if (controllo != null) {
            InputMethodManager inputManager = (InputMethodManager) controllo.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(controllo.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(View controllo) {
        if (controllo != null) {
            InputMethodManager inputManager = (InputMethodManager) controllo.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(controllo, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Subtracts calendar years only, ignoring month and day, so a birthday later in the current
     * year already counts. It returns 0 when parsing fails and also for a date in the current
     * year; an invalid format pattern throws from the constructor, outside the try.
     */
    public static int getAgeFromBirday(String birthday, String format) {
        int age = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(sdf.parse(birthday));
            age = Calendar.getInstance().get(Calendar.YEAR) - c.get(Calendar.YEAR);
        } catch (ParseException ex) {
            ex.getMessage();
        }
        return age;
    }

    public static boolean isEmailValid(String email) {
        if (email != null) {
            Matcher matcher = MAIL_PATTERN.matcher(email);
            return matcher.matches();
        }
        return false;
    }

    /**
     * Null becomes an empty string, only plain spaces are replaced, and the result is lowercased
     * with the default locale, so "Hello World" gives "hello_world".
     */
    public static String getSlug(String str) {
        str = str != null ? str : "";
        return str.replace(" ", "_").toLowerCase();
    }

    /**
     * Primary values map to Typekit Normal and Bold; the seven Secondary values map to Custom1
     * through Custom7 in declaration order.
     */
    public static enum TYPEFACE {
        PrimaryRegular,
        PrimaryBold,
        SecondaryRegular,
        SecondaryLight,
        SecondaryBold,
        SecondaryBoldItalic,
        SecondaryBlack,
        SecondaryBlackItalic,
        SecondaryItalic
    }

    public static void setTypeface(TextView textView, CommonUtils.TYPEFACE type) {
        // A null view or type leaves the view unchanged.
        if (textView != null && type != null) {
            switch (type) {
                case PrimaryRegular:
                    textView.setTypeface(Typekit.getInstance().get(Typekit.Style.Normal));
                    break;
                case PrimaryBold:
                    textView.setTypeface(Typekit.getInstance().get(Typekit.Style.Bold));
                    break;

                case SecondaryRegular:
                    textView.setTypeface(Typekit.getInstance().get(Typekit.Style.Custom1));
                    break;
                case SecondaryLight:
                    textView.setTypeface(Typekit.getInstance().get(Typekit.Style.Custom2));
                    break;
                case SecondaryBold:
                    textView.setTypeface(Typekit.getInstance().get(Typekit.Style.Custom3));
                    break;
                case SecondaryBoldItalic:
                    textView.setTypeface(Typekit.getInstance().get(Typekit.Style.Custom4));
                    break;
                case SecondaryBlack:
                    textView.setTypeface(Typekit.getInstance().get(Typekit.Style.Custom5));
                    break;
                case SecondaryBlackItalic:
                    textView.setTypeface(Typekit.getInstance().get(Typekit.Style.Custom6));
                    break;
                case SecondaryItalic:
                    textView.setTypeface(Typekit.getInstance().get(Typekit.Style.Custom7));
                    break;

            }
        }
    }

    /**
     * The package: URI selects this app's details page. FLAG_ACTIVITY_NEW_TASK lets a non-Activity
     * context start it, and the other flags keep it out of history and recents. If starting fails,
     * a message dialog is shown instead.
     */
    public static  void startAppDetailsSettingsActivity(Context context) {
        if(context != null){
            try {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .setData(Uri.parse("package:" + context.getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                        .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                    context.startActivity(intent);
            } catch (Exception e) {
                DialogUtils.showMessageDialog(context, "Section not found", "OK");
            }
        }
    }
}
