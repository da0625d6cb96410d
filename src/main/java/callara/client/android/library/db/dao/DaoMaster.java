/*
 * Wraps an already open SQLite database for greenDAO, registers the single tally DAO config and
 * makes sessions over that database. It creates no tables itself.
 */
package callara.client.android.library.db.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * greenDAO's entry to the tally database; the table itself is made by LocalSqliteHelper.
 */
public class DaoMaster extends AbstractDaoMaster {

    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // The registration must happen here so that each DaoSession finds TallyModelDao's config
        // in daoConfigMap.
        registerDaoClass(TallyModelDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Default sessions use a per-session identity scope, so the same row loaded twice in one
        // session yields the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
