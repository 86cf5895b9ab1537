package testxlets;

import java.awt.event.KeyEvent;

import javax.microedition.xlet.Xlet;
import javax.microedition.xlet.XletContext;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.dvb.event.EventManager;
import org.dvb.event.UserEvent;
import org.dvb.event.UserEventListener;
import org.dvb.event.UserEventRepository;

/**
 * Test Xlet that takes LEFT exclusively and never gives it back, prints each user event it gets as
 * "taker TYPE CODE", and ends itself through notifyDestroyed once LEFT is released.
 */
public class DvbTakeXlet implements Xlet, UserEventListener, ResourceClient {
    private XletContext ctx;

    public void initXlet(XletContext ctx) {
        this.ctx = ctx;
    }

    public void startXlet() {
        UserEventRepository left = new UserEventRepository("left");
        left.addKey(KeyEvent.VK_LEFT);
        EventManager.getInstance().addUserEventListener(this, this, left);
    }

    public void userEventReceived(UserEvent e) {
        System.out.println("taker " + e.getType() + " " + e.getCode());
        if (e.getType() == KeyEvent.KEY_RELEASED) {
            ctx.notifyDestroyed();
        }
    }

    public boolean requestRelease(ResourceProxy proxy, Object requestData) {
        return false;
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) {
    }
}
