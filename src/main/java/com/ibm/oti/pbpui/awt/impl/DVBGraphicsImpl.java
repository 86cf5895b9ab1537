package com.ibm.oti.pbpui.awt.impl;

import com.ibm.oti.pbpui.GimletSystem;
import com.ibm.oti.pbpui.awt.FontFactory;
import com.ibm.oti.pbpui.awt.GraphicsFactory;
import com.ibm.oti.pbpui.awt.ImageFactory;
import com.ibm.oti.pbpui.jni.GCInfo;
import com.ibm.oti.pbpui.jni.GimletJNI;
import com.ibm.oti.pbpui.jni.ImageInfo;
import com.ibm.oti.pbpui.util.Util;

import java.awt.AWTError;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

import org.dvb.ui.DVBAlphaComposite;
import org.dvb.ui.DVBGraphics;
import org.dvb.ui.UnsupportedDrawingOperationException;

/**
 * Implementation of the org.dvb.ui.DVBGraphics class.
 */
public final class DVBGraphicsImpl extends DVBGraphics {

	/**
	 * Composite rules supported by this graphics.
	 */
    private static final int[] DEFAULT_COMPOSITE_RULES = {
        DVBAlphaComposite.CLEAR, DVBAlphaComposite.SRC, DVBAlphaComposite.SRC_OVER, DVBAlphaComposite.DST_OVER,
        DVBAlphaComposite.SRC_IN, DVBAlphaComposite.DST_IN, DVBAlphaComposite.SRC_OUT, DVBAlphaComposite.DST_OUT};

    /**
     * Associated GraphicsConfiguration, returned by getDeviceConfiguration.
     */
    private GraphicsConfiguration graphicsConfiguration;

	/**
	 * Current AWT composite.
	 * Null when DVB composite is set.
	 */
    private AlphaComposite compositeAWT;

	/**
	 * Current DVB composite.
	 * Null when AWT composite is set.
	 */
	private DVBAlphaComposite compositeDVB;

    /** Origin offsets. */
    private int originX;
    private int originY;

	/**
	 * Whether a clip has been set through setClip(...) or clipRect(...).
	 */
	private boolean bClipSet;

	/**
	 * Current clipping area; assumed to be in the drawable area.
	 */
	private Rectangle clip;

    /** Current foreground color. */
    private Color color;

	/**
	 * Current XOR draw mode.
	 * Set to "null" if not in XOR draw mode.
	 */
    private Color xorColor;

    /** Current font. */
    private Font font;

	/**
	 * The object to which this instance belongs.
	 * Either an ImageImpl object or a Component object.
	 * Null once disposed.
	 */
    private Object owner;

	/**
	 * Current Component object which has borrowed this
	 * object. Set to null if none.
	 */
	private Component borrower;

	/**
	 * The native graphics context id.
	 */
	private int hGC;

	/**
	 * Bounds of the drawable area.
	 * For a Component, initialized at construction time and updated when adjustClip
	 * is called if the component has been moved or resized.
	 */
	private Rectangle boundsOnScreen;

	/**
	 * Graphics type.
	 */
	private int type;

	/**
	 * Constructor associated with a Component object.
	 * The native graphics context is only freed by calling dispose().
	 * Throws OutOfMemoryError if cannot create the native graphics context.
	 * @param component the Component (not allowed to be null)
	 */
	public DVBGraphicsImpl(Component component) {
		if (component == null) {
			throw new AWTError("Component is null");
		}
		// A zero handle while GimletSystem is inactive is not an error. The constructor stops
		// early with owner null and hGC zero, so isDisposed() is true and every drawing call
		// returns at its isDrawable() check.
		hGC = GimletJNI.gcCreate(GimletSystem.getNativeAppHandle(), GimletSystem.getNativeFbHandle());
		if (hGC == 0) {
			if (GimletSystem.isActive()) {
				throw new OutOfMemoryError("Graphics context cannot be allocated");
			}
			return; // stop initialization
		}
		owner = component;
		graphicsConfiguration = component.getGraphicsConfiguration();
		boundsOnScreen = getBoundsOnScreen(component);

		// hGC is already set here, so the following setters also push their state to the native
		// context. The clip reaches the native side even with force false because clip is still
		// null. bClipSet stays false, so getClipBounds() returns null although clip covers the
		// whole area.
		bClipSet = false;
		setFont(component.getFont());
		setColor(component.getForeground());
		// beware, java clipping rectangles should not span outside of the drawable area
		setClipImpl(new Rectangle(0, 0, boundsOnScreen.width, boundsOnScreen.height), false);

		// DVBGraphics instances always have a non-null composite
		setComposite(AlphaComposite.SrcOver);
		
		initializeType();
	}
	
	/**
	 * Constructor associated with an ImageImpl object (the "big" image).
	 * The native graphics context is only freed by calling dispose().
	 * Throws OutOfMemoryError if cannot create the native graphics context.
	 * Note:
	 * The bounds of the graphics context are determined:
	 * - (0,0) is the corresponding coordinate in the "big" image
	 * - its right/bottom limit is determined by the height/width of this new graphics
	 * @param image the Image (or DVBBufferedImage) (must not be null)
	 * @param boundsOnScreen the bounds of the graphics object (must not be null)
	 */
	public DVBGraphicsImpl(ImageImpl image, Rectangle boundsOnScreen) {
		if ((image == null) || (boundsOnScreen == null))
		{
			throw new AWTError("BufferedImage is null");
		}
		// use (the largest) "big" image handles
		ImageInfo ii = image.getImageInfo();
		// The native context is created on the frame buffer of the big image. boundsOnScreen then
		// places this graphics inside that buffer.
		if ((ii == null) || (ii.hFb == 0)) {
			if (GimletSystem.isActive()) {
				throw new OutOfMemoryError("BufferedImage can't be allocated");
			}
			return; // stop initialization    
		}
		hGC = GimletJNI.gcCreate(GimletSystem.getNativeAppHandle(), ii.hFb);
		if (hGC == 0) {
			if (GimletSystem.isActive()) {
				throw new OutOfMemoryError("Graphics context cannot be allocated");
			}
			return; // stop initialization
		}
		owner = image;
		graphicsConfiguration = image.getGraphicsConfiguration();
		this.boundsOnScreen = boundsOnScreen;
		
		bClipSet = false;
		setFont(FontFactory.getDefaultFont());
		setColor(Color.black);
		// beware, java clipping rectangles should not span outside of the drawable area
		setClipImpl(new Rectangle(0, 0, this.boundsOnScreen.width, this.boundsOnScreen.height), false);

		// DVBGraphics instances always have a non-null composite
		setComposite(AlphaComposite.SrcOver);
		
		initializeType();
	}

	/**
	 * Constructor where this method is an exact clone of the given graphics,
	 *   except for the native graphics context id which is separately allocated.
	 * The native graphics context is only freed by calling dispose().
	 * Throws OutOfMemoryError if cannot create the native graphics context.
	 * @param original the DVBGraphicsImpl object (must not be null)
	 */
	public DVBGraphicsImpl(DVBGraphicsImpl original) {
		// Locking original keeps the copied fields consistent with each other. clip and
		// boundsOnScreen are shared rather than copied. This class only replaces those rectangles
		// and never changes them in place, so the two objects stay independent.
		synchronized (original) {
			if ((original.hGC == 0) || (original.owner == null)) {
				throw new AWTError("Original Graphics already disposed");
			}
			hGC = GimletJNI.gcClone(original.hGC);
			// If GimletSystem is inactive, a zero handle is kept and this copy never draws.
			if ((hGC == 0) && GimletSystem.isActive()) {
				throw new OutOfMemoryError("Graphics context cannot be allocated");
			}

			owner = original.owner;
			graphicsConfiguration = original.graphicsConfiguration;
			clip = original.clip;
			color = original.color;
			font = original.font;
			boundsOnScreen = original.boundsOnScreen;
			bClipSet = original.bClipSet;
			originX = original.originX;
			originY = original.originY;
			xorColor = original.xorColor;
			compositeDVB = original.compositeDVB;
			compositeAWT = original.compositeAWT;
			initializeType();
		}
	}

	public synchronized Object getOwner(){
		return owner;
	}

	/**
	 * Sets the borrower component and takes over its font and foreground color.
	 * Always allowed to be null.
	 * @param component the borrower component
	 */
	public synchronized void setBorrower(Component component) {
		// The borrower only changes the background used by clearRect. A null font or foreground on
		// the component leaves the current one in place.
		borrower = component;
		if (component != null) {
			Font compFont = component.getFont();
			if (compFont != null) {
				setFont(compFont);
			}
			Color compColor = component.getForeground();
			if (compColor != null) {
				setColor(compColor);
			}
		}
	}

	public synchronized boolean isDisposed() {
		return owner == null;
	}

	/**
	 * Adjusts the clipping rectangle when the associated component has moved
	 * or resized.
	 */
	public synchronized void adjustClip() {
		// Only component owners are measured again. Image-owned graphics keep the bounds given at
		// construction.
		if (owner instanceof Component) {
			Rectangle newBoundsOnScreen = getBoundsOnScreen((Component)owner);
			if (!newBoundsOnScreen.equals(boundsOnScreen)) {
				boundsOnScreen = newBoundsOnScreen;
				// update the current clipping
				setClipImpl(clip != null ? clip.getBounds() : null, true);
			}
		}
	}

	/**
	 * Initialize the type field .
	 */
	private void initializeType() {
		if (owner instanceof DVBBufferedImageImpl)
		{
			type = ((DVBBufferedImageImpl)owner).getType();
		} else {
			type = super.getType();
		}
	}


	/**
	 * Returns the bounds of the drawable area (according to supported graphics configuration)
	 * which is on screen. 
	 * Always return a non-null rectangle whose width and height are not negative.
	 * @param component the component associated with the graphics
	 * @return the graphics bounds
	 */
	private Rectangle getBoundsOnScreen(Component component) {
		GraphicsConfiguration graphicsConfiguration = component.getGraphicsConfiguration();
		if (graphicsConfiguration != null) {
			Rectangle result = component.getBounds(); // never null
			Component parent = component.getParent();
			// Each step moves result into the coordinates of the parent's parent and cuts it to
			// the parent. Example: a child at (10,5) of size 50x20 in a parent at (100,200) of
			// size 40x40 becomes (110,205,50,20), then (110,205,30,20).
			while (parent != null) {
				Rectangle bounds = parent.getBounds(); // never null
				result.translate(bounds.x, bounds.y);
				result = bounds.intersection(result); // never null
				parent = parent.getParent();
			}
			result = graphicsConfiguration.getBounds().intersection(result); // never null
			// ensure that the resulting rectangle has always a positive or null width and height
			if ((result.width > 0) && (result.height > 0)) {
				return result;
			}
		}
		// The intersection of disjoint rectangles can have a negative width or height. An empty
		// (0,0,0,0) rectangle is returned instead, so callers never see negative sizes.
		return new Rectangle();
	}

	// **********************************************************
	// Internal methods
	// **********************************************************
	/**
	 * Returns the drawing capability.
	 * Returns true if the graphics is on screen and can be drawn on.
	 */
	private synchronized boolean isDrawable() {
		// A component that is not showing gets no native drawing, even with a valid context.
		if ((owner instanceof Component) && !((Component)owner).isShowing()) {
			return false;
		}
		return hGC != 0;
	}


	/**
	 * Sets drawing clip to given rectangle.
	 * Rectangle coordinates are according to a (0,0) origin.
	 * If given is null, the clip is set to the whole drawable area;
	 * if it does not intersect the drawable area, the clip is empty.
	 * @param rect the clipping rectangle (may be null)
	 * @param force true to update the native clip even if the rectangle is unchanged
	 */
	private void setClipImpl(Rectangle rect, boolean force) {
		// clip keeps the requested rectangle, not the cut one, so adjustClip can cut it again
		// against new bounds. The native update is skipped when the rectangle is unchanged unless
		// force is set. A null rect with a null clip still goes through.
		if (force || (clip == null) || (!clip.equals(rect))) {
			clip = rect;
			if (hGC != 0) {
				// native origin is the top-left corner of the drawable area
				GimletJNI.gcSetOrigin(hGC, boundsOnScreen.x, boundsOnScreen.y);
				Rectangle newRect;
				if (rect != null) {
					newRect = new Rectangle(rect);
					// The rectangle is cut in screen coordinates and moved back. Example: with
					// bounds (100,50,200,100), rect (-10,20,50,200) becomes (90,70,50,200), then
					// (100,70,40,80), then (0,20,40,80).
					newRect.translate(boundsOnScreen.x, boundsOnScreen.y);
					newRect = boundsOnScreen.intersection(newRect); // newRect is never null
					newRect.translate(-boundsOnScreen.x, -boundsOnScreen.y);
				} else {
					// no clip => the whole drawable area
					newRect = new Rectangle(0, 0, boundsOnScreen.width, boundsOnScreen.height);
				}
				// Disjoint intersections give negative sizes, and these are sent as an empty clip.
				if ((newRect.width <= 0) || (newRect.height <= 0)) {
					// avoid unwanted drawing when the size is negative
					newRect.setSize(0, 0);
				}
				GimletJNI.gcSetClip(hGC, newRect.x, newRect.y, newRect.width, newRect.height);
			}
		}
	}

	/**
	 * Adds provided offset value of given x or y coordinates.
	 * Then truncates resulting value to 16 bits (Gimlet int type).
	 * @param coords the original coordinates
	 * @param offset the value to add
	 * @return the resulting coordinates truncated to shorts
	 */
	private int[] translatePoints(int[] coords, int offset) {
		int[] newCoords = new int[coords.length];
		for (int i = 0; i < newCoords.length; i++) {
			// New arrays are built, so the caller's coordinate arrays are never modified.
			newCoords[i] = Util.toShort(coords[i] + offset);
		}
		return newCoords;
	}

	/**
	 * Draws or fills a closed polygon defined by arrays of x and y coordinates.
	 * Translates coordinates according to origin.
	 * Transmits coordinates as 16-bit values to the native side.
	 * @param xPoints the array of x coordinates, truncated to shorts
	 * @param yPoints the array of y coordinates, truncated to shorts
	 * @param nPoints the total number of points
	 * @param toFill true for fillPolygon, false for drawPolygon
	 */
	private void polygonImpl(int[] xPoints, int[] yPoints, int nPoints, boolean toFill) {
		if (!isDrawable()) {
			return;
		}
		if ((xPoints != null) && (yPoints != null) && (nPoints > 0) && (xPoints.length >= nPoints)
			&& (yPoints.length >= nPoints)) {
			// The one- and two-point cases pass raw coordinates because drawLine adds the origin
			// itself. Only the default branch translates here. Filling two points draws a line.
			switch (nPoints) {
				case 1 :
					// just draw a point => draw a line of 0 length
					drawLine(xPoints[0], yPoints[0], xPoints[0], yPoints[0]);
					break;
				case 2 :
					// just draw a line
					drawLine(xPoints[0], yPoints[0], xPoints[1], yPoints[1]);
					break;
				default :
					int[] tmpXPoints = translatePoints(xPoints, originX);
					int[] tmpYPoints = translatePoints(yPoints, originY);
					if (toFill) {
						GimletJNI.fillPolygon(hGC, tmpXPoints, tmpYPoints, nPoints);
					}
					else {
						GimletJNI.drawPolygon(hGC, tmpXPoints, tmpYPoints, nPoints);
					}
			}
		}
	}

	/**
	 * Fills the area of the image behind where needed.
	 * @param x the x coordinate of origin of the filed rect
	 * @param y the y coordinate of origin of the filed rect
	 * @param width the width of the filed rect
	 * @param height the height of the filed rect
	 * @param bgColor the background color to be used
	 */
	private void fillBackgroundOfImage(int x, int y, int width, int height, Color bgColor) {
		if (bgColor != null) {
			// beware, java awt draws the background of the image
			Color backupColor = getColor();
			setColor(bgColor);
			// Negative sizes are flipped onto the same pixels. Example: x=10, width=-5 gives x=6,
			// width=5, covering 6..10.
			if (width < 0) {
				x += width + 1;
				width = -width;
			}
			if (height < 0) {
				y += height + 1;
				height = -height;
			}
			// fillRect adds the origin itself, so x and y stay in user coordinates.
			fillRect(x, y, width, height); // will be clipped appropriately
			setColor(backupColor);
		}
	}

	/**
	 * Returns true if image in argument is failed to prepare for later rendering.
	 * Returns false otherwise.
	 * @param image the image to be checked
	 * @return true if image is failed
	 */
	private boolean isFailedImage(Image image) {
		ImageImpl img = ImageFactory.getImageImpl(image);
		return (img != null) && img.isFailedPrepareImage();
	}

	/**
	 * Returns true if image in argument is ready for later rendering.
	 * Returns false if not ready, error occurs or the drawing capability is false.
	 * @param image the image to prepare and to be checked
	 * @param observer ImageObserver object to update at the end of preparation.
	 * @return true if image is ready for later rendering
	 */
	private boolean checkImageReady(Image image, ImageObserver observer) {
		// prepareImage with -1,-1 asks for the unscaled image and starts loading if needed. The
		// image is checked before drawability, so loading starts even when nothing can be drawn
		// yet.
		if ((image != null)
			&& Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, observer)
			&& isDrawable()) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the width, height and native handle of the super image of the image in argument.
	 * Returns 0 if the given image is null, not ready, has no implementation
	 * or its size is 0.
	 * If the dimension param is given as null, uses a temporary dimension object.
	 * @param image the image to check
	 * @param observer ImageObserver object to update at the end of preparation.
	 * @param dim Dimension object to fill in with the image size. May be null.
	 * @return 0 or valid image native handle if ready and size not 0. 
	 */
	private int getSizePlusNativeHandleOfSuperImage(Image image, ImageObserver observer, Dimension dim) {
		if (!checkImageReady(image, observer)) {
			return 0;
		}
		ImageImpl img = ImageFactory.getImageImpl(image);
		if (img == null) return 0;
		if (dim == null) dim = new Dimension();
		dim.width = img.getWidth(observer);
		dim.height = img.getHeight(observer);
		// dim is filled even when 0 is returned for a non-positive size.
		return (dim.width > 0 && dim.height > 0) ? img.getNativeImageHandle() : 0;
	}




	// **********************************************************
	// org.dvb.ui.DVBGraphics methods
	// **********************************************************

	/**
	 * Return the type of this DVBGraphics object.
	 * @return the type of the owning DVBBufferedImage, or the default type otherwise.
	 */
	public synchronized int getType() {
		return type;
	}

	/** 
	 * Return the AlphaComposite rules available for use as Composite objects with this Graphics. 
	 * 
	 * @return an integer array of the available composite rules.
	 */
	public int[] getAvailableCompositeRules() {
		return DEFAULT_COMPOSITE_RULES;
	}

	/**
	 * Return the current DVB composite used to draw images and other primitives.
	 *
	 * @return the DVBAlphaComposite set with setDVBComposite, or null if an AWT composite is set.
	 */
	public synchronized DVBAlphaComposite getDVBComposite() {
		return compositeDVB;
	}

	/**
	 * Set the rules to be used in rendering.
	 * 
	 * @param comp A composite object of type DVBAlphaComposite; null selects SrcOver.
	 * @exception UnsupportedDrawingOperationException If the specified composite is not one of
	 * the values returned by getAvailableCompositeRules().
	 */
	public void setDVBComposite(DVBAlphaComposite comp) throws UnsupportedDrawingOperationException {
		// The rule is checked before locking. A rule not in the list leaves nextComp null and
		// throws.
		DVBAlphaComposite nextComp = null;
		if (comp == null) {
			nextComp = DVBAlphaComposite.SrcOver;
		} else {
			int rule = comp.getRule();
			int[] rules = getAvailableCompositeRules();
			if (rules != null) {
				for (int i = 0; i < rules.length; i++) {
					if (rule == rules[i]) {
						nextComp = comp;
						break;
					}
				}
			}
		}

		if (nextComp != null) {
			synchronized (this) {
				if (hGC != 0) {
					GimletJNI.gcSetAlphaComposite(hGC, nextComp.getRule(), nextComp.getAlpha());
				}
				// The field stores comp as given. After setDVBComposite(null), getDVBComposite()
				// returns null while the native side uses SrcOver. compositeAWT is cleared, so
				// getComposite() returns null while a DVB composite is active.
				compositeDVB = comp;
				compositeAWT = null;
			}
		} else {
			throw new UnsupportedDrawingOperationException("Bad composite");
		}
	}


	// **********************************************************
	//           java.awt.Graphics methods
	// **********************************************************
	public GraphicsConfiguration getDeviceConfiguration() {
		return graphicsConfiguration;
	}

	public void setComposite(Composite comp) {
		AlphaComposite nextComp = null;
		if (comp == null) {
			nextComp = AlphaComposite.SrcOver;
		} else {
			if (! (comp instanceof AlphaComposite)) {
				throw new IllegalArgumentException("invalid composite");
			}
			nextComp = (AlphaComposite)comp;
		}
		synchronized (this) {
			if (hGC != 0) {
				GimletJNI.gcSetAlphaComposite(hGC, nextComp.getRule(), nextComp.getAlpha());
			}
			// After setComposite(null) both composite fields are null while the native side uses
			// SrcOver. clearRect treats that state as a DVB composite.
			compositeAWT = (AlphaComposite)comp;
			compositeDVB = null;
		}
	}
	
	public synchronized Composite getComposite() {
		return compositeAWT;
	}

	public Graphics create() {
		return GraphicsFactory.createGraphics(this);
	}

	public synchronized void translate(int x, int y) {
		originX += x;
		originY += y;
	}

	public synchronized Color getColor() {
		return color;
	}

	public synchronized void setColor(Color c) {
		// null is ignored, and an equal color skips the native call.
		if ((c != null) && (!c.equals(color))) {
			color = c;
			if (hGC != 0) {
				GimletJNI.gcSetForeground(hGC, color.getRGB());
			}
		}
	}

	public synchronized void setPaintMode() {
		xorColor = null;
		if (hGC != 0) {
			GimletJNI.gcSetGraphicsMode(hGC, GCInfo.GR_COPY, 0);
		}
	}

	public synchronized void setXORMode(Color c1) {
		// null is ignored, and the current mode is kept.
		if (c1 != null) {
			xorColor = c1;
			if (hGC != 0) {
				GimletJNI.gcSetGraphicsMode(hGC, GCInfo.GR_XOR, xorColor.getRGB());
			}
		}
	}

	public synchronized Font getFont() {
		return font;
	}

	public synchronized void setFont(Font f) {
		// A null font is stored but not sent natively, so the native context keeps its previous
		// font.
		if ((font == null) || (!font.equals(f))) {
			font = f;
			if ((hGC != 0) && (f != null)) {
				GimletJNI.gcSetFont(hGC, FontFactory.getNativeFontHandle(f));
			}
		}
	}

	public FontMetrics getFontMetrics(Font f) {
		if (f != null) {
			return FontFactory.getFontMetricsImpl(f);
		}
		return null;
	}

	public synchronized Rectangle getClipBounds() {
		if (!bClipSet) return null;
		
		if(clip != null){
			// clip holds coordinates with the origin already added, and subtracting the current
			// origin gives user space. Example: clip.x 30 with originX 10 reports x 20.
			return new Rectangle(clip.x-originX, clip.y-originY, clip.width, clip.height);
		} 
		return null;		
	}

	public synchronized void clipRect(int x, int y, int width, int height) {
		// A negative size gives an empty clip located at the origin.
		if ((width < 0) || (height < 0)) {
			x = 0;
			y = 0;
			height = 0;
			width = 0;
		}
		Rectangle rect = new Rectangle(x + originX, y + originY, width, height);
		bClipSet = true; // whatever the intersection with existing AWT clipping
		if (clip == null) {
			setClipImpl(rect, false);
		} else {
			// The result may be empty or have negative size. setClipImpl turns that into an empty
			// native clip.
			setClipImpl(clip.intersection(rect), false); // assuming not null
		}
	}

	public synchronized void setClip(int x, int y, int width, int height) {
		bClipSet = true;
		setClipImpl(new Rectangle(x + originX, y + originY, width, height), false);
	}

	public synchronized void setClip(Shape clip) {
		if (clip == null) {
			// Clearing bClipSet makes getClipBounds() return null again, while drawing uses the
			// whole drawable area.
			bClipSet = false;
			setClipImpl(null, false);
		} else {
			if (! (clip instanceof Rectangle)) {
				throw new IllegalArgumentException("invalid shape");
			}
			Rectangle rect = clip.getBounds();
			setClip(rect.x, rect.y, rect.width, rect.height);
		}
	}

	public Shape getClip() {
		return getClipBounds();
	}
	public synchronized void copyArea(int x, int y, int width, int height,
		int dx, int dy) {
		// truncate the params to shorts
		int nx = Util.toShort(x + originX);
		int ny = Util.toShort(y + originY);
		int nwidth = Util.toShort(width);
		int nheight = Util.toShort(height);
		int newX = Util.toShort(dx);
		int newY = Util.toShort(dy);

		// The arguments are truncated to 16 bits before the drawability check.
		if (!isDrawable()) {
			return;
		}
								
		// verify that the source first point is in the surface; the part left moves by the same
		// displacement
		if (nx < 0) {
			nwidth = nwidth + nx; // beware when size will be 0 or negative
			nx = 0;
		}
		if (ny < 0) {
			nheight = nheight + ny; 
			ny = 0;
		}

		// Nothing is copied when the remaining size is not positive or the displacement is zero.
		// The last two arguments are absolute destination coordinates.
		if ((nwidth > 0) && (nheight > 0) && ((newX != 0) || (newY != 0))) {
			GimletJNI.gcCopyArea(hGC, nx, ny, nwidth, nheight, nx+newX, ny+newY);
		}
	}

	public synchronized void drawLine(int x1, int y1, int x2, int y2) {
		if (!isDrawable()) {
			return;
		}
		GimletJNI.drawLine(hGC, Util.toShort(x1 + originX), Util.toShort(y1 + originY),
			Util.toShort(x2 + originX), Util.toShort(y2 + originY));
	}

	public synchronized void fillRect(int x, int y, int width, int height) {
		if (isDrawable() && (width > 0) && (height > 0)) {
			GimletJNI.fillRect(hGC, Util.toShort(x + originX), Util.toShort(y + originY),
				Util.toShort(width), Util.toShort(height));
		}
	}

	public synchronized void drawRect(int x, int y, int width, int height) {
		// A zero size becomes a one-pixel outline, and a negative size draws nothing.
		if (width == 0) width = 1;
		if (height == 0) height = 1;
		if (isDrawable() && (width > 0) && (height > 0)) {
			GimletJNI.drawRect(hGC, Util.toShort(x + originX), Util.toShort(y + originY),
				Util.toShort(width), Util.toShort(height));
		}
	}

	public synchronized void clearRect(int x, int y, int width, int height) {
		if (isDrawable() && (width > 0) && (height > 0)) {
			Color savedColor = getColor();
			Color newColor = null;
			if (borrower != null) {
				newColor = borrower.getBackground();
			} else if (owner instanceof Component) {
				newColor = ((Component)owner).getBackground();
			} else {
				// image owner: clear to fully transparent
				newColor = new Color(0, 0, 0, 0);
			}
			if (newColor == null) {
				newColor = Color.white;
			}
			setColor(newColor);
			
			// handle paint mode
			Color savedXORColor = xorColor;
			if (savedXORColor != null) {
				setPaintMode();
			}
			
			// handle composite
			DVBAlphaComposite savedCompo = getDVBComposite();
			AlphaComposite savedAWTCompo = (AlphaComposite)getComposite();
			if ((savedCompo != null) || (savedAWTCompo == null)) {
				try {
					setDVBComposite(DVBAlphaComposite.Src);
				} catch (UnsupportedDrawingOperationException ex) { // never	
				}
			} else {
				setComposite(AlphaComposite.Src);
			}				
			fillRect(x, y, width, height);
			if ((savedCompo != null) || (savedAWTCompo == null)) {
				try {
					// comp was set via setDVBComposite
					setDVBComposite(savedCompo);
				} catch (UnsupportedDrawingOperationException ex) { // never	
				}
			} else {
				setComposite(savedAWTCompo);
			}
			
			// handle paint mode
			if (savedXORColor != null) {
				setXORMode(savedXORColor);
			}
			
			setColor(savedColor);
		}
	}

	public synchronized void drawRoundRect(int x, int y, int width, int height,
		int arcWidth, int arcHeight) {
		if (width == 0) width = 1;
		if (height == 0) height = 1;
		if (isDrawable() && (width > 0) && (height > 0)) {
			// An arc of 1 or less, or a one-pixel side, falls back to a plain rectangle outline.
			if ((width <= 1) || (height <= 1) || (arcWidth <= 1) || (arcHeight <= 1)) {
				drawRect(x, y, width, height);
			} else {
                                // short the params
				int nx = Util.toShort(x + originX);
				int ny = Util.toShort(y + originY);
				int nwidth = Util.toShort(width);
				int nheight = Util.toShort(height);
				int narcWidth = Util.toShort(arcWidth);
				int narcHeight = Util.toShort(arcHeight);
				// note: arcs larger than the rectangle are clamped to its size
				if (narcWidth > nwidth) narcWidth = nwidth;
				if (narcHeight > nheight) narcHeight = nheight;

				// Each corner is a 90-degree arc in its arc-sized box: top-left starts at 90,
				// top-right at 0, bottom-left at 180 and bottom-right at 270.
				GimletJNI.drawArc(hGC, nx, ny, narcWidth, narcHeight, 90, 90);
				GimletJNI.drawArc(hGC, nx + nwidth - narcWidth, ny, narcWidth, narcHeight, 0, 90);
				GimletJNI.drawArc(hGC, nx, ny + nheight - narcHeight, narcWidth, narcHeight, 180, 90);
				GimletJNI.drawArc(hGC, nx + nwidth - narcWidth, ny + nheight - narcHeight,
					narcWidth, narcHeight, 270, 90);

                // The straight edges join the arc midpoints. Example: width 20 and arc 8 give hw
                // 4, so the top edge runs from nx+4 to nx+16. Edges at nx+nwidth and ny+nheight
                // make the outline one pixel larger than the size, as drawRect does.
                int hw = (narcWidth  >> 1);
                int hh = (narcHeight >> 1);
				GimletJNI.drawLine(hGC, nx + hw, ny, nx + nwidth - hw, ny);
				GimletJNI.drawLine(hGC, nx, ny + hh, nx, ny + nheight - hh);
				GimletJNI.drawLine(hGC, nx + hw, ny + nheight, nx + nwidth - hw, ny + nheight);
				GimletJNI.drawLine(hGC, nx + nwidth, ny + hh, nx + nwidth, ny + nheight - hh);
			}
		}
	}

	public synchronized void fillRoundRect(int x, int y, int width,
		int height, int arcWidth, int arcHeight) {
		if (isDrawable() && (width > 0) && (height > 0)) {

			// A one-pixel width or height is drawn as a line covering exactly height or width
			// pixels.
			if (width == 1) {// draw a vertical line
				drawLine(x, y, x, y+height-1);
				return;
			}
			if (height == 1) {// draw a horizontal line
				drawLine(x, y, x + width-1, y);
				return;
			}
                        // shorten the params
			int nx = Util.toShort(x + originX);
			int ny = Util.toShort(y + originY);
			int nwidth = Util.toShort(width);
			int nheight = Util.toShort(height);
			int narcWidth = Util.toShort(arcWidth);
			int narcHeight = Util.toShort(arcHeight);

			// Arcs are clamped to 0..size, so the fallback rectangles below never get a negative
			// size.
			if (narcWidth < 0) narcWidth = 0;
			if (narcWidth > nwidth) narcWidth = nwidth;
			if (narcHeight < 0) narcHeight = 0;
			if (narcHeight > nheight) narcHeight = nheight;
			
			// If no native fillRoundRect exists, the UnsatisfiedLinkError leads to four corner
			// ovals plus two crossing bands. Example: 20x10 with arcs 8x4 fills x+4 width 12 over
			// the full height, and y+2 height 6 over the full width.
			try {
				// Specialized native routine if any
				GimletJNI.fillRoundRect(hGC, nx, ny, nwidth, nheight, narcWidth, narcHeight);
			} catch (UnsatisfiedLinkError ule) {
				// Generic algorithm when no fillRoundRect native routine exists
				if ((narcWidth > 0) && (narcHeight > 0)) {
					// corner ellipses
					GimletJNI.fillOval(hGC, nx, ny, narcWidth, narcHeight);
					GimletJNI.fillOval(hGC, nx + nwidth - narcWidth, ny, narcWidth, narcHeight);
					GimletJNI.fillOval(hGC, nx, ny + nheight - narcHeight, narcWidth, narcHeight);
					GimletJNI.fillOval(hGC, nx + nwidth - narcWidth, ny + nheight - narcHeight,
					narcWidth, narcHeight);
				}
				// the two rectangles between the corners
				GimletJNI.fillRect(hGC, nx + (narcWidth >> 1), ny, nwidth - narcWidth, nheight);
				GimletJNI.fillRect(hGC, nx, ny + (narcHeight>> 1), nwidth, nheight - narcHeight);
			}
		}
	}

	public synchronized void draw3DRect(int x, int y, int width, int height, boolean raised) {
		// A zero width or height is allowed and draws only the side lines. The outline covers
		// width+1 by height+1 pixels. The brighter color goes on the left and top when raised.
		if (isDrawable() && (width >= 0) && (height >= 0)) {
			Color cc = getColor();
			Color cc1 = cc.brighter();
			Color cc2 = cc.darker();

			// left side
			setColor(raised ? cc1 : cc2);
			drawLine(x, y, x, y + height);
			if (width > 0) { // top
				drawLine(x + 1, y, x + width - 1, y);
			}

			// bottom side
			setColor(raised ? cc2 : cc1);
			if (width > 0) {
				drawLine(x + 1, y + height, x + width, y + height);
			}
			drawLine(x + width, y, x + width, y + height);
			setColor(cc);
		}
	}

	public synchronized void fill3DRect(int x, int y, int width,  int height, boolean raised) {
		if (isDrawable() && (width > 0) && (height > 0)) {
			Color cc = getColor();
			Color cc1 = cc.brighter();
			Color cc2 = cc.darker();

			// fill middle part
			if (!raised) {
				setColor(cc2);
			}
			// When width or height is 2 or less, this fill has no positive size and is skipped,
			// leaving only the borders.
			fillRect(x + 1, y + 1, width - 2, height - 2);

			// draw borders
			if (raised) {
				setColor(cc1);
			}
			drawLine(x, y, x, y + height - 1);
			drawLine(x + 1, y, x + width - 2, y);
			setColor(raised ? cc2 : cc1);
			drawLine(x + 1, y + height - 1, x + width - 1, y + height - 1);
			drawLine(x + width - 1, y, x + width - 1, y + height - 1);
			
			setColor(cc);
		}
	}

	public synchronized void drawOval(int x, int y, int width, int height) {
		if (width == 0) width = 1;
		if (height == 0) height = 1;
		if (isDrawable() && (width > 0) && (height > 0)) {
			GimletJNI.drawOval(hGC, Util.toShort(x + originX), Util.toShort(y + originY),
				Util.toShort(width), Util.toShort(height));
		}
	}

	public synchronized void fillOval(int x, int y, int width, int height) {
		if (isDrawable() && (width > 0) && (height > 0)) {
			GimletJNI.fillOval(hGC, Util.toShort(x + originX), Util.toShort(y + originY),
				Util.toShort(width), Util.toShort(height));
		}
	}

	public synchronized void drawArc(int x, int y, int width, int height,
		int start, int angle) {
		if (isDrawable()) {
			// A 1x1 arc is drawn as a single point.
			if ((width == 1) && (height == 1)) {
				drawLine(x, y, x, y);
			} else if ((width > 0) && (height > 0)) {
				GimletJNI.drawArc(hGC, Util.toShort(x + originX), Util.toShort(y + originY),
					Util.toShort(width), Util.toShort(height), Util.toShort(start), Util.toShort(angle));
			}
		}
	}

	public synchronized void fillArc(int x, int y, int width, int height, int start, int angle) {
		if (isDrawable()) {
			if ((width == 1) && (height == 1)) {
				drawLine(x, y, x, y);
			} else if ((width > 0) && (height > 0)) {
				GimletJNI.fillArc(hGC, Util.toShort(x + originX), Util.toShort(y + originY),
					Util.toShort(width), Util.toShort(height), Util.toShort(start), Util.toShort(angle));
			}
		}
	}

	public synchronized void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		if (!isDrawable()) {
			return;
		}
		if ((xPoints != null) && (yPoints != null) && (xPoints.length >= nPoints)
			&& (yPoints.length >= nPoints)) {
			// A non-positive nPoints draws nothing because the loop never runs.
			if (nPoints == 1) {
				// just draw a point => draw a line of 0 length
				drawLine(xPoints[0], yPoints[0], xPoints[0], yPoints[0]);
			} else {
				for (int i = 1; i < nPoints; i++) {
					drawLine(xPoints[i - 1], yPoints[i - 1], xPoints[i], yPoints[i]);
				}
			}
		}
	}

	public synchronized void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		polygonImpl(xPoints, yPoints, nPoints, false);
	}

	public synchronized void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		polygonImpl(xPoints, yPoints, nPoints, true);
	}

	public synchronized void drawString(String str, int x, int y) {
		// A null string throws even when nothing could be drawn.
		if (str == null) {
			throw new NullPointerException("String is null");
		}
		if (!isDrawable()) {
			return;
		}
		
		FontNative fontNative = null;
		if (font != null ) {
			fontNative = FontFactory.getFontNative(font);
		}
		// Without a native font, the string uses whatever font the context already holds.
		if (fontNative == null)
		{	
			GimletJNI.drawString(hGC, str, Util.toShort(x + originX), Util.toShort(y + originY));
		} else {
			// hold the native font while setting it and drawing the string
			synchronized(fontNative) {
				GimletJNI.gcSetFont(hGC, fontNative.getNativeFontHandle());
				GimletJNI.drawString(hGC, str, Util.toShort(x + originX), Util.toShort(y + originY));
			}
		}
	}

	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		return drawImage(img, x, y, null, observer);
	}

	public boolean drawImage(Image img, int x, int y, int width, int height,
		ImageObserver observer) {
		return drawImage(img, x, y, width, height, null, observer);
	}

	public boolean drawImage(Image img, int x, int y, Color backColor, ImageObserver observer) {
		if (isFailedImage(img)) {
			// return "true" when image preparation has failed
			return true;
		} else if (!checkImageReady(img, observer)) {
			return false;
		}
		int width = img.getWidth(observer);
		int height = img.getHeight(observer);
		if ((width > 0) && (height > 0)) {
			return drawImage(img, x, y, width, height, backColor, observer);
		}
		return false;
	}

	/**
	 * Draws the image given as argument scaled to the given rectangle.
	 * If the image is a part of a larger super image, only that part is drawn.
	 */
	public synchronized boolean drawImage(Image img, int x, int y, int width, int height,
		Color backColor, ImageObserver observer) {
		if (isFailedImage(img)) {
			// return "true" when image preparation has failed
			return true;
		}
		// lock on the image source while drawing
		synchronized (img.getSource()) {
			// size (not clipped) for backColor filling and check of availability
			Dimension size = new Dimension();
			// The lock order here is this graphics first, then the image source. The size is the
			// image's own unclipped size, used for the background and for choosing between plain
			// and scaled drawing.
			int nativeSuperImage = getSizePlusNativeHandleOfSuperImage(img, observer, size);
			if (nativeSuperImage == 0) {
				return false;
			} else if ((width == 0) || (height == 0)) {
				return true;
			}

			// Bounds that differ from the image's own size mean a part of the super image. The
			// 10-argument form then shifts the source by the part's offset.
			Rectangle srcBounds = ImageFactory.getBoundsOfImage(img);
			if (srcBounds != null) {
				if ((srcBounds.width <= 0) || (srcBounds.height <= 0)) {
					return true;
				} else if ((srcBounds.x > 0) || (srcBounds.y > 0)
					|| (srcBounds.width != size.width) || (srcBounds.height != size.height)) {
				// image is a part of the super image: draw only that part
					return drawImage(img, x, y, x + width, y + height, 0, 0,
						srcBounds.width, srcBounds.height, backColor, observer);
				}
			}

			fillBackgroundOfImage(x, y, width, height, backColor);
			final int nx = Util.toShort(x + originX);
			final int ny = Util.toShort(y + originY);
			width = Util.toShort(width);
			height = Util.toShort(height);
			
			// The native handle refers to the super image, so the plain copy is only used at
			// exactly the image's size.
			if ((width == size.width) && (height == size.height)) {
				// image drawn at normal scale (100%,100%)
				GimletJNI.drawImage(hGC, nativeSuperImage, nx, ny);
			} else {
				GimletJNI.drawScaledImage(hGC, nativeSuperImage, nx, ny, nx + width, ny + height,
					0, 0, size.width, size.height);
			}
			return true;
		}
	}


	public boolean drawImage(Image img, int x1, int y1, int x2, int y2,
		int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
		return drawImage(img, x1, y1, x2, y2, sx1, sy1, sx2, sy2, null, observer);
	}

	/**
	 * Draws the given source area of the image into the given destination area.
	 * Source coordinates are shifted by the offset of the image within its super image.
	 */
	public synchronized boolean drawImage(Image img, int x1, int y1, int x2, int y2,
		int sx1, int sy1, int sx2, int sy2, Color backColor, ImageObserver observer) {
		if (isFailedImage(img)) {
			// return "true" when image preparation has failed
			return true;
		}
		// lock on the image source while drawing
		synchronized (img.getSource()) {
			// checks that the image is prepared and gets its native handle
			int nativeSuperImage = getSizePlusNativeHandleOfSuperImage(img, observer, null);
			if (nativeSuperImage == 0) {
				return false;
			}

			// Only positive offsets shift the source. Source coordinates are not moved by the
			// graphics origin.
			Rectangle srcBounds = ImageFactory.getBoundsOfImage(img);
			if (srcBounds != null) {	
			// image is a part of the super image: shift the source coordinates
				if (srcBounds.x > 0) {
					sx1 += srcBounds.x;
					sx2 += srcBounds.x;
				}
				if (srcBounds.y > 0) {
					sy1 += srcBounds.y;
					sy2 += srcBounds.y;
				}
			}

			// The destination corners are inclusive. Example: x1=10, x2=20 gives width 11. x1=20,
			// x2=10 gives -11, which fillBackgroundOfImage turns into x=10, width 11.
			fillBackgroundOfImage(x1, y1, (x2 >= x1) ? x2 - x1 + 1: x2 - x1 - 1,
				(y2 >= y1) ? y2 - y1 + 1: y2 - y1 - 1, backColor);
			// short the X params
			x1 = Util.toShort(x1 + originX);
			x2 = Util.toShort(x2 + originX);
			
			// short the Y params
			y1 = Util.toShort(y1 + originY);
			y2 = Util.toShort(y2 + originY);			
			sx1 = Util.toShort(sx1);
			sx2 = Util.toShort(sx2);
			sy1 = Util.toShort(sy1);
			sy2 = Util.toShort(sy2);
			
			GimletJNI.drawScaledImage(hGC, nativeSuperImage, x1, y1, x2, y2, sx1, sy1, sx2, sy2);
			return true;
		}
	}

	/**
	 * Frees the native graphics context and detaches this graphics from its owner.
	 */
	public synchronized void dispose() {
		// Repeated calls are harmless. A zero hGC makes later native calls skip, and a null owner
		// makes the copy constructor refuse this object.
		if (hGC != 0) {
			GimletJNI.gcFree(hGC);
			hGC = 0;
		}
		owner = null;
	}
}
