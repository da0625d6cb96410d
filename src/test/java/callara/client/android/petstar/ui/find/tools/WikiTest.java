/*
 * Runs the breed and disease wikis and the breed chooser over the bundled pet database, using real
 * touch events. Screens are built set up and visible so their lists lay out rows with sizes and
 * window positions. The lists fill after set-up, so each check polls with Await until the attached
 * rows, read as letter:name text, match. A tap is a down and an up event sent through the window
 * at a row's location. The intent that the tap starts is taken from Robolectric's shadow, and then
 * either checked as a web page or used to build the next screen.
 */
package callara.client.android.petstar.ui.find.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import callara.client.android.Await;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.db.DBHelper;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.PetBreedChoiceThreeActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.loadingview.LoadingView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

/**
 * The breed and disease wikis and the breed chooser, through their screens with the bundled pet
 * database: a race, its rows under their letters, the search, the index bar and a tap on a row.
 */
@RunWith(RobolectricTestRunner.class)
public class WikiTest {

    @Test
    public void breedWikiListsARaceByLetterSearchesAndOpensTheBreedPage() throws Exception {
        // visible() attaches the window, so rows get a size and a location and touch events can
        // reach them.
        Activity races = Robolectric.buildActivity(BreedWikiChoiceRaceActivity.class).setup().visible().get();
        // Tapping the race row starts the chooser, which follow builds from the started intent
        // after checking its class.
        Activity breeds = follow(races, "狗狗", PetBreedChoiceThreeActivity.class);
        // Each of these rows starts a new letter, so all three carry a header.
        awaitRows(breeds, "J:金毛 K:柯基 T:泰迪");

        // Setting the field's text triggers the search; 金 matches part of the name 金毛, so one row
        // stays.
        search(breeds, "金");
        awaitRows(breeds, "J:金毛");
        search(breeds, "猫");
        // With no match, the screen shows its loading view's no-data state with this message,
        // compared exactly as the screen shows it.
        awaitNoMatch(breeds, "pet_text_322");
        // An empty query brings back the full list, shown by the same three rows as before.
        search(breeds, "");
        awaitRows(breeds, "J:金毛 K:柯基 T:泰迪");

        Intent page = follow(breeds, "柯基");
        // The breed page intent carries open type 2; the disease page below carries 3.
        assertWikiPage(page, 2, "柯基", "http://www.petsite.example/app/book/breed/dog/keji.html");
    }

    @Test
    public void chooserStartedForAResultReturnsTheTappedBreed() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // launch starts the chooser for a result with request code 4098, race 1 and the race name;
        // the test reads that request from the caller's shadow instead of running it.
        PetBreedChoiceThreeActivity.launch(caller, 4098, 1, "狗狗", false, false);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(4098, started.requestCode);
        // Built from the started intent, so it gets the same extras as a real launch.
        Activity chooser = Robolectric.buildActivity(PetBreedChoiceThreeActivity.class, started.intent).setup().visible().get();
        awaitRows(chooser, "J:金毛 K:柯基 T:泰迪");

        tap(chooser, "泰迪");
        // In result mode, a tap finishes the chooser with RESULT_OK and passes the tapped breed as
        // a serializable extra instead of opening a page.
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        PetBreedBean breed = (PetBreedBean) shadowOf(chooser).getResultIntent().getSerializableExtra("result");
        // Id 1 is the bundled id of the tapped row.
        assertEquals(1, breed.id);
        assertEquals("泰迪", breed.name);
    }

    @Test
    public void chooserListsARacesOnlyBreedUnderItsNamesLetterWhenTheRowHasNone() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // A separate read-write handle on the helper's database file, opened by the path the
        // helper reports, adds a row that the bundled data lacks.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DBHelper.getInstance(caller).openDatabase().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        DBHelper.getInstance(caller).closeDatabase();
        // Race 6 gets a single breed with an empty letter; the chooser then files it under the
        // letter of its name, C.
        db.execSQL("INSERT INTO pet_breed (pet_race_id, name, letter) VALUES (6, '串串', '')");
        db.close();

        // Here the intent carries the race id and name directly as extras, without going through
        // launch.
        Intent intent = new Intent(caller, PetBreedChoiceThreeActivity.class).putExtra("raceId", 6).putExtra("name", "其他");
        awaitRows(Robolectric.buildActivity(PetBreedChoiceThreeActivity.class, intent).setup().visible().get(), "C:串串");
    }

    @Test
    public void diseaseWikiListsARaceByLetterSearchesIndexesAndOpensTheDiseasePage() throws Exception {
        Activity races = Robolectric.buildActivity(DiseaseWikiChoiceRaceActivity.class).setup().visible().get();
        Activity diseases = follow(races, "狗狗疾病", DiseaseWikiActivity.class);
        // The last two diseases share the Q header, so only the first of them shows a letter.
        awaitRows(diseases, "K:狂犬病 Q:犬瘟热 犬细小病毒病");

        search(diseases, "细小");
        awaitRows(diseases, "Q:犬细小病毒病");
        search(diseases, "猫");
        awaitNoMatch(diseases, "没有找到相关疾病");
        search(diseases, "");
        awaitRows(diseases, "K:狂犬病 Q:犬瘟热 犬细小病毒病");

        // A finger on the bar's lowest slot, then dragged to its top, previews Q, then K.
        View bar = diseases.findViewById(R.id.indexbarview);
        // The bar keeps this margin at its top and bottom, so the touch points land one pixel
        // inside the lowest and highest slots.
        float margin = bar.getResources().getDimension(callara.client.android.uilibrary.R.dimen.index_bar_view_margin);
        TextView preview = diseases.findViewById(R.id.preview_view);
        // The coordinates are relative to the bar; touch adds the bar's window location to them.
        touch(diseases, MotionEvent.ACTION_DOWN, bar, bar.getWidth() / 2f, bar.getHeight() - margin - 1);
        assertEquals("Q", preview.getText().toString());
        touch(diseases, MotionEvent.ACTION_MOVE, bar, bar.getWidth() / 2f, margin + 1);
        assertEquals("K", preview.getText().toString());
        // The up event ends the drag before the list is tapped.
        touch(diseases, MotionEvent.ACTION_UP, bar, bar.getWidth() / 2f, margin + 1);

        Intent page = follow(diseases, "犬瘟热");
        assertWikiPage(page, 3, "犬瘟热", "http://www.petsite.example/app/book/disease/dog/d01.html");
    }

    /** Taps the row and returns the intent of the screen that it started. */
    private static Intent follow(Activity activity, String row) {
        tap(activity, row);
        // getNextStartedActivity also removes the intent from the shadow's queue, so the start
        // caused by each tap is read only once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue("a screen started on " + row, next != null);
        return next;
    }

    private static Activity follow(Activity activity, String row, Class<? extends Activity> screen) {
        Intent next = follow(activity, row);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The next screen is built set up and visible, like the first, so its rows can be laid out
        // and tapped.
        return Robolectric.buildActivity(screen, next).setup().visible().get();
    }

    private static void assertWikiPage(Intent page, int openType, String title, String url) {
        assertEquals(PublicWebViewActivity.class.getName(), page.getComponent().getClassName());
        // A missing open_type reads as 0, which fails against both expected types.
        assertEquals(openType, page.getIntExtra("open_type", 0));
        assertEquals(title, page.getStringExtra("default_title"));
        assertEquals(url, page.getStringExtra("url"));
    }

    private static void search(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.search_view)).setText(text);
    }

    private static void awaitRows(final Activity activity, final String rows) throws Exception {
        // Polls until the shown rows equal the text exactly, so a partial or stale list keeps the
        // wait going until Await gives up.
        Await.until("rows " + rows, () -> rows.equals(rows(activity)));
    }

    private static void awaitNoMatch(Activity activity, final String message) throws Exception {
        final LoadingView loading = activity.findViewById(R.id.loadingView);
        // Both the no-data state and the exact message must hold, so a list that is empty only
        // while it loads does not pass.
        Await.until("no-match message", () -> loading.isNoData()
                && message.equals(((TextView) loading.findViewById(callara.client.android.uilibrary.R.id.no_data_text)).getText().toString()));
    }

    /** The shown rows as "letter:name name letter:name". */
    private static String rows(Activity activity) {
        // The sticky list wraps a plain ListView whose children are WrapperViews, each holding an
        // item and an optional header.
        ListView list = ((StickyListHeadersListView) activity.findViewById(R.id.pinned_section_list_view)).getWrappedList();
        StringBuilder rows = new StringBuilder();
        // Only attached children are read, so the string covers the rows that are laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            WrapperView row = (WrapperView) list.getChildAt(i);
            // A header adds its letter and a colon before the name, and rows are joined by single
            // spaces; a list with headers on the first two rows and none on the third reads K:狂犬病
            // Q:犬瘟热 犬细小病毒病.
            rows.append(i > 0 ? " " : "").append(row.hasHeader() ? name(row.getHeader()) + ":" : "").append(name(row.getItem()));
        }
        return rows.toString();
    }

    private static String name(View view) {
        return ((TextView) view.findViewById(R.id.name)).getText().toString();
    }

    /** A finger press and release on the middle of the row showing that name. */
    private static void tap(Activity activity, String name) {
        // When the screen has no breed_recycler_view, the inner ListView of the sticky list is
        // searched instead.
        ListView list = activity.findViewById(R.id.breed_recycler_view);
        if (list == null) {
            list = ((StickyListHeadersListView) activity.findViewById(R.id.pinned_section_list_view)).getWrappedList();
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A WrapperView is matched by its item's name, not its header, so a row can be found
            // even when it carries a letter.
            if (name.equals(name(row instanceof WrapperView ? ((WrapperView) row).getItem() : row))) {
                // The press lands 4 px above the row's bottom edge, in the item part, below any
                // header the wrapper shows.
                touch(activity, MotionEvent.ACTION_DOWN, row, row.getWidth() / 2f, row.getHeight() - 4);
                touch(activity, MotionEvent.ACTION_UP, row, row.getWidth() / 2f, row.getHeight() - 4);
                // Idles the main looper for one simulated second, so the click posted on release
                // and any screen start it causes run before the caller reads them.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return;
            }
        }
        // Fails when no attached row shows the name.
        fail("no row " + name);
    }

    /** Sends a touch at (x, y) of the view through the window, as a finger does. */
    private static void touch(Activity activity, int action, View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The down time and the event time are the same for this single event.
        long now = SystemClock.uptimeMillis();
        // Window coordinates are built by adding the view's window location; a meta state of 0
        // means no modifier keys.
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
        // Dispatching from the decor view lets the view tree route the event to the view under
        // that point, as a real touch would.
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        // recycle hands the event back to the pool once it has been dispatched.
        event.recycle();
    }
}
