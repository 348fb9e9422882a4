/*
 * Looks up localized strings through one shared instance that is built from the "Resources"
 * bundle. Each static method forwards to that instance, so callers never create their own.
 * Two-part keys are joined before the lookup.
 */
package com.ralnoro.tk.tkwsc;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * RB.java
 * 
 * DESCRIPTION
 * 
 * Provides localized strings from the "Resources" bundle.
 *
 */

public final class RB extends RBBase
{
   private static RB rb = new RB();
   
   public RB() { super("Resources"); }
	
   /**
    * The keys are joined with no separator, so "Login" and ".title" look up "Login.title". Any
    * separator must be part of one of the two keys.
    */
   public static String getStringResource( String classKey, String subKey )
   { return rb._getStringResource( classKey + subKey ); }

   public static String getStringResource( String classKey, String subKey, Locale locale )
   { return rb._getStringResource( (classKey + subKey), locale ); }
   
   public static String getStringResource( String key )
   { return rb._getStringResource( key ); }

   public static String getStringResource( String key, Locale locale )
   { return rb._getStringResource( key, locale ); }

   public static ResourceBundle getResources()
   { return rb._getResources(); }

}
