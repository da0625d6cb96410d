/*
 * Wraps a list of disease entries.
 */
package callara.client.android.library.bean;

import java.util.List;

public class GetDiseasesBean {
    public List<DiseaseBean> diseases;
}
