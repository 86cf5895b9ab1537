package java.awt;

import com.ibm.oti.pbpui.awt.ImageFactory;
import com.ibm.oti.pbpui.awt.impl.ImageImpl;

import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;

/**
 * Holds one entry in a MediaTracker.
 */
class MediaEntry implements ImageObserver {
	/**
	 * Poll interval in milliseconds while waiting for a started load to report a status.
	 */
	private static final int WAIT_MILLSEC_PREPAREIMAGE = 10;

	Image image;
	int id;
	int width, height;
	MediaTracker parent;
	/**
	 * Link to the next entry in the tracker's singly linked list.
	 */
	MediaEntry next;

	MediaEntry(MediaTracker p, Image img, int identifier, int w, int h) {
		parent = p;
		image = img;
		id = identifier;
		width = w;
		height = h;
		next = null;
	}

	/**
	 * Prepare the image on the first load request, and return its status.
	 */
	synchronized int prepareImage(int status) {
		// only start images that are neither loading nor finished
		if (((status & (MediaTracker.ABORTED | MediaTracker.ERRORED | MediaTracker.COMPLETE)) == 0)
				&& ((status & MediaTracker.LOADING) == 0)) {
			// Starts loading at this entry's width and height, with this entry as observer.
			Toolkit.getDefaultToolkit().prepareImage(image, width, height, this);

			// Polls until the image reports any status at all.
			do {
				try {
					Thread.sleep(WAIT_MILLSEC_PREPAREIMAGE);
				} catch (InterruptedException e) {
					// On interrupt, the last status seen is returned without waiting further.
					return status;
				}
				status = getStatus();
			} while (status == 0);
		}
		return status;
	}

	int getStatus() {
		int flags = 0;

		// get image implementation
		ImageImpl impl = ImageFactory.getImageImpl(image);
		int status;
		if (impl != null) {
			status = impl.getObserverStatus();
		} else {
			// A missing implementation counts as an error. The else-if chain then stops before
			// impl is used.
			status = ImageObserver.ERROR;
		}
		// Precedence is complete, then error, then abort, then loading, so at most one flag is
		// set.
		if ((status & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0) {
			flags |= MediaTracker.COMPLETE;
		} else if ((status & ImageObserver.ERROR) != 0) {
			flags |= MediaTracker.ERRORED;
		} else if ((status & ImageObserver.ABORT) != 0) {
			flags |= MediaTracker.ABORTED;
		} else if (impl.isProduced()) {
			flags |= MediaTracker.LOADING;
		}
		return flags;
	}

	/**
	 * Called by Image as it loads. Forwards updates to the MediaTracker's
	 * target component.
	 */
	public boolean imageUpdate(Image img, int flags, int x, int y, int width,
			int height) {
		// Returning false tells the image that no further updates are wanted.
		if (img != null) {
			// only images from a MemoryImageSource are forwarded to the target
			if (parent.target != null
					&& (img.getSource() instanceof MemoryImageSource)) {
				return parent.target.imageUpdate(img, flags, x, y, width,
						height);
			} else
				return false;
		}
		return false;
	}
}
