package callara.client.android.petstar.ui.find.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import callara.client.android.Await;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.picker.CharacterPickerView;

/** What the tool tests do as the user: pick a row in the open picker window, follow a new screen. */
class ToolScreens {

    /** Turns the open picker window to the row and taps its done button. */
    static void pick(int row) {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((CharacterPickerView) window.getContentView().findViewById(R.id.picker)).setSelectOptions(row);
        window.getContentView().findViewById(R.id.done).performClick();
        assertFalse(window.isShowing());
    }

    /** Waits for the screen the app starts next and opens it. */
    static <A extends Activity> A next(Class<A> screen) throws Exception {
        Await.until(screen.getSimpleName() + " started",
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
