package com.ralnoro.tk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Collections;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ralnoro.app.PickList;
import com.ralnoro.app.Repository;

/**
 * Runs in its own JVM, started with -Djava.system.class.loader=com.ralnoro.app.SystemClassLoader
 * (see this module's pom).
 */
public class TKJNILocatorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final TKJNILocator locator = new TKJNILocator();

	@After
	public void restore() {
		System.clearProperty(Repository.FOLDER_PROPERTY);
	}

	@Test(timeout = 60000)
	public void locatorFindsPluginsAddsUrlsAndLoadsClasses() throws Exception {
		File repository = tmp.newFolder("repository");
		URL jar = pluginJar(new File(repository, "hello.jar"), "hello", "1.2");
		pluginJar(new File(repository, "other.jar"), "other", "3.0");
		System.setProperty(Repository.FOLDER_PROPERTY, repository.getPath());
		// the timeout runs this method in a thread of its own, so its context loader is free to set
		Thread thread = Thread.currentThread();

		// 0 through a TKJNIClassLoader that is the context loader's parent
		TKJNIClassLoader byArray = new TKJNIClassLoader(new URL[0]);
		thread.setContextClassLoader(new URLClassLoader(new URL[0], byArray));
		URL[] urls = (URL[]) locator.callTKJNIClassLoader(0,
				new Object[] { new PickList("hello") });
		assertArrayEquals(new URL[] { jar }, urls);
		assertEquals(Collections.singletonMap("hello", "1.2"), byArray.getLoadedPluginNameVersions());

		// 1 adds the array, 2 one URL; then the class in the jar loads
		assertNull(locator.callTKJNIClassLoader(1, new Object[] { urls }));
		assertEquals(byArray, byArray.loadClass("plug.Hello").getClassLoader());
		TKJNIClassLoader byOne = new TKJNIClassLoader(new URL[0]);
		thread.setContextClassLoader(byOne);
		assertNull(locator.callTKJNIClassLoader(2, new Object[] { jar }));
		assertEquals(byOne, byOne.loadClass("plug.Hello").getClassLoader());

		// 3 loads through the loader that loaded the configured system class loader
		Class<?> c = (Class<?>) locator.callTKJNIClassLoader(3, new Object[] { "com.ralnoro.app.Plugin" });
		assertSame(ClassLoader.getSystemClassLoader().getClass().getClassLoader(), c.getClassLoader());

		try {
			locator.callTKJNIClassLoader(4, new Object[0]);
			fail("method 4 does not exist");
		} catch (TKJNIException expected) {
		}

		thread.setContextClassLoader(new URLClassLoader(new URL[0], null));
		assertNull(locator.callTKJNIClassLoader(3, new Object[] { "com.ralnoro.app.Plugin" }));
	}

	/** A plug-in jar named and versioned by its manifest, holding the compiled class plug.Hello. */
	private URL pluginJar(File jar, String name, String version) throws Exception {
		File src = new File(tmp.newFolder(), "Hello.java");
		Files.write(src.toPath(), "package plug; public class Hello {}".getBytes());
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, src.getPath()));
		Manifest manifest = new Manifest();
		Attributes attributes = manifest.getMainAttributes();
		attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		attributes.put(Attributes.Name.IMPLEMENTATION_TITLE, name);
		attributes.put(Attributes.Name.IMPLEMENTATION_VERSION, version);
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
		try {
			out.putNextEntry(new JarEntry("plug/Hello.class"));
			out.write(Files.readAllBytes(new File(src.getParentFile(), "Hello.class").toPath()));
		} finally {
			out.close();
		}
		return jar.toURI().toURL();
	}
}
