/*
 * Carries no data; posting it only signals that a tally entry was added.
 */
package callara.client.android.library.event;

/**
 * 记账添加成功事件
 * 
 * 
 *
 */
public class TallyAddEvent
{
	
	public TallyAddEvent()
	{
		
	}
	
}
