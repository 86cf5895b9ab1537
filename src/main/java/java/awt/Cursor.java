package java.awt;

import java.io.Serializable;

/**
 * A mouse cursor. Only the shared default cursor exists; components just store it.
 */
public class Cursor implements Serializable {
    static final long serialVersionUID = 8028237497568985504L;

    private static final Cursor defaultCursor = new Cursor();

    private Cursor() {
    }

    public static Cursor getDefaultCursor() {
        return defaultCursor;
    }
}
