/*
 * Lets the sync adapter keep snapshot IDs in the database: it reads the current, new and last IDs,
 * records the new one after success, and removes the last.
 */
package com.elnobex.core.update.callback;

import com.elnobex.core.business.DatabaseHelper;

public interface OnUpdateRequireSnapshot {
    String getCurrentSnapshotId(final DatabaseHelper databaseHelper);
    String getNewSnapshotId(final DatabaseHelper databaseHelper);
    String getLastSnapshotId(final DatabaseHelper databaseHelper);

    void updateSnapshot(final DatabaseHelper databaseHelper, final String lastSnapshotName, final String currentSnapshotName);
    void removeSnapshots(final DatabaseHelper databaseHelper, final String snapshotName);
}
