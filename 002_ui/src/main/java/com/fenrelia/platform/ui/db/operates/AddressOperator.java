/*
 * Reads and writes the address table through one process-wide instance whose database handles come
 * from the KYPlatformDbHelper singleton. Inserts build ContentValues holding only city and
 * province. Every query passes its cursor to readAddresses, which turns rows into Address objects
 * and closes the cursor. importAddresses seeds the table from a province-to-city map once per
 * instance, and the overridden insert and query methods let base-class callers reach the same
 * paths.
 */
package com.fenrelia.platform.ui.db.operates;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenrelia.framework.common.db.BaseDbTableOperator;
import com.fenrelia.platform.ui.api.KYPlatform;
import com.fenrelia.platform.ui.db.address.Address;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 表测操作类，对address进行增、删、改、查
 *
 */
public class AddressOperator extends BaseDbTableOperator<Address> {
    private static AddressOperator instance;

    private boolean initialized;

    private AddressOperator(Context context) {
        super(context);
    }

    /**
     * Built lazily from the platform context on the first call; synchronized so two threads cannot
     * each create an instance.
     */
    public static synchronized AddressOperator getInstance() {
        if (null == instance) {
            instance = new AddressOperator(KYPlatform.getContext());
        }
        return instance;
    }

    @Override
    protected SQLiteDatabase getReadableDatabase() {
        return KYPlatformDbHelper.getInstance(getContext()).getReadableDatabase();
    }

    @Override
    protected SQLiteDatabase getWritableDatabase() {
        return KYPlatformDbHelper.getInstance(getContext()).getWritableDatabase();
    }

    /**
     * 插入数据
     *
     * @param adress Address对象
     * @return 成功返回插入行的_id, 失败返回-1
     */
    public long insertAddress(Address adress) {
        ContentValues cv = new ContentValues();
        cv.put("city", adress.getCity());
        cv.put("province", adress.getProvince());
        // _id is left out so SQLite assigns it; the result is the new row id, or -1 when the
        // insert fails.
        return getWritableDatabase().insert("address", null, cv);
    }

    /**
     * 修改数据
     *
     * @param values Address的ContentValues包装类
     * @return 返回受影响的行数
     */
    public long update(ContentValues values, String selection, String[] selectionArgs) {

        return getWritableDatabase().update("address", values,
                selection, selectionArgs);
    }

    /**
     * 删除数据
     *
     * @param where         限制条件
     * @param selectionArgs 条件集合
     * @return 返回删除的行数
     */
    public long delete(String where, String[] selectionArgs) {

        return getWritableDatabase().delete("address", where, selectionArgs);
    }

    /** 按条件查询地址 **/
    public List<Address> query(String selection, String[] selectionArgs, String orderBy) {

        // A null projection returns every column, which readAddresses needs because it reads _id,
        // city, province, createAt and modifiedAt by name.
        Cursor c = getReadableDatabase().query("address", null, selection,
                selectionArgs, null, null, orderBy);
        return readAddresses(c);
    }

    public List<Address> query(String selection, String[] selectionArgs,
                                          String orderBy, int limit) {
        // The limit is passed as text, e.g. 5 becomes "5", which SQLite applies as LIMIT 5.
        Cursor c = getReadableDatabase().query("address", null, selection,
                selectionArgs, null, null, orderBy, "" + limit);
        return readAddresses(c);
    }

    public Address queryOne(String where, String[] selectionArgs) {
        // Reads every matching row and keeps the first; with no orderBy that is whichever row the
        // database returns first, and the result is null when nothing matches.
        List<Address> adress = query(where, selectionArgs, null);
        if (adress != null && adress.size() > 0) {
            return adress.get(0);
        }
        return null;
    }

    public int getCount(String where, String[] selectionArgs) {
        // Only the aggregate is projected, so the single result row holds the count in column 0; a
        // null or empty cursor leaves the count at 0.
        String[] colums = new String[]{" count(*) "};
        Cursor cursor = getReadableDatabase().query("address", colums,
                where, selectionArgs, null, null, "_id");
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * 根据cursor返回Address列表 关闭cursor
     *
     * @param c 游标
     * @return 返回Address的列表
     */
    public List<Address> readAddresses(Cursor c) {
        if (c != null) {
            List<Address> adress = new ArrayList<Address>(
                    c.getCount());
            Address CityPath = null;
            // On an empty result isAfterLast is already true, so the loop is skipped and an empty
            // list is returned rather than null.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                CityPath = new Address();
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent,
                // so cursors built with a narrower projection cannot be passed here.
                CityPath.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
                CityPath.setCity(c.getString(c.getColumnIndexOrThrow("city")));
                CityPath.setProvince(c.getString(c.getColumnIndexOrThrow("province")));
                CityPath.setCreateAt(c.getLong(c.getColumnIndexOrThrow("createAt")));
                CityPath.setModifiedAt(c.getLong(c
                        .getColumnIndexOrThrow("modifiedAt")));
                adress.add(CityPath);
                c.moveToNext();
            }
            c.close();
            return adress;
        }
        return null;
    }

    /**
     * 导入省份城市配置信息到本地
     *
     * @param context
     * @param hashmap 省份到城市的映射
     */
    public void importAddresses(Context context, HashMap<String, String> hashmap) {
        // The guard lives in memory on the singleton, so only the first call per process imports;
        // it is set before inserting, so a failed insert still counts as imported.
        if (initialized) {
            return;
        }
        initialized = true;
        Set<String> sets = hashmap.keySet();
        // Map keys are unique, so each province yields exactly one row with the single city it
        // maps to.
        for (String province : sets) {
            Address adress = new Address();
            adress.setCity(hashmap.get(province));
            adress.setProvince(province);
            insertAddress(adress);
        }
    }

    @Override
    public long insert(Object entity) {
        // Any entity that is not an Address fails the cast with ClassCastException.
        return insertAddress((Address) entity);
    }

    @Override
    public Object query(String selection, String[] selectionArgs) {
        return queryOne(selection, selectionArgs);
    }

}
