package testxlets;

import java.rmi.NotBoundException;
import java.rmi.UnexpectedException;
import java.util.Arrays;

import javax.microedition.xlet.Xlet;
import javax.microedition.xlet.XletContext;
import javax.microedition.xlet.ixc.IxcRegistry;

/**
 * Test Xlet that, when started, looks up the IxcServerXlet's service and calls it. It prints a
 * line per call and leaves the lines in the system property "testxlets.IxcClientXlet".
 */
public class IxcClientXlet implements Xlet {
    private XletContext ctx;
    private final StringBuffer report = new StringBuffer();

    public void initXlet(XletContext ctx) {
        this.ctx = ctx;
    }

    public void startXlet() {
        try {
            IxcService s = (IxcService) lookup();
            say("add(2, 3) = " + s.add(2, 3));
            say("reverse(7, 35, 42) = " + Arrays.toString(s.reverse(new int[] { 7, 35, 42 })));
            say("count(a, b, c) = " + s.count(new String[] { "a", "b", "c" }));
            say("echo(hello) = " + s.echo(new IxcService.Note("hello")).text);
            say("echo(null) = " + s.echo(null));
            say("relay(B) = " + s.relay(new IxcService.Impl("B")).name());
            try {
                s.fail(true);
            } catch (IxcService.Refusal e) {
                say("fail(true) threw Refusal: " + e.getMessage());
            }
            try {
                s.fail(false);
            } catch (UnexpectedException e) {
                say("fail(false) threw UnexpectedException for " + e.detail);
            }
        } catch (Exception e) {
            say("failed: " + e);
        }
        System.setProperty("testxlets.IxcClientXlet", report.toString());
    }

    /** Waits up to 5 s for the server Xlet, which the manager may start after this one. */
    private Object lookup() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return IxcRegistry.getRegistry(ctx).lookup(IxcServerXlet.NAME);
            } catch (NotBoundException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    private void say(String line) {
        System.out.println("IxcClientXlet: " + line);
        report.append(line).append('\n');
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) {
    }
}
