/*
 * An Android sync Service that creates one process-wide UpdateSynchAdapter and returns its binder
 * to the system. On first creation it attaches two callbacks. One supplies the update tasks to
 * run. The other reads and writes snapshot identifiers stored as key/value rows in InfoTable.
 * onBind relies on onCreate having built the adapter first, which the service lifecycle ensures.
 */
package com.elnobex.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import bolts.Continuation;
import bolts.Task;

import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.db.InfoTable;
import com.elnobex.core.update.UpdateSynchAdapter;
import com.elnobex.core.update.callback.OnTasks;
import com.elnobex.core.update.callback.OnUpdateRequireSnapshot;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;

/**
 * Service exposing the update sync adapter.
 */
public class UpdateService extends Service {
	// Interval at which to sync
	public static final int PERIODIC_SYNC_INTERVAL = 60 * 60 * 24;
	/**
	 * Static so every instance of this service shares one adapter; the lock object guards its
	 * creation.
	 */
	private static UpdateSynchAdapter sSyncAdapter = null;
	private static final Object sSyncAdapterLock = new Object();

	@Override
	public void onCreate() {
		super.onCreate();

		/*
		 * Create the sync adapter as a singleton.
		 */
		synchronized (sSyncAdapterLock) {
			// Only the first onCreate builds the adapter and attaches the callbacks; later
			// instances reuse it unchanged.
			if (sSyncAdapter == null) {
				sSyncAdapter = new UpdateSynchAdapter(getApplicationContext(), true);
				sSyncAdapter.mTaskCallback = getUpdateTasks();
				sSyncAdapter.mSnapshotCallback = getSnapshotCallback();
			}
		}
	}

	/**
	 * Defines the tasks needed to synch our data during an update.
	 */
	private OnTasks getUpdateTasks() {
		return new OnTasks() {
			@Override
			public List<Task<Void>> getUpdateTasks(final Context context,
					DatabaseHelper helper, String snapshotId) {
				// Returns six tasks. Only category news waits on another task (the categories
				// update); the other five are not chained to anything.
				List<Task<Void>> tasks = new ArrayList<Task<Void>>();
				// continueWithTask runs the continuation whether updateCategories succeeded,
				// failed or was cancelled, so category news is still fetched afterwards.
				tasks.add(ElnobexContentRepository.updateCategories(context, helper).continueWithTask(new Continuation<Void, Task<Void>>() {
					@Override
					public Task<Void> then(Task<Void> task) {
						return ElnobexContentRepository.updateCategoryNews(context, helper);
					}
				}));
				tasks.add(ElnobexContentRepository.updateHpNews(context, helper));
				tasks.add(ElnobexContentRepository.updateTopNews(context, helper));
				tasks.add(ElnobexContentRepository.updateVideosHP(context, helper));
				tasks.add(ElnobexContentRepository.updateMembers(context, helper));
				tasks.add(ElnobexContentRepository.updateTeam(context, helper));
				return tasks;
			}
		};
	}

	private OnUpdateRequireSnapshot getSnapshotCallback() {
		return new OnUpdateRequireSnapshot() {
			@Override
			public String getNewSnapshotId(DatabaseHelper helper) {
				// The new snapshot id is the current epoch time in milliseconds as a decimal
				// string.
				return "" + System.currentTimeMillis();
			}
			@Override
			public String getCurrentSnapshotId(DatabaseHelper helper) {
				try {
					Dao stringDao = helper.getStringDao(InfoTable.class);
					// If no row has key "SNAPSHOTID", queryForFirst yields null. Reading value
					// then throws, and the catch below turns that into a null return.
					InfoTable snapshotInfo = (InfoTable) stringDao.queryBuilder().where().eq("key", "SNAPSHOTID").queryForFirst();
					return snapshotInfo.value;
				} catch (Exception e) {

				}
				return null;
			}
			
			@Override
			public String getLastSnapshotId(DatabaseHelper helper) {
				try {
					Dao stringDao = helper.getStringDao(InfoTable.class);
					// Same lookup for "LAST_SNAPSHOTID", with null returned when the row is
					// missing or the query fails.
					InfoTable snapshotInfo = (InfoTable) stringDao.queryBuilder().where().eq("key", "LAST_SNAPSHOTID").queryForFirst();
					return snapshotInfo.value;
				} catch (Exception e) {

				}
				return null;
			}

			@Override
			public void removeSnapshots(DatabaseHelper helper, String snapshotId) {
				
			}

			@Override
			public void updateSnapshot(DatabaseHelper helper, String lastSnapshotId, String currentSnapshotId) {
				try {
					Dao stringDao = helper.getStringDao(InfoTable.class);
					// The current id is written before the last one. Errors are only printed, so
					// if the second write fails, the first is already stored.
					stringDao.createOrUpdate(InfoTable.build("SNAPSHOTID", currentSnapshotId));
					stringDao.createOrUpdate(InfoTable.build("LAST_SNAPSHOTID", lastSnapshotId));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		};
	}

	/**
	 * Return an object that allows the system to invoke the sync adapter.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Hands the system the binder of the shared adapter created in onCreate.
		return sSyncAdapter.getSyncAdapterBinder();
	}
}
