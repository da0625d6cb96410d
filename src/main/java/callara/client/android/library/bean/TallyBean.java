/*
 * Serializable ledger entry with amount, category icon, creation time, year and day totals, and an
 * optional note.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class TallyBean implements Serializable {
    private static final long serialVersionUID = -3708080064594600881L;
    /**
     * A type of TYPE_TOTAL marks a total row, which isTotal checks.
     */
    public static final int TYPE_TOTAL = 1;

    public long tallybookId;
    public long money;
    public long iconPosition;
    public long createTime;
    public String name;
    public int type;
    public String url;
    public long yearTotal;
    public long dayTotal;
    public String content;
    public boolean isDisplayYear;

    /**
     * Position value stored alongside the entry.
     */
    public int index;

    public boolean isTotal() {
        return type == TYPE_TOTAL;
    }

    /**
     * False when content is null or empty.
     */
    public boolean hasNote() {
        return !TextUtils.isEmpty(content);
    }

    public boolean isDisplayYear() {
        return isDisplayYear;
    }
}
