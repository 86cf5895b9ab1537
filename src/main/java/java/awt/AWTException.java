/*
 * Checked AWT exception that carries only a message string.
 */
package java.awt;

public class AWTException extends Exception {
	static final long serialVersionUID = -1900414231151323879L;

public AWTException(String msg) {
	super(msg);
}
}
