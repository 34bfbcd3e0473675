/*
 * Copies the app's SQLite database file, named as DatabaseHelper resolves it, to a file of the
 * same name in the public Downloads directory on the Bolts background executor; the task completes
 * with null on success.
 */
package com.elnobex.core.business;

import android.content.Context;
import android.os.Environment;

import bolts.Task;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;

/**
 * Task util.
 */
public class TaskUtils {


    /**
     * Copies the app database to the public downloads folder in the background.
     */
    public static Task<Void> backupDatabase(final Context context) {
        return Task.call(new Callable<Void>() {
            @Override
            public final Void call() throws IOException {
                String mDatabaseName = DatabaseHelper.getDatabaseName(context);
                File mInternalDatabase = context.getDatabasePath(mDatabaseName);
                File mExternalDatabase = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), mDatabaseName);
                try {
                    FileUtils.copyFile(mInternalDatabase, mExternalDatabase);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Rethrown after logging so the returned task ends faulted instead of
                    // reporting success.
                    throw e;
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }
}
