/*
 * Wraps one SQLite database behind static open and close calls, with instance methods that read
 * and write app rows, cached request responses and raw string values by key. A static flag acts as
 * a process-wide lock: open_W or open_R claims it through setDbFlag and opens the helper's
 * database, close releases it, and a caller that finds it taken polls in waitForPrepareDb until it
 * frees. Every data method follows the same order: open, work through the shared static database
 * field, then close. The field therefore refers to an open database only between those two calls.
 */
package Model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.teldabex.android.Main_App;

import java.io.File;
import java.util.ArrayList;

public class db_DataSource {
    public static db_DataSource mInstance;

    /**
     * Static, so every instance shares one helper and one database handle; each constructor call
     * replaces dbHelper, so the newest instance's context is the one used.
     */
    private static SQLiteDatabase database = null;
    private static db_creator dbHelper = null;

    /**
     * Lazily builds the single instance from the application context; the check is synchronized,
     * so two first callers on different threads share one.
     */
    public static synchronized db_DataSource sharedInstance() {
        if (mInstance == null) {
            mInstance = new db_DataSource(Main_App.getContext());
        }
        return mInstance;
    }

    public db_DataSource(Context context) {
        dbHelper = new db_creator(context);

    }

    /**
     * Claims the flag and opens a writable database; if another caller holds it, this blocks in
     * waitForPrepareDb until it is released and the database is opened there.
     */
    public static void open_W() throws SQLException {
        if (setDbFlag(true)) {
            database = dbHelper.getWritableDatabase();
        } else
            waitForPrepareDb(true);
    }

    /**
     * Same as open_W, but asks the helper for a readable database.
     */
    public static void open_R() throws SQLException {
        if (setDbFlag(true)) {
            database = dbHelper.getReadableDatabase();
        } else {
            waitForPrepareDb(false);
        }
    }

    /**
     * Closes the helper, which closes the database it handed out, and only then releases the flag,
     * so a waiting caller can't reopen before the close has finished.
     */
    public static void close() {
        dbHelper.close();
        setDbFlag(false);
    }

    /**
     * Volatile so the unsynchronized polling read in waitForPrepareDb sees a release made on
     * another thread.
     */
    private static volatile boolean DB_ALREADY_OPEN_FLAG = false;

    /**
     * Test-and-set under the class lock: with true it returns false if the flag is already set,
     * otherwise sets it and returns true; with false it clears the flag and returns true. Being
     * synchronized keeps two openers from both seeing the flag clear.
     */
    private static synchronized boolean setDbFlag(boolean isDbOpen) {
        if (isDbOpen) {
            if (DB_ALREADY_OPEN_FLAG)
                return false;
            else
                DB_ALREADY_OPEN_FLAG = true;
        } else {
            DB_ALREADY_OPEN_FLAG = false;
        }
        return true;
    }

    // Polls until the database is released, then opens it; a holder is never closed from here.
    private static void waitForPrepareDb(boolean isWrite) {
        System.out.println("waiting>>>>>>>>>>>>>>>");
        // 200 polls of 50 ms give roughly ten seconds, after which the wait starts over.
        for (int n = 0; n < 200; n++) {
            if (DB_ALREADY_OPEN_FLAG) {
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else//Prepared
            {
                // Goes through open again rather than opening directly, since another waiter may
                // claim the flag first; in that case this caller drops back into waiting.
                if (isWrite)
                    open_W();
                else
                    open_R();
                System.out.println("closed normal>>>>>>>>>>>>>>>");

                return;
            }
        }
        // The holder is still at work (a vacuum of a large cache can take longer): keep waiting
        // for it rather than closing the database under it.
        waitForPrepareDb(isWrite);
    }


    /**
     * Replaces the whole APP table: all rows are deleted, then one row is inserted per entry,
     * taking name, package and flag from positions 0, 1 and 2 of its array. An empty list leaves
     * the table empty.
     */
    public synchronized void UpdateAppList(ArrayList<String[]> data) {
        open_W();
        int size = data.size();
        database.execSQL("DELETE FROM APP");//Reset table!

        ContentValues cv;
        for (int i = 0; i < size; i++) {
            cv = new ContentValues();
            cv.put("name", data.get(i)[0]);
            cv.put("package", data.get(i)[1]);
            cv.put("flag", data.get(i)[2]);
            database.insert("APP", null, cv);
        }

        close();
    }


    /**
     * Sets the ignore column of the row with this id and returns true when at least one row
     * changed, so an unknown id gives false.
     */
    public synchronized boolean setIgnoreApp(long ItemId, boolean ignore) {
        open_W();
        ContentValues cv = new ContentValues();
        cv.put("ignore", ignore);
        long updatedRows = database.update("APP", cv, "id=?", new String[]{String.valueOf(ItemId)});

        close();
        return updatedRows > 0;

    }

    public long getAppId(String packageName) {
        open_R();
        // Returns -1 when the package is not found, as insert does on failure; row ids start at 1.
        long id = -1;

        Cursor cursor = database.query("APP", new String[]{"id"}, "package=?", new String[]{packageName}, null, null, null);
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            id = cursor.getLong(cursor.getColumnIndex("id"));
        }
        cursor.close();
        close();

        return id;
    }

    public synchronized void setAppStatistic(long app_id, long time) {
        open_W();

        close();
    }


    /**
     * Inserts without checking whether the package is already stored, and returns the id that
     * insert reports.
     */
    public synchronized long addNewApp(String appName, String appPackage, int appFlag) {
        open_W();

        ContentValues cv = new ContentValues();
        cv.put("name", appName);
        cv.put("package", appPackage);
        cv.put("flag", appFlag);
        long id = database.insert("APP", null, cv);
        close();

        return id;
    }


    /**
     * Upserts by key: if a row with this key exists, its value is overwritten and its id returned;
     * otherwise a new row is inserted and that id returned. When several rows share a key, only
     * the first one the query yields is updated.
     */
    public synchronized Long StoreResponseData(String data, String key) {
        open_W();
        Long row_id = null;

        Cursor cursor = database.query("Request", new String[]{"id"}, "key=?", new String[]{key}, null, null, null);

        ContentValues cv = new ContentValues();
        cv.put("value", data);
        cv.put("key", key);

        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            row_id = cursor.getLong(cursor.getColumnIndex("id"));
            database.update("Request", cv, "id=?", new String[]{String.valueOf(row_id)});
        }
        cursor.close();

        if (row_id == null) {
            row_id = database.insert("Request", null, cv);
        }

        close();
        return row_id;
    }

    /**
     * Returns the value of the first row with this key, or null when none matches.
     */
    public synchronized String RetrieveResponseData(String key) {
        open_R();
        String response_text = null;

        Cursor cursor = database.query("Request", null, "key=?", new String[]{key}, null, null, null);
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            response_text = cursor.getString(cursor.getColumnIndex("value"));
        }
        cursor.close();

        close();
        return response_text;
    }


    public long getDatabaseSize() {
        open_R();
        // Reads the size in bytes of the database file on disk.
        long size = new File(database.getPath()).length();
        close();
        return size;
    }

    public void ClearResponseCache() {
        open_W();
        database.execSQL("delete from Request");
        // Vacuum rebuilds the file so the space freed by the delete is given back and
        // getDatabaseSize drops; without it the file keeps its size.
        database.execSQL("vacuum");
        close();
    }


    /**
     * Same upsert as StoreResponseData, applied to the RawData table.
     */
    public synchronized Long StoreStringData(String data, String key) {
        open_W();
        Long row_id = null;

        Cursor cursor = database.query("RawData", new String[]{"id"}, "key=?", new String[]{key}, null, null, null);

        ContentValues cv = new ContentValues();
        cv.put("value", data);
        cv.put("key", key);

        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            row_id = cursor.getLong(cursor.getColumnIndex("id"));
            database.update("RawData", cv, "id=?", new String[]{String.valueOf(row_id)});
        }
        cursor.close();

        if (row_id == null) {
            row_id = database.insert("RawData", null, cv);
        }

        close();
        return row_id;
    }

    /**
     * Same lookup as RetrieveResponseData, applied to RawData.
     */
    public synchronized String RetrieveStringData(String key) {
        open_R();
        String response_text = null;

        Cursor cursor = database.query("RawData", null, "key=?", new String[]{key}, null, null, null);
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            response_text = cursor.getString(cursor.getColumnIndex("value"));
        }
        cursor.close();

        close();
        return response_text;
    }


}
