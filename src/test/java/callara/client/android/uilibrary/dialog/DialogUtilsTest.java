/*
 * Checks DialogUtils, a shared instance that tracks the dialog it last showed, and the
 * MaterialDialog builder that screens use directly. Each test shows a dialog, idles the main
 * looper so queued show and dismiss work runs, then takes the newest dialog from ShadowDialog to
 * inspect its views or press its buttons. The progress dialog has a minimum display time, so a
 * dismiss may be put off; the tests check that it still closes later and that it does not close a
 * progress dialog shown after it. Callbacks append to lists so their order and count can be
 * asserted.
 */
package callara.client.android.uilibrary.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import callara.client.android.Views;
import callara.client.android.uilibrary.dialog.ui.DialogAction;
import callara.client.android.uilibrary.dialog.ui.MaterialDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    /**
     * A resumed activity gives the dialogs a window to attach to.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * getInstance returns a shared instance, so its record of the shown dialog carries across
     * calls within a test.
     */
    private final DialogUtils dialogUtils = DialogUtils.getInstance();

    @Test
    public void progressDialogShowsItsTextUntilDismissed() {
        dialogUtils.showProgressDialog(activity, "wait", false);
        // Idled before reading ShadowDialog so the show has run.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogUtils.isDialogShowing(activity));
        assertEquals("wait", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Views.find searches the decor view tree; any ProgressBar in it shows the progress layout
        // was used.
        assertNotNull(Views.find(dialog.getWindow().getDecorView(), ProgressBar.class::isInstance));
        // The false argument is expected to make the dialog non-cancelable, so Back leaves it
        // open.
        dialog.onBackPressed(); // not cancelable
        assertTrue(dialog.isShowing());

        // the minimum display time counts wall-clock time, which the test does not control
        dialogUtils.dismissDialog(activity);
        // 800 ms of looper time lets a dismiss put off for the minimum display time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertFalse(dialog.isShowing());
        assertFalse(dialogUtils.isDialogShowing(activity));
    }

    @Test
    public void dismissClosesAButtonDialogAndALateDismissSparesTheNextProgress() {
        dialogUtils.showOneButtonDialog(activity, "content", "OK", null);
        MaterialDialog button = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A button dialog is closed by the same dismissDialog call used for progress dialogs.
        dialogUtils.dismissDialog(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(button.isShowing());

        // the first progress is closed within its minimum time, by the second one's show
        dialogUtils.showProgressDialog(activity, "first", false);
        // This dismiss falls inside the first progress dialog's minimum time, so it may be put
        // off.
        dialogUtils.dismissDialog(activity);
        dialogUtils.showProgressDialog(activity, "second", false);
        MaterialDialog second = (MaterialDialog) ShadowDialog.getLatestDialog();
        // After 800 ms any put-off dismiss from the first dialog has run; the second dialog must
        // still be showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(second.isShowing());
    }

    @Test
    public void twoButtonDialogCallsTheTappedButtonAndCloses() {
        final List<DialogAction> actions = new ArrayList<>();
        // One callback serves every button, so the list records which button fired and in what
        // order.
        MaterialDialog.SingleButtonCallback callback = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                actions.add(which);
            }
        };
        // Arguments: title, content, positive text, negative text, then the positive and negative
        // callbacks.
        dialogUtils.showTwoButtonDialog(activity, "title", "content", "OK", "Cancel", callback, callback);
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // a new dialog replaces the tracked one; a null negative callback only closes it
        dialogUtils.showTwoButtonDialog(activity, "title", "OK", "Cancel", callback, null);
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog second = (MaterialDialog) ShadowDialog.getLatestDialog();
        second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isShowing());

        dialogUtils.showOneButtonDialog(activity, "content", "OK", callback);
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog third = (MaterialDialog) ShadowDialog.getLatestDialog();
        third.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(third.isShowing());

        // Exactly two calls: NEGATIVE from the first dialog and POSITIVE from the third; the
        // second dialog's null callback adds none.
        assertEquals(2, actions.size());
        assertEquals(DialogAction.NEGATIVE, actions.get(0));
        assertEquals(DialogAction.POSITIVE, actions.get(1));
    }

    @Test
    public void builderListAndButtonCallbackFireAsScreensUseThem() {
        final List<String> calls = new ArrayList<>();
        // show() both builds and displays the dialog, as screens call it.
        MaterialDialog list = new MaterialDialog.Builder(activity)
                .items("Delete")
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        calls.add(which + ":" + text);
                    }
                })
                .show();
        ListView listView = (ListView) Views.find(list.getWindow().getDecorView(), ListView.class::isInstance);
        // Item 0 is "Delete", so the callback records "0:Delete", and the selection must close the
        // list dialog.
        shadowOf(listView).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.isShowing());

        MaterialDialog confirm = new MaterialDialog.Builder(activity)
                .title("Update?")
                .positiveText("Yes")
                .negativeText("No")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // super.onPositive is kept as subclasses call it; the dialog must still
                        // close after the click.
                        super.onPositive(dialog);
                        calls.add("positive");
                    }
                })
                .show();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());

        // The order shows the list callback ran before the button callback.
        assertEquals("[0:Delete, positive]", calls.toString());
    }
}
