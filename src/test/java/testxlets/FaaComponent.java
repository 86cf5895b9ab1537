package testxlets;

import java.awt.Component;
import java.awt.Graphics;

/**
 * A component named as FAAClass in a test's awt.properties. Records whether the frame's daemon
 * animation thread or another (paint pass) thread painted it.
 */
public class FaaComponent extends Component {
    public static volatile boolean paintedByDaemon;
    public static volatile boolean paintedByOther;

    public void paint(Graphics g) {
        if (Thread.currentThread().isDaemon()) {
            paintedByDaemon = true;
        } else {
            paintedByOther = true;
        }
    }
}
