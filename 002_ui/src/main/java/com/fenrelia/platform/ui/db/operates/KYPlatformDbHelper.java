/*
 * Supplies the name, version and create step for the platform's SQLite database, kept as one
 * shared instance that AddressOperator asks for its readable and writable handles.
 */
package com.fenrelia.platform.ui.db.operates;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenrelia.framework.common.db.BaseDbHelper;

/**
 * 创建数据库的帮助类，创建表等操作
 */
class KYPlatformDbHelper extends BaseDbHelper {
    private final String databaseName = "KugouPay.db";
    private final int databaseVersion = 1;

    /**
     * 返回此对象的实例
     */
    private static KYPlatformDbHelper instance;

    /**
     * 私有构造函数，通过getInstance获取实例
     */
    private KYPlatformDbHelper(Context context) {
        super(context);
    }

    /**
     * Only the first caller's context is kept; later callers get that same instance whatever
     * context they pass.
     */
    public static synchronized KYPlatformDbHelper getInstance(Context context) {
        if (null == instance) {
            instance = new KYPlatformDbHelper(context);
        }
        return instance;
    }

    @Override
    protected String getDatabaseName() {
        return databaseName;
    }

    @Override
    protected int getDatabaseVersion() {
        return databaseVersion;
    }

    @Override
    protected void onDatabaseCreate(SQLiteDatabase db) {
        // Declaring _id as INTEGER PRIMARY KEY makes it the rowid alias, so insert returns it;
        // these column names must match the ones AddressOperator reads.
        db.execSQL("CREATE TABLE IF NOT EXISTS address"
                + " (_id INTEGER PRIMARY KEY,"
                + "city TEXT,"
                + "province TEXT,"
                + "createAt INTEGER,"
                + "modifiedAt INTEGER);");
    }

    @Override
    protected void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion,
                                     int newVersion) {
    }
}
