/*
 * Drives AgeConvertActivity's choosers and done button and checks the human age that
 * AgeConvertResultActivity shows. The ToolScreens helpers pick list entries, follow the started
 * screen and read texts. The comments on each pick give the chosen entry and its value, and each
 * result names the bundled row it comes from, whose last number is the human age in months.
 */
package callara.client.android.petstar.ui.find.tools;

import static callara.client.android.petstar.ui.find.tools.ToolScreens.next;
import static callara.client.android.petstar.ui.find.tools.ToolScreens.pick;
import static callara.client.android.petstar.ui.find.tools.ToolScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.petstar.R;

/** Age conversion: the pet's age in human years, from the bundled pet_age_convert rows. */
@RunWith(RobolectricTestRunner.class)
public class AgeConvertTest {
    /**
     * Built fresh for each test, since JUnit makes a new instance per test method.
     */
    private final AgeConvertActivity screen = Robolectric.buildActivity(AgeConvertActivity.class).setup().get();

    @Test
    public void dogOfAChosenSizeAndAgeGetsItsHumanAgeAndTheShareSheet() throws Exception {
        screen.findViewById(R.id.dog_weight_layout).performClick();
        pick(1); // 中型犬, body_size 2
        screen.findViewById(R.id.dog_age_layout).performClick();
        // A dog of body size 2 at an age of 36 months.
        pick(13); // 3岁, age 36
        screen.findViewById(R.id.done).performClick();

        AgeConvertResultActivity result = next(AgeConvertResultActivity.class);
        assertEquals("中型犬", text(result, R.id.body_size));
        assertEquals("3岁", text(result, R.id.months));
        // 348 human months divided by 12 is exactly 29, shown as 29岁.
        assertEquals("29岁", text(result, R.id.age)); // row (1, 2, 36, 348): 348 months

        result.findViewById(R.id.share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The share button opens a sheet; its WeChat entry from the UI library identifies which
        // sheet it is.
        assertNotNull(sheet.findViewById(callara.client.android.uilibrary.R.id.wechat_layout));
    }

    @Test
    public void catAgeWithLeftoverMonthsShowsAHalfYear() throws Exception {
        // For a cat no body size is picked: choosing cat and then an age is enough for done.
        screen.findViewById(R.id.cat).performClick();
        screen.findViewById(R.id.cat_age_layout).performClick();
        pick(0); // 1个月
        screen.findViewById(R.id.done).performClick();

        AgeConvertResultActivity result = next(AgeConvertResultActivity.class);
        assertEquals("1个月", text(result, R.id.months));
        // 15 months is one year with 3 months left over; the leftover shows as 半, a half year,
        // giving 1岁半.
        assertEquals("1岁半", text(result, R.id.age)); // row (2, 0, 1, 15): 15 months
    }

    @Test
    public void doneWithoutASizeAsksForIt() {
        screen.findViewById(R.id.done).performClick();
        // With no body size chosen for the dog, done shows a toast asking for it and starts
        // nothing.
        assertEquals("请选择狗狗体型", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
