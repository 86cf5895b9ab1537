/*
 * Supplies font family names and maps family names to real font names from a font properties
 * bundle. getFontProperties tries java.home/font.properties, then java.home/bin/font.properties,
 * then the font resource bundle on the class path. The default bundle is cached in resourceBundle,
 * and the sorted family list and the family-to-real map built from it are cached on first use by
 * synchronized lazy initialisers. When the bundle or its FamilyNames key is missing, the public
 * methods fall back to dialog or to the name passed in.
 */
package com.ibm.oti.pbpui;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads the font properties file of either [java.home]/[font.properties]
 * or [java.home]/bin/[font.properties] to provide the information about the [FamilyNames] key.
 * If neither is present, the bundled [font] resource bundle is used.
 **/
public final class FontProperties {

	private static final String FILEBASE = "font";
	private static final String FILENAME = FILEBASE + ".properties";
	private static final String KEY_FAMILYNAMES = "FamilyNames";
	private static final String DELIMITER_FAMILYNAMES = ",";
	private static final String[] DEFAULT_FAMILYNAMES = { "dialog" };

	private static final String KEY_FAMILY = "Family";
	private static final char DELIMITER_KEY = '.';

	private static ResourceBundle resourceBundle = null;
	private static String[] familyNames = null;
	private static HashMap realNames = null;

	/**
	 * gimlet specific
	 */
	private static String[] getAvailableFontFamilyNamesImpl(
			ResourceBundle bundle) throws MissingResourceException {
		// Splits FamilyNames on commas, dropping empty pieces, and sorts the result:
		// "serif,dialog" yields {dialog, serif}, and no tokens yields null. A missing key throws
		// MissingResourceException to the caller.
		StringTokenizer st = new StringTokenizer(bundle
				.getString(KEY_FAMILYNAMES), DELIMITER_FAMILYNAMES);
		Vector v = new Vector();
		while (st.hasMoreTokens()) {
			v.addElement(st.nextToken());
		}
		String s[] = null;
		if (v.size() > 0) {
			s = new String[v.size()];
			System.arraycopy(v.toArray(), 0, s, 0, s.length);
			Arrays.sort(s);
		}
		return s;
	} /* getAvailableFontFamilyNamesImpl */

	/**
	 * gimlet specific 
	 * 1. Remove leading and trailing white spaces.
	 * 2. Change acceptable chars to lower case.
	 * 3. Convert spaces to '_'.
	 */
	private static String convertKey(String key) {
		if (key != null) {
			// Example: " Sans Serif " becomes sans_serif, so lookups match however the family is
			// spaced or cased.
			key = key.trim().toLowerCase().replace(' ', '_');
		}
		return key;
	} /* convertKey */

	private static ResourceBundle getFontPropertiesFromFile(String homeDir,
			String path) {
		if (homeDir != null) {
			StringBuffer sb = new StringBuffer();
			sb.append(homeDir);
			sb.append(path);
			path = sb.toString();
		}
		final String propName = path;
		return (ResourceBundle) AccessController
				.doPrivileged(new PrivilegedAction() {
					public Object run() {
						InputStream in = null;
						try {
							in = new FileInputStream(propName);
							// A missing or unreadable file yields null so the caller can try the
							// next location.
							return new PropertyResourceBundle(in);
						} catch (IOException ex) {
							// Nothing to do.
						} finally {
							try {
								if (in != null) {
									in.close();
								}
							} catch (IOException ignore) {
							}
						}
						return null;
					}
				});
	} /* getFontPropertiesFromFile */

	private static ResourceBundle getFontProperties(Locale locale)
			throws MissingResourceException {
		String homeDir = (String) AccessController
				.doPrivileged(new PrivilegedAction() {
					public Object run() {
						return System.getProperty("java.home");
					}
				});
		// The first readable file wins; the class-path bundle is used only when neither file can
		// be read, and its lookup throws MissingResourceException if it too is absent.
		ResourceBundle bundle = getFontPropertiesFromFile(homeDir,
				File.separator + FILENAME);
		if (bundle == null) {
			bundle = getFontPropertiesFromFile(homeDir, File.separator + "bin"
					+ File.separator + FILENAME);
		}
		if (bundle == null) {
			if (locale != null) {
				bundle = ResourceBundle.getBundle(FILEBASE, locale);
			} else {
				bundle = ResourceBundle.getBundle(FILEBASE);
			}
		}
		return bundle;
	} /* getFontProperties */

	private static synchronized void getDefaultFontProperties()
			throws MissingResourceException {
		// A failed lookup leaves the cache null, so the next call retries.
		if (resourceBundle == null) {
			resourceBundle = getFontProperties(null);
		}
	} /* getDefaultFontProperties */

	private static synchronized void initFamilyNames()
			throws MissingResourceException {
		if (familyNames == null) {
			// Reads from resourceBundle, so getDefaultFontProperties must have run first.
			familyNames = getAvailableFontFamilyNamesImpl(resourceBundle);
		}
	} /* initFamilyNames */

	/**
	 * gimlet specific
	 */
	private static synchronized void initRealNames() {
		if (realNames == null) {
			try {
				getDefaultFontProperties();
			} catch (MissingResourceException e) {
				// Leaves realNames null so familyToReal returns names unchanged and a later call
				// retries.
				return;
			}
			realNames = new HashMap();
			Enumeration ekeys = resourceBundle.getKeys();
			while (ekeys.hasMoreElements()) {
				String key = (String) ekeys.nextElement();
				// Only keys of the form family.name, with the prefix matched case-insensitively,
				// are mapped: Family.Sans Serif=X stores sans_serif -> X.
				int index = key.indexOf(DELIMITER_KEY);
				if ((index != -1)
						&& (key.substring(0, index)
								.equalsIgnoreCase(KEY_FAMILY))) {
					try {
						realNames
								.put(convertKey(key.substring(index + 1)),
										resourceBundle.getString(key));
					} catch (MissingResourceException ignore) {
					}
				}
			}
		}
	} /* initRealNames */

	public static String[] getAvailableFontFamilyNames() {
		try {
			getDefaultFontProperties();
			initFamilyNames();
			return familyNames;
		} catch (MissingResourceException e) {
			// Falls back to the single family dialog when no bundle can be found.
			return DEFAULT_FAMILYNAMES;
		}
	}

	public static String[] getAvailableFontFamilyNames(Locale locale) {
		try {
			// Locale lookups are not cached; on failure this reverts to the cached default list.
			return getAvailableFontFamilyNamesImpl(getFontProperties(locale));
		} catch (MissingResourceException e) {
			return getAvailableFontFamilyNames();
		}
	}

	public static String familyToReal(String family) {
		initRealNames();
		if (realNames == null) {
			return family; 
		}
		// Uses the same key normalisation as the map build, so Sans Serif finds sans_serif.
		String real = (String)realNames.get(convertKey(family));
		if (real != null) {
			return real;
		}
		return family;
	}

}
