/*
 * Stand-in for the maker's plug-in repository: the system class loader that a run names with
 * -Djava.system.class.loader=com.ralnoro.app.SystemClassLoader. It leaves all loading to the
 * JDK's application class loader, which then is the loader TKJNIClassLoader remembers.
 */
package com.ralnoro.app;

public class SystemClassLoader extends ClassLoader {
	public SystemClassLoader(ClassLoader parent) {
		super(parent);
	}
}
