/*
 * Runs one update pass per sync request: it reads snapshot IDs through an optional snapshot
 * callback, starts every task from mTaskCallback at once and waits for all of them with
 * Task.whenAll. When they all succeed, the continuation records the new snapshot, removes the last
 * one, broadcasts FILTER_UPDATE_END and, if the request carried the debug extra, starts a database
 * backup. The continuation runs after onPerformSync has returned, so failures inside the tasks are
 * only printed and never reach syncResult.
 */
package com.elnobex.core.update;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import bolts.Continuation;
import bolts.Task;

import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.business.TaskUtils;
import com.elnobex.core.update.callback.OnTasks;
import com.elnobex.core.update.callback.OnUpdateRequireSnapshot;
import com.j256.ormlite.android.apptools.OpenHelperManager;

public class UpdateSynchAdapter extends AbstractThreadedSyncAdapter {

    private final Context mContext;
    private ContentResolver mContentResolver;

    private DatabaseHelper databaseHelper;

    /**
     * Must be set before a sync runs: onPerformSync dereferences it unconditionally, and a null
     * here ends in the catch that counts an I/O error.
     */
    public OnTasks mTaskCallback;
    /**
     * Optional; when null the adapter falls back to time-based IDs and skips all snapshot
     * bookkeeping.
     */
    public OnUpdateRequireSnapshot mSnapshotCallback;

    public static final String FILTER_UPDATE_END = "com.elnobex.update.end";

    public UpdateSynchAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.mContext = context;
        this.mContentResolver = context.getContentResolver();
    }

    public UpdateSynchAdapter(Context context, boolean autoInitialize, boolean allowParallelSync) {
        super(context, autoInitialize, allowParallelSync);
        this.mContext = context;
        this.mContentResolver = context.getContentResolver();
    }

    private DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
        }

        return databaseHelper;
    }

    @Override
    public void onPerformSync(final Account account, final Bundle extras, final String authority, final ContentProviderClient provider, final SyncResult syncResult) {
        try {

            // getHelper must run before the snapshot getters below, since they read the
            // databaseHelper field rather than this local.
            DatabaseHelper databaseHelper = getHelper();

            final boolean debug = extras.getBoolean("debug");
            final String snapshotID = getNewSnapshotId();
            final String currentSnapshotID = getCurrentSnapshotId();
            final String lastSnapshotID = getLastSnapshotId();

            // With an existing snapshot, listeners get an end broadcast now, before the new tasks
            // start, and a second one after success.
            if(currentSnapshotID != null){
                notifyUpdateEnd();
            }

            Task<Void> updateTask = Task.whenAll(mTaskCallback.getUpdateTasks(mContext, databaseHelper, snapshotID));

            Continuation<Void, Object> onUpdateEnd = new Continuation<Void, Object>() {
                @Override
                public Object then(Task<Void> task) throws Exception {

                    Task<Void> backupTask = null;

                    if (task.isFaulted()) {
                        task.getError().printStackTrace();
                    } else {

                        //Update Snapshot
                        updateSnapshot(snapshotID, currentSnapshotID);

                        //Remove the last snapshot
                        if(lastSnapshotID != null){
                            removeLastSnapshot(lastSnapshotID);
                        }

                        //Notify
                        notifyUpdateEnd();

                        if (debug) {
                            backupTask = TaskUtils.backupDatabase(mContext);
                        }
                    }
                    return backupTask;
                }

            };

            // continueWith only schedules the continuation and returns at once, so onPerformSync
            // ends while the tasks may still be running.
            updateTask.continueWith(onUpdateEnd);

        } catch (Exception e) {
            e.printStackTrace();
            syncResult.stats.numIoExceptions++;
        }
    }

    private void notifyUpdateEnd() {
        Intent intent = new Intent(FILTER_UPDATE_END);
        getContext().sendBroadcast(intent);
    }

    private String getNewSnapshotId(){
        if(mSnapshotCallback != null) {
            return mSnapshotCallback.getNewSnapshotId(databaseHelper);
        }else{
            // Without a callback the new ID is the current epoch milliseconds as a decimal string,
            // e.g. 12345 ms gives "12345".
            long time= System.currentTimeMillis();
            return "" + time;
        }
    }

    private String getCurrentSnapshotId(){
        if(mSnapshotCallback != null){
            return mSnapshotCallback.getCurrentSnapshotId(databaseHelper);
        }else{
            return null;
        }
    }

    private String getLastSnapshotId(){
        if(mSnapshotCallback != null){
            return mSnapshotCallback.getLastSnapshotId(databaseHelper);
        }else{
            return null;
        }
    }

    private void updateSnapshot(String newSnapshotId, String currentSnapshotId ){
        if(mSnapshotCallback != null){
            // The interface receives the current ID first and the new ID second, the reverse of
            // this method's parameter order.
            mSnapshotCallback.updateSnapshot(databaseHelper, currentSnapshotId, newSnapshotId);
        }
    }

    private void removeLastSnapshot(String lastSnapshot){
        if( mSnapshotCallback != null){
            mSnapshotCallback.removeSnapshots(databaseHelper, lastSnapshot);
        }
    }

}
