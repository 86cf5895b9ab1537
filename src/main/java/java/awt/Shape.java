package java.awt;

/**
 * A geometric shape, known here only by its bounding rectangle.
 */
public interface Shape {
    Rectangle getBounds();
}
