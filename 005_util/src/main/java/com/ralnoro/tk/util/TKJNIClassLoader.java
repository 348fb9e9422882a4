package com.ralnoro.tk.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLStreamHandlerFactory;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * URL class loader used by the JNI API's. It remembers the class loader that
 * loaded the configured system class loader (the VJR class loader) and loads
 * repository plugins through it.
 */
public class TKJNIClassLoader extends URLClassLoader {
	/**
	 * Static, so every constructor call replaces it for all instances; the loader constructed last
	 * decides which loader is used.
	 */
	private static ClassLoader m_oldSystemCL = null;
	/**
	 * Stays null until the first getRepositoryURLs call. Keys are plugin names; values are
	 * whatever getVersion returned.
	 */
	private Map<String, Object> m_loadedPluginNameVersions = null;

	public TKJNIClassLoader(URL[] urls) {
		super(urls);
		m_oldSystemCL = findVJRClassLoader();
		if (m_oldSystemCL == null) {
			// The runtime system didn't use the VJR class loader.
		}
	}

	public TKJNIClassLoader(URL[] urls, ClassLoader cl) {
		super(urls, cl);
		m_oldSystemCL = findVJRClassLoader();
		if (m_oldSystemCL == null) {
			// The runtime system didn't use the VJR class loader.
		}
	}

	public TKJNIClassLoader(URL[] urls, ClassLoader cl,
			URLStreamHandlerFactory factory) {
		super(urls, cl, factory);
		m_oldSystemCL = findVJRClassLoader();
		if (m_oldSystemCL == null) {
			// The runtime system didn't use the VJR class loader.
		}
	}

	/**
	 * Get a copy of the list of loaded plugin names and their versions.
	 * 
	 * @return The map of plugin names and versions.
	 */
	public Map<String, Object> getLoadedPluginNameVersions() {
		// The copy is made under this instance's lock, so a map already returned does not change
		// when later repository lookups record more plugins.
		synchronized (this) {
			if (m_loadedPluginNameVersions != null) {
				if (m_loadedPluginNameVersions.size() > 0) {
					return Collections.unmodifiableMap(new HashMap<String, Object>(
							m_loadedPluginNameVersions));
				}
			}
			// Callers never get null; a map that was never created and an empty map both give an
			// empty immutable map.
			return Collections.emptyMap();
		}
	}

	/**
	 * Detect the VJR class loader and return it.
	 * 
	 * @return The VJR class loader, or null if no system class loader was
	 *         configured.
	 */
	private ClassLoader findVJRClassLoader() {
		ClassLoader oldSystemCL = null;
		// Only when java.system.class.loader is set can the system loader's class come from
		// another loader; otherwise this returns null.
		String prop = System.getProperty("java.system.class.loader");
		if (prop != null) {
			ClassLoader systemCl = ClassLoader.getSystemClassLoader();
			Class<?> systemClass = systemCl.getClass();
			// This is the defining loader of the configured system class loader's class. It is
			// null if that class came from the bootstrap loader.
			oldSystemCL = systemClass.getClassLoader();
		}
		return oldSystemCL;
	}

	/**
	 * Load a class using the non-local VJR class loader.
	 * 
	 * @param name
	 *            The class name.
	 * 
	 * @return The Class.
	 */
	protected Class<?> loadWithOldSystemCL(String name)
			throws ClassNotFoundException {
		try {
			// Requires that a loader was found. If m_oldSystemCL is null, this throws
			// NullPointerException, which this catch does not handle.
			return m_oldSystemCL.loadClass(name);
		} catch (ClassNotFoundException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Find the plugins using com.ralnoro.app.Repository.getDefaultRepository().
	 * 
	 * @param picklist
	 *            The picklist to use for the search.
	 * 
	 * @return The classpath.
	 */
	protected synchronized URL[] getRepositoryURLs(Object picklist) throws Exception {
		String name = null;
		Object version = null;
		Object[] plugins = null;
		Method method = null;
		Method versionMethod = null;
		try {
			// These types come from the remembered loader. The picklist argument must be an
			// instance of that loader's PickList, or invoking find fails.
			Class<?> reposClass = loadWithOldSystemCL("com.ralnoro.app.Repository");
			Class<?> pluginClass = loadWithOldSystemCL("com.ralnoro.app.Plugin");
			Class<?> pickListClass = loadWithOldSystemCL("com.ralnoro.app.PickList");

			method = reposClass.getMethod("getDefaultRepository");
			Object repos = method.invoke(null); // This is a static
															// method, so the
															// object isn't
															// needed.

			method = reposClass.getMethod("find", pickListClass);
			plugins = (Object[]) method.invoke(repos, picklist);

			/*
			 * Keep track of the plugin's name and version.
			 */
			if (m_loadedPluginNameVersions == null) {
				m_loadedPluginNameVersions = new HashMap<String, Object>();
			}

			// Get the methods for getting a plugin's name and version
			method = pluginClass.getMethod("getName");
			versionMethod = pluginClass.getMethod("getVersion");

			for (int i = 0; i < plugins.length; ++i) {
				Object plugin = plugins[i];

				name = (String) method.invoke(plugin);
				/*
				 * Only the first version seen for a plugin name is recorded.
				 */
				if (!m_loadedPluginNameVersions.containsKey(name)) {
					// Save this one
					version = versionMethod.invoke(plugin);
					m_loadedPluginNameVersions.put(name, version);
				}
			}

			// Make the call to get the classpath
			Class<?> pluginArrayClass = plugins.getClass();
			// The lookup uses the runtime class of the returned array, so getClasspath's parameter
			// type must be exactly that array class.
			method = reposClass.getMethod("getClasspath", pluginArrayClass);
			// Wrapping plugins in an Object[] makes the array one argument. Passed bare, the
			// varargs call would spread its elements as separate arguments.
			return (URL[]) method.invoke(null,
					new Object[] { plugins }); // This is a static method, so
												// the object isn't needed.
		} catch (Exception e) {
			Exception e1 = e;
			// The exception thrown inside the repository method is unwrapped, so callers see it
			// directly. A cause that is an Error stays wrapped.
			if (e1 instanceof InvocationTargetException) {
				Throwable t = e1.getCause();
				if (t != null && t instanceof Exception) {
					e1 = (Exception) t;
				}
			}
			System.out.println(e1.getMessage());
			e1.printStackTrace();
			throw e1;
		}
	}

	/**
	 * Simply add a new URL.
	 * 
	 * @param url
	 *            The URL to be added.
	 * 
	 */
	protected void addNewURL(URL url) throws Exception {
		try {
			// addURL is protected in URLClassLoader. This method is how TKJNILocator, in the same
			// package, reaches it.
			addURL(url);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Add a series of new URLs.
	 * 
	 * @param urls
	 *            The urls to be added.
	 * 
	 */
	protected void addArrayURLs(URL[] urls) throws Exception {
		try {
			for (int i = 0; i < urls.length; ++i) {
				addURL(urls[i]);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}
}
