package com.ralnoro.svcs.environment.xml;

import com.ralnoro.svcs.environment.Environment;
import com.ralnoro.svcs.environment.EnvironmentManager;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the services framework's XML environment manager. It reads an environments file of
 * this form (a file path, not a URL):
 * <pre>
 * &lt;environments&gt;
 *   &lt;environment name="test" serviceRegistry="file:/tmp/registry.properties"/&gt;
 * &lt;/environments&gt;
 * </pre>
 * The no-argument form reads the file that the system property {@value #FILE_PROPERTY} names.
 */
public class XmlEnvironmentManager implements EnvironmentManager {

    public static final String FILE_PROPERTY = "com.ralnoro.svcs.environment.file";

    private final String file;

    public XmlEnvironmentManager(String file) {
        this.file = file;
    }

    public XmlEnvironmentManager() {
        this(System.getProperty(FILE_PROPERTY));
    }

    public Map<String, Environment> getEnvironments() throws Exception {
        if (file == null) {
            throw new IllegalStateException("No environments file: the system property " + FILE_PROPERTY + " is not set");
        }
        Map<String, Environment> map = new LinkedHashMap<String, Environment>();
        NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file)).getElementsByTagName("environment");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            map.put(e.getAttribute("name"), new Environment(e.getAttribute("serviceRegistry")));
        }
        return map;
    }
}
