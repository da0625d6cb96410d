/*
 * Drives the drug dosage screen under Robolectric through its own views and checks the texts it
 * shows: the weight seek bar, the custom key pad, the done button and the medicine box link. Key
 * presses go straight to the listener held by the keyboard view, so they run the same handler as a
 * real key tap. JUnit builds a new screen in the field for each test, so no state carries over
 * between tests. The dose tests set the weight first because the computed dose uses it.
 */
package callara.client.android.petstar.ui.find.tools;

import static callara.client.android.petstar.ui.find.tools.ToolScreens.next;
import static callara.client.android.petstar.ui.find.tools.ToolScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.Await;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.dialog.ui.MaterialDialog;
import callara.client.android.uilibrary.widget.CalibrationSeekBar;

/** Drug dosage: the dog's dose from the human dose typed on the screen's keyboard; the medicine box. */
@RunWith(RobolectricTestRunner.class)
public class DrugsDosageTest {
    /**
     * Built and taken through create, start and resume for each test method, so its views can be
     * clicked at once.
     */
    private final DrugsDosageActivity screen = Robolectric.buildActivity(DrugsDosageActivity.class).setup().get();

    /** Presses the keys as the keyboard view reports them to the screen. */
    private void press(int... codes) throws Exception {
        // KeyboardView has no public getter for its listener, so reflection reads it;
        // setAccessible lifts the access check on that method.
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        // Reads the listener that the screen installed on its keyboard_view, which exists only
        // because the field above set the screen up.
        KeyboardView.OnKeyboardActionListener keys = (KeyboardView.OnKeyboardActionListener) listener.invoke(screen.findViewById(R.id.keyboard_view));
        for (int code : codes) {
            // Each code is sent as its own key with a one-element code array, in the given order,
            // so '1', '2', '.', '5' builds the draft 12.5 one character at a time; char literals
            // widen to their int codes.
            keys.onKey(code, new int[]{code});
        }
    }

    @Test
    public void dogDoseFromTheTypedHumanDoseAndTheWeight() throws Exception {
        ((CalibrationSeekBar) screen.findViewById(R.id.calibrationSeekBar)).setProgress(100);
        // Progress 100 shows as 10.0 kg, the weight behind the expected dose below.
        assertEquals("10.0kg", text(screen, R.id.weight));
        screen.findViewById(R.id.dosage_edit).performClick();
        // The dose field opens the screen's key pad, which must be visible before any key is sent.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.keyboard_layout).getVisibility());
        press('1', '2', '.', '5', 10002, 10003); // 12.5, 毫升, 确定
        // Confirming a valid draft closes the pad and writes the draft and the chosen unit into
        // their fields.
        assertEquals(View.GONE, screen.findViewById(R.id.keyboard_layout).getVisibility());
        assertEquals("12.5", text(screen, R.id.dosage_edit));
        assertEquals("毫升", text(screen, R.id.unit));

        screen.findViewById(R.id.done).performClick();
        View dialog = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        // The shown text keeps a trailing space; 3.9167 is shown to two places as 3.92.
        assertEquals("3.92 ", text(dialog.findViewById(R.id.dosage))); // 1.88 * 12.5 * 10 / 60 = 3.9167
        assertEquals("毫升/次", text(dialog.findViewById(R.id.unit)));
    }

    @Test
    public void allZeroDoseIsRefusedAndDoneAsksForADose() throws Exception {
        ((CalibrationSeekBar) screen.findViewById(R.id.calibrationSeekBar)).setProgress(100);
        screen.findViewById(R.id.dosage_edit).performClick();
        // A draft of 0.0 is refused on confirm: the toast shows and the pad stays open, unlike the
        // valid case where confirm closes it.
        press('0', '.', '0', 10003);
        assertEquals("请输入正确的用药剂量", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.keyboard_layout).getVisibility());

        screen.findViewById(R.id.empty_view).performClick(); // closes the keyboard, dropping the draft
        // With the draft dropped the field stays empty, and that empty field is what makes done
        // refuse below.
        assertEquals("", text(screen, R.id.dosage_edit));
        screen.findViewById(R.id.done).performClick();
        assertEquals("请输入用量", ShadowToast.getTextOfLatestToast());
        // No dialog is created for the empty dose, so the latest dialog is still null in this
        // fresh test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void medicineBoxListsTheBundledMedicines() throws Exception {
        // The title's right text opens the medicine list screen; next waits for its intent and
        // builds the screen from it.
        screen.findViewById(R.id.rightTextView).performClick();
        final DrugsListActivity box = next(DrugsListActivity.class);
        final ListView list = (ListView) box.findViewById(R.id.recycler_view);
        // The list fills after the screen is built, so the test waits until it holds more rows
        // than its footers.
        Await.until("medicines listed", () -> list.getCount() > list.getFooterViewsCount());
        List<String> names = new ArrayList<>();
        // The upper bound subtracts the footer count, so only the medicine rows are read.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            // getView with a null convertView inflates a new row for each position, so rows that
            // are off screen are read too.
            names.add(text(list.getAdapter().getView(i, null, list).findViewById(R.id.name)));
        }
        assertEquals(Arrays.asList("阿莫西林", "蒙脱石散", "甲硝唑", "扑尔敏"), names); // medicine_list rows 1-4
    }
}
