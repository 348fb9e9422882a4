package com.ralnoro.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Stand-in for the utility base class of resource-bundle accessors: gives the ResourceBundle of
 * the given name in the subclass's package (RB("Resources") in com.ralnoro.tk.tkwsc reads
 * com/ralnoro/tk/tkwsc/Resources.properties). The bundle is loaded on first use.
 */
public class RBBase {

    private final String baseName;

    public RBBase(String name) {
        baseName = getClass().getPackage().getName() + "." + name;
    }

    public String _getStringResource(String key) {
        return _getResources().getString(key);
    }

    public String _getStringResource(String key, Locale locale) {
        return ResourceBundle.getBundle(baseName, locale, getClass().getClassLoader()).getString(key);
    }

    public ResourceBundle _getResources() {
        return ResourceBundle.getBundle(baseName, Locale.getDefault(), getClass().getClassLoader());
    }
}
