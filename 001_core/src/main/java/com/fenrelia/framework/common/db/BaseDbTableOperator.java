/*
 * Base for a per-table data object: subclasses supply the database to use and implement insert and
 * query for their row type.
 */
package com.fenrelia.framework.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Operations on one table whose rows are T.
 */
public abstract class BaseDbTableOperator<T> {

	/**
	 * Kept for subclasses, which read it through getContext.
	 */
	private final Context context;

	public BaseDbTableOperator(Context context) {
		this.context = context;
	}

	protected Context getContext() {
		return context;
	}

	protected abstract SQLiteDatabase getReadableDatabase();

	protected abstract SQLiteDatabase getWritableDatabase();

	/**
	 * @return 插入行的_id, 失败返回-1
	 */
	public abstract long insert(Object entity);

	public abstract Object query(String selection, String[] selectionArgs);
}
