/*
 * Walks the weight test screen as a user would and checks the result screen's verdict, range and
 * advice texts. The breed comes back from the breed chooser as a result the test supplies, the sex
 * from a real gender screen, the age from the picker window and the weight from the seek bar; done
 * then starts the result screen. One shared helper drives that whole path, so each test only
 * varies the breed, and one test first writes an extra pet_weight row for a breed that has no
 * pet_breed row. The last test checks that done with nothing chosen stops at the breed.
 */
package callara.client.android.petstar.ui.find.tools;

import static callara.client.android.petstar.ui.find.tools.ToolScreens.next;
import static callara.client.android.petstar.ui.find.tools.ToolScreens.pick;
import static callara.client.android.petstar.ui.find.tools.ToolScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.db.DBHelper;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.PetBreedChoiceThreeActivity;
import callara.client.android.uilibrary.widget.CalibrationSeekBar;

/** Weight test: the dog's weight against its breed's range for its age, from the bundled pet_weight rows. */
@RunWith(RobolectricTestRunner.class)
public class WeightManagerTest {
    /**
     * Built fully set up for each test, so its rows can be clicked at once.
     */
    private final WeightManagerActivity screen = Robolectric.buildActivity(WeightManagerActivity.class).setup().get();

    @Test
    public void adultDogAboveItsBreedRangeIsHeavyWithItsBodyTypesAdvice() throws Exception {
        WeightManagerResultActivity result = weighAdultAt40kg(3, "金毛"); // what the chooser returns for the pet_breed row 3
        assertEquals("40.0", text(result, R.id.result_weight));
        assertEquals("偏重", text(result, R.id.result_info));
        // The range shows the stored gram values 25000 and 34000 as 25.0-34.0 kg; 40.0 lies above
        // 34.0, which gives the heavy verdict above.
        assertEquals("25.0-34.0kg", text(result, R.id.result_info_3)); // row (1, 3, 1000, 25000, 34000)
        assertTrue(text(result, R.id.result_suggest).contains("大型犬成犬粮")); // 金毛's body_type 1
    }

    @Test
    public void adultDogOfABreedWithoutABodyTypeStillGetsItsVerdictAndAdvice() throws Exception {
        // Opens a separate read-write handle on the same database file, found by the path the
        // helper reports, to add a weight row the bundled data lacks.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DBHelper.getInstance(screen).openDatabase().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Closes the helper's own handle, which openDatabase just opened, before writing through
        // the separate one.
        DBHelper.getInstance(screen).closeDatabase();
        // Month 1000 is the adult age that the picker's row 9 selects, and 10000-14000 are grams
        // as in the bundled rows, so a 40 kg dog of breed 99 falls above the range.
        db.execSQL("INSERT INTO pet_weight (pet_race_id, pet_breed_id, month, weight_min, weight_max, status) VALUES (1, 99, 1000, 10000, 14000, 1)");
        db.close();

        WeightManagerResultActivity result = weighAdultAt40kg(99, "串串"); // weighed breed with no pet_breed row
        assertEquals("偏重", text(result, R.id.result_info));
        // Even with no body type for the breed, the advice still holds the text asserted here.
        assertTrue(text(result, R.id.result_suggest).contains("中型犬成犬粮"));
    }

    /** Chooses the breed, a girl, the adult age and 40 kg, and opens the result. */
    private WeightManagerResultActivity weighAdultAt40kg(long breedId, String breedName) throws Exception {
        // The breed row starts the chooser for a result; the test does not run the chooser, but
        // checks its target and hands back a bean in its place.
        screen.findViewById(R.id.breed_layout).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PetBreedChoiceThreeActivity.class.getName(), chooser.intent.getComponent().getClassName());
        PetBreedBean breed = new PetBreedBean();
        breed.id = breedId;
        breed.name = breedName;
        // The bean goes under the extra key "result", the same key the chooser's own test reads
        // from its result.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("result", breed));
        assertEquals(breedName, text(screen, R.id.breed_txt));

        screen.findViewById(R.id.sex_layout).performClick();
        ShadowActivity.IntentForResult genderIntent = shadowOf(screen).getNextStartedActivityForResult();
        // The gender screen is built from the intent that was started, and its own result code and
        // intent are passed back, so this part of the round trip is the app's own.
        ChoiceGenderActivity gender = Robolectric.buildActivity(ChoiceGenderActivity.class, genderIntent.intent).setup().get();
        gender.findViewById(R.id.girl_layout).performClick();
        shadowOf(screen).receiveResult(genderIntent.intent, shadowOf(gender).getResultCode(), shadowOf(gender).getResultIntent());
        // The girl choice shows as MM on the weight screen.
        assertEquals("MM", text(screen, R.id.gender));

        screen.findViewById(R.id.age_layout).performClick();
        pick(9); // 成年, month 1000
        ((CalibrationSeekBar) screen.findViewById(R.id.calibrationSeekBar)).setProgress(400);
        // Progress 400 reads 40.0 kg, the same scale as 100 reading 10.0 kg in the dosage test.
        assertEquals("40.0kg", text(screen, R.id.weight));
        screen.findViewById(R.id.done).performClick();
        // Done starts the result screen; next waits for that start and builds the screen from its
        // intent.
        return next(WeightManagerResultActivity.class);
    }

    @Test
    public void doneWithNothingChosenAsksForTheBreed() {
        screen.findViewById(R.id.done).performClick();
        assertEquals("请选择狗狗品种", ShadowToast.getTextOfLatestToast());
        // With no breed, the toast asks for one and no screen is started at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
