/*
 * Creates and opens the app's SQLite file through SQLiteOpenHelper, which calls onCreate once for
 * a new file and onUpgrade when DATABASE_VERSION exceeds the version stored in the file.
 */
package Model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class db_creator extends SQLiteOpenHelper {

    /**
     * Raising this number is what makes onUpgrade run on devices that already have the file.
     */
    private static final int DATABASE_VERSION = 1;

    private static String DB_NAME = "appData.db";

    public db_creator(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    // Method is called during creation of the database
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Android_metadata);
        createRequiredTables(db);
    }


    private static final String Android_metadata =
            "CREATE TABLE IF NOT EXISTS \"android_metadata\" (\"locale\" TEXT DEFAULT 'en_US')";


    private static final String TABLE_REQUEST_CREATE =
            "CREATE TABLE IF NOT EXISTS Request(id INTEGER primary key autoincrement NOT NULL, value TEXT, key TEXT NOT NULL);";


    private static final String TABLE_DATA_CREATE =
            "CREATE TABLE IF NOT EXISTS RawData(id INTEGER primary key autoincrement NOT NULL, value TEXT, key TEXT NOT NULL);";

    private void createRequiredTables(SQLiteDatabase db){
        db.execSQL(TABLE_REQUEST_CREATE);
        db.execSQL(TABLE_DATA_CREATE);
    }

    // Method is called during an upgrade of the database,
    // e.g. if you increase the database version
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(
                db_creator.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will save all old data");

        // Re-runs the IF NOT EXISTS statements, so tables already present keep their rows and only
        // missing ones are added; android_metadata is not recreated here.
        createRequiredTables(db);
    }

    @Override
    public synchronized void close() {
        super.close();
    }

}
