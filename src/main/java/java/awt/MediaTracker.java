package java.awt;

import com.ibm.oti.pbpui.AWTProperties;

import java.io.Serializable;
import java.util.Vector;

/**
 * MediaTracker is a utility class used to asynchronously load one or more
 * images.
 */
public class MediaTracker implements Serializable {

	/**
	 * Version Id for serializable algorithm to make it interoperatable
	 */
	static final long serialVersionUID = -483174189758638095L;

	/**
	 * Status values are bit flags and are OR-ed together across entries.
	 */
	public final static int LOADING = 1;

	public final static int ABORTED = 2;

	public final static int ERRORED = 4;

	public final static int COMPLETE = 8;

	Component target;

	/**
	 * Newest entries come first, since addImage prepends.
	 */
	MediaEntry head;

	/**
	 * Sleep interval between status polls in the wait methods.
	 */
	static final int WAIT_MILLSEC = AWTProperties.getTrackerIdleTime();

	/**
	 * Constructs a MediaTracker for the specified Component (Container).
	 * 
	 * @param comp
	 *            the component that receives image updates.
	 */
	public MediaTracker(Component comp) {
		target = comp;
	}

	/**
	 * Check the complete or loading status of one or all Images.
	 */
	private synchronized boolean checkItem(int id, boolean wait_for, boolean conditionid) {
		// True when no entry matches, because nothing is left unfinished.
		boolean complete = true;
		int status;
		for (MediaEntry me = head; me != null; me = me.next) {
			if (conditionid && me.id != id) {
				continue;
			}
			status = me.getStatus();
			if (((status & (ERRORED | ABORTED | COMPLETE)) == 0)) {
				complete = false;
				if (wait_for) {
					// Starts loading an unfinished entry. This may block while it polls for a
					// first status.
					me.prepareImage(status);
				}
			}
		}
		return complete;
	}

	private synchronized boolean isError(int id, boolean conditionid) {
		for (MediaEntry me = head; me != null; me = me.next) {
			if (conditionid && me.id != id) {
				continue;
			}
			int status = me.getStatus();
			if (((status & ABORTED) != 0) || ((status & ERRORED) != 0)) {
				return true;
			}
		}
		return false;
	}

	private synchronized Object[] getErrors(int id, boolean conditionid) {
		Object[] arr = null;
		Vector v = new Vector();
		for (MediaEntry me = head; me != null; me = me.next) {
			if (conditionid && me.id != id) {
				continue;
			}
			int status = me.getStatus();
			if (((status & ABORTED) != 0) || ((status & ERRORED) != 0)) {
				v.addElement(me.image);
			}
		}
		// Returns null rather than an empty array when no entry failed.
		if (v.size() > 0) {
			arr = new Object[v.size()];
			v.copyInto(arr);
		}
		return arr;
	}

	private synchronized int getStatus(int id, boolean wait_for, boolean conditionid) {
		int result = 0;

		for (MediaEntry me = head; me != null; me = me.next) {
			if (conditionid && me.id != id) {
				continue;
			}
			int status = me.getStatus();
			if (wait_for) {
				// With wait_for, each entry's load is started first, and the status it reports is
				// combined.
				result |= me.prepareImage(status);
			} else {
				result |= status;
			}
		}
		return result;
	}

	/**
	 * Remove matching entries from the tracked list.
	 */
	private synchronized void removeItem(Image image, int id, int w, int h,
			boolean conditionid, boolean conditionwh) {
		MediaEntry next;
		MediaEntry prev = null;

		// Every matching entry is removed, not just the first; prev advances only past kept
		// entries.
		for (MediaEntry me = head; me != null; me = next) {
			next = me.next;
			// Images are matched by identity, not equality.
			if (me.image == image && (!conditionid || me.id == id) 
					&& (!conditionwh || (me.width == w && me.height == h))) {
				if (prev != null) {
					prev.next = next;
				} else {
					head = next;
				}
			} else {
				prev = me;
			}
		}
	}

	/**
	 * Add a new Image to be tracked.
	 */
	public void addImage(Image image, int id) {
		// -1 for width and height means the unscaled image.
		addImage(image, id, -1, -1);
	}

	/**
	 * Add a new scaled rendering of an Image to be tracked.
	 */
	public synchronized void addImage(Image image, int id, int width, int height) {

		MediaEntry me;
		// A null image is ignored and nothing is tracked.
		if (image != null) {
			me = new MediaEntry(this, image, id, width, height);
			me.next = head;
			head = me;
		}
	}

	/**
	 * Checks to see if all Images are fully loaded. Calling this method is
	 * exactly the same as checkAll(false).
	 */
	public boolean checkAll() {
		return checkAll(false);
	}

	/**
	 * Checks to see if all images are fully loaded. Starts the loading of all
	 * unloaded images.
	 */
	public boolean checkAll(boolean load) {
		return checkItem(-1, load, false);
	}

	/**
	 * This method returns the error status of all Images that are being tracked.
	 * 
	 * @return <code>true</code> if an error occurs, otherwise
	 *         <code>false</code>
	 */
	public boolean isErrorAny() {
		// The id is ignored because conditionid is false.
		return isError(0, false);
	}

	/**
	 * Returns all tracked images that were aborted or had errors.
	 * 
	 * @return the failed images, or <code>null</code> if there are none
	 */
	public Object[] getErrorsAny() {
		return getErrors(0, false);
	}

	/**
	 * Waits for all unfinished images to finish loading.
	 */
	public void waitForAll() throws InterruptedException {
		// Loops while any tracked entry still reports LOADING.
		while ((statusAll(true) & LOADING) != 0) {
			Thread.sleep(WAIT_MILLSEC);
		}
	}

	/**
	 * Waits for all unfinished images to finish loading, or for the specified
	 * timeout expired.
	 * 
	 * @return boolean <code>true</code> if all images have been loaded, or
	 *         <code>false</code> otherwise
	 */
	public boolean waitForAll(long ms) throws InterruptedException {
		// A timeout of zero means waiting with no limit.
		if (ms == 0L) {
			waitForAll();
			return true;
		}
		while ((ms > 0) && ((statusAll(true) & LOADING) != 0)) {
			Thread.sleep(WAIT_MILLSEC);
			// Time is used up in WAIT_MILLSEC steps, so the wait can exceed ms by up to one step
			// plus the time spent preparing images.
			ms -= WAIT_MILLSEC;
		}
		// True only when the combined flags are exactly COMPLETE. Any error or abort, or having no
		// tracked images (status 0), gives false.
		return (statusAll(true) == COMPLETE);
	}

	/**
	 * Determine the status of loading for all images, starting it if
	 * <code>load</code> is true.
	 */
	public int statusAll(boolean load) {
		return getStatus(-1, load, false);
	}

	/**
	 * Checks if all images with a specific ID are fully loaded.
	 */
	public boolean checkID(int id) {
		return checkID(id, false);
	}

	/**
	 * Checks if all images with a specific ID are fully loaded. Starts the
	 * loading of unloaded images if requested.
	 */
	public boolean checkID(int id, boolean load) {
		return checkItem(id, load, true);
	}

	public boolean isErrorID(int id) {
		return isError(id, true);
	}

	public Object[] getErrorsID(int id) {
		return getErrors(id, true);
	}

	/**
	 * Waits for unfinished images with a specific ID to finish loading.
	 */
	public void waitForID(int id) throws InterruptedException {
		while ((statusID(id, true) & LOADING) != 0) {
			Thread.sleep(WAIT_MILLSEC);
		}
	}

	/**
	 * Waits for all unfinished images with a specific ID to finish loading, or
	 * for the specified timeout expired.
	 * 
	 * @return boolean <code>true</code> if all images have been loaded, or
	 *         <code>false</code> otherwise
	 */
	public boolean waitForID(int id, long ms) throws InterruptedException {
		if (ms == 0L) {
			waitForID(id);
			return true;
		}

		while ((ms > 0) && ((statusID(id, true) & LOADING) != 0)) {
			Thread.sleep(WAIT_MILLSEC);
			ms -= WAIT_MILLSEC;
		}
		return (statusID(id, true) == COMPLETE);
	}

	public int statusID(int id, boolean load) {
		return getStatus(id, load, true);
	}

	public void removeImage(Image image) {
		removeItem(image, -1, -1, -1, false, false);
	}

	public void removeImage(Image image, int id) {
		removeItem(image, id, -1, -1, true, false);
	}

	public void removeImage(Image image, int id, int width, int height) {
		removeItem(image, id, width, height, true, true);
	}
}
