package javax.microedition.xlet;

/**
 * The life-cycle interface implemented by every Xlet. The application manager calls these
 * methods one at a time. An Xlet class needs a public no-argument constructor.
 */
public interface Xlet {

    /**
     * Initializes the Xlet, which then enters the Paused state.
     *
     * @param ctx The context of this Xlet.
     * @exception XletStateChangeException if the Xlet cannot be initialized.
     */
    public void initXlet(XletContext ctx) throws XletStateChangeException;

    /**
     * Starts the Xlet, which then enters the Active state.
     *
     * @exception XletStateChangeException if the Xlet cannot start now; it stays Paused.
     */
    public void startXlet() throws XletStateChangeException;

    /**
     * Pauses the Xlet, which then enters the Paused state.
     */
    public void pauseXlet();

    /**
     * Destroys the Xlet, which then enters the Destroyed state.
     *
     * @param unconditional If true the Xlet is destroyed whatever it throws.
     * @exception XletStateChangeException if the Xlet refuses a conditional destroy.
     */
    public void destroyXlet(boolean unconditional) throws XletStateChangeException;
}
