package com.ralnoro.framework.environment;

/**
 * Stand-in for the application framework's environment that 002_tk's SoapThread reads: one named
 * environment with the URL of its service registry. Built on the services stand-in
 * com.ralnoro.svcs.environment.Environment.
 */
public class Environment extends com.ralnoro.svcs.environment.Environment {

    public Environment(String serviceRegistry) {
        super(serviceRegistry);
    }
}
