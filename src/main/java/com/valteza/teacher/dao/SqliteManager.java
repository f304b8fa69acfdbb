/*
 * Gives the app one shared gateway to its SQLite database. A single instance, created lazily,
 * wraps the helper taken from the application object and holds one database handle. Every public
 * operation works the same way. It locks on the helper, opens the handle on demand, does its work,
 * logs and swallows any exception, and closes the handle in a finally block. Queries pass their
 * open cursor to a CursorCallback inside that same call, so the results must be read there.
 */
package com.valteza.teacher.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valteza.teacher.MyApplication;
import com.valteza.teacher.database.TeacherDbHelper;

import java.util.List;

public class SqliteManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SqliteManager instance;
    private TeacherDbHelper dbHelper;
    /**
     * Opened by openDatabase and closed at the end of each public operation, so it is usually
     * closed between calls.
     */
    private SQLiteDatabase database;

    private SqliteManager() {
        dbHelper = MyApplication.getInstance().getDatabaseHelper();
    }

    /**
     * Accepts null and already-closed cursors, so a callback may close the cursor itself without
     * the finally block closing it twice.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    private void closeDatabase() {
        // Locks on the same helper object as the operations, so one thread's close cannot run
        // while another thread is in the middle of a query.
        synchronized (dbHelper) {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
    }

    /**
     * Synchronized so that two threads calling at once cannot each construct an instance.
     */
    public static synchronized SqliteManager getInstance() {
        if (instance == null) {
            instance = new SqliteManager();
        }
        return instance;
    }

    private void openDatabase() {
        // Reopens the database after the previous operation's closeDatabase, or on first use.
        if (database == null || !database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
    }

    /**
     * 删除表所有数据
     */
    public void deleteTable(String tb) {
        try {
            synchronized (dbHelper) {
                // The table name goes into the SQL text as is, so it must be a bare table name;
                // this removes every row but keeps the table.
                String sql = "delete from " + tb;
                openDatabase();
                database.execSQL(sql);
            }
        } catch (Exception e) {
            // Errors are only logged, so the caller cannot tell whether the rows were removed.
            Log.i("Leo", "DataBase:error_02" + e.toString());
        } finally {
            closeDatabase();
        }
    }

    /**
     * 判断数据库是是否存在对应数据
     *
     * @return true:存在数据
     */
    public boolean exists(String sql, String[] args) {
        boolean flag = false;
        Cursor cursor = null;
        try {
            // A null or empty statement returns false without opening the database.
            if (sql != null && sql.length() > 0) {
                synchronized (dbHelper) {
                    openDatabase();
                    cursor = database.rawQuery(sql, args);
                    // One successful move is enough: any row at all makes the result true.
                    if (cursor.moveToNext()) {
                        flag = true;
                    }
                }
            }
        } catch (Exception e) {
            Log.i("Leo", "DataBase:error_07" + e.toString());
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return flag;
    }

    /**
     * 查询数据库表数据
     *
     * @param tab      表名
     * @param callBack 回调接口
     */
    public void queryTable(String tab, CursorCallback callBack) {
        Cursor cursor = null;
        try {
            synchronized (dbHelper) {
                // An empty table name skips the query entirely; the callback is then never called.
                if (!"".equals(tab)) {
                    openDatabase();
                    // Null arguments mean every column, every row, no grouping and no ordering.
                    cursor = database.query(tab, null, null, null, null, null, null);
                    if (callBack != null && cursor != null) {
                        callBack.handleCursor(cursor);
                    }
                }
            }
        } catch (Exception e) {
            Log.i("Leo", "DataBase:error_06" + e.toString());
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
    }

    /**
     * rawQuery方式查询数据库，回调处理结果
     *
     * @param sql      查询语句
     * @param args     条件参数
     * @param callBack 回调接口
     */
    public void rawQueryWithCallback(String sql, String[] args, CursorCallback callBack) {
        Cursor cursor = null;
        try {
            synchronized (dbHelper) {
                if (!"".equals(sql)) {
                    openDatabase();
                    cursor = database.rawQuery(sql, args);
                    // The callback runs before the finally block closes the cursor, so it must
                    // finish reading rows here and not keep the cursor.
                    if (callBack != null)
                        callBack.handleCursor(cursor);
                }
            }
        } catch (Exception e) {
            Log.i("Leo", "DataBase:error_04" + e.toString());
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
    }

    public void deleteRows(String tab, String where, String[] ids) {
        try {
            synchronized (dbHelper) {
                if (!"".equals(tab)) {
                    openDatabase();
                    database.delete(tab, where, ids);
                }
            }
        } catch (Exception e) {
            Log.i("Leo", "DataBase:error_05" + e.toString());
        } finally {
            closeDatabase();
        }
    }

    /**
     * 批量插入
     *
     * @param values 数据
     * @param tab    表格
     * @return 成功插入的数量，出错时为-1
     */
    public int insertAll(List<ContentValues> values, String tab) {
        int result = 0;
        // A null or empty list returns 0 without opening the database.
        if (values != null && values.size() > 0) {
            try {
                synchronized (dbHelper) {
                    openDatabase();
                    // All rows are inserted in one transaction, so a large batch is committed at
                    // once.
                    database.beginTransaction();
                    for (int i = 0; i < values.size(); i++) {
                        ContentValues c = values.get(i);
                        long id = database.insert(tab, null, c);
                        // Android's insert returns -1 for a row it could not insert, so only
                        // positive row ids are counted; with 3 values and one rejected, result is
                        // 2 and the other two are still committed.
                        if (id > 0)
                            result++;
                    }
                    database.setTransactionSuccessful();
                }
            } catch (Exception e) {
                // An exception replaces any partial count with -1; because the transaction was not
                // marked successful, it is rolled back.
                result = -1;
                Log.i("Leo", "DataBase:error_01" + e.toString());
            } finally {
                // endTransaction commits only if setTransactionSuccessful was reached; otherwise
                // it rolls back.
                synchronized (dbHelper) {
                    database.endTransaction();
                    closeDatabase();
                }
            }
        }
        return result;
    }

    /**
     * 单条插入
     *
     * @param values       数据
     * @param tab          表格
     */
    public void insertOne(ContentValues values, String tab) {
        try {
            synchronized (dbHelper) {
                openDatabase();
                // The returned row id is ignored, so a failed insert is silent to the caller.
                database.insert(tab, null, values);
            }
        } catch (Exception e) {
            Log.i("Leo", "DataBase:error_03" + e.toString());
        } finally {
            closeDatabase();
        }
    }

    /**
     * 查询结果回调接口
     */
    public interface CursorCallback {
        /**
         * Called synchronously while the cursor is open; the cursor is closed as soon as this
         * returns.
         */
        void handleCursor(Cursor cursor);
    }

}
