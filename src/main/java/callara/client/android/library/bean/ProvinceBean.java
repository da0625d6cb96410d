package callara.client.android.library.bean;

import java.util.List;

/**
 * A province of provinces.json with its cities.
 */
public class ProvinceBean {

    public String provinceName;
    public long provinceID;
    public List<CityBean> citys;

    /**
     * The name in lower-case pinyin without tones, e.g. "guangdongsheng".
     */
    public String getPinyin() {
        return CityBean.toPinyin(provinceName);
    }
}
