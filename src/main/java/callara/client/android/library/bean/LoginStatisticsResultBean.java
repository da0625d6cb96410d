package callara.client.android.library.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The login answer: the statistics id (ycid) and the event ids the server takes no more.
 */
public class LoginStatisticsResultBean extends StatisticsResultBean {

    public long ycid;
    public List<Integer> disabled = new ArrayList<>();
}
