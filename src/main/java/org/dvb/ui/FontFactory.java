/*
 * Creates fonts from either a default font index file or a single font file at a URL, and shares
 * the data loaded into native code between factories. Two static tables hold reference-counted
 * entries: one keyed by the index file path or the context class loader, and one keyed by the
 * URL's external form. Each constructor either finds an entry and adds a reference, or parses the
 * data natively and inserts a new entry. finalize drops the reference and frees the native data
 * when removeRef reports it. createFont reloads the data if its entry is gone, checks the name and
 * style natively, and then builds the font.
 */
package org.dvb.ui;

import com.ibm.oti.pbpui.AWTProperties;
import com.ibm.oti.pbpui.GimletSystem;
import com.ibm.oti.pbpui.awt.DVBFontFactory;
import com.ibm.oti.pbpui.jni.MHPJNI;

import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Hashtable;

public class FontFactory {
    private static final String DEFAULT_FONTINDEXFILE = "dvb.fontindex";

    // Hash table with key = context class loader or font index file path
    private static final Hashtable fontindexCache = new Hashtable();
    // Hash table with key = url external form
    private static final Hashtable fonturlCache = new Hashtable();
    /**
     * Key of this factory's entry in the index table; the URL constructor leaves it null.
     */
    private Object fontindexKey;
    /**
     * Set once the URL's data is loaded or found cached. finalize and createFont test it before
     * fontindexKey, so it decides which table this factory uses.
     */
    private URL fontfileUrl;
    /**
     * After the static block runs, this holds the AUXDATA directory under the bluray.vfs.root
     * property with a trailing separator, or null if the property is unset; it is passed to native
     * index parsing and freeing.
     */
    private static String blurayVfsRoot;

	static {
		// The property is read inside doPrivileged, so the lookup runs with this class's
		// permissions rather than the caller's.
		blurayVfsRoot = (String)AccessController.doPrivileged(
		        new PrivilegedAction()
				{
					public Object run()
					{
						return System.getProperty("bluray.vfs.root");
					}
				}
		);
		if(blurayVfsRoot != null) {
			StringBuffer sb = new StringBuffer();
			sb.append(blurayVfsRoot);
			// A separator is added only when one is missing, so with "/" as the separator, both
			// "/vfs" and "/vfs/" become "/vfs/BDMV/AUXDATA/".
			if(!blurayVfsRoot.endsWith(java.io.File.separator))
				sb.append(java.io.File.separator);
			sb.append("BDMV");
			sb.append(java.io.File.separator);
			sb.append("AUXDATA");
			sb.append(java.io.File.separator);
			blurayVfsRoot = sb.toString();
		}
	}

	/**
	 * Reads the whole stream into memory in chunks the size of the image read buffer, and closes
	 * the stream even when a read fails.
	 */
	private byte[] loadContents(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] b = new byte[AWTProperties.getImageReadBufSize()];
		int len;
		try {
			while ((len = is.read(b)) != -1)
				baos.write(b, 0, len);
		} finally {
			is.close();
		}
		return baos.toByteArray();
	}

	private void parseFontDirect(URL url) throws FontFormatException,
			IOException {
		String urlname = url.toExternalForm();
		// On a cache hit, only a reference is added and the stream is never opened, so native data
		// loaded by an earlier factory is reused.
		FontUrl refu = (FontUrl) fonturlCache.get(urlname);
		if (refu != null) {
			fontfileUrl = url;
			refu.addRef();
			return;
		}
		int handle = GimletSystem.getNativeAppHandle();
		InputStream is = url.openStream();
		// native parse modes: 1 = start, 2 = push data, 3 = end, 4 = abort
		int ret = MHPJNI.parseFontDirect(handle, urlname, null, 0, MHPJNI.FUNCKEY_PREPARE, 0);
		try {
			// The prepare call returns a value that every later push, parse or abort call receives
			// as its last argument; 0 means preparation failed.
			if (ret == 0) {
				throw new FontFormatException("Font file allocation failed");
			}
			byte[] b = new byte[AWTProperties.getImageReadBufSize()];
			int len;
			while ((len = is.read(b)) != -1) {
				if (MHPJNI.parseFontDirect(handle, urlname, b, len, MHPJNI.FUNCKEY_PUSH, ret) == 0) {
					throw new FontFormatException("Font file push failed");
				}
			}
		} catch (FontFormatException e) {
			throw e;
		} catch (IOException e) {
			MHPJNI.parseFontDirect(handle, urlname, null, 0, MHPJNI.FUNCKEY_ABORT, ret);
			throw e;
		} catch (Throwable e) {
			MHPJNI.parseFontDirect(handle, urlname, null, 0, MHPJNI.FUNCKEY_ABORT, ret);
			throw new FontFormatException(e.toString());
		} finally {
			is.close();
		}

		// The final parse runs only after all data is pushed and the stream is closed. The cache
		// entry is added only if the parse succeeds, so a failed file is loaded again on the next
		// attempt.
		if (MHPJNI.parseFontDirect(handle, urlname, null, 0, MHPJNI.FUNCKEY_PARSE, ret) == 0) {
			throw new FontFormatException("Font file parse failed");
		}

		fontfileUrl = url;
		fonturlCache.put(urlname, new FontUrl());
	}

	private void parseFontIndexFileAsStream(InputStream is, Object key)
			throws FontFormatException, IOException {
		byte[] contents = loadContents(is);
		// The key's string form names the index on the native side; the same string, the contents
		// and the AUXDATA directory are passed again when the index is freed.
		boolean ret = MHPJNI.parseFontIndexFile(GimletSystem.getNativeAppHandle(), key
				.toString(), contents, blurayVfsRoot);
		if (!ret) {
			throw new FontFormatException("Font index file is invalid format");
		}
		fontindexKey = key;
		// The raw contents are kept in the entry because finalize passes them back to native code
		// to release the index.
		fontindexCache.put(fontindexKey, new FontIndex(contents));
	}

    private boolean parseDefaultFontIndexFileInternal(String path) throws FontFormatException,
            IOException {

	    StringBuffer filePath = new StringBuffer();
        // With a null path only the bare file name is used, so it resolves against the working
        // directory; with "/" as the separator, a path of "/a" gives "/a/dvb.fontindex".
        if (path != null) {
            filePath.append(path);
            if (!path.endsWith(java.io.File.separator))
                filePath.append(java.io.File.separator);
        }
        filePath.append(DEFAULT_FONTINDEXFILE);

        String definedPath = filePath.toString();
		Object defaultFontIndexKey;
		// A path-based load is keyed by its full file path, but the bare-name load is keyed by the
		// context class loader, so each loader gets its own entry even though the file name is the
		// same.
		if (path != null) {
			defaultFontIndexKey = definedPath;
		} else {
			defaultFontIndexKey = Thread.currentThread().getContextClassLoader();
		}

		FontIndex refi = (FontIndex) fontindexCache.get(defaultFontIndexKey);
		if (refi != null) {
			fontindexKey = defaultFontIndexKey;
			refi.addRef();
			return true;
		}

        // A file that cannot be opened yields null instead of an exception, and the caller treats
        // that as "not found" rather than as an error.
        InputStream is = (InputStream)AccessController.doPrivileged(
                new PrivilegedAction()
                {
                    public Object run()
                    {
                        try {
                            return new FileInputStream(definedPath);
                        } catch (IOException e) {
                            return null;
                        }
                    }
                }
        );
		if (is == null) {
			return false;
		} else {
			parseFontIndexFileAsStream(is, defaultFontIndexKey);
			return true;
		}
	}

    private boolean parseDefaultFontIndexFile() throws FontFormatException, IOException {
        // Tries the bare file name first, then the AUXDATA directory if the property was set;
        // returns false only when neither file can be opened, while a parse failure throws
        // instead.
        if (parseDefaultFontIndexFileInternal(null)) {
            return true;
        } else if (blurayVfsRoot != null && parseDefaultFontIndexFileInternal(blurayVfsRoot)) {
            return true;
        }
        return false;
    }

	/**
	 * Asks native code whether the loaded index or font file offers this name and style, and turns
	 * a negative answer into FontNotAvailableException naming all three.
	 */
	private void checkIfAvailableDynamicFont(String indexName, String name,
			int style) throws FontNotAvailableException {
		boolean ret = MHPJNI.isAvailableDynamicFont(GimletSystem.getNativeAppHandle(),
				indexName, name, style);
		if (!ret) {
			throw new FontNotAvailableException("FontName \"" + name
					+ "\", style " + style + " not available in FontFactory \""
					+ indexName + "\"");
		}
	}

	public FontFactory() throws FontFormatException, IOException {
		// Holding the index table lock makes lookup, parse and insert one step, so factories
		// created at the same time do not both load the same index.
		synchronized (fontindexCache) {
			try {
				if (!parseDefaultFontIndexFile()) {
					throw new IOException("Font index file is not found");
				}
			} catch (FontFormatException e) {
				throw e;
			} catch (IOException e) {
				throw e;
			} catch (Throwable t) {
				// The two declared exceptions pass through unchanged; any other throwable,
				// including errors from native code, is reported as a FontFormatException.
				throw new FontFormatException(t.toString());
			}
		}
	}

	public FontFactory(URL url) throws FontFormatException, IOException {
		if (url == null) {
			throw new IllegalArgumentException("url is null");
		}
		// The same locking as the default constructor, applied to the URL table, so concurrent
		// factories for one URL load the file only once.
		synchronized (fonturlCache) {
			try {
				parseFontDirect(url);
			} catch (FontFormatException e) {
				throw e;
			} catch (IOException e) {
				throw e;
			} catch (Throwable t) {
				throw new FontFormatException(t.toString());
			}
		}
	}

	// for GC
	protected void finalize() throws Throwable {
		super.finalize();

		// decrement reference counter
		if (fontfileUrl != null) {
			synchronized (fonturlCache) {
				String urlname = fontfileUrl.toExternalForm();
				FontUrl refu = (FontUrl) fonturlCache.get(urlname);
				if (refu != null) {
					if (refu.removeRef()) {
						MHPJNI.finalizeFontDirect(GimletSystem.getNativeAppHandle(), urlname);
						fonturlCache.remove(urlname);
					}
				}
				// Clearing the field means a second finalize call finds nothing to release.
				fontfileUrl = null;
			}
		} else if (fontindexKey != null) {
			synchronized (fontindexCache) {
				FontIndex refi = (FontIndex) fontindexCache.get(fontindexKey);
				if (refi != null) {
					if (refi.removeRef()) {
						MHPJNI.finalizeFontIndexFile(GimletSystem.getNativeAppHandle(),
								fontindexKey.toString(), refi.contents, blurayVfsRoot);
						fontindexCache.remove(fontindexKey);
					}
				}
				fontindexKey = null;
			}
		}
	}

	public Font createFont(String name, int style, int size)
			throws FontNotAvailableException, FontFormatException, IOException {

		// Arguments are checked before any native work: the size must be positive and the style
		// must be PLAIN, BOLD, ITALIC or BOLD|ITALIC, so a style of 4 is rejected.
		if (size <= 0) {
			throw new IllegalArgumentException("Invalid size: " + size);
		}
		if (style != Font.PLAIN && style != Font.BOLD && style != Font.ITALIC
				&& style != (Font.BOLD | Font.ITALIC)) {
			throw new IllegalArgumentException("Invalid style: " + style);
		}
		if (fontfileUrl != null) {
			synchronized (fonturlCache) {
				String urlname = fontfileUrl.toExternalForm();
				// If the shared entry has been removed, the font file is parsed again under the
				// lock before the native availability check.
				if (!fonturlCache.containsKey(urlname)) {
					try {
						parseFontDirect(fontfileUrl);
					} catch (FontFormatException e) {
						throw e;
					} catch (IOException e) {
						throw e;
					} catch (Throwable t) {
						throw new FontNotAvailableException(t.toString());
					}
				}
				checkIfAvailableDynamicFont(urlname, name, style);
			}
		} else if (fontindexKey != null) {
			synchronized (fontindexCache) {
				if (!fontindexCache.containsKey(fontindexKey)) {
					try {
						// The index is reloaded through the default search, which also sets
						// fontindexKey to the key that search finds.
						parseDefaultFontIndexFile();
					} catch (FontFormatException e) {
						throw e;
					} catch (IOException e) {
						throw e;
					} catch (Throwable t) {
						throw new FontNotAvailableException(t.toString());
					}
				}
				checkIfAvailableDynamicFont(fontindexKey.toString(), name,
						style);
			}
		}
		return (DVBFontFactory.createFont(this, name, style, size));
	}

} // end of class
