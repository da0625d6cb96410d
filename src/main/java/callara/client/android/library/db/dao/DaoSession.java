/*
 * Clones the master's tally config so that each session gets its own identity scope, then builds
 * and registers the one DAO. Callers reach the DAO through getTallyModelDao and can empty the
 * session's cache with clear.
 */
package callara.client.android.library.db.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * A session over the tally database with its own entity cache.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig mTallyModelDaoConfig;
    private final TallyModelDao mTallyModelDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Cloning keeps the scope per session, so sessions do not share cached entities. If
        // TallyModelDao was never registered in the master, get returns null and this line throws.
        mTallyModelDaoConfig = daoConfigMap.get(TallyModelDao.class).clone();
        // The requested type decides whether this session caches entities at all.
        mTallyModelDaoConfig.initIdentityScope(type);
        mTallyModelDao = new TallyModelDao(mTallyModelDaoConfig, this);
        registerDao(TallyModel.class, mTallyModelDao);
    }

    public void clear() {
        // Drops only the cached entities; rows in the database are left untouched.
        mTallyModelDaoConfig.getIdentityScope().clear();
    }

    public TallyModelDao getTallyModelDao() {
        return mTallyModelDao;
    }
}
