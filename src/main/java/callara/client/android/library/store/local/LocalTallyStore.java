/*
 * Reads and writes tally rows in the local SQLite database through a greenDAO TallyModelDao
 * fetched from LocalSqliteHelper, and builds per-category money totals for one month or a
 * twelve-month span. The database methods catch exceptions rather than throwing. They return null,
 * an empty list or -1, or only print the stack trace. getSummaryReport turns a timestamp into a
 * millisecond range with getDayOfMonth and sums money per categoryId with raw SQL. It labels each
 * sum from a static category list, which getTallyCategoryName and getTallyCategoryColor fill
 * lazily from TallyController and then share. Many methods synchronize on the single instance held
 * by SingletonHolder.
 */
package callara.client.android.library.store.local;

import android.database.Cursor;

import callara.client.android.library.bean.TallyCategoryBean;
import callara.client.android.library.bean.TallyReportBean;
import callara.client.android.library.controller.TallyController;
import callara.client.android.library.db.LocalSqliteHelper;
import callara.client.android.library.db.dao.TallyModel;
import callara.client.android.library.db.dao.TallyModelDao;
import callara.client.android.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class LocalTallyStore {
    private LocalTallyStore() {

    }

    /**
     * Holder idiom: the instance is created when getInstance first loads SingletonHolder, and JVM
     * class initialization makes that creation happen once, even across threads.
     */
    public static LocalTallyStore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public final static LocalTallyStore INSTANCE = new LocalTallyStore();
    }

    /**
     * Fetches the DAO from the LocalSqliteHelper singleton on every call; this class keeps no DAO
     * reference of its own.
     */
    private synchronized TallyModelDao getTallyDao() {
        return LocalSqliteHelper.getInstance().getTallyModelDao();
    }

    public synchronized TallyModel getTallyById(long id) {
        TallyModel cache = null;

        try {
            // unique() with limit(1) yields the matching row or null; a failed lookup is swallowed
            // and also yields null, so callers cannot tell a missing row from an error.
            cache = getTallyDao().queryBuilder().where(TallyModelDao.Properties._id.eq(id)).limit(1).build().unique();
        } catch (Exception e) {
        }

        return cache;
    }

    public synchronized TallyModel getDayTopTally(long time) {
        TallyModel cache = null;

        try {
            // Matches CreateTime exactly, not a range, so the caller must pass the very value
            // stored in CreateTime; among rows sharing it, the one with the greatest RecordTime is
            // returned.
            cache = getTallyDao().queryBuilder().where(TallyModelDao.Properties.CreateTime.eq(time)).orderDesc(TallyModelDao.Properties.RecordTime).limit(1).build().unique();
        } catch (Exception e) {
        }

        return cache;
    }

    public synchronized TallyModel getYearTopTally(long time) {
        TallyModel cache = null;

        try {
            // Matches the Year column against the argument and returns the newest row by
            // CreateTime, with the larger _id breaking ties.
            cache = getTallyDao().queryBuilder().where(TallyModelDao.Properties.Year.eq(time)).orderDesc(TallyModelDao.Properties.CreateTime).orderDesc(TallyModelDao.Properties._id).limit(1).build().unique();
        } catch (Exception e) {
        }

        return cache;
    }

    public synchronized List<TallyModel> getTallys(int pageNum, int pageSize, int limit) {
        List<TallyModel> list = null;

        try {
            // pageNum is 1-based: pageNum 3 with pageSize 20 skips 40 rows. The row count comes
            // from limit, not pageSize, so the two may differ. Rows come newest first by
            // CreateTime, then RecordTime.
            list = getTallyDao().queryBuilder().offset((pageNum - 1) * pageSize).limit(limit).orderDesc(TallyModelDao.Properties.CreateTime).orderDesc(TallyModelDao.Properties.RecordTime).build().list();
        } catch (Exception e) {
            list = new ArrayList<>();
        }

        return list;
    }

    public void deleteTallyById(long id) {
        // Negative ids are skipped without touching the database; a delete error is only printed.
        if (id >= 0) {
            try {
                getTallyDao().deleteByKey(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteTally(TallyModel tallyModel) {
        if(tallyModel != null) {
            try {
                getTallyDao().delete(tallyModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized long saveTally(TallyModel tally) {
        long res = -1;

        if (tally != null) {
            try {
                // Clearing the key makes the database assign a fresh _id, so saving a model that
                // is already stored inserts a second row rather than overwriting it.
                tally.set_id(null);
                // Returns the new row id; res stays -1 when tally is null or the insert throws.
                res = getTallyDao().insert(tally);
            } catch (Exception e) {
            }
        }

        return res;
    }

    public synchronized void updateTally(TallyModel tally) {
        try {
            // A model without an _id has no row to update, so it is skipped without any error.
            if (tally != null && tally.get_id() != null) {
                getTallyDao().update(tally);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums money per category for the month derived from creatTime, or for twelve months from it
     * when isYearly is set, and returns one TallyReportBean per category, or an empty list on any
     * failure.
     */
    public synchronized List<TallyReportBean> getSummaryReport(long creatTime, boolean isYearly) {
        List<TallyReportBean> resReportList;
        try {
            int year = TimeUtils.getYear(creatTime);
            int month = TimeUtils.getMonth(creatTime);
            String start_time = getDayOfMonth(year, month, START_TIME);
            String end_time;
            if (isYearly) {
                // Day 0 of the same month next year is the last day of the month before it: for
                // year 2020, month 3 the span ends on 2021-02-28, giving twelve months.
                end_time = getDayOfMonth(year + 1, month, END_TIME);
            } else {
                // month + 1 may be 13; Calendar's lenient rollover turns year 2020, month 13 into
                // January 2021, whose day 0 is 2020-12-31.
                end_time = getDayOfMonth(year, month + 1, END_TIME);
            }
            // Both bounds are millisecond timestamps from getDayOfMonth compared against
            // createTime; the alias money lets the loop read each sum by that column name.
            String sql = "SELECT categoryId , SUM (money) as money FROM  tally WHERE createTime BETWEEN " + start_time + " AND  " + end_time + " GROUP BY categoryId";
            Cursor cursor = getTallyDao().getDatabase().rawQuery(sql, null);
            resReportList = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Only categories with rows inside the span appear; a category with no rows
                // produces no bean at all.
                long money = cursor.getLong(cursor.getColumnIndex("money"));
                long categoryId = cursor.getLong(cursor.getColumnIndex("categoryId"));
                TallyReportBean reportBean = new TallyReportBean();
                reportBean.money = money;
                reportBean.name = getTallyCategoryName(categoryId);
                // The category id is also used as the icon position.
                reportBean.iconPosition = categoryId;
                reportBean.color = getTallyCategoryColor(categoryId);
                resReportList.add(reportBean);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            resReportList = new ArrayList<>();
        }
        return resReportList;
    }

    /**
     * Returns, as a decimal string of epoch milliseconds in the default time zone, the first day
     * of a 1-based month (START_TIME) or the last day of the month before it (END_TIME); on
     * failure it prints the error and returns an empty string.
     */
    public String getDayOfMonth(int year, int month, int type) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            // Calendar months are 0-based, hence the -1; year, month and day are all set before
            // getTime, so leniency resolves them together.
            cal.set(Calendar.MONTH, month - 1);
            // day 0 rolls back to the last day of the previous month
            cal.set(Calendar.DAY_OF_MONTH, type == START_TIME ? cal.getMinimum(Calendar.DATE) : cal.getMinimum(Calendar.DATE) - 1);
            // Formatting to date text drops the current time of day that Calendar.getInstance
            // carried.
            String dayOfMonth = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
            SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
            if (type == START_TIME) {
                dayOfMonth += " 00:00:00";
            } else {
                dayOfMonth += " 23:59:59";
            }
            // dft parses the text back into a Date in the default time zone, and getTime gives its
            // milliseconds.
            Date beginDate = dft.parse(dayOfMonth);
            return String.valueOf(beginDate.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static final int START_TIME = 1;
    private static final int END_TIME = 2;

    /**
     * Static category cache shared by the name and color lookups; it is filled only while null or
     * empty, so once loaded this class never reloads it.
     */
    private static LinkedList<TallyCategoryBean> mCategoryList = new LinkedList<>();

    /**
     * Scans the whole list without stopping, so if two categories share an id the last one's name
     * is returned; an unknown id gives an empty string.
     */
    public String getTallyCategoryName(long id) {
        String mCategoryName = "";
        if(mCategoryList == null || mCategoryList.isEmpty()) {
            mCategoryList = TallyController.getInstance().getAllCategorySync();
        }
        if (mCategoryList != null && !mCategoryList.isEmpty()) {
            for (TallyCategoryBean item : mCategoryList) {
                if (item.id == id) {
                    mCategoryName = item.name;
                }
            }
        }
        return mCategoryName;
    }

    /**
     * Same lookup as getTallyCategoryName but returns the color, with the same last-match and
     * empty-string rules.
     */
    public String getTallyCategoryColor(long id) {
        String mCategoryColor = "";
        if(mCategoryList == null || mCategoryList.isEmpty()) {
            mCategoryList = TallyController.getInstance().getAllCategorySync();
        }
        if (mCategoryList != null && !mCategoryList.isEmpty()) {
            for (TallyCategoryBean item : mCategoryList) {
                if (item.id == id) {
                    mCategoryColor = item.color;
                }
            }
        }
        return mCategoryColor;
    }
}
