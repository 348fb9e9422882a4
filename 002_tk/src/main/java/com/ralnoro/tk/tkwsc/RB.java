/*
 * Gives static access to one shared RB over the "Resources" bundle, and passes each lookup on to
 * RBBase.
 */
package com.ralnoro.tk.tkwsc;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

public final class RB extends RBBase {

	/**
	 * Created once when the class loads and shared by every static method.
	 */
	private static RB rb = new RB();

	public RB() {
	     super("Resources");
	}

	public static String getStringResource(String classKey, String subKey)
	{
	    // The keys are joined with no separator, so "Foo" and ".title" look up "Foo.title".
	    return rb._getStringResource(classKey + subKey);
	}
	
	public static String getStringResource(String classKey, String subKey, Locale locale)
	{
	    return rb._getStringResource(classKey + subKey, locale);
	}

	public static String getStringResource(String key)
	{
	    return rb._getStringResource(key);
	}
	
	public static String getStringResource(String key, Locale locale)
	{
	    return rb._getStringResource(key, locale);
	}

	public static ResourceBundle getResources()
	{
	    return rb._getResources();
	}
}
