package java.awt.event;

import com.ibm.oti.pbpui.AWTProperties;

import java.awt.Component;

/**
 * The native layer passes its own key code and character for all three ids, KEY_TYPED
 * included, so the constructor accepts any combination.
 */
public class KeyEvent extends InputEvent {
    static final long serialVersionUID = -2352130953028126954L;

    public static final int KEY_TYPED = 400;
    public static final int KEY_PRESSED = 401;
    public static final int KEY_RELEASED = 402;

    public static final char CHAR_UNDEFINED = 0xFFFF;

    public static final int VK_UNDEFINED = 0;
    public static final int VK_CANCEL = 0x03;
    public static final int VK_TAB = '\t';
    public static final int VK_ENTER = '\n';
    public static final int VK_ESCAPE = 0x1B;
    public static final int VK_SPACE = 0x20;
    public static final int VK_LEFT = 0x25;
    public static final int VK_UP = 0x26;
    public static final int VK_RIGHT = 0x27;
    public static final int VK_DOWN = 0x28;
    public static final int VK_0 = 0x30;
    public static final int VK_1 = 0x31;
    public static final int VK_2 = 0x32;
    public static final int VK_3 = 0x33;
    public static final int VK_4 = 0x34;
    public static final int VK_5 = 0x35;
    public static final int VK_6 = 0x36;
    public static final int VK_7 = 0x37;
    public static final int VK_8 = 0x38;
    public static final int VK_9 = 0x39;
    public static final int VK_F1 = 0x70;
    public static final int VK_F2 = 0x71;
    public static final int VK_F3 = 0x72;
    public static final int VK_F4 = 0x73;

    int keyCode;

    char keyChar;

    public KeyEvent(Component source, int id, long when, int modifiers, int keyCode, char keyChar) {
        super(source, id, when, modifiers);
        this.keyCode = keyCode;
        this.keyChar = keyChar;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public char getKeyChar() {
        return keyChar;
    }

    /**
     * The text comes from awt.properties ("keyCode" plus the decimal code), null when absent.
     */
    public static String getKeyText(int keyCode) {
        return AWTProperties.getKeyText(keyCode);
    }

    /**
     * The labels of the set modifiers joined with '+', for example "Ctrl+Shift".
     */
    public static String getKeyModifiersText(int modifiers) {
        return AWTProperties.getKeyModifiersText(modifiers);
    }
}
