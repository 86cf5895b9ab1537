package javax.microedition.xlet.ixc;

import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The permission of an Xlet to perform registry operations. This permission is
 * used to control binding objects and looking up objects.
 * 
 */
public final class IxcPermission extends Permission {
	/**
	 * Name wildcard for matching all names.
	 */
	private final static String NAME_WILDCARD = "*";

	/**
	 * Name wildcard for matching names which have the context name prefixed.
	 */
	private final static String NAME_ENDSWILDCARD = "/*";

	/**
	 * Delimeter use to separate individual components of an action list.
	 */
	private final static String DELIM_ACTIONS = ",";

	/**
	 * Action to indicate that an Xlet is not allowed to perform any registry
	 * operations.
	 */
	private final static String ACTIONS_NONE = "";

	/**
	 * Action to indicate that an Xlet is permitted to bind and rebind objects.
	 */
	private final static String ACTIONS_BIND = "bind";

	/**
	 * Action to indicate that an Xlet is permitted to look up and obtain stubs
	 * for remote objects.
	 */
	private final static String ACTIONS_LOOKUP = "lookup";

	/**
	 * Action to indicate that an Xlet is permitted to both bind and look up
	 * objects.
	 */
	private final static String ACTIONS_BINDLOOKUP = ACTIONS_BIND + DELIM_ACTIONS
			+ ACTIONS_LOOKUP;

	/**
	 * The permitted actions for this permission.
	 */
	private String actions;

	/**
	 * Creates a new instance of the {@code IxcPermission} Class.
	 * 
	 * @param name
	 *            the name of the registry objects this permission applies to.
	 * @param actions
	 *            the signed set of actions this permission represents.
	 */
	public IxcPermission(String name, String actions) {
		super(name);
		// Merging into the empty list canonicalizes the input to "", "bind", "lookup" or
		// "bind,lookup". For example " Lookup , BIND " gives "bind,lookup", and null or unknown
		// words give "".
		this.actions = canonicalActions(ACTIONS_NONE, actions);
	}

	/**
	 * Constructs a canonical set of actions that represent the superset of two
	 * actions.
	 * 
	 * @param actionsA
	 *            action list A
	 * @param actionsB
	 *            action list B
	 * @return the canonical set of actions that represent the superset of list
	 *         A and list B
	 */
	private static String canonicalActions(String actionsA, String actionsB) {

		String incomingRequestList;

		// A null first list counts as no actions.
		if (actionsA == null) {
			incomingRequestList = ACTIONS_NONE;
		} else {
			incomingRequestList = actionsA.trim().toLowerCase();
		}

		// Without a second list, the first is returned only trimmed and lower-cased; it is not
		// checked against the known actions.
		if (actionsB == null) {
			return incomingRequestList;
		}

		actionsB = actionsB.trim().toLowerCase();

		String newRequestList = incomingRequestList;

		// First check for superset of both actions
		if (newRequestList.equals(ACTIONS_BINDLOOKUP)) {
			return ACTIONS_BINDLOOKUP;
		}

		// Merge each action of list B into the current set.
		StringTokenizer tokenizer = new StringTokenizer(actionsB, DELIM_ACTIONS);

		// Token order and duplicates do not matter, and unknown tokens are ignored. Once both
		// actions are seen the result is "bind,lookup" at once.
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken().trim();

			if (token.equals(ACTIONS_BIND)) {
				if (newRequestList.equals(ACTIONS_LOOKUP)) {
					return ACTIONS_BINDLOOKUP;
				}
				newRequestList = ACTIONS_BIND;
			} else if (token.equals(ACTIONS_LOOKUP)) {
				if (newRequestList.equals(ACTIONS_BIND)) {
					return ACTIONS_BINDLOOKUP;
				}
				newRequestList = ACTIONS_LOOKUP;
			}
		}

		return newRequestList;
	}

	/**
	 * Returns whether the specified name is implied by the name of this
	 * permission.
	 * 
	 * Format of name
	 * <ol>
	 * <li>* - matches every registry object name.
	 * <li>prefix/* - matches every registry object name starting with the
	 * prefix including its trailing /.
	 * <li>any other name - matches only that exact name.
	 * </ol>
	 * 
	 * @param targetName
	 *            the name of registry object involved in the registry
	 *            operation.
	 * @return {true} if specified name is implied by this permission, {false}
	 *         otherwise.
	 */
	private boolean impliesName(String targetName) {
		String nameThis = getName();

		// A name of exactly "*" matches every target.
		if (nameThis.equals(NAME_WILDCARD)) {
			return true;
		}

		// Is this name a wildcard?
		if (nameThis.endsWith(NAME_ENDSWILDCARD)) {
			// Look at the prefix
			String substring = nameThis.substring(0, nameThis
					.lastIndexOf(NAME_ENDSWILDCARD)
					+ 1);
			return targetName.startsWith(substring);
		}

		// Any other name, including one with "*" elsewhere, matches only itself.
		return targetName.equals(nameThis);
	}

	/**
	 * The actions represented by the permission that is checked by this
	 * permission.
	 * 
	 * @param actionsThat
	 *            the canonicalized set of actions represented by the check
	 *            permission that is being inspected by this method.
	 * @return {true} if the actions specified in {@code actionsThat} match the
	 *         actions represented by this permission, {false} otherwise.
	 */
	private boolean impliesActions(String actionsThat) {
		// "bind" and "lookup" each imply only themselves, and "bind,lookup" implies any non-empty
		// action set. An empty action set implies nothing and is never implied.
		String actionsThis = getActions();
		if (actionsThis.equals(ACTIONS_BIND)) {
			return actionsThat.equals(ACTIONS_BIND);
		}
		if (actionsThis.equals(ACTIONS_LOOKUP)) {
			return actionsThat.equals(ACTIONS_LOOKUP);
		}
		if (actionsThis.equals(ACTIONS_BINDLOOKUP)) {
			return actionsThat.equals(ACTIONS_BINDLOOKUP)
					|| actionsThat.equals(ACTIONS_BIND)
					|| actionsThat.equals(ACTIONS_LOOKUP);
		}
		return false;
	}

	/**
	 * Checks if this IxcPermission object "implies" the specified permission.
	 * <p>
	 * More specifically, this method returns true if:
	 * <ul>
	 * <li> permission is an instance of IxcPermission;
	 * <li> this IxcPermission's actions "includes" the specified permission's
	 * actions; and
	 * <li> this IxcPermission's name "includes" the specified permission's
	 * name.
	 * </ul>
	 * 
	 * @param permission
	 *            the {@code Permission} object to compare.
	 * @return {true) if the passed permission is equal to or implied by this
	 *         permission, {false} otherwise.
	 */
	public boolean implies(Permission permission) {

		// Name and actions must both be covered.
		return (permission instanceof IxcPermission)
				&& impliesName(permission.getName())
				&& impliesActions(permission.getActions());
	}

	/**
	 * Returns the actions specified as a String list of actions. The actions are
	 * canonicalized. For example, if an IxcPermission object is created for
	 * lookup and bind actions, the action string is bind,lookup.
	 * 
	 * @return the action string.
	 */
	public String getActions() {
		return actions;
	}

	/**
	 * Returns a new PermissionCollection object for storing
	 * IxcPermission objects.
	 * <p>
	 * IxcPermission objects must be stored in a manner that allows them to be
	 * inserted into the collection in any order, but that also enables the
	 * IxcPermissionCollection implies method to be implemented by storing
	 * individual elements of the collection, not actions list.
	 * 
	 * @return a new PermissionCollection object suitable for storing
	 *         IxcPermissions.
	 */
	public PermissionCollection newPermissionCollection() {
		return new IxcPermissionCollection(this);
	}

	/**
	 * Checks two IxcPermission objects for equality. Checks that <i>obj</i> is
	 * an IxcPermission, and has the same name and actions as this IxcPermission
	 * object.
	 * 
	 * @param obj
	 *            the object to test for equality with this IxcPermission object
	 * @return true if <i>obj</i> is an IxcPermission, and has the same name and
	 *         actions as this IxcPermission object; false otherwise.
	 */
	public boolean equals(Object obj) {
		// Actions are canonical from the constructor, so permissions built with "lookup,bind" and
		// "bind,lookup" compare equal.
		if (!(obj instanceof IxcPermission)) {
			return false;
		}

		IxcPermission that = (IxcPermission) obj;

		String thatName = that.getName();
		if (thatName != null) {
			if (!thatName.equals(getName())) {
				return false;
			}
		} else if (getName() != null) {
			return false;
		}

		String thatActions = that.getActions();
		if (thatActions != null) {
			if (!thatActions.equals(getActions())) {
				return false;
			}
		} else if (getActions() != null) {
			return false;
		}

		return true;
	}

	/**
	 * Returns the hash code value for this IxcPermission object.
	 * 
	 * @return a hash code value for this IxcPermission object.
	 */
	public int hashCode() {
		// Uses the same two fields as equals, so equal permissions share a hash code.
		return getName().hashCode() ^ getActions().hashCode();
	}

	static class IxcPermissionCollection extends PermissionCollection {

		Vector permissions;

		/** The permission that created this collection.
		 */
		private final IxcPermission owner;

		/**
		 * Constructor
		 */
		IxcPermissionCollection(IxcPermission owner) {
			this.owner = owner;
			permissions = new Vector();
		}

		public void add(Permission permission) {
			// Once marked read-only the collection refuses additions. Other permission types are
			// silently ignored, and duplicates by equals are not stored twice.
			if (isReadOnly()) {
				throw new SecurityException("read only");
			}

			if (!(permission instanceof IxcPermission)) {
				return;
			}
			synchronized (permissions) {

				if (permissions.contains(permission)) {
					return;
				}
				permissions.addElement(permission);
			}
		}

		public Enumeration elements() {
			synchronized (permissions) {
				return permissions.elements();
			}
		}

		public boolean implies(Permission permission) {
			if (!(permission instanceof IxcPermission)) {
				return false;
			}
			synchronized (permissions) {
				// An empty collection implies nothing.
				if (permissions.size() == 0) {
					return false;
				}
				Enumeration enum_ = elements();

				if (IxcPermission.ACTIONS_BINDLOOKUP.equals(permission
						.getActions())) {

					String requestedName = permission.getName();
					String setActions = ACTIONS_NONE;

					while (enum_.hasMoreElements()) {
						IxcPermission currentpermission = (IxcPermission) enum_
								.nextElement();
						// Check to see if the requested name is implied by the
						// set
						// permission.
						if (!currentpermission.impliesName(requestedName)) {
							// An entry whose name does not cover the target adds no actions.
							continue;
						}

						setActions = canonicalActions(setActions,
								currentpermission.getActions());

					}

					return IxcPermission.ACTIONS_BINDLOOKUP
							.equals(setActions);
				} else {
					// One permission in the collection that implies the requested one is enough.
					while (enum_.hasMoreElements()) {
						IxcPermission currentpermission = (IxcPermission) enum_
								.nextElement();
						if (currentpermission.implies(permission)) {
							return true;
						}
					}
					return false;
				}
			}
		}
	}
}
