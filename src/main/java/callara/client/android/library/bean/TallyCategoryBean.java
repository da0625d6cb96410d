/*
 * Serializable tally category holding an id, a name, a color and an icon.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class TallyCategoryBean implements Serializable {


    private static final long serialVersionUID = -7964292975998583161L;
    public long id;
    public String name;
    public String color;
    public String icon;
}
