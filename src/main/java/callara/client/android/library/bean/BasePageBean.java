/*
 * Paging base with a count and a time, extended by MedicineListBean and TallyListBean.
 */
package callara.client.android.library.bean;

public class BasePageBean {

    public int count;
    public long time;
}
