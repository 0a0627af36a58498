package Model;

/**
 * Abstract holder for table and column names only; it has no behaviour and is never instantiated.
 */
public abstract class SQLiteHandler {

    // App table name
    public static final String TABLE_APP = "APP";

    // App Table Columns names
    public static final String COLUMN_APP_ID = "id";
    public static final String COLUMN_APP_NAME = "name";
    public static final String COLUMN_APP_PACKAGE = "package";
    public static final String COLUMN_APP_FLAG = "flag";
    public static final String COLUMN_APP_IGNORE = "ignore";

    // Request table name
    public static final String TABLE_REQUEST = "Request";

    // Request Column names
    public static final String COLUMN_REQUEST_ID = "id";
    /**
     * Request and RawData both store key/value pairs; their column names are kept the same on
     * purpose.
     */
    public static final String COLUMN_REQUEST_KEY = "key";
    public static final String COLUMN_REQUEST_VALUE = "value";


    // Raw Data table name
    public static final String TABLE_DATA = "RawData";

    // Data Table Columns names
    public static final String COLUMN_DATA_ID = "id";
    public static final String COLUMN_DATA_KEY = "key";
    public static final String COLUMN_DATA_VALUE = "value";
}
