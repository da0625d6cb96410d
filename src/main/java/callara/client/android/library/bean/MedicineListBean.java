/*
 * One page of medicine entries; count and time come from BasePageBean.
 */
package callara.client.android.library.bean;

import java.util.ArrayList;

public class MedicineListBean extends BasePageBean {

    public ArrayList<MedicineBean> medicineList;
}
