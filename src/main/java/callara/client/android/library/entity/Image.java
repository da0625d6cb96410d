package callara.client.android.library.entity;

import java.io.Serializable;

/**
 * Equality is by path only, compared ignoring case; hashCode follows the same rule.
 */
public class Image implements Serializable
{
	private static final long serialVersionUID = 6317704036557815306L;
	// 文件路径
	public String path;
	// 缩略图路径
	public String thumb;
	// 文件名字
	public String name;
	// 修改时间
	public long time;

	public Image(String path, String thumb, String name, long time)
	{
		this.path = path;
		this.thumb = thumb;
		this.name = name;
		this.time = time;
	}

	@Override
	public boolean equals(Object o)
	{
		boolean ret;
		try
		{
			// A non-Image argument throws ClassCastException here and falls back to identity
			// equality; a null argument or null path throws NullPointerException instead.
			Image i = (Image) o;
			ret = this.path.equalsIgnoreCase(i.path);
		}
		catch (ClassCastException e)
		{
			e.printStackTrace();
			ret = super.equals(o);
		}
		return ret;
	}

	@Override
	public int hashCode()
	{
		// Each char is folded the way equalsIgnoreCase compares it.
		int h = 0;
		for (char c : path.toCharArray())
		{
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(c));
		}
		return h;
	}
}
