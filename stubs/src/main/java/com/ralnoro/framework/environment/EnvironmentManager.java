package com.ralnoro.framework.environment;

import java.util.LinkedHashMap;
import java.util.Map;

import com.ralnoro.svcs.environment.xml.XmlEnvironmentManager;

/**
 * Stand-in for the application framework's environment manager that 002_tk's SoapThread reads:
 * the environments of an environments file, by name, as framework Environments. Built on the
 * services stand-in XmlEnvironmentManager (same file format; the no-argument form reads the file
 * that its system property names).
 */
public class EnvironmentManager extends XmlEnvironmentManager {

    public EnvironmentManager(String file) {
        super(file);
    }

    public EnvironmentManager() {
        super();
    }

    @Override
    public Map<String, com.ralnoro.svcs.environment.Environment> getEnvironments() throws Exception {
        Map<String, com.ralnoro.svcs.environment.Environment> map = new LinkedHashMap<String, com.ralnoro.svcs.environment.Environment>();
        for (Map.Entry<String, com.ralnoro.svcs.environment.Environment> e : super.getEnvironments().entrySet()) {
            map.put(e.getKey(), new Environment(e.getValue().getServiceRegistry()));
        }
        return map;
    }
}
