/*
 * Unchecked AWT error that carries only a message.
 */
package java.awt;

public class AWTError extends Error {
	static final long serialVersionUID = -1819846354050686206L;
	
public AWTError(String msg) {
	super(msg);
}
}
