package callara.client.android.library.db.dao;

/**
 * One record of the expense book (table "tally"). createTime is the record's day (midnight, ms),
 * recordTime when it was entered. Only the day's newest record carries dayTotal, and only the
 * year's latest one yearTotal; the others hold 0 there.
 */
public class TallyModel {

    private Long _id;
    private long categoryId;
    private long money;
    private String content;
    private String url;
    private long dayTotal;
    private long yearTotal;
    private long recordTime;
    private long createTime;
    private int year;

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDayTotal() {
        return dayTotal;
    }

    public void setDayTotal(long dayTotal) {
        this.dayTotal = dayTotal;
    }

    public long getYearTotal() {
        return yearTotal;
    }

    public void setYearTotal(long yearTotal) {
        this.yearTotal = yearTotal;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
