package com.ralnoro.svcs.environment;

/**
 * Stand-in for the services framework's environment: one named environment of an environments
 * file, carrying the URL of its service registry (see XmlEnvironmentManager for the file format).
 */
public class Environment {

    private final String serviceRegistry;

    public Environment(String serviceRegistry) {
        this.serviceRegistry = serviceRegistry;
    }

    /** The service registry's URL, as ServiceRegistryClient takes it. */
    public String getServiceRegistry() {
        return serviceRegistry;
    }
}
