/*
 * Converts between TallyModel objects and rows of the tally table for greenDAO. bindValues fills
 * insert and update statements, readKey and readEntity rebuild objects from cursor columns, and
 * updateKeyAfterInsert writes the new row id back. All of them depend on the column order fixed in
 * Properties. Moving a column means changing its ordinal, its bind index (the ordinal plus one)
 * and its cursor offset together.
 */
package callara.client.android.library.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps TallyModel to the table "tally" that LocalSqliteHelper creates, column for column.
 */
public class TallyModelDao extends AbstractDao<TallyModel, Long> {

    /**
     * greenDAO also uses this name in the SQL it builds.
     */
    public static final String TABLENAME = "tally";

    /**
     * The columns in table order; greenDAO reads them from here by reflection.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (the true flag). Its Long type lets an unsaved entity carry
         * null, so SQLite assigns the row id.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property CategoryId = new Property(1, long.class, "categoryId", false, "categoryId");
        public final static Property Money = new Property(2, long.class, "money", false, "money");
        public final static Property Content = new Property(3, String.class, "content", false, "content");
        public final static Property Url = new Property(4, String.class, "url", false, "url");
        public final static Property DayTotal = new Property(5, long.class, "dayTotal", false, "dayTotal");
        public final static Property YearTotal = new Property(6, long.class, "yearTotal", false, "yearTotal");
        public final static Property RecordTime = new Property(7, long.class, "recordTime", false, "recordTime");
        public final static Property CreateTime = new Property(8, long.class, "createTime", false, "createTime");
        public final static Property Year = new Property(9, int.class, "year", false, "year");
    }

    public TallyModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TallyModel entity) {
        // greenDAO reuses compiled statements, so the bindings are cleared first. Otherwise a null
        // field skipped below would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();
        // Bind indexes are one-based, so column ordinal n goes to index n+1. A null id leaves
        // NULL, which lets the insert choose the key.
        if (entity.get_id() != null) {
            stmt.bindLong(1, entity.get_id());
        }
        // Primitive columns are always bound, so they never hold NULL when written through this
        // DAO.
        stmt.bindLong(2, entity.getCategoryId());
        stmt.bindLong(3, entity.getMoney());
        if (entity.getContent() != null) {
            stmt.bindString(4, entity.getContent());
        }
        if (entity.getUrl() != null) {
            stmt.bindString(5, entity.getUrl());
        }
        stmt.bindLong(6, entity.getDayTotal());
        stmt.bindLong(7, entity.getYearTotal());
        stmt.bindLong(8, entity.getRecordTime());
        stmt.bindLong(9, entity.getCreateTime());
        stmt.bindLong(10, entity.getYear());
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row, and the key sits at offset
        // itself.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected TallyModel readEntity(Cursor cursor, int offset) {
        TallyModel entity = new TallyModel();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, TallyModel entity, int offset) {
        entity.set_id(readKey(cursor, offset));
        entity.setCategoryId(cursor.getLong(offset + 1));
        entity.setMoney(cursor.getLong(offset + 2));
        // Only the two String columns tell NULL apart. A NULL in a numeric column reads as 0
        // through getLong or getInt.
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDayTotal(cursor.getLong(offset + 5));
        entity.setYearTotal(cursor.getLong(offset + 6));
        entity.setRecordTime(cursor.getLong(offset + 7));
        entity.setCreateTime(cursor.getLong(offset + 8));
        entity.setYear(cursor.getInt(offset + 9));
    }

    @Override
    protected Long updateKeyAfterInsert(TallyModel entity, long rowId) {
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(TallyModel entity) {
        // Returns null for a null entity, and also for an entity that was never inserted.
        return entity == null ? null : entity.get_id();
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true, because TallyModel has setters, so greenDAO may write loaded values back into
        // existing objects.
        return true;
    }
}
