/*
 * Plain holder pairing a redirect URL with a list of ad strings.
 */
package callara.client.android.library.bean;

import java.util.List;

public class ConfigureBean {

    public String redirectUrl;
    public List<String> ads;
}
