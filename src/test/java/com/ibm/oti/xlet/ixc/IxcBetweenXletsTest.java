package com.ibm.oti.xlet.ixc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.ibm.oti.xlet.XletApplication;
import com.ibm.oti.xlet.XletApplicationManager;
import com.ibm.oti.xlet.XletListener;
import com.ibm.oti.xlet.XletState;

import testutil.ProgramRun;

/**
 * Remote calls between two Xlets the manager loads, each from its own class loader: IxcServerXlet
 * binds an object, IxcClientXlet looks it up and calls it, and reports in a system property.
 */
public class IxcBetweenXletsTest {
    private final BlockingQueue states = new LinkedBlockingQueue();
    private final XletApplicationManager manager = new XletApplicationManager();

    private XletApplication create(String name) throws Exception {
        XletApplication app = new XletApplication(name, ProgramRun.testClasses(), new String[0]);
        manager.createXlet(app);
        return app;
    }

    private void expect(String state) throws InterruptedException {
        assertEquals(state, states.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void callsGoToTheOtherXletAndAnswersComeBack() throws Exception {
        manager.addXletListener(new XletListener() {
            public void xletAdded(XletApplication app) {
            }
            public void xletRemoved(XletApplication app, XletApplication next) {
            }
            public void xletStateChanged(XletApplication app, XletState state) {
                states.add(app.getName().substring(10) + " " + state);
            }
        });
        XletApplication server = create("testxlets.IxcServerXlet");
        XletApplication client = create("testxlets.IxcClientXlet");
        assertNotSame(server.getClassLoader(), client.getClassLoader());
        server.initXlet();
        expect("IxcServerXlet Paused");
        client.initXlet();
        expect("IxcClientXlet Paused");
        client.startXlet();
        expect("IxcClientXlet Active");
        assertEquals("add(2, 3) = 5\n"
                + "reverse(7, 35, 42) = [42, 35, 7]\n"
                + "count(a, b, c) = 3\n"
                + "echo(hello) = hello back\n"
                // A one-argument call with null.
                + "echo(null) = null\n"
                // B's own object goes to A as a stub that A calls back; A's new object comes back as one.
                + "relay(B) = A+B\n"
                + "fail(true) threw Refusal: refused\n"
                + "fail(false) threw UnexpectedException for java.io.IOException: undeclared\n",
                System.getProperty("testxlets.IxcClientXlet"));
        client.destroyXlet(true);
        expect("IxcClientXlet Destroyed");
        server.destroyXlet(true);
        expect("IxcServerXlet Destroyed");
    }
}
