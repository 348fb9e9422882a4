/*
 * Stand-in for the maker's plug-in repository: a folder of plug-in jars, named by the system
 * property com.ralnoro.app.repository. A jar's manifest gives the plug-in's name
 * (Implementation-Title) and version (Implementation-Version); jars without a name are skipped.
 */
package com.ralnoro.app;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class Repository {
	public static final String FOLDER_PROPERTY = "com.ralnoro.app.repository";

	private final File folder;

	private Repository(File folder) {
		this.folder = folder;
	}

	public static Repository getDefaultRepository() {
		String folder = System.getProperty(FOLDER_PROPERTY);
		if (folder == null) {
			throw new IllegalStateException(FOLDER_PROPERTY + " is not set");
		}
		return new Repository(new File(folder));
	}

	public Plugin[] find(PickList picklist) throws IOException {
		List<Plugin> found = new ArrayList<Plugin>();
		File[] jars = folder.listFiles();
		if (jars == null) {
			throw new IOException("not a folder: " + folder);
		}
		Arrays.sort(jars);
		for (File jar : jars) {
			if (!jar.getName().endsWith(".jar")) {
				continue;
			}
			JarFile jarFile = new JarFile(jar);
			try {
				Manifest manifest = jarFile.getManifest();
				if (manifest == null) {
					continue;
				}
				Attributes attributes = manifest.getMainAttributes();
				String name = attributes.getValue(Attributes.Name.IMPLEMENTATION_TITLE);
				if (name != null && picklist.contains(name)) {
					found.add(new Plugin(name,
							attributes.getValue(Attributes.Name.IMPLEMENTATION_VERSION),
							jar.toURI().toURL()));
				}
			} finally {
				jarFile.close();
			}
		}
		return found.toArray(new Plugin[0]);
	}

	public static URL[] getClasspath(Plugin[] plugins) {
		URL[] urls = new URL[plugins.length];
		for (int i = 0; i < plugins.length; ++i) {
			urls[i] = plugins[i].url;
		}
		return urls;
	}
}
