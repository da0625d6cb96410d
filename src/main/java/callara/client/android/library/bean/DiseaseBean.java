/*
 * Disease entry whose toString gives the upper-cased first character of letter, or "#" when letter
 * is null or empty.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import java.util.Locale;

public class DiseaseBean {

    public static final String PINTIN_DEFAULT = "#";

    public long id;
    public String name;
    public String letter;
    public String introduceUrl;

    public long raceId;

    @Override
    public String toString() {
        // For example, letter "gastro" gives "G"; upper-casing uses the default locale.
        return !TextUtils.isEmpty(letter) ? letter.substring(0, 1).toUpperCase(Locale.getDefault()) : PINTIN_DEFAULT;
    }
}
