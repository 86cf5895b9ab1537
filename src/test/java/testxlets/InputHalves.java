/*
 * main builds a frame with a one-row, two-column GridLayout, so each Half gets an equal column.
 * Each Half registers itself for key, focus, mouse and mouse-motion events, so every event lands
 * in its own handlers, which print it prefixed by the half's name. Focus starts on left once the
 * frame is shown, and key releases drive further focus changes from inside keyReleased.
 */
package testxlets;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Test program: a frame at (20,10) split into "left" and "right" halves of 140x200; left takes
 * the focus. Prints one line per event the halves' listeners get. Releasing TAB moves the focus
 * on, releasing 'd' disables the focus owner.
 */
public class InputHalves {
    static class Half extends Component implements KeyListener, FocusListener, MouseListener, MouseMotionListener {
        Half(String name) {
            setName(name);
            addKeyListener(this);
            addFocusListener(this);
            addMouseListener(this);
            addMouseMotionListener(this);
        }

        /**
         * Returning true lets focus traversal land on a Half, which transferFocus needs to move
         * from one half to the other.
         */
        public boolean isFocusTraversable() {
            return true;
        }

        /**
         * The char is printed as its number, for example 97 for 'a'; keys with no character print
         * 65535 (CHAR_UNDEFINED).
         */
        void print(String what, KeyEvent e) {
            System.out.println(getName() + " " + what + " " + e.getKeyCode() + " " + (int) e.getKeyChar());
        }

        /**
         * Coordinates are relative to this half, so the right half's left edge is x 0.
         */
        void print(String what, MouseEvent e) {
            System.out.println(getName() + " " + what + " " + e.getX() + "," + e.getY());
        }

        public void keyPressed(KeyEvent e) {
            print("pressed", e);
        }

        public void keyTyped(KeyEvent e) {
            print("typed", e);
        }

        public void keyReleased(KeyEvent e) {
            print("released", e);
            // Acting on release leaves the pressed and typed lines for the same key printed first.
            if (e.getKeyCode() == KeyEvent.VK_TAB) {
                transferFocus();
            } else if (e.getKeyCode() == 'D') {
                // Only the half that got the release is disabled.
                setEnabled(false);
            }
        }

        public void focusGained(FocusEvent e) {
            // hasFocus is printed to show what the component reports while the focus event is
            // delivered.
            System.out.println(getName() + " focusGained " + hasFocus());
        }

        public void focusLost(FocusEvent e) {
            System.out.println(getName() + " focusLost " + hasFocus());
        }

        public void mousePressed(MouseEvent e) {
            print("pressed", e);
        }

        public void mouseReleased(MouseEvent e) {
            print("released", e);
        }

        public void mouseClicked(MouseEvent e) {
            print("clicked", e);
        }

        public void mouseEntered(MouseEvent e) {
            print("entered", e);
        }

        public void mouseExited(MouseEvent e) {
            print("exited", e);
        }

        public void mouseMoved(MouseEvent e) {
            print("moved", e);
        }

        public void mouseDragged(MouseEvent e) {
            print("dragged", e);
        }
    }

    public static void main(String[] args) {
        Frame frame = new Frame();
        frame.setLayout(new GridLayout(1, 2));
        // 280 wide splits into two 140-wide columns; the height is 200.
        frame.setBounds(20, 10, 280, 200);
        Half left = new Half("left");
        frame.add(left);
        frame.add(new Half("right"));
        frame.setVisible(true);
        // Called after setVisible, so the half is showing when focus is requested.
        left.requestFocus();
    }
}
