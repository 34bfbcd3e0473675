/*
 * Checks the background update in two ways. A sync started through the sync adapter's binder must
 * fill the news tables, store a snapshot row and broadcast the end of the update. A database
 * backup whose target path is blocked must end as a faulted task.
 */
package com.elnobex.core;

import static com.elnobex.ui.settings.SettingsActivityTest.helper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;

import bolts.Task;

import com.elnobex.AppTestCase;
import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.business.TaskUtils;
import com.elnobex.core.db.CategoriesTable;
import com.elnobex.core.db.HomeNewsTable;
import com.elnobex.core.db.InfoTable;
import com.elnobex.core.db.TopNewsTable;
import com.elnobex.core.db.VideoTable;
import com.elnobex.core.update.AuthenticatorService;
import com.elnobex.core.update.UpdateSynchAdapter;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;

public class UpdateServiceTest extends AppTestCase {

    @Test
    public void aSyncRunFillsTheTablesRecordsItsSnapshotAndSendsTheEnd() throws Exception {
        // The authenticator service must return a binder for the authenticator action before the
        // sync account is used.
        assertNotNull(Robolectric.buildService(AuthenticatorService.class).create().get().onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        ISyncAdapter sync = ISyncAdapter.Stub.asInterface(Robolectric.buildService(UpdateService.class).create().get().onBind(new Intent("android.content.SyncAdapter")));
        // The calling uid is set to the system's, as when the system itself starts a sync.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // The authority and account type come from the app's config strings, so the sync runs for
        // the app's own authority and account type.
        sync.startSync(null, app().getString(com.mobilesrepublic.qnet.R.string.cfg_rcs_content_provider), new Account("Update", app().getString(com.mobilesrepublic.qnet.R.string.cfg_rcs_account_type)), new Bundle());
        // The first broadcast marks the end of the run, and the table checks below depend on
        // everything having been written by then.
        waitUntil(() -> !shadowOf(app()).getBroadcastIntents().isEmpty());
        assertNotNull(helper().getStringDao(InfoTable.class).queryForId(InfoTable.SNAPSHOT_ID));
        // The stub data holds three categories, so exactly three rows are expected.
        assertEquals(3, helper().getStringDao(CategoriesTable.class).countOf());
        assertTrue(helper().getStringDao(TopNewsTable.class).countOf() > 0);
        assertTrue(helper().getStringDao(HomeNewsTable.class).countOf() > 0);
        assertTrue(helper().getStringDao(VideoTable.class).countOf() > 0);
        assertEquals(UpdateSynchAdapter.FILTER_UPDATE_END, shadowOf(app()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void aBackupThatCannotBeWrittenFailsItsTask() throws Exception {
        // a folder in the way of the copy, so it can't be written
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), DatabaseHelper.getDatabaseName(app())).mkdirs());
        Task<Void> backup = TaskUtils.backupDatabase(app());
        // waitForCompletion blocks until the task ends, whether faulted or not, so isFaulted can
        // be read right after.
        backup.waitForCompletion();
        assertTrue(backup.isFaulted());
    }
}
