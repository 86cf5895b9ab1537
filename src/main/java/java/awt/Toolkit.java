package java.awt;

import com.ibm.oti.pbpui.awt.impl.ToolkitImpl;

import java.awt.event.AWTEventListener;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.net.URL;

/**
 * Toolkit is the abstract superclass of all actual implementations of the
 * Abstract Window Toolkit.
 */
public abstract class Toolkit {

	/**
	 * Loads the system colors into the provided 'color' array. Only loads 26
	 * colors (zero is BLUE.)
	 * 
	 * @param color
	 *            the array receiving the ARGB values
	 */
	protected void loadSystemColors(int[] color) {
		// A null array is ignored.
		if (color == null)
			return;
		// A shorter array is filled up to its length, and the overflow exception is swallowed.
		// Entries past 25 are left unchanged.
		try {
			color[0] = 0xff0000ff;
			color[1] = 0xffA00000;
			color[2] = 0xffffff00;
			color[3] = 0xffA00000;
			color[4] = 0xffC0C0C0;
			color[5] = 0xff000000;
			color[6] = 0xffC0C0C0;
			color[7] = 0xffffffff;
			color[8] = 0xff000000;
			color[9] = 0xff000000;
			color[10] = 0xffC0C0C0;
			color[11] = 0xff000000;
			color[12] = 0xffffffff;
			color[13] = 0xff000000;
			color[14] = 0xff000000;
			color[15] = 0xffffffff;
			color[16] = 0xff808080;
			color[17] = 0xffA0A0A0;
			color[18] = 0xff000000;
			color[19] = 0xffffffff;
			color[20] = 0xffe0e0e0;
			color[21] = 0xff808080;
			color[22] = 0xff000000;
			color[23] = 0xffA0A0A0;
			color[24] = 0xffC0C0C0;
			color[25] = 0xff0000ff;

		} catch (IndexOutOfBoundsException i) {
		}
	}

	/**
	 * Returns the default toolkit.
	 */
	public static Toolkit getDefaultToolkit() {
		return ToolkitImpl.getSingleton();
	}

	/**
	 * Returns the value of the property specified by key. If the key is not
	 * found, returns the value def.
	 */
	public static String getProperty(String key, String def) {
		// def is returned only when the system property is unset.
		String prop = System.getProperty(key);
		return (prop != null) ? prop : def;
	}

	public final EventQueue getSystemEventQueue() {
		// When a security manager is installed, it must allow event queue access before the queue
		// is returned.
		SecurityManager checker = System.getSecurityManager();
		if (checker != null) {
			checker.checkPermission(new AWTPermission("accessEventQueue"));
		}
		return getSystemEventQueueImpl();
	}

	/**
	 * Listening to all AWT events requires AWTPermission "listenToAllAWTEvents" when a security
	 * manager is installed.
	 */
	public void addAWTEventListener(AWTEventListener listener, long eventMask) {
		SecurityManager checker = System.getSecurityManager();
		if (checker != null) {
			checker.checkPermission(new java.awt.AWTPermission(
					"listenToAllAWTEvents")); //$NON-NLS-1$
		}
		getSystemEventQueueImpl().addAWTEventListener(listener, eventMask);
	}

	public void removeAWTEventListener(AWTEventListener listener) {
		SecurityManager checker = System.getSecurityManager();
		if (checker != null) {
			checker.checkPermission(new java.awt.AWTPermission(
					"listenToAllAWTEvents")); //$NON-NLS-1$
		}
		getSystemEventQueueImpl().removeAWTEventListener(listener);
	}

	public abstract Dimension getScreenSize();

	public abstract int getScreenResolution();

	public abstract ColorModel getColorModel();

	/**
	 * Uses the whole array. A null array throws NullPointerException on reading its length.
	 */
	public Image createImage(byte[] imageData) {
		return createImage(imageData, 0, imageData.length);
	}

	public abstract String[] getFontList();

	public abstract FontMetrics getFontMetrics(Font font);

	public abstract void sync();

	public abstract Image getImage(String filename);

	public abstract Image getImage(URL url);

	public abstract Image createImage(String filename);

	public abstract Image createImage(URL url);

	public abstract Image createImage(ImageProducer producer);

	public abstract Image createImage(byte[] imagedata, int imageoffset,
			int imagelength);

	public abstract boolean prepareImage(Image image, int width, int height,
			ImageObserver observer);

	public abstract int checkImage(Image image, int width, int height,
			ImageObserver observer);

	public abstract void beep();

	/**
	 * Returns the implementation's system event queue.
	 */
	protected abstract EventQueue getSystemEventQueueImpl();
}
