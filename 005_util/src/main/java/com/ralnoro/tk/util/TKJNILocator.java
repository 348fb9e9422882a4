package com.ralnoro.tk.util;

import java.net.URL;

/**
 * The methods in this class are needed to get to the TKJNIClassLoader via
 * calling this TKJNILocator class.
 */
public class TKJNILocator {
	/**
	 * Make the method calls on the TKJNIClassLoader.
	 * 
	 * @param methodNum
	 *            Which method to call.
	 * @param args
	 *            The arguments.
	 * 
	 * @return The object returned from the method call, or null if no
	 *         TKJNIClassLoader was found.
	 */
	protected Object callTKJNIClassLoader(int methodNum, Object[] args)
			throws Exception {
		ClassLoader cl;
		TKJNIClassLoader tkjniClassLoader = null;
		Object result = null;
		try {
			cl = Thread.currentThread().getContextClassLoader();
			/*
			 * The current thread class loader should be TKJNIClassLoader. If the
			 * TKJNIClassLoader is used as the parent of a child class loader,
			 * then there could be a chain of class loaders. So let's search the
			 * chain of class loaders, looking for TKJNIClassLoader.
			 */
			while (cl != null) {
				// The search starts at the context loader and walks up the parents. The first
				// TKJNIClassLoader found is used.
				if (cl instanceof TKJNIClassLoader) {
					tkjniClassLoader = (TKJNIClassLoader) cl;
					break;
				}
				cl = cl.getParent();
			}
			// If no TKJNIClassLoader is found, the method returns null for any methodNum without
			// throwing.
			if (tkjniClassLoader != null) {
				// 0 returns repository URLs for the args[0] picklist, 1 adds a URL array, 2 adds
				// one URL, 3 loads the class named in args[0]. Only 0 and 3 return a value.
				switch (methodNum) {
				case 0:
					result = tkjniClassLoader.getRepositoryURLs(args[0]);
					break;

				case 1:
					tkjniClassLoader.addArrayURLs((URL[]) args[0]);
					break;

				case 2:
					tkjniClassLoader.addNewURL((URL) args[0]);
					break;

				case 3:
					result = tkjniClassLoader
							.loadWithOldSystemCL((String) args[0]);
					break;

				default:
					// Any other number throws TKJNIException, which the catch below logs and
					// rethrows.
					throw new TKJNIException(
							"callTKJNIClassLoader()- TKJNIClassLoader was not found.");
				}
			}
		} catch (Exception e) {
			/*
			 * Report the exception thrown by the TKJNIClassLoader method
			 * invocation and pass it on to the caller.
			 */
			result = null;
			System.out.println(e.getMessage());
			e.printStackTrace();
			throw e;
		}
		return result;
	}
}
