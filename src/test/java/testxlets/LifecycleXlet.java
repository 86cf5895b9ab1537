/*
 * The mode is read once in initXlet and then checked by startXlet and destroyXlet, which throw to
 * refuse or veto.
 */
package testxlets;

import javax.microedition.xlet.Xlet;
import javax.microedition.xlet.XletContext;
import javax.microedition.xlet.XletStateChangeException;

/** Test Xlet whose -args: tell it to refuse a start or veto a conditional destroy. */
public class LifecycleXlet implements Xlet {
    /**
     * Empty by default, so the equals checks work when no arguments are given.
     */
    private String mode = "";

    public void initXlet(XletContext ctx) {
        String[] args = (String[]) ctx.getXletProperty(XletContext.ARGS);
        if (args.length > 0) {
            mode = args[0];
        }
    }

    public void startXlet() throws XletStateChangeException {
        if (mode.equals("refuse-start")) {
            throw new XletStateChangeException("not now");
        }
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) throws XletStateChangeException {
        // An unconditional destroy cannot be vetoed, so only a conditional one throws.
        if (!unconditional && mode.equals("veto-destroy")) {
            throw new XletStateChangeException("busy");
        }
    }
}
