/*
 * Serializable weight test result with minimum and maximum weight, a body value, a result code and
 * suggestion text.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class WeightTestBean implements Serializable {

    private static final long serialVersionUID = 6841610406491429304L;
    public float weightMax;
    public float weightMin;
    public int body;
    public int testResult;
    public String testSuggest;
}
