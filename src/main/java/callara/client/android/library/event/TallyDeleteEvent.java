/*
 * Event carrying the TallyBean that was deleted, held in a public field set once.
 */
package callara.client.android.library.event;

import callara.client.android.library.bean.TallyBean;

/**
 * 删除记账事件
 * 
 * 
 *
 */
public class TallyDeleteEvent
{
	public TallyBean tallyBean;

	public TallyDeleteEvent(TallyBean tallyBean)
	{
		this.tallyBean = tallyBean;
	}

}
