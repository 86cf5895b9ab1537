package java.awt;

import com.ibm.oti.pbpui.AWTProperties;
import com.ibm.oti.pbpui.GimletSystem;
import com.ibm.oti.pbpui.jni.MHPJNI;

/**
 * A top-level window with a title. Components of the frame accurate class (FAAClass in
 * awt.properties) are not painted with the rest of the tree but by a thread of the frame, on each
 * signal of the native layer.
 */
public class Frame extends Window {
    static final long serialVersionUID = 2673458971256075116L;

    String title = "";

    private transient Thread faaThread;

    public Frame() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = (title != null) ? title : "";
    }

    /**
     * On unless FrameDoubleBuffer is "Disable" in awt.properties.
     */
    public boolean isDoubleBuffered() {
        return AWTProperties.isFrameDoubleBufferEnable();
    }

    /**
     * Called under the tree lock each time a frame accurate component is added. The daemon thread
     * is started only once; it paints the showing frame accurate components on every signal and
     * ends when the native layer stops signalling.
     */
    void invokeFrameAccurateAnimationThread() {
        if (faaThread != null) {
            return;
        }
        faaThread = new Thread() {
            public void run() {
                while (MHPJNI.waitFAASignal(GimletSystem.getNativeAppHandle())) {
                    synchronized (getTreeLock()) {
                        setEnableRegularVSync(false);
                        paintFAA(Frame.this);
                        setEnableRegularVSync(true);
                    }
                }
            }
        };
        faaThread.setDaemon(true);
        faaThread.start();
    }

    /**
     * Children are visited last to first, the order Container paints in.
     */
    static void paintFAA(Component comp) {
        if (AWTProperties.getFAAClass().isInstance(comp)) {
            Graphics g = comp.isShowing() ? comp.getGraphics() : null;
            if (g != null) {
                comp.paintAll(g);
                g.dispose();
            }
        } else if (comp instanceof Container) {
            Component[] children = ((Container) comp).getComponents();
            for (int i = children.length - 1; i >= 0; i--) {
                paintFAA(children[i]);
            }
        }
    }
}
