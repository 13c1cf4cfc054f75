/*
 * Wraps one SQLiteOpenHelper per instance and forwards its create and upgrade callbacks to the
 * subclass's abstract methods. Callers get databases through getReadableDatabase and
 * getWritableDatabase, which create or upgrade the file on the first call.
 */
package com.fenrelia.framework.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database that a subclass names, and hands creation and upgrade to the subclass.
 */
public abstract class BaseDbHelper {

	private final Context context;

	/**
	 * Null until getOpenHelper first runs; after that every call reuses the same helper.
	 */
	private SQLiteOpenHelper openHelper;

	public BaseDbHelper(Context context) {
		this.context = context;
	}

	protected abstract String getDatabaseName();

	protected abstract int getDatabaseVersion();

	protected abstract void onDatabaseCreate(SQLiteDatabase db);

	protected abstract void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	/**
	 * Built on first use, so the subclass is fully constructed when its name and version are read.
	 */
	private synchronized SQLiteOpenHelper getOpenHelper() {
		// Because the method is synchronized, two threads asking at once build one helper, not
		// two.
		if (openHelper == null) {
			openHelper = new SQLiteOpenHelper(context, getDatabaseName(), null,
					getDatabaseVersion()) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					// Runs only when the database file does not exist yet.
					onDatabaseCreate(db);
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					onDatabaseUpgrade(db, oldVersion, newVersion);
				}
			};
		}
		return openHelper;
	}

	public SQLiteDatabase getReadableDatabase() {
		return getOpenHelper().getReadableDatabase();
	}

	public SQLiteDatabase getWritableDatabase() {
		return getOpenHelper().getWritableDatabase();
	}
}
