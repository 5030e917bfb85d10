package dbUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Finds what a modal dialog shows, as a user would see it: the first showing window that is, or
 * holds, a component of the given type.
 */
final class Ui
{
	static <T> T find(Class<T> pType) throws Exception
	{
		Object[] found = new Object[1];
		// 200 tries 50 ms apart give about 10 seconds for the dialog to appear.
		for (int i = 0; i < 200 && found[0] == null; i++)
		{
			Thread.sleep(50);
			// Windows and their components are read on the event thread.
			SwingUtilities.invokeAndWait(() ->
			{
				for (Window w : Window.getWindows())
					if (w.isShowing() && found[0] == null)
						found[0] = search(w, pType);
			});
		}
		if (found[0] == null)
			throw new AssertionError("no showing " + pType.getSimpleName());
		return pType.cast(found[0]);
	}

	/**
	 * Depth-first; returns the first match, the component itself before its children.
	 */
	static Object search(Component pComp, Class<?> pType)
	{
		if (pType.isInstance(pComp))
			return pComp;
		if (pComp instanceof Container)
			for (Component c : ((Container) pComp).getComponents())
			{
				Object o = search(c, pType);
				if (o != null)
					return o;
			}
		return null;
	}
}
