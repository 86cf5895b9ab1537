/*
 * Named AWT permission built on BasicPermission; both constructors forward the name and, where
 * given, the action string.
 */
package java.awt;

import java.security.BasicPermission;

public final class AWTPermission extends BasicPermission {
	
	static final long serialVersionUID = 8890392402588814465L;

public AWTPermission(String name, String action) {
	super(name, action);
}

public AWTPermission(String name) {
	super(name);
}
}
