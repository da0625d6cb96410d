/*
 * Holds a redirect URL and a list of ad strings, the same fields as ConfigureBean.
 */
package callara.client.android.library.bean;

import java.util.List;

public class StartAdsBean {

    public String redirectUrl;
    public List<String> ads;
}
