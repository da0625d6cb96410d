/*
 * Lazily created singleton SQLiteOpenHelper on the application context. Its database file is named
 * by the same constant as the table, at schema version 1. It hands out TallyModelDao objects from
 * a DaoMaster bound to the writable database.
 */
package callara.client.android.library.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.db.dao.DaoMaster;
import callara.client.android.library.db.dao.DaoSession;
import callara.client.android.library.db.dao.TallyModelDao;

public class LocalSqliteHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME_TALLY = "tally";

    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;

    private static int sDBVersion = 1;
    private static LocalSqliteHelper sLocalSqliteHelper;

    /**
     * synchronized, so concurrent first calls still create only one helper.
     */
    public static synchronized LocalSqliteHelper getInstance() {
        if (sLocalSqliteHelper == null) {
            sLocalSqliteHelper = new LocalSqliteHelper();
        }
        return sLocalSqliteHelper;
    }

    private LocalSqliteHelper() {
        super(BaseApplication.app, TABLE_NAME_TALLY, null, sDBVersion);
    }

    /**
     * Clears the session and closes the helper; an exception from close is printed and swallowed.
     */
    private void release() {
        if (mDaoSession != null) {
            mDaoSession.clear();
            mDaoSession = null;
        }
        try {
            close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The DaoMaster is built once and opens the writable database on first use. The session,
     * though, is cleared and replaced on every call, so each DAO comes from a fresh session and
     * entities cached by the previous one are dropped.
     */
    private synchronized void initDaoSession() {
        if(mDaoMaster == null) {
            mDaoMaster = new DaoMaster(getWritableDatabase());
        }
        if(mDaoSession != null) {
            mDaoSession.clear();
            mDaoSession = null;
        }
        mDaoSession = mDaoMaster.newSession();
    }

    public synchronized TallyModelDao getTallyModelDao() {
        initDaoSession();
        return mDaoSession.getTallyModelDao();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dropping first lets onCreate rebuild the table from scratch; money and both totals
        // default to 0.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_TALLY);
        db.execSQL("CREATE TABLE " + TABLE_NAME_TALLY +" (_id INTEGER PRIMARY KEY," +
                "categoryId INTEGER default 0," +
                "money INTEGER default 0, " +
                "content TEXT," +
                "url TEXT," +
                "dayTotal INTEGER default 0," +
                "yearTotal INTEGER default 0," +
                "recordTime INTEGER default 0," +
                "createTime INTEGER default 0," +
                "year INTEGER default 0)");
    }

    /**
     * With an empty body, raising sDBVersion would leave an existing table's columns unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
