/*
 * Checks that the Mugen attacher asks its callback for more rows only when the list is scrolled
 * near its end, no load is under way, and load-more is enabled. A 50-row adapter with 100-pixel
 * rows fills a real RecyclerView in a resumed activity, and each scroll is followed by idling the
 * main looper so layout and scroll callbacks run before the count is read. The callbacks read the
 * loads and loading fields, which the test changes between steps.
 */
package callara.client.android.uilibrary.mugen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewAttacherTest {

    /**
     * Incremented by each onLoadMore call.
     */
    private int loads;

    /**
     * Returned by isLoading; set true to play a load already under way.
     */
    private boolean loading;

    @Test
    public void asksForMoreOnlyNearTheEndWhileEnabledAndIdle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RowsAdapter(50));
        activity.setContentView(list);
        // setLoadMoreOffset(2) sets how close to the end the last visible row must be; it returns
        // the attacher, which the test keeps.
        BaseAttacher attacher = Mugen.with(list, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                loads++;
            }

            @Override
            public boolean isLoading() {
                return loading;
            }
        }).setLoadMoreOffset(2);
        // the page loader starts the attacher again each time it re-enables loading
        attacher.start();
        // A second start must not add a second listener, or the scroll to the end would count two
        // loads.
        attacher.start();
        layout();
        assertEquals(0, loads); // top of the list

        // Row 49 is the last of 50, within the offset of 2, so exactly one load is expected.
        list.scrollToPosition(49);
        layout();
        assertEquals(1, loads);

        loading = true;
        // A small scroll up raises another scroll event near the end; with loading true no new
        // call may be made.
        list.scrollBy(0, -10);
        layout();
        assertEquals(1, loads);

        loading = false;
        attacher.setLoadMoreEnabled(false);
        // loading is false again, so only the disabled flag keeps the count at 1.
        list.scrollBy(0, -10);
        layout();
        assertEquals(1, loads);
    }

    private static void layout() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static class RowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int count;

        RowsAdapter(int count) {
            this.count = count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = new View(parent.getContext());
            // Rows of 100 pixels make 50 rows taller than the screen, so scrolling has an effect.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }
}
