package com.elnobex.core.business;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Database Helper for activities.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    // ==================================================================================
    // Variables
    // ==================================================================================
    private static final String TAG = "DatabaseHelper";

    /**
     * List of classes corresponding with each table to create
     */
    public static Class<?>[] TABLES = null;

    /**
     * Initialize database
     *
     * @param tables
     */
    public static void initDatabase(Class<?>[] tables) {
        TABLES = tables;
    }

    /**
     * get name of database.
     *
     * @param context
     * @return
     */
    public static String getDatabaseName(Context context) {
        String retVal = "database.db";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            retVal = aBundle.getString("database_name", retVal);

        } catch (PackageManager.NameNotFoundException e) {
            // keep the default name
        } catch (NullPointerException e) {
            // no meta-data, keep the default name
        }

        return retVal;

    }

    /**
     * Get database version
     *
     * @param context
     * @return
     */
    public static int getDatabaseVersion(Context context) {
        int retVal = 1;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            retVal = aBundle.getInt("database_version", retVal);

        } catch (PackageManager.NameNotFoundException e) {
            // keep the default version
        } catch (NullPointerException e) {
            // no meta-data, keep the default version
        }

        return retVal;

    }

    // ==================================================================================
    // Constructor
    // ==================================================================================

    /**
     * Creates the helper with the database name and version from the manifest meta-data.
     *
     * @param context
     */
    public DatabaseHelper(Context context) {
        super(context, context.getDatabasePath(getDatabaseName(context)).getAbsolutePath(), null, getDatabaseVersion(context));
    }

    /**
     * Create database
     *
     * @param db
     * @param connectionSource
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            for (Class<?> t : TABLES) {
                TableUtils.createTable(connectionSource, t);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> t : TABLES) {
                TableUtils.dropTable(connectionSource, t, true);
            }
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    // ==================================================================================
    // Methods
    // ==================================================================================

    /**
     * Get dao of String primary key methods of the table
     *
     * @param clazz
     * @param <D>   Dao type
     * @param <T>   Model class type of the dao
     * @return
     */
    public <D extends Dao<T, String>, T> D getStringDao(Class<T> clazz) {
        Dao<T, String> dao = null;
        try {
            dao = this.getDao(clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return (D) dao;
    }

    /**
     * Get dao of Integer primary key methods of the table
     *
     * @param clazz
     * @param <D>   Dao type
     * @param <T>   Model class type of the dao
     * @return
     */
    public <D extends Dao<T, Integer>, T> D getIntDao(Class<T> clazz) {
        Dao<T, Integer> dao = null;
        try {
            dao = this.getDao(clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return (D) dao;
    }


    // ==================================================================================
    // Backup database
    // ==================================================================================

    /**
     * Initializes the database, passing true as the overwrite flag.
     *
     * @param context  Context of the application
     * @param mHelper
     * @param sListener
     */
    public static void initWithBackupDatabase(Context context, DatabaseHelper mHelper, IDatabaseSynch sListener) {
        initWithBackupDatabase(context, mHelper, true, sListener);
    }

    /**
     * Replaces the database of the app with the default one from the assets folder.
     *
     * @param context    Context of the application
     * @param permitOvew if false and a default database exists, the database is replaced by it;
     *                   otherwise the listener is told the database is already initialized
     * @param sListener
     * @param mHelper    database helper
     */
    public static void initWithBackupDatabase(Context context, DatabaseHelper mHelper, boolean permitOvew, IDatabaseSynch sListener) {
        if (!permitOvew && hasDefaultDatabase(context)) {
            databaseSynch(context, mHelper, sListener);
        } else {
            sListener.onDatabaseAlreadyInitialized();
        }

    }


    /**
     * Replaces the database of the app with the default one from the assets folder.
     *
     * @param context
     * @param mHelper
     * @param sListener
     */
    static public void databaseSynch(Context context, DatabaseHelper mHelper, IDatabaseSynch sListener) {
        if (mHelper != null) {
            mHelper.close();
        }
        // Deletes the current database file.
        File mDbFile = context.getDatabasePath(getDatabaseName(context));
        if (mDbFile.exists()) {
            mDbFile.delete();
        }
        // get default db from assets
        InputStream defaultDb = getDefaultDatabase(context);

        try {
            FileUtils.writeByteArrayToFile(mDbFile, IOUtils.toByteArray(defaultDb));
            if (context.getDatabasePath(getDatabaseName(context)).exists()) {
                sListener.onEndCheck();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(defaultDb);
        }

        OpenHelperManager.getHelper(context, DatabaseHelper.class).getWritableDatabase();
        OpenHelperManager.releaseHelper();
    }

    /**
     * Tells if we have a backup database
     *
     * @param context
     * @return
     */
    static public boolean hasDefaultDatabase(Context context) {
        boolean hasDefaultDatabase = false;
        InputStream defaultDatabase = null;
        try {

            defaultDatabase = getDefaultDatabase(context);
            hasDefaultDatabase = defaultDatabase != null;


        } finally {
            if (defaultDatabase != null) {
                try {
                    defaultDatabase.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return hasDefaultDatabase;
    }

    /**
     * Search database inside of the assets folder
     *
     * @param context
     * @return
     */
    public static InputStream getDefaultDatabase(Context context) {
        InputStream defaultDatabase = null;
        AssetManager asset = context.getResources().getAssets();
        try {
            defaultDatabase = asset.open(getDatabaseName(context));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return defaultDatabase;
    }


    public interface IDatabaseSynch {
        void onEndCheck();

        void onDatabaseAlreadyInitialized();
    }


}
