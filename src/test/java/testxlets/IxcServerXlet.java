/*
 * Binding happens in initXlet, so the service is available as soon as this Xlet is initialized;
 * the other lifecycle methods do nothing.
 */
package testxlets;

import javax.microedition.xlet.Xlet;
import javax.microedition.xlet.XletContext;
import javax.microedition.xlet.XletStateChangeException;
import javax.microedition.xlet.ixc.IxcRegistry;

/** Test Xlet that binds an IxcService named "A" as "ixc/service" when it is initialized. */
public class IxcServerXlet implements Xlet {
    /**
     * Shared with the client, which looks up this name.
     */
    public static final String NAME = "ixc/service";

    public void initXlet(XletContext ctx) throws XletStateChangeException {
        try {
            IxcRegistry.getRegistry(ctx).bind(NAME, new IxcService.Impl("A"));
        } catch (Exception e) {
            // Any bind failure, for example the name already being bound, fails initialization.
            throw new XletStateChangeException(e.toString());
        }
        System.out.println("IxcServerXlet: bound " + NAME);
    }

    public void startXlet() {
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) {
    }
}
