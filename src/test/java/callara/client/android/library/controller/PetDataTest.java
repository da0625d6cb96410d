/*
 * Runs the pet controller's lookups and the tally controller's category list against the app's
 * bundled data under Robolectric. Each call goes through an Await.Result listener, which waits on
 * the main looper for the callback and fails if the job reports an error. The expected numbers,
 * names and urls are the rows shipped with the app, so changing the bundled data means changing
 * these values. One test adds rows of its own and removes them before asserting.
 */
package callara.client.android.library.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import callara.client.android.Await;
import callara.client.android.Await.Result;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AgeConvertBean;
import callara.client.android.library.bean.DiseaseBean;
import callara.client.android.library.bean.DiseaseDetailBean;
import callara.client.android.library.bean.DiseaseSymptom;
import callara.client.android.library.bean.GetDiseasesBean;
import callara.client.android.library.bean.GetPetBreedsBean;
import callara.client.android.library.bean.KnowledgeBean;
import callara.client.android.library.bean.MedicineListBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.TallyCategoryBean;
import callara.client.android.library.bean.WeightTestBean;
import callara.client.android.library.db.DBHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The lookups the tool screens, the wikis, the self-check and the home grid run, through the
 * controllers as the screens call them, checked against the bundled pet_info rows and assets.
 */
@RunWith(RobolectricTestRunner.class)
public class PetDataTest {
    private final Context context = BaseApplication.app;
    private final PetController pets = PetController.getInstance();

    @Test
    public void ageConvertFiltersBodySizeForDogsOnly() throws Exception {
        Result<AgeConvertBean> bigDog = new Result<>();
        // Going by the test name, race 1 is a dog and race 2 a cat. The same body size and age
        // give 360 for the dog and 336 for the cat, showing that the body size selects the dog's
        // row.
        pets.ageConvert(context, 1, 1, 36, bigDog);
        assertEquals(360, bigDog.get().humanAge);
        Result<AgeConvertBean> cat = new Result<>();
        pets.ageConvert(context, 2, 1, 36, cat);
        assertEquals(336, cat.get().humanAge);
    }

    @Test
    public void ageWithNoRowGivesZeroNotAnError() throws Exception {
        Result<AgeConvertBean> result = new Result<>();
        // No row matches this age, yet the job completes with human age 0 instead of calling
        // onError; get() asserts that no error came.
        pets.ageConvert(context, 1, 1, 13, result);
        assertEquals(0, result.get().humanAge);
    }

    @Test
    public void weightTestGivesRangeAndBodyType() throws Exception {
        Result<WeightTestBean> result = new Result<>();
        // 17500 lies inside the returned range of 15000 to 20400, and the row's body value is
        // expected to be 1.
        pets.weightTest(context, 1, 3, 6, 17500f, result);
        WeightTestBean bean = result.get();
        assertEquals(15000f, bean.weightMin, 0f);
        assertEquals(20400f, bean.weightMax, 0f);
        assertEquals(1, bean.body);
    }

    @Test
    public void breedsOfARaceLeaveOutTheHashLetter() throws Exception {
        Result<GetPetBreedsBean> result = new Result<>();
        pets.getPetBreeds(context, 1, 2, result);
        List<String> names = new ArrayList<>();
        for (PetBreedBean bean : result.get().breeds) {
            names.add(bean.name);
        }
        // Exactly these three names in this order, so any other row for this race and group in the
        // bundled data has to be filtered out.
        assertEquals(Arrays.asList("泰迪", "柯基", "金毛"), names);
        // Reading result.value directly works because get() above already waited and checked for
        // an error.
        assertEquals("http://www.petsite.example/app/book/breed/dog/taidi.html", result.value.breeds.get(0).introduce_url);
    }

    @Test
    public void diseaseListOfARace() throws Exception {
        Result<GetDiseasesBean> result = new Result<>();
        // Race 2 has exactly two diseases in the bundled data, and the cat path in the url below
        // agrees with it.
        pets.getDiseaseList(context, 2, result);
        List<DiseaseBean> diseases = result.get().diseases;
        assertEquals(2, diseases.size());
        assertEquals("猫鼻支", diseases.get(0).name);
        assertEquals("http://www.petsite.example/app/book/disease/cat/c01.html", diseases.get(0).introduceUrl);
    }

    @Test
    public void medicineList() throws Exception {
        Result<MedicineListBean> result = new Result<>();
        // With argument 0 the list holds four medicines, checked by count and by the first one's
        // name.
        pets.getMedicineList(context, 0, result);
        MedicineListBean bean = result.get();
        assertEquals(4, bean.medicineList.size());
        assertEquals("阿莫西林", bean.medicineList.get(0).name);
    }

    @Test
    public void symptomsOfAPositionAreGroupedByLetterWithoutDuplicates() throws Exception {
        Result<Map<String, Object>> result = new Result<>();
        // Symptoms reached through disease rows of type 1 at position 2 come back grouped by
        // letter. There are two groups, and a symptom linked to several diseases still appears
        // once.
        pets.getPetSymptom(context, "1", "2", result);
        Map<String, Object> groups = result.get();
        assertEquals(2, groups.size());
        // The map's values are typed Object, so each group is cast to its list, and the cast is
        // checked only when an element is read.
        List<DiseaseSymptom> vomit = (List<DiseaseSymptom>) groups.get("O");
        assertEquals(1, vomit.size());
        assertEquals("呕吐", vomit.get(0).name);
        assertEquals(4, ((List<DiseaseSymptom>) groups.get("F")).get(0).id.intValue());
    }

    @Test
    public void symptomWithoutALetterIsGroupedBesideTheOthers() throws Exception {
        // The path comes from the helper's own database, so the rows added below go into the same
        // file the controller reads.
        String path = DBHelper.getInstance(context).openDatabase().getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        // A symptom with a NULL letter, linked by a disease row to the type and position queried
        // below, so the lookup has to group it apart from the lettered ones.
        db.execSQL("INSERT INTO disease_symptom (_id, name, description, letter) VALUES (6, '便血', '', NULL)");
        db.execSQL("INSERT INTO disease (_id, type, name, disease_position_id, disease_symptom_id) VALUES (10, 1, '犬细小病毒病', 2, 6)");
        Result<Map<String, Object>> result = new Result<>();
        try {
            pets.getPetSymptom(context, "1", "2", result);
            // The wait sits inside the try so the controller has finished reading before the rows
            // are deleted. get() after the finally block only reads the result already held.
            result.awaitError();
        } finally {
            // the database file outlives the test
            db.execSQL("DELETE FROM disease WHERE _id = 10");
            db.execSQL("DELETE FROM disease_symptom WHERE _id = 6");
            db.close();
        }
        Map<String, Object> groups = result.get();
        assertEquals(3, groups.size());
        // The letterless symptom forms a third group, keyed by null, beside the two lettered ones.
        assertEquals("便血", ((List<DiseaseSymptom>) groups.get(null)).get(0).name);
    }

    @Test
    public void diseasesOfASymptomNewestFirst() throws Exception {
        Result<List<DiseaseDetailBean>> result = new Result<>();
        // Two diseases come back, the first by name and the second by id 3, so a change in
        // ordering breaks these assertions.
        pets.getSymptomDetail(context, "3", "1", result);
        List<DiseaseDetailBean> diseases = result.get();
        assertEquals(2, diseases.size());
        assertEquals("犬胃肠炎", diseases.get(0).name);
        assertEquals(3, diseases.get(1).id);
        assertEquals("吐出食物、白沫或黄色液体。", diseases.get(0).description);
    }

    @Test
    public void diseaseTreatmentAndItsUnzippedWikiPage() throws Exception {
        Result<DiseaseDetailBean> related = new Result<>();
        // Only part of the treatment text is checked, while the related symptoms must match in
        // full.
        pets.getDiseaseRelated(context, "1", related);
        assertEquals("发热、咳嗽、流鼻涕、眼屎增多", related.get().relative_symptoms);
        assertTrue(related.value.treatment.contains("隔离病犬"));

        Result<String> more = new Result<>();
        pets.getDiseaseRelatedMoreUrl(context, "1", more);
        // The path is checked before the assets are unzipped, so the controller computes it
        // without needing the file to exist.
        File page = new File(more.get());
        assertEquals(new File(context.getCacheDir(), "assets/app/book/disease/dog/d01.html"), page);
        // The test polls for the page rather than checking right after the call, since the file
        // may appear only once background work has run.
        BusinessControllers.getInstance().unZipAssetsRes();
        Await.until("the wiki page unzipped", page::exists);
    }

    @Test
    public void homeGridKnowledge() throws Exception {
        Result<LinkedList<KnowledgeBean>> result = new Result<>();
        pets.getAllKnowledge(result);
        LinkedList<KnowledgeBean> items = result.get();
        assertEquals(16, items.size());
        // Ids are checked one by one, so a missing or reordered entry fails at its index rather
        // than only in the count.
        for (int i = 0; i < 16; i++) {
            assertEquals(i + 1, items.get(i).id);
        }
        assertEquals(1, items.get(2).type);
        assertEquals("youchong://tool/ageConvert", items.get(3).redirectUrl);
        assertEquals(2, items.get(3).type);
    }

    @Test
    public void tallyCategories() throws Exception {
        Result<LinkedList<TallyCategoryBean>> result = new Result<>();
        TallyController.getInstance().getAllCategory(result);
        LinkedList<TallyCategoryBean> categories = result.get();
        // Any category added to or removed from the bundled data changes this count and the id
        // sequence below.
        assertEquals(14, categories.size());
        for (int i = 0; i < 14; i++) {
            assertEquals(i + 1, categories.get(i).id);
        }
        assertEquals("主粮", categories.get(0).name);
    }
}
