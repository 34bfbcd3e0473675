/*
 * Builds AlertDialogs with the app's dialog style and shows them, then restyles the shown dialog.
 * Every TextView under the dialog's content view gets the Custom1 Typekit typeface and black text,
 * and all three buttons are then tinted with the main color. The two public entry points differ
 * only in whether a title is set. Restyling must come after show(), because AlertDialog creates
 * its views and buttons only once it is shown.
 */
package com.elnobex.ui.splashscreen;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tsengvn.typekit.Typekit;
import com.mobilesrepublic.qnet.R;

public final class DialogUtils {

    /**
     * Returns the dialog already shown, so callers can still attach a dismiss listener, as
     * PermissionUtils and SplashscreenActivity do.
     */
    public static AlertDialog showMessageDialog(@NonNull Context context, @NonNull String message, @NonNull String buttonText) {
        return buildDialog(context, null, message, buttonText);
    }

    public static AlertDialog showDialog(@NonNull Context context, @NonNull String title, @NonNull String message, @NonNull String buttonText) {
        return buildDialog(context, title, message, buttonText);
    }

    /**
     * Each null part is left out of the builder. The positive button gets a null listener, so
     * pressing it only dismisses the dialog.
     */
    private static AlertDialog buildDialog(@NonNull Context context, @Nullable String title, @Nullable String message, @Nullable String buttonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);

        if (title != null)
            builder.setTitle(title);
        if (message != null)
            builder.setMessage(message);
        if (buttonText != null)
            builder.setPositiveButton(buttonText, null);
        AlertDialog ad = builder.show();

        // Buttons are TextViews too, so any reached here are also made black. The tint calls that
        // follow set their final color, so this order matters.
        applyTypeface(ad.findViewById(android.R.id.content), TypefaceStyle.Custom1, ContextCompat.getColor(context, R.color.black));
        // All three buttons are tinted whichever of them were configured.
        ad.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.main));
        ad.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(context, R.color.main));
        ad.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.main));

        return ad;
    }

    private static float alphaHalf = 0.5f;
    private static float alphaFull = 1.0f;
    private static float alphaQuarter = 0.25f;

    /**
     * Walks the view tree depth-first. A TextView gets the typeface and color, a ViewGroup has
     * each of its children walked, and any other view is left alone. It returns the view it was
     * given, or null for null.
     */
    private static View applyTypeface(View v, int style, int color) {
        if (v == null)
            return null;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            Typeface tf = null;
            // Maps the int style to a Typekit style. A value outside 1 to 8 leaves tf null, so the
            // current typeface is kept but the color is still set.
            switch (style) {
                case TypefaceStyle.Custom1:
                    tf = Typekit.getInstance().get(Typekit.Style.Custom1);
                    break;
                case TypefaceStyle.Custom2:
                    tf = Typekit.getInstance().get(Typekit.Style.Custom2);
                    break;
                case TypefaceStyle.Custom3:
                    tf = Typekit.getInstance().get(Typekit.Style.Custom3);
                    break;
                case TypefaceStyle.Custom4:
                    tf = Typekit.getInstance().get(Typekit.Style.Custom4);
                    break;
                case TypefaceStyle.Custom5:
                    tf = Typekit.getInstance().get(Typekit.Style.Custom5);
                    break;
                case TypefaceStyle.Custom6:
                    tf = Typekit.getInstance().get(Typekit.Style.Custom6);
                    break;
                case TypefaceStyle.Custom7:
                    tf = Typekit.getInstance().get(Typekit.Style.Custom7);
                    break;
                case TypefaceStyle.Custom8:
                    tf = Typekit.getInstance().get(Typekit.Style.Custom8);
                    break;
                default:
                    break;
            }
            if (tv != null && tf != null)
                tv.setTypeface(tf);
            ((TextView) v).setTextColor(color);
        }
        else { //If it has children, start tuning em up
            // Views that are neither TextView nor ViewGroup get a length of 0, so nothing is
            // walked.
            int len = (v instanceof ViewGroup) ? ((ViewGroup) v).getChildCount() : 0;
            for (int i = 0; i < len; i++)
                applyTypeface(((ViewGroup) v).getChildAt(i), style, color);
        }
        return v;
    }

    /**
     * Int constants 1 to 8 select Typekit styles in applyTypeface.
     */
    public static final class TypefaceStyle {

        public static final int Custom1 = 1;
        public static final int Custom2 = 2;
        public static final int Custom3 = 3;
        public static final int Custom4 = 4;
        public static final int Custom5 = 5;
        public static final int Custom6 = 6;
        public static final int Custom7 = 7;
        public static final int Custom8 = 8;

        private static final int[] values = new int[]{Custom1, Custom2, Custom3, Custom4, Custom5, Custom6, Custom7, Custom8};

        /**
         * Returns a copy, so callers cannot change the shared array.
         */
        public static int[] values() {
            return values.clone();
        }

        protected TypefaceStyle() {
        }
    }

}
