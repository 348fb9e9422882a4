package com.ralnoro.svcs.commons.webservice.client;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Stand-in for the client of the service registry. The registry at srsUrl is a properties document
 * of service name = service URL, read through java.net.URL (so file: and http: both work).
 */
public class ServiceRegistryClient {

    private final String srsUrl;
    private Properties services;

    public ServiceRegistryClient(String srsUrl) {
        this.srsUrl = srsUrl;
    }

    /** Reads the registry. */
    public void obtainServices() throws Exception {
        Properties p = new Properties();
        InputStream in = new URL(srsUrl).openStream();
        try {
            p.load(in);
        } finally {
            in.close();
        }
        services = p;
    }

    /** The URL the registry gives for the service; fails for a name it lacks. */
    public String getServiceURL(String name) throws Exception {
        String url = services.getProperty(name);
        if (url == null) {
            throw new Exception("Service " + name + " is not in the service registry " + srsUrl);
        }
        return url;
    }
}
