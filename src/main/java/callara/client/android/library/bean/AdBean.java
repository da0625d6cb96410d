/*
 * Serializable ad entry with image, text, redirect URL, id and open type.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class AdBean implements Serializable {

    public String imageUrl, content, redirectUrl;

    public long id;

    public int openType;

    private static final long serialVersionUID = 2196789705481346070L;

}
