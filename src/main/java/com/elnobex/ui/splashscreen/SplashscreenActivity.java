/*
 * Startup screen that gates everything on runtime permissions, then sets up crash reporting,
 * preferences, immersive mode, push registration and the database backup check. After that it
 * refreshes categories when a network is available and moves on to the home or tutorial screen.
 * pendingPermissions uses Integer.MIN_VALUE to mean "not yet counted". checkPermissions counts
 * only on its first call and is called again from the permission callbacks until the count falls
 * to zero or below. loadContentAndNavigate is reached either directly or through a 500 ms delayed
 * runnable, and its synchronized navigationStarted check lets it navigate once.
 */
package com.elnobex.ui.splashscreen;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.elnobex.UpdateCategoriesNewsService;
import com.elnobex.core.ElnobexContentRepository;
import com.elnobex.core.activity.BaseActivity;
import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.db.CategoriesTable;
import com.elnobex.core.push.PushNotificationSingleton;
import com.elnobex.core.update.UpdateContentSingleton;
import com.elnobex.ui.home.HomeActivity;
import com.elnobex.ui.tutorial.TutorialActivity;
import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;
import com.j256.ormlite.dao.Dao;
import com.mobilesrepublic.qnet.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SplashscreenActivity extends BaseActivity implements PermissionUtils.PermissionDeniedListener {

    /**
     * Set to true once loadContentAndNavigate has begun; later calls then return without doing
     * anything.
     */
    private boolean navigationStarted;
    /**
     * MIN_VALUE means not yet counted. After counting it is 0 to 2, and it is lowered by grants
     * and by dismissing the denial dialog.
     */
    private int pendingPermissions = Integer.MIN_VALUE;

    Handler handler;
    Runnable startupRunnable;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        checkPermissions();
    }

    /**
     * Example: both permissions are missing and neither needs a rationale. pending becomes 2 and
     * one request covers both. If both are granted, 2 - 2 = 0, so startup continues on the
     * re-check.
     */
    protected final void checkPermissions() {
        // Versions below Marshmallow can't check permissions at runtime. This have to be coded statically
        if (pendingPermissions == Integer.MIN_VALUE) {

            pendingPermissions = 0;
            // Below API 23 the count stays at 0, so startup runs at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> missingPermissions = new LinkedList<>();
                List<String> permissionsToShowDialogsFor = new LinkedList<>();
                List<String> permissionTitles = new LinkedList<>();
                List<String> permissionRationales = new LinkedList<>();

                // Each missing permission adds one to the count. It goes to a rationale dialog if
                // the system asks for one, and otherwise to the direct request.
                if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    pendingPermissions += 1;
                    if (this.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        permissionsToShowDialogsFor.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                        permissionTitles.add("Location"); // [TODO][l10n] Get strings from application resources.
                        permissionRationales.add("The App can retrieve the user position using the GPS"); // [TODO][l10n] Get strings from application resources.
                    }
                    else {
                        missingPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                }
                // check storage
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    pendingPermissions += 1;
                    if (this.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        permissionsToShowDialogsFor.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        permissionTitles.add("Write External Storage");
                        permissionRationales.add("Grant access for write files in the App storage");
                    }
                    else {
                        missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }

                if (missingPermissions.size() > 0) {
                    String[] array = new String[missingPermissions.size()];
                    int i;
                    Iterator<String> iterator;
                    // The empty body is intentional: the update clause copies each list element
                    // into the array in order.
                    for (i = 0, iterator = missingPermissions.iterator(); iterator.hasNext(); array[i++] = iterator.next()) {
                    }
                    PermissionUtils.requestPermissions(this, array);
                }
                // Rationale dialogs send their own requests on dismissal, so several result
                // callbacks can arrive, each lowering the count.
                if (permissionsToShowDialogsFor.size() > 0)
                    PermissionUtils.showRationaleDialogs(this, permissionsToShowDialogsFor, permissionTitles, permissionRationales);
            }
        }
        // Example: one permission is refused. The result leaves the count at 1 because no grant is
        // subtracted, and the denial dialog's dismissal brings it to 0, which lets this block run.
        if (pendingPermissions <= 0) {
            if (getResources().getBoolean(R.bool.cfg_enable_feature_crittercism)) {
                CrittercismConfig config = new CrittercismConfig();
                config.setLogcatReportingEnabled(true);
                config.setVersionCodeToBeIncludedInVersionString(true);
                Crittercism.initialize(getApplicationContext(), getString(R.string.crittercism_appid), config);
            }
            // Reset so that loadContentAndNavigate will run its body once for this startup.
            navigationStarted = false;

            mPrefs.homeSwipes().put(0);
            mPrefs.homeChanged().put(true);
            mPrefs.enableTrackLog().put(false);

            handler = new Handler();
            // Defers loadContentAndNavigate; it is posted only from onDatabaseAlreadyInitialized.
            startupRunnable = new Runnable() {
                @Override
                public void run() {
                    loadContentAndNavigate();
                }

            };

            View decorView = getWindow().getDecorView();
            // Hide the status and navigation bars (immersive full screen).
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);

            final PushNotificationSingleton pushNotificationSingleton = PushNotificationSingleton.getInstance(this);
            pushNotificationSingleton.register(this);

            // Update app badge
            me.leolin.shortcutbadger.ShortcutBadger.removeCount(this);

            // init and check backup
            boolean deleteDB = mPrefs.firstStart().get(true);
            // onEndCheck navigates straight away. onDatabaseAlreadyInitialized starts syncing and
            // navigates after 500 ms.
            DatabaseHelper.initWithBackupDatabase(this, databaseHelper, !deleteDB, new DatabaseHelper.IDatabaseSynch() {
                @Override
                public void onEndCheck() {
                    loadContentAndNavigate();
                }

                @Override
                public void onDatabaseAlreadyInitialized() {
                    startContentSync();
                    handler.postDelayed(startupRunnable, 500);
                }
            });


        }
    }

    /**
     * Configures and starts sync through UpdateContentSingleton, using the provider authority and
     * account type from resources. The periodic value is 60 * 60 * 24 = 86400.
     */
    final void startContentSync() {
        UpdateContentSingleton.init(this,
                getString(R.string.cfg_rcs_content_provider),
                getString(R.string.cfg_rcs_account_type)
        ).setIsSyncable(true)
                .setMasterSyncAutomatically(true)
                .setSyncAutomatically(true)
                .setPeriodicSync(60 * 60 * 24) // [TODO] get value from xml cfg
                .startSynch();
    }

    /**
     * The method is synchronized and the flag is checked first, so even if both database callbacks
     * lead here the body runs only once.
     */
    final synchronized void loadContentAndNavigate() {
        if (!navigationStarted) {

            PushNotificationSingleton.getInstance(this).updateNotificationGroup(this);

            // Read before the put(false) further down, so the content sync below is only
            // considered on a first start.
            boolean firstStart = mPrefs.firstStart().get(true);

            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean wifi = false;
            // A null NetworkInfo, meaning the device has no such network type, counts as not
            // connected.
            if (mWifi != null)
                wifi = mWifi.isConnected();
            NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean mobile = false;
            if (mMobile != null)
                mobile = mMobile.isConnected();

            new StringBuilder("wifi == ").append(wifi).append(" and mobile == ").append(mobile);

            // Runs on a first start only, with Wi-Fi or mobile connected and a default database
            // present.
            if ((wifi || mobile) && firstStart && DatabaseHelper.hasDefaultDatabase(this))
                startContentSync();

            // Set before the asynchronous category update, so any later call returns at once.
            navigationStarted = true;

            mPrefs.firstStart().put(false);

            // start categories update
            boolean networkAvailable = false;
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Counts a network that is still connecting as available.
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting())
                networkAvailable = true;

            // With no network the stored categories are kept and navigation goes ahead at once.
            if (!networkAvailable)
                openNextScreen();
            else {
                // remove all categories
                try {
                    // The table is cleared before the update so it holds only freshly fetched
                    // categories. A failure here is ignored and the update still runs.
                    Dao<CategoriesTable, String> categoriesDao = databaseHelper.getStringDao(CategoriesTable.class);
                    List<CategoriesTable> categories = categoriesDao.queryBuilder().query();
                    categoriesDao.delete(categories);
                }
                catch (Exception e) {
                }
                // continueWith runs whether the update succeeds or fails. The service start and
                // navigation therefore always happen, on the UI thread.
                ElnobexContentRepository.updateCategories(this, databaseHelper).continueWith(new Continuation<Void, Object>() {
                    @Override
                    public Object then(Task<Void> task) throws Exception {
                        // start the service
                        Intent intent = new Intent(SplashscreenActivity.this, UpdateCategoriesNewsService.class);
                        startService(intent);

                        openNextScreen();
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        }
    }

    /**
     * Tutorial disabled leads to home; tutorial enabled and already shown also leads to home;
     * otherwise the tutorial opens. finish() takes the splash screen off the back stack.
     */
    private void openNextScreen() {
        // open next screen
        if (!getResources().getBoolean(R.bool.cfg_enable_tutorial))
            HomeActivity.start(this);
        else if (mPrefs.isTutorialShown().get(false))
            HomeActivity.start(this);
        else
            TutorialActivity.start(this, true);
        finish();
    }

    @Override public void showNotification(String message) {
        // The snackbar is shown only if the splash root view is present in the layout.
        View view = findViewById(R.id.splash);
        if (view != null)
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public final void onPermissionDenied(final String permission) {
        // A null permission is ignored, so nothing is subtracted from the count.
        if (permission != null) {
            DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    // Counts the refused permission as handled, then re-checks whether startup can
                    // continue.
                    pendingPermissions--;
                    checkPermissions();
                }
            };
            DialogUtils.showDialog(this, "Permissions not granted", "You have to grant permissions for starting app", "Ok").setOnDismissListener(dismissListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int permissionsGranted = 0;
        int oldPendingPermissions = this.pendingPermissions;
        // Results with any other request code count no grants, but the count is still re-checked
        // below.
        if (requestCode == 111) {
            int i = 0;
            int length;
            for (length = permissions.length; i < length; ++i) {
                // A refused permission opens its own dialog, and that dialog lowers the count when
                // dismissed.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    ++permissionsGranted;
                else
                    onPermissionDenied(permissions[i]);
            }
        }
        // Only grants are subtracted here; refusals are subtracted later by their dialogs.
        this.pendingPermissions = oldPendingPermissions - permissionsGranted;
        checkPermissions();
    }
}
