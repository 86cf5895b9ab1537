package testxlets;

import java.awt.event.KeyEvent;
import java.util.Collection;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.davic.resources.ResourceStatusEvent;
import org.davic.resources.ResourceStatusListener;
import org.dvb.event.EventManager;
import org.dvb.event.UserEvent;
import org.dvb.event.UserEventListener;
import org.dvb.event.UserEventRepository;

/**
 * Registers what an application would, from the class loader it was loaded by: a status listener,
 * a shared listener for the arrow keys, an exclusive listener for the colour keys (itself the
 * resource client) and, through another client, exclusive AWT access to ENTER; it never gives
 * any of them up. Logs what it gets as "app TYPE CODE" and "app status".
 */
public class DvbPurgeApp implements Runnable, UserEventListener, ResourceClient, ResourceStatusListener {
    private final Collection log;

    public DvbPurgeApp(Collection log) {
        this.log = log;
    }

    public void run() {
        UserEventRepository arrows = new UserEventRepository("app arrows");
        arrows.addAllArrowKeys();
        UserEventRepository colours = new UserEventRepository("app colours");
        colours.addAllColourKeys();
        EventManager manager = EventManager.getInstance();
        manager.addResourceStatusEventListener(this);
        manager.addUserEventListener(this, arrows);
        manager.addUserEventListener(this, this, colours);
        UserEventRepository enter = new UserEventRepository("app awt");
        enter.addKey(KeyEvent.VK_ENTER);
        manager.addExclusiveAccessToAWTEvent(new ResourceClient() {
            public boolean requestRelease(ResourceProxy proxy, Object requestData) {
                return false;
            }
        }, enter);
    }

    public void userEventReceived(UserEvent e) {
        log.add("app " + e.getType() + " " + e.getCode());
    }

    public void statusChanged(ResourceStatusEvent e) {
        log.add("app status");
    }

    public boolean requestRelease(ResourceProxy proxy, Object requestData) {
        return false;
    }
}
