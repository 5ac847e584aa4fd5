package meltera.rt;

import weldavan.js.JBitmap;
import weldavan.js.JSprite;
import weldavan.js.JViewPort;

/**
 * The script runtime handle the weldavan.js bridge receives: the shared sprite, bitmap and
 * viewport maps, keyed by script ids.
 */
public class IJs
{
	public JSprite jsprite;
	public JBitmap jbitmap;
	public JViewPort jViewPort;

	public IJs()
	{
		jsprite = new JSprite();
		jbitmap = new JBitmap();
		jViewPort = new JViewPort();
	}
}
