package com.ralnoro.svcs.environment;

import java.util.Map;

/**
 * Stand-in for the services framework's environment manager: gives the known environments by name.
 * XmlEnvironmentManager reads them from a file.
 */
public interface EnvironmentManager {

    /** Environment name to Environment. */
    Map<String, Environment> getEnvironments() throws Exception;
}
