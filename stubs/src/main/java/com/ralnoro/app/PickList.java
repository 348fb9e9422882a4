/*
 * Stand-in for the maker's plug-in repository: a pick list of plug-in names that
 * Repository.find selects by.
 */
package com.ralnoro.app;

import java.util.Arrays;
import java.util.List;

public class PickList {
	private final List<String> names;

	public PickList(String... names) {
		this.names = Arrays.asList(names);
	}

	boolean contains(String name) {
		return names.contains(name);
	}
}
