package callara.client.android.library.bean;

import java.util.List;

/**
 * The home banner's ads.
 */
public class AdListBean {

    public List<AdBean> ads;
}
