/*
 * Supplies the tasks one sync starts together; each gets the context, database helper and new
 * snapshot ID.
 */
package com.elnobex.core.update.callback;

import android.content.Context;

import bolts.Task;

import com.elnobex.core.business.DatabaseHelper;

import java.util.List;

public interface OnTasks {
    List<Task<Void>> getUpdateTasks(final Context context, final DatabaseHelper databaseHelper, final String snapshot);
}
