package callara.client.android.library.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import dravidor.client.android.corelibrary.R;

/**
 * The bundled pet database (tools, wikis, self-check). The first open builds its file from the SQL
 * text of raw/pet_info; each openDatabase() hands out an open connection, which the caller may close.
 */
public class DBHelper {

    private static final String DB_NAME = "pet_info.db";

    private static DBHelper sDBHelper;

    private final Context mContext;
    private SQLiteDatabase mDatabase;

    public static synchronized DBHelper getInstance(Context context) {
        if (sDBHelper == null) {
            sDBHelper = new DBHelper(context.getApplicationContext());
        }
        return sDBHelper;
    }

    private DBHelper(Context context) {
        mContext = context;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (mDatabase == null || !mDatabase.isOpen()) {
            File file = mContext.getDatabasePath(DB_NAME);
            if (!file.exists()) {
                importDatabase(file);
            }
            mDatabase = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        if (mDatabase != null) {
            mDatabase.close();
            mDatabase = null;
        }
    }

    /**
     * Runs the statements of raw/pet_info (each ends with ';' at the end of a line) into a new
     * file, which takes the database's name only when all of them went in.
     */
    private void importDatabase(File file) {
        File tmpFile = new File(file.getPath() + ".tmp");
        tmpFile.delete();
        file.getParentFile().mkdirs();
        InputStream is = mContext.getResources().openRawResource(R.raw.pet_info);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(tmpFile, null);
        db.beginTransaction();
        try {
            StringBuilder statement = new StringBuilder();
            for (String line : IOUtils.readLines(is, "UTF-8")) {
                statement.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
            db.setTransactionSuccessful();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            IOUtils.closeQuietly(is);
            db.endTransaction();
            db.close();
        }
        tmpFile.renameTo(file);
    }
}
