package callara.client.android.library.bean;

import java.util.List;

/**
 * Buffered statistics events, stored and sent as one batch.
 */
public class StatisticsListBean {

    public List<StatisticsBean> datas;
}
