/*
 * Tests TallyController against the process-wide SQLite tally table, which is emptied before each
 * test. Records are added and listed a page at a time, newest date first, while the controller
 * keeps running day and year totals on chosen records. Each controller call gets a Result as its
 * listener, and the test blocks on get(). Add and delete events published on the common event bus
 * are captured by a Subscriber that is registered only around the calls under test. The monthly
 * and yearly summaries are checked as sorted category=money strings.
 */
package callara.client.android.library.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import callara.client.android.Await.Result;
import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.bean.TallyCategoryBean;
import callara.client.android.library.bean.TallyListBean;
import callara.client.android.library.bean.TallyReportBean;
import callara.client.android.library.bean.TallyReportListBean;
import callara.client.android.library.db.LocalSqliteHelper;
import callara.client.android.library.event.TallyAddEvent;
import callara.client.android.library.event.TallyDeleteEvent;
import callara.client.android.utils.TimeUtils;
import dravidor.client.android.corelibrary.EventBusUtil;

@RunWith(RobolectricTestRunner.class)
public class TallyControllerTest {

    private final TallyController tally = TallyController.getInstance();

    @Before
    public void emptyTheBook() {
        // the tally database outlives a test: its helper is a process-wide singleton
        LocalSqliteHelper.getInstance().getTallyModelDao().deleteAll();
    }

    /**
     * Adds 10 and 20 on March 10, 5 on March 11 and 100 on April 2. The record added last on a day
     * holds that day's total, for example 30 = 10 + 20 on March 10, and a record not holding it
     * shows 0. The year total 135 = 10 + 100 + 20 + 5 stays on the latest-dated record, April's.
     */
    @Test
    public void addKeepsDayAndYearTotalsOnTopRecordsAndListsNewestFirst() throws Exception {
        // Registered only for the four adds, so added counts exactly those events and each
        // delivery's thread is checked.
        Subscriber subscriber = new Subscriber();
        EventBusUtil.getInstance().getCommonEventBus().register(subscriber);
        long march10 = TimeUtils.getMillsFromDate(2021, 3, 10);
        long march11 = TimeUtils.getMillsFromDate(2021, 3, 11);
        long april2 = TimeUtils.getMillsFromDate(2021, 4, 2);
        add(march10, 1, 10);
        add(april2, 3, 100);
        add(march10, 2, 20); // backdated: the year total stays on April's record
        add(march11, 1, 5);
        EventBusUtil.getInstance().getCommonEventBus().unregister(subscriber);

        // Page size 3: page 1 holds April 2, March 11 and the later March 10 record, and page 2
        // holds the remaining March 10 record.
        List<TallyBean> page1 = list(3, 1).tallybooks;
        List<TallyBean> page2 = list(3, 2).tallybooks;

        assertRecord(page1.get(0), april2, 100, 100, 135);
        assertRecord(page1.get(1), march11, 5, 5, 0);
        assertRecord(page1.get(2), march10, 20, 30, 0);
        assertEquals(1, page2.size());
        assertRecord(page2.get(0), march10, 10, 0, 0);
        assertEquals(4, subscriber.added);
        assertTrue(subscriber.onMainThread);
    }

    @Test
    public void deletingTheRecordWithTheTotalsHandsThemOn() throws Exception {
        // ids above 127: equal Long ids are then distinct objects
        long day = TimeUtils.getMillsFromDate(2022, 5, 1);
        // Each of these adds 1 on the same day without waiting for a result. They put 127 into the
        // year total and push the later records' ids past 127.
        for (int i = 0; i < 127; i++) {
            tally.addTally(day, category(1), 1, null, null, null);
        }
        long lastDay = TimeUtils.getMillsFromDate(2022, 6, 1);
        add(lastDay, 1, 7);
        add(lastDay, 2, 3);
        TallyBean top = list(1, 1).tallybooks.get(0);
        // The top record is the 3 added on June 1: its day total is 10 = 7 + 3 and its year total
        // is 137 = 127 + 7 + 3.
        assertRecord(top, lastDay, 3, 10, 137);
        Subscriber subscriber = new Subscriber();
        EventBusUtil.getInstance().getCommonEventBus().register(subscriber);

        Result<Boolean> deleted = new Result<>();
        tally.delTally(top, deleted);
        assertTrue(deleted.get());
        // After the delete, the 7 on June 1 is on top and takes over both totals: day 7, year 134
        // = 127 + 7.
        assertRecord(list(1, 1).tallybooks.get(0), lastDay, 7, 7, 134);
        // the delete event goes out after the listener's calls, before the list job starts
        EventBusUtil.getInstance().getCommonEventBus().unregister(subscriber);
        // The delete event carries the record passed to delTally.
        assertEquals(top, subscriber.deleted.tallyBean);
    }

    @Test
    public void summarySumsByCategoryForTheMonthOrTheTwelveMonthsFromIt() throws Exception {
        // The March 2023 month sums category 1 to 15 = 10 + 5 and category 2 to 20. February 28
        // lies outside it. The twelve months from March 2023 also take in 100 on 2024-02-29 but
        // not 2000 on 2024-03-01.
        add(TimeUtils.getMillsFromDate(2023, 2, 28), 4, 1000);
        add(TimeUtils.getMillsFromDate(2023, 3, 1), 1, 10);
        add(TimeUtils.getMillsFromDate(2023, 3, 31), 1, 5);
        add(TimeUtils.getMillsFromDate(2023, 3, 15), 2, 20);
        add(TimeUtils.getMillsFromDate(2024, 2, 29), 3, 100);
        add(TimeUtils.getMillsFromDate(2024, 3, 1), 4, 2000);
        long march = TimeUtils.getMillsFromDate(2023, 3, 1);

        assertEquals("1=15 2=20", report(march, false));
        assertEquals("1=15 2=20 3=100", report(march, true));
    }

    private void add(long day, long categoryId, long money) throws Exception {
        Result<Boolean> added = new Result<>();
        // Adds with the note "note" and a null fifth argument, then blocks until the listener
        // reports true.
        tally.addTally(day, category(categoryId), money, "note", null, added);
        assertTrue(added.get());
    }

    private TallyListBean list(int pageSize, int pageNum) throws Exception {
        Result<TallyListBean> list = new Result<>();
        tally.getTallybookList(pageSize, pageNum, pageSize, list);
        return list.get();
    }

    private String report(long time, boolean yearly) throws Exception {
        Result<TallyReportListBean> report = new Result<>();
        tally.summaryReport(time, yearly, report);
        List<String> slices = new ArrayList<>();
        for (TallyReportBean slice : report.get().reports) {
            // In these data the slice's iconPosition matches the category id given to add, so each
            // slice prints as category=money.
            slices.add(slice.iconPosition + "=" + slice.money);
        }
        // Sorting makes the comparison independent of the order the controller returns the slices
        // in.
        slices.sort(null);
        return String.join(" ", slices);
    }

    private static TallyCategoryBean category(long id) {
        TallyCategoryBean category = new TallyCategoryBean();
        category.id = id;
        return category;
    }

    private static void assertRecord(TallyBean record, long day, long money, long dayTotal, long yearTotal) {
        assertEquals(day, record.createTime);
        assertEquals(money, record.money);
        assertEquals(dayTotal, record.dayTotal);
        assertEquals(yearTotal, record.yearTotal);
    }

    public static class Subscriber {
        int added;
        /**
         * Starts true and is ANDed on each add event, so one delivery off the main looper leaves
         * it false.
         */
        boolean onMainThread = true;
        TallyDeleteEvent deleted;

        public void onEventMainThread(TallyAddEvent event) {
            added++;
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
        }

        public void onEventMainThread(TallyDeleteEvent event) {
            deleted = event;
        }
    }
}
