/*
 * Wraps a list of knowledge entries.
 */
package callara.client.android.library.bean;

import java.util.List;

public class KnowledgeListBean {
    public List<KnowledgeBean> knowledgeList;


}
