package callara.client.android.library.bean;

import java.util.List;

/**
 * The spending report: one slice per category.
 */
public class TallyReportListBean {

    public List<TallyReportBean> reports;
}
