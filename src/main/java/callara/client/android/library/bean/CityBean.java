/*
 * Holds one city from the provinces list and derives a toneless, lower-case pinyin spelling of its
 * name, one character at a time. ProvinceBean reuses the same package-private converter for
 * province names.
 */
package callara.client.android.library.bean;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * A city of provinces.json.
 */
public class CityBean {

    public String name;
    public long cityID;

    /**
     * The name in lower-case pinyin without tones, e.g. "guangzhoushi".
     */
    public String getPinyin() {
        return toPinyin(name);
    }

    /**
     * Each character takes the first reading the library returns, so a character with several
     * readings always gets its first one. A character with no reading, or one that makes the
     * library throw, is kept as is, lower-cased. A null text throws NullPointerException.
     */
    static String toPinyin(String text) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so lü comes out as lv.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder pinyin = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                // Any exception from the library is swallowed, and readings stays null so the raw
                // character is used.
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
            }
            // For example, "GZ 1" gives no readings for any of its characters, so the result is
            // "gz 1".
            pinyin.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c).toLowerCase());
        }
        return pinyin.toString();
    }
}
