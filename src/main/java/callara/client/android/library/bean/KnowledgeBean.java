package callara.client.android.library.bean;

/**
 * One entry of the home grid: type 1 opens redirectUrl as a web page, type 2 runs it as a command.
 */
public class KnowledgeBean {

    public long id;
    public String name;
    public int type;
    public String redirectUrl;
}
