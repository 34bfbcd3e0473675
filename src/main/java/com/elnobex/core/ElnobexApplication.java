/*
 * Application subclass that starts Crashlytics, gives DatabaseHelper its table classes, installs
 * the app-wide Typekit fonts, sets up the file service, preferences and push notifications, and
 * registers itself for activity lifecycle callbacks. onCreate runs these steps once per process,
 * and checkDB runs last, after initDatabase has received the table list. The lifecycle callbacks
 * share mPauseTime. onActivityPaused stamps the wall-clock time, and onActivityResumed reads that
 * stamp and resets it to -1.
 */
package com.elnobex.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.tsengvn.typekit.Typekit;
import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.db.BookmarkTable;
import com.elnobex.core.db.CategoriesTable;
import com.elnobex.core.db.CommentsTable;
import com.elnobex.core.db.HomeNewsTable;
import com.elnobex.core.db.InfoTable;
import com.elnobex.core.db.MemberNewsTable;
import com.elnobex.core.db.MembersTable;
import com.elnobex.core.db.NewsTable;
import com.elnobex.core.db.NotificationTable;
import com.elnobex.core.db.SubscriptionsTable;
import com.elnobex.core.db.TeamNewsTable;
import com.elnobex.core.db.TeamTable;
import com.elnobex.core.db.TopNewsTable;
import com.elnobex.core.db.VideoTable;
import com.elnobex.core.prefs.PreferencesDatastore;
import com.elnobex.core.push.PushNotificationSingleton;
import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mobilesrepublic.qnet.R;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.atomic.AtomicLong;

public class ElnobexApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
	
	private static final long MIN_PAUSE_TIME = 2000L;

	/**
	 * Wall-clock milliseconds of the latest activity pause, or -1 when none is recorded. It is
	 * null from the end of onCreate until the first onActivityResumed creates it.
	 */
	private AtomicLong mPauseTime;
	
	/**
	 * Casts the given context to this class, so it must be the application object itself, such as
	 * the result of getApplicationContext(). An Activity or any other Context subtype throws
	 * ClassCastException.
	 */
	public static ElnobexApplication get(Context context){
		return (ElnobexApplication)context;
	}
	
	/**
	 * Same cast for a reference already typed as Application.
	 */
	public static ElnobexApplication get(Application app){
		return (ElnobexApplication) app;
	}

	/**
	 * Preferences store built in onCreate from the application context; it stays null until
	 * onCreate has run.
	 */
	public PreferencesDatastore mPreferences;

	@Override
	public void onCreate(){
        super.onCreate();
		
        mPauseTime = new AtomicLong(-1);

        Fabric.with(this, new Crashlytics());

        mPauseTime = null;

        // Hands the full list of table classes to DatabaseHelper. checkDB at the end of onCreate
        // opens the helper only after this call.
        DatabaseHelper.initDatabase(new Class<?>[]{
            BookmarkTable.class,
            CategoriesTable.class,
            HomeNewsTable.class,
            InfoTable.class,
            MembersTable.class,
            NewsTable.class,
            TeamNewsTable.class,
            VideoTable.class,
            TeamTable.class,
            TopNewsTable.class,
            SubscriptionsTable.class,
            MemberNewsTable.class,
            CommentsTable.class,
            NotificationTable.class
        });

        // tell Typekit which typefaces you want to override
        Typekit fonts = Typekit.getInstance();

        // Each config string names a font that fills one Typekit style slot. The secondary family fills
        // Custom1 through Custom7 in this order, so reordering these pairs changes which face each
        // slot renders.
        Typeface tf = Typekit.createFromAsset(this, getString(R.string.cfg_font_primary_regular));
        fonts.addNormal(tf);

        tf = Typekit.createFromAsset(this, getString(R.string.cfg_font_primary_bold));
        fonts.addBold(tf);

        tf = Typekit.createFromAsset(this, getString(R.string.cfg_font_secondary_regular));
        fonts.addCustom1(tf);

        tf = Typekit.createFromAsset(this, getString(R.string.cfg_font_secondary_light));
        fonts.addCustom2(tf);

        tf = Typekit.createFromAsset(this, getString(R.string.cfg_font_secondary_bold));
        fonts.addCustom3(tf);

        tf = Typekit.createFromAsset(this, getString(R.string.cfg_font_secondary_bold_italic));
        fonts.addCustom4(tf);

        tf = Typekit.createFromAsset(this, getString(R.string.cfg_font_secondary_black));
        fonts.addCustom5(tf);

        tf = Typekit.createFromAsset(this, getString(R.string.cfg_font_secondary_black_italic));
        fonts.addCustom6(tf);

        tf = Typekit.createFromAsset(this, getString(R.string.cfg_font_secondary_italic));
        fonts.addCustom7(tf);

        // The file service and the preferences both get the application context, which lives as
        // long as the process, rather than this instance.
        FileManagerService.get().setup(getApplicationContext());
        mPreferences = new PreferencesDatastore(getApplicationContext());

        PushNotificationSingleton.getInstance(this).initialize();

        // After this registration, every activity's pause and resume reach the callbacks below.
        registerActivityLifecycleCallbacks(this);

        checkDB();
	}

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle){
    }
    @Override
    public void onActivityStarted(Activity activity){
    }
    @Override
    public void onActivityResumed(Activity activity){
        // mPauseTime is null after onCreate, so the first resume creates it holding -1, meaning no
        // pause is recorded.
        if(mPauseTime == null){
            mPauseTime = new AtomicLong(-1);
        }

        long pauseTime = mPauseTime.get();

        // With a stamp from onActivityPaused, the gap is resume time minus pause time. For
        // example, a pause at 10000 and a resume at 12500 give 2500 ms.
        if(pauseTime != -1){
            long resumeTime = System.currentTimeMillis();
            long res = resumeTime - pauseTime;
        }

        // Resetting to -1 makes the next resume skip the measurement unless a new pause is stamped
        // first.
        mPauseTime = new AtomicLong(-1);
    }
    @Override
    public void onActivityPaused(Activity activity){
        // Records the moment that the next onActivityResumed measures against.
        mPauseTime.set(System.currentTimeMillis());
    }
    @Override
    public void onActivityStopped(Activity activity){
    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle){
    }
    @Override
    public void onActivityDestroyed(Activity activity){
    }

    /**
     * Opens the ORMLite helper once, makes sure the team news table exists in the stored database,
     * then releases the helper. getHelper and releaseHelper stay paired so the helper's use count
     * returns to its earlier value.
     */
    private void checkDB(){
        DatabaseHelper helper = OpenHelperManager.getHelper(ElnobexApplication.this, DatabaseHelper.class);

        if(helper != null){
            SQLiteDatabase database = helper.getWritableDatabase();

            if(database != null){
                TeamNewsTable.createTableIfNotExists(database);
            }
            OpenHelperManager.releaseHelper();
        }
    }
}
