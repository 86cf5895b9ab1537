/*
 * Tracks each DVBGraphicsImpl it creates under an owner object so the graphics can be reclipped or
 * disposed as a group. graphicsRefs maps each owner, which is a Component, an ImageImpl or the
 * owner of a copied graphics, to a list of weak references, so tracking does not keep a graphics
 * alive. createGraphics registers new graphics, adjustClipByComponent walks a component tree to
 * reclip live ones, and disposeByOwner and dispose take owner lists out of the map and dispose
 * their graphics. The map lock is held only to fetch or remove a list, and each list is then
 * locked on its own.
 */
package com.ibm.oti.pbpui.awt;

import com.ibm.oti.pbpui.awt.impl.DVBGraphicsImpl;
import com.ibm.oti.pbpui.awt.impl.ImageImpl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.dvb.ui.DVBBufferedImage;

public final class GraphicsFactory {

    private static final HashMap graphicsRefs = new HashMap();
    /**
     * Set false by dispose, after which every createGraphics returns null.
     */
    private static boolean active = true;

    /**
     * Finds or creates the owner's list, then, holding only the list lock, drops references whose
     * graphics were collected before appending the new one, so a list does not fill up with dead
     * entries.
     */
    private static final void addGraphicsReference(
            Object          owner,
            DVBGraphicsImpl graphicsRef
            ) {
        ArrayList refs = null;
        synchronized (graphicsRefs) {
            refs = (ArrayList)graphicsRefs.get(owner);
            if (refs == null) {
                refs = new ArrayList(1);
            }
            graphicsRefs.put(owner, refs);
        }
        synchronized (refs) {
            Iterator i = refs.iterator();
            while(i.hasNext()) {
                WeakReference wr = (WeakReference)i.next();
                Object obj = wr.get();
                if (obj == null) {
                    i.remove();
                }
            }
            refs.add(new WeakReference(graphicsRef));
        }
    }

    /**
     * Disposes each graphics still reachable, clears its reference and empties the list; a null
     * list is ignored.
     */
    private static final void removeGraphicsReference(ArrayList refs) {
        if (refs != null) {
            synchronized (refs) {
                Iterator i = refs.iterator();
                while(i.hasNext()) {
                    WeakReference wr = (WeakReference)i.next();
                    DVBGraphicsImpl gi = (DVBGraphicsImpl)wr.get();
                    if (gi != null) {
                        gi.dispose();
                        wr.clear();
                    }
                    i.remove();
                }
            }
        }
    }
    
    /**
     * Returns null for a null component or after dispose.
     */
    public static final DVBGraphicsImpl createGraphics(Component component) {
        DVBGraphicsImpl result = null;
        
        if (active) {
            if (component != null) {
                result = new DVBGraphicsImpl(component);
                addGraphicsReference(component, result);
            }
        }
        return result;
    }

    /**
     * Only BufferedImage and DVBBufferedImage accept drawing, and any other non-null image throws.
     * The graphics is tracked under the image's ImageImpl rather than the image object, and null
     * is returned when the impl or bounds are unavailable.
     */
    public static final DVBGraphicsImpl createGraphics(Image image) {
        DVBGraphicsImpl result = null;
        
        if (active) {
            if (image != null) {
                if (image instanceof BufferedImage || 
                        image instanceof DVBBufferedImage) {
                    ImageImpl bi = ImageFactory.getImageImpl(image);
                    Rectangle r = ImageFactory.getBoundsOfImage(image);
                    if (bi != null && r != null) {
                        result = new DVBGraphicsImpl(bi, r);
                        addGraphicsReference(bi, result);
                    }
                } else {
                    throw new UnsupportedOperationException("Not BufferedImage");
                }
            }
        }
        return result;
    }
    
    /**
     * Copies a graphics and tracks the copy under the original's owner; returns null when that
     * owner is null.
     */
    public static final DVBGraphicsImpl createGraphics(DVBGraphicsImpl graphics) {
        DVBGraphicsImpl result = null;
        
        if (active) {
            Object owner = graphics.getOwner();
            if (owner != null) {
                result = new DVBGraphicsImpl(graphics);
                addGraphicsReference(owner, result);
            }
        }
        return result;
    }
    
    /**
     * Reclips the component's live, undisposed graphics and prunes the rest from its list, then
     * recurses into the children of a Container, so a call on a top-level container covers the
     * whole tree.
     */
    public static final void adjustClipByComponent(Component component) {
        ArrayList refs = null;
        synchronized (graphicsRefs) {
            refs = (ArrayList)graphicsRefs.get(component);
        }
        if (refs != null) {
            synchronized (refs) {
                Iterator i = refs.iterator();
                while (i.hasNext()) {
                    WeakReference wr = (WeakReference)i.next();
                    DVBGraphicsImpl graphicsImpl = (DVBGraphicsImpl)wr.get();
                    if (graphicsImpl != null && !graphicsImpl.isDisposed()) {
                        graphicsImpl.adjustClip();
                    }
                    else {
                        i.remove();
                    }
                }
            }
        }
        if (component instanceof Container) {
            Component[] children = ((Container)component).getComponents();
            for (int i = 0; i < children.length; i++) {
                adjustClipByComponent(children[i]);
            }
        }
    }

    /**
     * The owner's entry is removed from the map before its graphics are disposed, so a graphics
     * created for the owner meanwhile starts a new list that stays tracked.
     */
    public static final void disposeByOwner(Object owner) {
        ArrayList refs = null;
        synchronized (graphicsRefs) {
            refs = (ArrayList)graphicsRefs.remove(owner);
        }
        if (refs != null) {
            removeGraphicsReference(refs);
        }
    }
    
    public static final void dispose() {
        active = false;

        // Lists are moved out of the map under its lock and disposed after the lock is released,
        // so no graphics is disposed while the map is locked.
        Vector disposables = new Vector();
        synchronized (graphicsRefs) {
            Iterator i = graphicsRefs.values().iterator();
            while (i.hasNext()) {
                disposables.addElement(i.next());
                i.remove();
            }
        }
        int count = disposables.size();
        for (int i = 0; i < count; i++) {
            removeGraphicsReference((ArrayList)disposables.elementAt(i));
        }
        disposables.removeAllElements();
    }
}
