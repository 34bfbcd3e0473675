/*
 * Keeps one shared sync configuration that registers a fixed-name account and drives sync for a
 * given provider. init replaces the shared instance on every call, and get ignores its context and
 * returns whatever init last stored, or null before any init. The fluent setters only record
 * flags. startSynch creates the account and applies those flags, and startSynchNow then asks for
 * an immediate sync of that same account, so startSynch has to run first.
 */
package com.elnobex.core.update;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

public class UpdateContentSingleton {
    public static final String ACCOUNT = "Update";
    private static UpdateContentSingleton mInstance = null;
    private Context mContext;
    /**
     * Null until startSynch runs; startSynchNow passes it straight to requestSync.
     */
    public Account account;
    public String PROVIDER;
    public String ACCOUNT_TYPE;
    private boolean mIsSyncable;
    private boolean mMasterSyncAutomatically;
    private boolean mSyncAutomatically;
    /**
     * Left at 0 unless setPeriodicSync is called; startSynch hands it to addPeriodicSync as the
     * poll period in seconds.
     */
    private int mPeriodInterval;
    private boolean mDebug;


    public static UpdateContentSingleton get(Context context) {
        return mInstance;
    }

    public static UpdateContentSingleton init(Context context, String provider, String account_type) {
        mInstance = new UpdateContentSingleton(context, provider, account_type);
        return mInstance;
    }

    private UpdateContentSingleton(Context mContext, String provider, String account_type) {
        this.account = null;
        this.mContext = mContext;
        this.PROVIDER = provider;
        this.ACCOUNT_TYPE = account_type;
        this.mDebug = false;
        this.mIsSyncable = true;
        this.mMasterSyncAutomatically = true;
        this.mSyncAutomatically = true;
    }


    public UpdateContentSingleton setIsSyncable(boolean mIsSyncable) {
        this.mIsSyncable = mIsSyncable;
        return this;
    }

    public UpdateContentSingleton setMasterSyncAutomatically(boolean mMasterSyncAutomatically) {
        this.mMasterSyncAutomatically = mMasterSyncAutomatically;
        return this;
    }

    public UpdateContentSingleton setSyncAutomatically(boolean mSyncAutomatically) {
        this.mSyncAutomatically = mSyncAutomatically;
        return this;
    }

    public UpdateContentSingleton setPeriodicSync(int mPeriodInterval) {
        this.mPeriodInterval = mPeriodInterval;
        return this;
    }

    public UpdateContentSingleton setDebug(boolean debug) {
        this.mDebug = debug;
        return this;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public UpdateContentSingleton startSynch() {
        account = new Account(ACCOUNT, this.ACCOUNT_TYPE);
        AccountManager mAccountManager = AccountManager.get(mContext.getApplicationContext());
        // addAccountExplicitly returns false when the account already exists, so the sync settings
        // are applied only on the run that creates it; later changes to the flags do not reach an
        // existing account.
        if (mAccountManager.addAccountExplicitly(account, null, null)) {
            ContentResolver.setIsSyncable(account, this.PROVIDER, this.mIsSyncable ? 1 : 0);
            // This switch is device-wide, not tied to this account or provider.
            ContentResolver.setMasterSyncAutomatically(this.mMasterSyncAutomatically);
            ContentResolver.setSyncAutomatically(account, this.PROVIDER, this.mSyncAutomatically);
            ContentResolver.addPeriodicSync(account, this.PROVIDER, new Bundle(), this.mPeriodInterval);
        }
        return this;
    }

    public UpdateContentSingleton startSynchNow() {
        Bundle settingsBundle = new Bundle();
        // The debug flag travels in the extras and is read by UpdateSynchAdapter.onPerformSync to
        // decide on a database backup.
        settingsBundle.putBoolean("debug", this.mDebug);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, PROVIDER, settingsBundle);
        return this;
    }
}
