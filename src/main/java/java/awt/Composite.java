package java.awt;

/**
 * Marks the objects that say how drawing is combined with the pixels already there.
 */
public interface Composite {
}
