package callara.client.android.library.entity;

import java.util.List;

/**
 * A folder of the gallery with its images; two folders are the same when their paths are.
 */
public class ImageFolder
{
	public String name;
	public String path;
	public Image cover;
	public List<Image> images;

	@Override
	public boolean equals(Object o)
	{
		return o instanceof ImageFolder && path != null && path.equals(((ImageFolder) o).path);
	}

	@Override
	public int hashCode()
	{
		return path == null ? 0 : path.hashCode();
	}
}
