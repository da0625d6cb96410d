/*
 * Plain holder for version check data: version, url, content, title and an integer flag.
 */
package callara.client.android.library.bean;

public class CheckVersionBean {

    public String version;
    public String url;
    public String content;
    public String title;
    public int flag;

}
