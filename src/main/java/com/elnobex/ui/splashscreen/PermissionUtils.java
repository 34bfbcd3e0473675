/*
 * Helpers for runtime permission requests. One shows a rationale dialog for each permission and
 * requests that permission when its dialog is dismissed. The other calls the Activity request API
 * only on API 23 and above, using request code 111, which
 * SplashscreenActivity.onRequestPermissionsResult checks. PermissionDeniedListener is the callback
 * for a refused permission.
 */
package com.elnobex.ui.splashscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.NonNull;

import java.util.List;

public final class PermissionUtils {

    public interface PermissionDeniedListener {
        void onPermissionDenied(String permission);
    }

    /**
     * titles and rationales are read by the same index as permissions, so each needs at least
     * permissions.size() entries. All dialogs are shown at once, and each dismissal sends its own
     * single-permission request.
     */
    static void showRationaleDialogs(@NonNull final Activity activity, @NonNull final List<String> permissions, @NonNull final List<String> titles, @NonNull final List<String> rationales) {
        int len = permissions.size();
        for (int i = 0; i < len; i++) {
            final String permission = permissions.get(i);
            DialogUtils.showDialog(activity, titles.get(i), rationales.get(i), "Ok").setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    PermissionUtils.requestPermissions(activity, new String[]{permission});
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    static void requestPermissions(@NonNull Activity activity, @NonNull String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 111 must match the code checked in SplashscreenActivity.onRequestPermissionsResult,
            // or results are not counted as grants.
            activity.requestPermissions(permissions, 111);
        }
    }

}
