package java.awt;

/**
 * An event that dispatches itself; the event queue calls dispatch instead of handing the event
 * to a component.
 */
public interface ActiveEvent {
    public void dispatch();
}
