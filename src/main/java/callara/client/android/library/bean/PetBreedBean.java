/*
 * Serializable pet breed entry. With a Gson instance built to require @Expose, only the annotated
 * fields are handled, so introduce_url and letter are skipped.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Locale;

public class PetBreedBean implements Serializable {
    @Expose
    public String icon;
    @Expose
    public long id;
    @Expose
    public String name;
    @Expose
    public String color;
    public String introduce_url;
    public String letter;
    @Expose
    public int raceId;

    public static final String PINTIN_DEFAULT = "#";

    public static final int RACE_ID_DOG = 1;
    public static final int RACE_ID_CAT = 2;
    private static final long serialVersionUID = 1313697012051844338L;

    @Override
    public String toString() {
        // Gives the upper-cased first character of letter, or "#" when letter is null or empty.
        return !TextUtils.isEmpty(letter) ? letter.substring(0, 1).toUpperCase(Locale.getDefault()) : PINTIN_DEFAULT;
    }

    /**
     * True only for race ids 1 (dog) and 2 (cat); hasSterilization uses the same test.
     */
    public boolean hasNotice() {
        return raceId == RACE_ID_DOG || raceId == RACE_ID_CAT;
    }

    public boolean hasSterilization() {
        return raceId == RACE_ID_DOG || raceId == RACE_ID_CAT;
    }
}
