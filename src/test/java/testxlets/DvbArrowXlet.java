package testxlets;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;

import javax.microedition.xlet.Xlet;
import javax.microedition.xlet.XletContext;

import org.dvb.event.EventManager;
import org.dvb.event.UserEvent;
import org.dvb.event.UserEventListener;
import org.dvb.event.UserEventRepository;

/**
 * Test Xlet that shares the arrow keys and prints each user event it gets as "dvb TYPE CODE
 * THREADCLASS", and each AWT key event as "awt ID CODE". With -args:stop it removes its user event
 * listener after the first released DOWN key.
 */
public class DvbArrowXlet implements Xlet, UserEventListener {
    private boolean stop;

    public void initXlet(XletContext ctx) {
        String[] args = (String[]) ctx.getXletProperty(XletContext.ARGS);
        stop = args.length > 0 && args[0].equals("stop");
    }

    public void startXlet() {
        UserEventRepository repository = new UserEventRepository("arrows");
        repository.addAllArrowKeys();
        EventManager.getInstance().addUserEventListener(this, repository);
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
            public void eventDispatched(AWTEvent e) {
                System.out.println("awt " + e.getID() + " " + ((KeyEvent) e).getKeyCode());
            }
        }, AWTEvent.KEY_EVENT_MASK);
        System.out.println("listening");
    }

    public void userEventReceived(UserEvent e) {
        System.out.println("dvb " + e.getType() + " " + e.getCode() + " " + Thread.currentThread().getClass().getName());
        if (stop && e.getCode() == KeyEvent.VK_DOWN && e.getType() == KeyEvent.KEY_RELEASED) {
            EventManager.getInstance().removeUserEventListener(this);
        }
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) {
    }
}
