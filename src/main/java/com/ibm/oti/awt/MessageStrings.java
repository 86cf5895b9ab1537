package com.ibm.oti.awt;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages have the following rules in the Gimlet:
 * - Messages are based on Java Resource Bundles
 */

public class MessageStrings {
  
	private static final String BUNDLE_NAME = "com.ibm.oti.awt.messages"; //$NON-NLS-1$
    private static ResourceBundle RESOURCE_BUNDLE = null;
   
    private MessageStrings(){        
    }

    static {
        // If the bundle cannot be loaded, RESOURCE_BUNDLE stays null and every lookup falls back
        // to the marked key.
        ResourceBundle rb = null;
        try {
            rb = ResourceBundle.getBundle(BUNDLE_NAME);
        } catch (Exception e){
            e.printStackTrace();
        }
        RESOURCE_BUNDLE = rb;
    }
    
    /**
     * Utility to retrive a string from the resource bundle
     * @param key
     * @return
     */
    public static String getString(String key) {
        try {
            if(RESOURCE_BUNDLE == null)
            {
                // A missing bundle or key yields the key wrapped in '!', so "foo" becomes "!foo!".
                // Lookups never throw MissingResourceException.
                return '!' + key + '!';
            }
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
    
    /**
     * Utility to retrive a formatted message from the resource bundle
     * @param key
     * @param obj
     * @return
     */
    public static String getFormattedString(String key, Object obj){
        return MessageFormat.format(getString(key), obj);
    }
    
    /**
     * Utility to retrive a formatted message from the resource bundle
     * @param key
     * @param obj
     * @return
     */
    public static String getFormattedString(String key, Object[] obj){
        return MessageFormat.format(getString(key), obj);
    }
}
