package callara.client.android.library.bean;

/**
 * One medicine of the medicine box.
 */
public class MedicineBean {

    public long id;
    public String name;
    public String icon;
    public String summary;
}
