/*
 * One report slice: money, name, color, icon position and a float percent.
 */
package callara.client.android.library.bean;

public class TallyReportBean {

    public long money;
    public String name;
    public String color;
    public long iconPosition;
    public float percent;
}
