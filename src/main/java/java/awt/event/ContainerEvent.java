package java.awt.event;

import java.awt.Component;
import java.awt.Container;

public class ContainerEvent extends ComponentEvent {
    static final long serialVersionUID = -4114942250539772041L;

    public static final int COMPONENT_ADDED = 300;
    public static final int COMPONENT_REMOVED = 301;

    Component child;

    public ContainerEvent(Component source, int id, Component child) {
        super(source, id);
        this.child = child;
    }

    /**
     * The container the child was added to or removed from.
     */
    public Container getContainer() {
        return (Container) source;
    }

    /**
     * The component that was added or removed.
     */
    public Component getChild() {
        return child;
    }
}
