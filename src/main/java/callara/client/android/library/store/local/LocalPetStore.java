/*
 * Reads pet reference data from a local SQLite database reached through DBHelper: weights, body
 * types, age conversion, breeds, diseases, medicines and symptoms. Each query method follows one
 * pattern. It builds the SQL, opens the database and walks the cursor from moveToFirst until
 * isAfterLast into beans. A finally block then closes the cursor and the database, so both are
 * released even when the query throws. All query methods are synchronized on the single instance,
 * so they run one at a time. Symptom lists are grouped by letter, then deduplicated and sorted
 * through sort and removeDuplicate. The disease URL lookup ends in getDiseaseWikiUrl.
 */
package callara.client.android.library.store.local;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AgeConvertBean;
import callara.client.android.library.bean.DiseaseBean;
import callara.client.android.library.bean.DiseaseDetailBean;
import callara.client.android.library.bean.DiseaseSymptom;
import callara.client.android.library.bean.GetDiseasesBean;
import callara.client.android.library.bean.GetPetBreedsBean;
import callara.client.android.library.bean.MedicineBean;
import callara.client.android.library.bean.MedicineListBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.WeightTestBean;
import callara.client.android.library.db.DBHelper;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocalPetStore {
    /**
     * The JVM initializes this holder class, and so builds INSTANCE, once, on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        public static final LocalPetStore INSTANCE = new LocalPetStore();
    }

    public static LocalPetStore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private LocalPetStore() {
    }

    /**
     * Looks up the active (status 1) weight range for a breed, race and month. When several rows
     * match, the loop overwrites the bean, so the last row wins. When none match, the bean is
     * returned as newly constructed.
     */
    public synchronized WeightTestBean weightTest(Context context, int raceId, long breedId, int month) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        WeightTestBean bean = new WeightTestBean();
        try {
            String sql = "SELECT weight_min, weight_max FROM pet_weight "
                    + " WHERE pet_breed_id =" + breedId
                    + " AND pet_race_id = " + raceId
                    + " AND month = " + month
                    + " AND status = 1";
            db = DBHelper.getInstance(context).openDatabase();
            cursor = db.rawQuery(sql, null);
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs; every query below relies on the same behaviour.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int weight_min = cursor.getInt(cursor
                        .getColumnIndex("weight_min"));
                int weight_max = cursor.getInt(cursor
                        .getColumnIndex("weight_max"));
                bean.weightMin = weight_min;
                bean.weightMax = weight_max;
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return bean;
    }

    /**
     * Returns the body_type of the breed with this _id, or -1 when no row matches.
     */
    public synchronized int getPetBodyType(Context context, long breedId) {
        int body_type = -1;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            String sql = "SELECT body_type" + " FROM pet_breed "
                    + " WHERE _id =" + breedId;
            db = DBHelper.getInstance(context).openDatabase();
            cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                body_type = cursor.getInt(cursor.getColumnIndex("body_type"));
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return body_type;
    }

    public synchronized AgeConvertBean ageConvert(Context context, int petType, int bodySize, int petAge) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        AgeConvertBean bean = new AgeConvertBean();
        try {
            String sql;
            // Only pet type 1 also filters on body size; for other types bodySize is ignored. For
            // example, petType 1, petAge 3, bodySize 2 selects rows with pet_type 1, age 3 and
            // body_size 2. With petType 2 the same call matches every body size of age 3, and the
            // last row read sets humanAge.
            if (petType == 1) {
                sql = "SELECT human_age FROM pet_age_convert WHERE pet_type = " + petType + " AND age = " + petAge + " AND body_size = " + bodySize;
            } else {
                sql = "SELECT human_age FROM pet_age_convert WHERE pet_type = " + petType + " AND age = " + petAge;
            }
            db = DBHelper.getInstance(context).openDatabase();
            cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int humanAge = cursor.getInt(cursor.getColumnIndex("human_age"));
                bean.humanAge = humanAge;
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return bean;
    }

    /**
     * Reads every breed of the race into a temporary list first; the returned bean only receives
     * the breeds that pass the filter below.
     */
    public synchronized GetPetBreedsBean getPetBreeds(Context context, int raceId, int type) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        GetPetBreedsBean mGetPetBreedsBean = new GetPetBreedsBean();
        try {
            String sql = "SELECT *" + " FROM pet_breed "
                    + " WHERE pet_race_id =" + raceId;
            db = DBHelper.getInstance(context).openDatabase();
            cursor = db.rawQuery(sql, null);
            mGetPetBreedsBean.breeds = new ArrayList<PetBreedBean>();
            List<PetBreedBean> mTempList = new ArrayList<PetBreedBean>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                PetBreedBean bean = new PetBreedBean();
                bean.id = cursor.getLong(cursor.getColumnIndex("_id"));
                bean.name = cursor.getString(cursor.getColumnIndex("name"));
                bean.icon = cursor.getString(cursor.getColumnIndex("icon"));
                bean.color = cursor.getString(cursor.getColumnIndex("color"));
                bean.raceId = cursor.getInt(cursor
                        .getColumnIndex("pet_race_id"));
                bean.letter = cursor.getString(cursor
                        .getColumnIndex("letter"));
                bean.introduce_url = cursor.getString(cursor
                        .getColumnIndex("introduce_url"));
                mTempList.add(bean);
                cursor.moveToNext();
            }
            // Breeds are copied into the result only when type is positive, and those whose letter
            // is "#" are dropped. With letters A, # and B and type 1, the result holds the A and B
            // breeds. With type 0 or below the result list stays empty.
            if (type > 0 && !mTempList.isEmpty()) {
                for (PetBreedBean bean : mTempList) {
                    if (!bean.letter.equals("#")) {
                        mGetPetBreedsBean.breeds.add(bean);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return mGetPetBreedsBean;
    }

    /**
     * Returns every wiki disease of the race in the order the query yields them; the wiki_url
     * column is stored as introduceUrl.
     */
    public synchronized GetDiseasesBean getPetDiseases(Context context, long raceId) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        GetDiseasesBean mGetDiseasesBean = new GetDiseasesBean();
        try {
            String sql = "SELECT *" + " FROM pet_disease_wiki "
                    + " WHERE race_id =" + raceId;
            db = DBHelper.getInstance(context).openDatabase();
            cursor = db.rawQuery(sql, null);
            mGetDiseasesBean.diseases = new ArrayList<DiseaseBean>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DiseaseBean bean = new DiseaseBean();
                bean.id = cursor.getLong(cursor.getColumnIndex("_id"));
                bean.name = cursor.getString(cursor.getColumnIndex("name"));
                bean.letter = cursor.getString(cursor
                        .getColumnIndex("letter"));
                bean.introduceUrl = cursor.getString(cursor
                        .getColumnIndex("wiki_url"));
                bean.raceId = cursor.getLong(cursor.getColumnIndex("race_id"));
                mGetDiseasesBean.diseases.add(bean);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return mGetDiseasesBean;
    }

    /**
     * Loads the whole medicine_list table with no filtering, one MedicineBean per row.
     */
    public synchronized MedicineListBean getMedicineList(Context context) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        MedicineListBean medicineListBean = new MedicineListBean();
        try {
            String sql = "SELECT *" + " FROM medicine_list";
            db = DBHelper.getInstance(context).openDatabase();
            cursor = db.rawQuery(sql, null);
            medicineListBean.medicineList = new ArrayList<MedicineBean>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MedicineBean bean = new MedicineBean();
                bean.id = cursor.getLong(cursor.getColumnIndex("_id"));
                bean.name = cursor.getString(cursor.getColumnIndex("name"));
                bean.icon = cursor.getString(cursor.getColumnIndex("icon"));
                bean.summary = cursor.getString(cursor
                        .getColumnIndex("summary"));
                medicineListBean.medicineList.add(bean);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return medicineListBean;
    }

    /**
     * Returns the symptoms of diseases of the given type, grouped by letter. When position_id is
     * empty as StringUtils.isEmpty judges it, every position matches; otherwise only diseases at
     * that position do. Both values are bound as query arguments rather than joined into the SQL
     * text.
     */
    public synchronized Map<String, Object> getPetSymptom(Context context,String type, String position_id) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        Map<String, Object> retMap = new LinkedHashMap<String, Object>();
        try {
            String sql;
            String[] args;
            if (StringUtils.isEmpty(position_id)) {
                sql = "SELECT disease_symptom._id,disease_symptom.name,disease_symptom.description,disease_symptom.letter FROM disease , disease_symptom WHERE disease.type = ?"
                        + " AND disease.disease_symptom_id = disease_symptom._id";
                args = new String[]{type};
            } else {
                sql = "SELECT disease_symptom._id,disease_symptom.name,disease_symptom.description,disease_symptom.letter FROM disease , disease_symptom WHERE disease.type = ?"
                        + " AND disease.disease_position_id = ?"
                        + " AND disease.disease_symptom_id = disease_symptom._id";
                args = new String[]{type, position_id};
            }
            db = DBHelper.getInstance(context).openDatabase();
            cursor = db.rawQuery(sql, args);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DiseaseSymptom bean = new DiseaseSymptom();
                bean.id = cursor.getInt(cursor.getColumnIndex("_id"));
                bean.name = cursor.getString(cursor.getColumnIndex("name"));
                bean.description = cursor.getString(cursor.getColumnIndex("description"));
                String letter = cursor.getString(cursor.getColumnIndex("letter"));
                bean.letter = letter;
                // Every value in retMap is an ArrayList created just below, so the cast holds. The
                // LinkedHashMap keeps letters in the order they first appear. A symptom shared by
                // several diseases is added once per matching row. removeDuplicate later collapses
                // repeats that DiseaseSymptom's equals and hashCode treat as equal.
                List<DiseaseSymptom> symptonList = (ArrayList<DiseaseSymptom>) retMap.get(letter);
                if (symptonList == null) {
                    List<DiseaseSymptom> newSymptomList = new ArrayList<DiseaseSymptom>();
                    newSymptomList.add(bean);
                    retMap.put(letter, newSymptomList);
                } else {
                    symptonList.add(bean);
                }
                cursor.moveToNext();
            }
            // sort changes the lists inside retMap and returns that same map, so this reassignment
            // does not change which map is returned.
            retMap = sort(retMap);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return retMap;
    }

    /**
     * 从map中拿出然后排序
     */
    private Map<String, Object> sort(Map<String, Object> map) {
        // The sorted key array sets only the visiting order; the returned map keeps its insertion
        // order. A symptom without a letter has the null key, which sorts first.
        Object[] key_arr = map.keySet().toArray();
        Arrays.sort(key_arr, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return lhs == null ? (rhs == null ? 0 : -1) : rhs == null ? 1 : ((String) lhs).compareTo((String) rhs);
            }
        });
        // Each letter's list is deduplicated in place and then sorted in place by DiseaseSymptom's
        // natural ordering, which Collections.sort requires the class to define.
        for (Object key : key_arr) {
            Object value = map.get(key);
            ArrayList<DiseaseSymptom> symptonList = (ArrayList<DiseaseSymptom>) value;
            Collections.sort(removeDuplicate(symptonList));
        }
        return map;
    }

    /**
     * Rebuilds the list in place from a HashSet, so elements equal under DiseaseSymptom's equals
     * and hashCode collapse to one. The remaining order is the set's iteration order, so a caller
     * that needs an order must sort afterwards, as sort does. The same list object is returned.
     */
    public ArrayList<DiseaseSymptom> removeDuplicate(
            ArrayList<DiseaseSymptom> arlList) {
        HashSet h = new HashSet(arlList);
        arlList.clear();
        arlList.addAll(h);
        return arlList;
    }

    /**
     * Lists the diseases linked to one symptom for a disease type, highest _id first. The symptom
     * id is bound twice: once to pick the symptom and once to match disease.disease_symptom_id.
     * Each row carries that symptom's description. For diseases 3 and 7 the list holds 7, then 3.
     */
    public synchronized List<DiseaseDetailBean> getSymptomDetail(Context context, String id, String type) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        List<DiseaseDetailBean> mList = new ArrayList<DiseaseDetailBean>();
        try {
            String sql = "SELECT disease_symptom.description,disease._id,disease.name FROM disease,disease_symptom WHERE disease_symptom._id = ?"
                    + " AND disease.disease_symptom_id = ?"
                    + " AND disease.type = ? ORDER BY disease._id DESC";
            db = DBHelper.getInstance(context).openDatabase();
            cursor = db.rawQuery(sql, new String[]{id, id, type});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DiseaseDetailBean bean = new DiseaseDetailBean();
                bean.description = cursor.getString(cursor.getColumnIndex("description"));
                bean.id = cursor.getLong(cursor.getColumnIndex("_id"));
                bean.name = cursor.getString(cursor.getColumnIndex("name"));
                mList.add(bean);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return mList;
    }

    /**
     * Reads the treatment and related symptoms of one disease. pet_disease_wiki appears in FROM
     * without a join condition, so the disease's row repeats once per wiki row with the same
     * values, and the overwrites in the loop end on those values. If pet_disease_wiki has no rows,
     * no row comes back and the bean is returned unfilled.
     */
    public synchronized DiseaseDetailBean getDiseaseRelated(Context context, String disease_id) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        DiseaseDetailBean bean = new DiseaseDetailBean();
        try {
            String sql = "SELECT disease.treatment,disease.relative_symptoms FROM disease,pet_disease_wiki WHERE disease._id = ?";
            db = DBHelper.getInstance(context).openDatabase();
            cursor = db.rawQuery(sql, new String[]{disease_id});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                bean.treatment = cursor.getString(cursor.getColumnIndex("treatment"));
                bean.relative_symptoms = cursor.getString(cursor.getColumnIndex("relative_symptoms"));
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return bean;
    }

    /**
     *
     * 获取病症相关网址
     */
    public synchronized String getDiseaseRelatedMoreUrl(Context context, String disease_id) {
        // Finds the wiki entry whose code equals the disease's url column and turns its code and
        // race into a local HTML path; the last matching row wins. With no match, code stays
        // empty, getDiseaseWikiUrl is skipped and an empty string is returned.
        String mUrl = "";
        String code = "";
        long race_id = 0;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            String sql = "SELECT pet_disease_wiki.code,pet_disease_wiki.race_id FROM disease,pet_disease_wiki WHERE disease._id = ?"
                    + " AND disease.url = pet_disease_wiki.code ";
            db = DBHelper.getInstance(context).openDatabase();
            cursor = db.rawQuery(sql, new String[]{disease_id});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                code = cursor.getString(cursor.getColumnIndex("code"));
                race_id = cursor.getLong(cursor.getColumnIndex("race_id"));
                cursor.moveToNext();
            }

            if (!StringUtils.isEmpty(code)) {
                mUrl = getDiseaseWikiUrl(race_id, code);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return mUrl;
    }


    /**
     * Builds a path under the app's cache directory from the base folder, a subfolder chosen by
     * race id 1 to 5, and the code plus ".html". Race id 2 with code "abc" gives
     * <cacheDir>/assets/app/book/disease/cat/abc.html. Any other race id adds no subfolder. It
     * reads BaseApplication.app, which must be set before the call.
     */
    public static String getDiseaseWikiUrl(long raceId,String code) {
        String url = BaseApplication.app.getCacheDir() + "/assets/app/book/disease/";
        if (raceId == 1) {
            url += "dog/";
        } else if (raceId == 2) {
            url += "cat/";
        } else if (raceId == 3) {
            url += "rabbit/";
        } else if (raceId == 4) {
            url += "mouse/";
        } else if (raceId == 5) {
            url += "little/";
        }
        url += code + ".html";
        return url;
    }
}
