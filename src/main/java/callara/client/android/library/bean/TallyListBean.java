/*
 * One page of tally entries; count and time come from BasePageBean.
 */
package callara.client.android.library.bean;

import java.util.List;

public class TallyListBean extends BasePageBean {

    public List<TallyBean> tallybooks;
}
