/*
 * Drives the expense book's main and add screens in Robolectric and checks what they show against
 * the rows in the tally DAO. Records are either seeded through TallyController, waiting on its
 * callback, or added through the add screen; the add screen's result is fed back to the main
 * screen by hand. The main screen's list and chart fill in the background, so see polls the joined
 * visible texts until they match. Taps are spaced in real time and followed by one simulated
 * second of looper time. The DAO is emptied before each test and the main screen torn down after,
 * so open must run in every test.
 */
package callara.client.android.petstar.ui.find.tools.tally;

import static callara.client.android.Views.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.Await;
import callara.client.android.Views;
import callara.client.android.library.bean.TallyCategoryBean;
import callara.client.android.library.controller.TallyController;
import callara.client.android.library.db.LocalSqliteHelper;
import callara.client.android.library.db.dao.TallyModelDao;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.ChoiceMonthWindow;
import callara.client.android.uilibrary.picker.CharacterPickerView;
import callara.client.android.utils.TimeUtils;

/**
 * The expense book as a user drives it: the add screen's category grid, calculator keys, note
 * and date, then the day-grouped list with its totals, and the chart by category.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // room for every row
public class TallyBookTest {

    /**
     * The real time of the last tap; it is static, so the spacing also holds from one test to the
     * next.
     */
    private static long lastTap;
    /**
     * Taken from the process-wide helper, so it reads the same rows that the app writes.
     */
    private final TallyModelDao dao = LocalSqliteHelper.getInstance().getTallyModelDao();
    /**
     * Set by open; closeTheBook uses it, so every test must call open.
     */
    private ActivityController<TallyMainActivity> main;

    @Before
    public void emptyTheBook() {
        // the tally database outlives a test: its helper is a process-wide singleton
        dao.deleteAll();
    }

    @After
    public void closeTheBook() throws Exception {
        // Lets queued background work finish before the screen is torn down.
        Await.queueDone();
        // pause, stop and destroy run in that lifecycle order.
        main.pause().stop().destroy();
    }

    @Test
    public void addedRecordsShowUnderTheirDaysAndADeleteMovesTheTotals() throws Exception {
        open();
        TallyAddActivity add = openAdd();
        tap(add, "主粮");
        keys(add, "1", "9", "BACK", "2", ".", "5");
        // 1 and 9, then BACK drops the 9, and 2.5 follows, giving 12.5, shown with two decimals.
        assertEquals("12.50", text(add, R.id.calculator_window));
        note(add, "猫粮");
        // One day ahead of now; this date is picked first to get the refusal toast, then a valid
        // past date replaces it.
        long tomorrow = System.currentTimeMillis() + 24 * 3600 * 1000L;
        date(add, TimeUtils.getYear(tomorrow), TimeUtils.getMonth(tomorrow), TimeUtils.getDay(tomorrow));
        assertEquals("pet_text_873", ShadowToast.getTextOfLatestToast());
        date(add, 2023, 5, 2);
        assertEquals("2023-5-2", text(add, R.id.date_text));
        save(add);

        add = openAdd();
        tap(add, "零食");
        // C clears the 9, then 3 + 4.5 - 1 = gives 6.5.
        keys(add, "9", "C", "3", "+", "4", ".", "5", "-", "1", "=");
        assertEquals("6.50", text(add, R.id.calculator_window));
        date(add, 2023, 5, 1);
        save(add);

        View list = main.get().findViewById(R.id.tally_list);
        // Newest day first: the year, then each day with its total, each record's category and
        // amount, the note under the first, and the footer at the end.
        see(list, "2023\n5-2|pet_text_112.50|主粮  ¥12.50|猫粮|5-1|pet_text_16.50|零食  ¥6.50|没有更多了");
        // The year total of 19.00 is 12.50 plus 6.50.
        assertEquals("2023pet_text_200 19.00", text(main.get(), R.id.tally_year_total_title) + " " + text(main.get(), R.id.tally_year_total));

        delete(list, "主粮  ¥12.50");
        // The delete runs in the background, so the test waits for the DAO count before checking
        // the list.
        Await.until("the record deleted", () -> dao.count() == 1);
        see(list, "2023\n5-1|pet_text_16.50|零食  ¥6.50|没有更多了");
        assertEquals("6.50", text(main.get(), R.id.tally_year_total));
    }

    @Test
    public void theChartSumsTheMonthByCategoryAndFollowsAnAdd() throws Exception {
        long now = System.currentTimeMillis();
        int year = TimeUtils.getYear(now);
        int month = TimeUtils.getMonth(now);
        // Money is in cents: the two category-1 rows this month, 1000 and 250, sum to 12.50, and
        // the category-2 row of 300 shows as 3.00.
        seed(TimeUtils.getMillsFromDate(year, month, 1), 1, 1000);
        seed(now, 1, 250);
        seed(now, 2, 300);
        // This row is from last year, so the month chart must leave it out.
        seed(TimeUtils.getMillsFromDate(year - 1, month, 1), 2, 9900);
        open();
        tap(main.get(), "图表");
        View chart = main.get().findViewById(R.id.Tally_layout_map);
        // The chart's label pads the month to two digits, for example 2023-05.
        String date = year + "-" + (month < 10 ? "0" : "") + month;
        see(chart, date + "|¥ 15.50|主粮|¥ 12.50|零食|¥ 3.00");
        // the ring, a slice in each category's colour
        chart.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));

        TallyAddActivity add = openAdd();
        tap(add, "用品");
        // Keying .05 with a leading point saves 5 cents, which raises the total from 15.50 to
        // 15.55.
        keys(add, ".", "0", "5");
        save(add);
        // The chart follows the add without being reopened; see keeps polling until the new
        // category row appears.
        see(chart, date + "|¥ 15.55|主粮|¥ 12.50|零食|¥ 3.00|用品|¥ 0.05");
    }

    @Test
    public void theYearlyChartFollowsADeleteAndEachMonthWindowKeepsItsOwnRows() throws Exception {
        int year = TimeUtils.getYear(System.currentTimeMillis());
        seed(TimeUtils.getMillsFromDate(year, 1, 1), 1, 1000);
        seed(System.currentTimeMillis(), 2, 300);
        open();
        int[] picked = new int[2];
        // A second month window, separate from the book's own, shows that its choice reaches only
        // its own listener.
        ChoiceMonthWindow other = new ChoiceMonthWindow(main.get(), null, 2030, 2000, false);
        other.setOnChoiceMonthListener((window, y, m) -> { picked[0] = y; picked[1] = m; });
        // Shown at 2010 and 5, so done without turning any wheel reports that same pair.
        other.show(main.get().findViewById(R.id.titleBar), 2010, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the set-up
        tap(popup().findViewById(R.id.done));
        assertEquals("2010-5", picked[0] + "-" + picked[1]);

        tap(main.get(), "图表");
        View chart = main.get().findViewById(R.id.Tally_layout_map);
        tap(byId(chart, R.id.date_text));
        ((CharacterPickerView) popup().findViewById(R.id.picker)).setSelectOptions(year - 1970, 0);
        tap(popup().findViewById(R.id.done));
        // The year chart sums January's 10.00 and today's 3.00.
        see(chart, year + "-全年|¥ 13.00|主粮|¥ 10.00|零食|¥ 3.00");

        tap(main.get(), "明细");
        // The delete is made on the list tab, then the chart tab is opened again to check that it
        // followed.
        delete(main.get().findViewById(R.id.tally_list), "零食  ¥3.00");
        Await.until("the record deleted", () -> dao.count() == 1);
        tap(main.get(), "图表");
        see(chart, year + "-全年|¥ 10.00|主粮|¥ 10.00");
    }

    @Test
    public void theCalculatorAndTheSavedAmountKeepEveryCent() throws Exception {
        open();
        TallyAddActivity add = openAdd();
        tap(add, "主粮");
        keys(add, "1", "2", ".", "BACK");
        assertEquals("12.00", text(add, R.id.calculator_window));
        // 1234567.89 + 1 gives 1234568.89, with every cent kept.
        keys(add, "C", "1", "2", "3", "4", "5", "6", "7", ".", "8", "9", "+", "1", "=");
        assertEquals("1234568.89", text(add, R.id.calculator_window));
        // After C, .29 keys 29 cents, which the DAO stores as 29.
        keys(add, "C", ".", "2", "9");
        save(add);
        assertEquals(29, dao.loadAll().get(0).getMoney());
    }

    @Test
    @Config(qualifiers = "h400dp") // the first page does not fit, so the next waits for a scroll
    public void aDeleteBeforeTheNextPageLeavesNoRecordOut() throws Exception {
        // 21 records, one for each day of January 2023, each worth day × 100 cents, so the newest
        // is 21.00 and the oldest 1.00.
        for (int day = 1; day <= 21; day++) {
            seed(TimeUtils.getMillsFromDate(2023, 1, day), 1, day * 100);
        }
        open();
        RecyclerView list = main.get().findViewById(R.id.tally_list);
        Await.until("the first page", () -> find(list, "主粮  ¥21.00") != null);
        // The oldest record must still come up after scrolling, so deleting a row before the
        // second page loads must not leave any row out.
        delete(list, "主粮  ¥21.00");
        Await.until("the oldest record", () -> {
            // Each poll scrolls to the last position, which can ask for the next page, then idles
            // so that page can load.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return find(list, "主粮  ¥1.00") != null;
        });
    }

    @Test
    public void savingWithoutACategoryOrWithAZeroOrNegativeAmountShowsTheMessageAndWritesNothing() throws Exception {
        open();
        TallyAddActivity add = openAdd();
        // Saving with no category gives the first toast; a zero amount and then a negative amount
        // each give their own.
        keys(add, "5", "保存");
        assertEquals("pet_text_370", ShadowToast.getTextOfLatestToast());
        tap(add, "主粮");
        keys(add, "C", "0", "保存");
        assertEquals("pet_text_1213", ShadowToast.getTextOfLatestToast());
        keys(add, "-", "5", "保存");
        assertEquals("pet_text_763", ShadowToast.getTextOfLatestToast());
        idle();
        // Idling first lets any pending write run, so a count of 0 shows that none of the three
        // refusals wrote anything.
        assertEquals(0, dao.count());
    }

    private void open() {
        // setup runs create, start and resume.
        main = Robolectric.buildActivity(TallyMainActivity.class).setup();
    }

    /** Taps the title's right button and starts the add screen it asks for. */
    private TallyAddActivity openAdd() throws Exception {
        // Flushes pending main-thread work before the title button is tapped.
        idle();
        tap(main.get().findViewById(R.id.rightTextView));
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        // The add screen is started for a result with request code 0.
        assertEquals(0, started.requestCode);
        TallyAddActivity add = Robolectric.buildActivity(TallyAddActivity.class, started.intent).setup().get();
        // The category grid fills after set-up, so the test waits for the first category before
        // using it.
        Await.until("the categories", () -> find(add.getWindow().getDecorView(), "主粮") != null);
        return add;
    }

    /** Saves and hands the add screen's result back to the book, as the system does. */
    private void save(TallyAddActivity add) throws Exception {
        keys(add, "保存");
        // Saving finishes the screen, possibly after background work, so the test waits for it.
        Await.until("the add screen closed", add::isFinishing);
        ShadowActivity shadow = shadowOf(add);
        // receiveResult matches the intent that was started, here the add screen's own intent, and
        // delivers its code and data to the main screen.
        shadowOf(main.get()).receiveResult(add.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    private void note(TallyAddActivity add, String note) throws InterruptedException {
        tap(add.findViewById(R.id.note_text));
        // The note field opens a dialog, and its edit text and ok button set the note.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tally_note_edit)).setText(note);
        tap(dialog.findViewById(R.id.ok));
        assertEquals(note, text(add, R.id.note_text));
    }

    private void date(TallyAddActivity add, int year, int month, int day) throws InterruptedException {
        tap(add.findViewById(R.id.date_text));
        View window = popup();
        ((CharacterPickerView) window.findViewById(R.id.picker)).setSelectOptions(year - 1970, month - 1, day - 1);
        tap(window.findViewById(R.id.done));
    }

    /** Long-presses the list row that shows this text and confirms the delete. */
    private static void delete(View list, String text) throws InterruptedException {
        View row = find(list, text);
        // The found view is a label, so the loop climbs to the nearest long-clickable ancestor,
        // the row that takes the long press.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        idle();
        // The confirm button of the delete dialog is found by its text.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "pet_text_48");
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static View byId(View root, int id) {
        // Searches the whole tree under the view for the id.
        return Views.find(root, view -> view.getId() == id);
    }

    private static void keys(Activity activity, String... keys) {
        for (String key : keys) {
            // Each key is found by its shown label inside the calculator, so BACK, C, = and 保存
            // must be key labels.
            find(activity.findViewById(R.id.calculator), key).performClick();
        }
        idle();
    }

    private static void seed(long day, long categoryId, long money) throws Exception {
        TallyCategoryBean category = new TallyCategoryBean();
        category.id = categoryId;
        Await.Result<Boolean> seeded = new Await.Result<>();
        // addTally takes the day in milliseconds, the category, the money in cents and two empty
        // strings, and reports through the callback that get waits on.
        TallyController.getInstance().addTally(day, category, money, "", "", seeded);
        seeded.get();
    }

    private static void tap(Activity activity, String text) throws InterruptedException {
        idle();
        tap(activity.getWindow().getDecorView(), text);
    }

    private static void tap(View root, String text) throws InterruptedException {
        View view = find(root, text);
        assertTrue("no " + text, view != null);
        tap(view);
    }

    /** Clicks the view, its nearest clickable parent, or the list item that holds it. */
    private static void tap(View view) throws InterruptedException {
        // the app's click listeners drop a click that comes within 666 ms (real time) of the last
        Thread.sleep(Math.max(0, lastTap + 700 - System.currentTimeMillis()));
        // Recorded after the sleep, so the next tap waits 700 ms from this one.
        lastTap = System.currentTimeMillis();
        Views.click(view);
        // past the popups' 100 ms set-up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void idle() {
        // Runs only work that is due now, without moving the clock, unlike the one-second idle
        // after a tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the app's background work to show these texts under the view. */
    private static void see(View view, String texts) throws Exception {
        try {
            Await.until(texts, () -> texts(view).equals(texts));
        } catch (AssertionError timedOut) {
            assertEquals(texts, texts(view));
        }
    }

    /** The visible, non-empty texts under the view in screen order, joined by "|". */
    private static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return String.join("|", texts);
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so its children are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so blank labels add no extra separators.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, which gives the screen order used by the
            // expected strings.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
