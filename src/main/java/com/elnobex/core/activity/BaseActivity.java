/*
 * Base activity that gives each subclass shared preferences, a lazily opened ORMLite database
 * helper, a Typekit-wrapped context with multidex installed, portrait orientation and a slide
 * transition on back. A connectivity receiver, registered in onCreate and unregistered in
 * onDestroy, writes the connected flag to the preferences on each network change and shows a
 * snackbar on the toolbar when neither Wi-Fi nor mobile is connected.
 */
package com.elnobex.core.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.tsengvn.typekit.TypekitContextWrapper;
import com.elnobex.core.ElnobexApplication;
import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.prefs.PreferencesDatastore;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mobilesrepublic.qnet.R;

/**
 * Base Activity for all activities in the app.
 */
public class BaseActivity extends AppCompatActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();
    public PreferencesDatastore mPrefs;
    public DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before registerReceiver below, because the receiver writes through mPrefs on
        // every broadcast.
        mPrefs = ElnobexApplication.get(getApplication()).mPreferences;
        // Opens the helper here so subclasses can use databaseHelper directly; this acquisition is
        // matched by the release in onDestroy.
        getHelper();
        registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(mConnReceiver);

        // OpenHelperManager counts acquisitions, so the helper is released once and the field
        // cleared, letting a later getHelper acquire it again.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    /**
     * Acquires the helper only when the field is empty; repeated calls return the same field.
     */
    public DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    /**
     * Initialize activity base context.
     *
     * @param base
     */
    @Override
    protected void attachBaseContext(final Context base) {
        // Wrapping the base context lets Typekit apply the app fonts to views inflated from it.
        super.attachBaseContext(new TypekitContextWrapper(base));
        // Needed for multiDex applications
        MultiDex.install(base);
    }

    /**
     * Translates back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(com.elnobex.core.R.anim.slide_in_left, com.elnobex.core.R.anim.slide_out_right);
    }

    /**
     * Checks only the Wi-Fi and mobile network types, treating either as down when its NetworkInfo
     * is null.
     */
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean noConnectivity = false;
            final ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean connWIFI, connMOBILE;

            NetworkInfo netInfo = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            connWIFI = (netInfo != null ? netInfo.isConnected() : false);

            netInfo = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            connMOBILE = (netInfo != null ? netInfo.isConnected() : false);

            // esto es por si se cae la conexion en lo q se esta ejecutando
            if (!connMOBILE) {
                if (!connWIFI) {
                    noConnectivity = true;
                }
            }

            // Example: Wi-Fi and mobile both down gives noConnectivity true, so the snackbar shows
            // and connected becomes false; either one up sets it true with no message.
            if (noConnectivity) {
                showNotification(getString(com.mobilesrepublic.qnet.R.string.no_connection));
                mPrefs.connected().put(false);
            } else {
                mPrefs.connected().put(true);
            }
        }
    };

    /**
     * Shows a Snack bar in bottom
     *
     * @param s
     */
    public void showNotification(String s) {
        try {
            // The snackbar is anchored to the toolbar view; an activity without one gets no
            // message, and any error while showing is ignored.
            View view = findViewById(com.mobilesrepublic.qnet.R.id.toolbar);
            if (view != null) {
                Snackbar.make(view, s, Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
        }
    }
}
