/*
 * Stand-in for the maker's plug-in repository: one plug-in jar of the repository folder,
 * named and versioned by its manifest.
 */
package com.ralnoro.app;

import java.net.URL;

public class Plugin {
	private final String name;
	private final String version;
	final URL url;

	Plugin(String name, String version, URL url) {
		this.name = name;
		this.version = version;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}
}
