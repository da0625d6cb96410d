/*
 * LoadingView is a container that switches between content added by the caller and its own
 * loading, no-data and load-fail states. One test walks those states in order on a single
 * instance, checking the flags each setter raises and clears and the text it writes, and that the
 * no-data button and fail text reach their listeners. setLoading(false) must bring back the added
 * content and clear the fail flag.
 */
package callara.client.android.uilibrary.loadingview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import callara.client.android.uilibrary.R;

@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void switchesBetweenContentLoadingNoDataAndFailAndRetriesOnTap() {
        LoadingView loadingView = new LoadingView(activity);
        View content = new View(activity);
        // The first child added becomes the current view, so the content shows before any state is
        // set.
        loadingView.addView(content);
        assertSame(content, loadingView.getCurrentView());

        loadingView.setLoading("loading");
        assertTrue(loadingView.isLoading());
        assertEquals("loading", text(loadingView, R.id.LoadingView_text));

        loadingView.setNoDataVisible("nothing");
        assertTrue(loadingView.isNoData());
        assertFalse(loadingView.isLoading());
        assertEquals("nothing", text(loadingView, R.id.no_data_text));

        // Index 0 counts no-data taps and index 1 fail taps; an array lets the anonymous listeners
        // change them.
        final int[] taps = new int[2];
        loadingView.setOnNoDataViewListener(new LoadingView.OnLoadingViewClickNoDataListener() {
            @Override
            public void onClickNoData() {
                taps[0]++;
            }
        });
        // The button is made visible before it is clicked; the tap goes to the no-data listener.
        loadingView.setNoDataButtonVisible("add");
        loadingView.findViewById(R.id.no_data_btn).performClick();
        assertEquals(1, taps[0]);

        loadingView.setLoadFailVisible("offline");
        assertTrue(loadingView.isLoadFail());
        assertFalse(loadingView.isNoData());
        // The fail text appends a fixed retry prompt to the message: "offline" becomes "offline,
        // 请点击重试".
        assertEquals("offline, 请点击重试", text(loadingView, R.id.load_fail_text));
        // Set after the fail view is showing, and the later tap must still reach it.
        loadingView.setOnLoadingViewListener(new LoadingView.OnLoadingViewClickFailListener() {
            @Override
            public void onClickFailView() {
                taps[1]++;
            }
        });
        loadingView.findViewById(R.id.load_fail_text).performClick();
        assertEquals(1, taps[1]);

        // The boolean overload ends loading and returns to the added content.
        loadingView.setLoading(false);
        assertSame(content, loadingView.getCurrentView());
        assertFalse(loadingView.isLoadFail());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
