/*
 * Holds a single long count value.
 */
package callara.client.android.library.bean;

public class CountBean {

    public long count;

}
