/*
 * Tests SoapThread end to end. Each test starts one or more SoapService instances, or a bare
 * HttpServer, on the loopback address. It then passes name/value pairs to call, which builds a
 * SoapThread, writes the request into one pipe, drains the reply from another, joins the thread
 * and collects getException's message. Services started through serve are kept in a list, so
 * stopServices stops every one after each test, even when an assertion fails partway. call returns
 * the reply and the error message together, so a test can assert on both from one call; a
 * constructor failure shows as a null reply.
 */
package com.ralnoro.tk.tkwsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import standin.soap.SoapService;

/**
 * Drives SoapThread as a caller does (request and response pipes, join, getException) against the
 * stand-in SOAP service on a loopback port.
 */
public class SoapThreadTest {

    /**
     * Literal IP text of the loopback address. It is used in every URL, as the HttpServer bind
     * address and as the proxy host, so no host name lookup takes part.
     */
    static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();
    /**
     * Opening tag of a SOAP 1.1 envelope that also binds prefix p to urn:p, the namespace the
     * request bodies use. Tests append Header and Body content and the closing tag themselves.
     */
    static final String ENV = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:p=\"urn:p\">";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Every service that serve started during the current test. JUnit creates a new instance for
     * each test method, so the list starts empty each time.
     */
    private final List<SoapService> services = new ArrayList<>();

    @After
    public void stopServices() {
        for (SoapService s : services) {
            s.stop();
        }
    }

    /** Starts a stand-in service; returns its URL. */
    private String serve(String user, String password, String webUser, String webPassword, String proxyUser, String proxyPassword) throws Exception {
        // The six arguments are the WS-Security, web and proxy user/password pairs, in the order
        // the tests pass them; null means the test sets no value for that pair.
        SoapService s = new SoapService(user, password, webUser, webPassword, proxyUser, proxyPassword);
        // Added before start, so a service whose start throws is still stopped in @After.
        services.add(s);
        // start(0) lets the system choose a free port and returns the port in use, which becomes
        // part of the URL.
        return "http://" + HOST + ":" + s.start(0) + "/service";
    }

    /**
     * Sends the request through a SoapThread whose constructor arguments are named in kv (name,
     * value pairs; others are empty); returns the reply and the exception's message (null if none).
     */
    private static String[] call(String request, String... kv) throws Exception {
        Map<String, String> o = new HashMap<>();
        // Reads kv two entries at a time, so kv must have even length; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) {
            o.put(kv[i], kv[i + 1]);
        }
        // req is the test's writing end, and the thread reads from a PipedInputStream connected to
        // it. res is the reading end of the reply pipe the thread writes into.
        PipedOutputStream req = new PipedOutputStream();
        PipedInputStream res = new PipedInputStream();
        SoapThread t;
        try {
            // Absent names default to empty strings, or port 0. url, proxyUser, proxyPassword,
            // webUser, webPassword, wsPassword and service stay null when absent. The envelope
            // flag is true whenever the key is present, whatever its value, and the last argument
            // is always true here.
            t = new SoapThread(o.get("url"), o.getOrDefault("action", ""), new PipedInputStream(req), new PipedOutputStream(res), o.getOrDefault("configFile", ""),
                    o.getOrDefault("debugFile", ""), o.getOrDefault("proxyHost", ""), Integer.parseInt(o.getOrDefault("proxyPort", "0")), o.get("proxyUser"), o.get("proxyPassword"), "",
                    o.get("webUser"), o.get("webPassword"), "", o.getOrDefault("wsUser", ""), o.get("wsPassword"), o.getOrDefault("srsUrl", ""), o.getOrDefault("envFile", ""),
                    o.getOrDefault("environment", ""), o.get("service"), o.containsKey("envelope"), true);
        } catch (Exception e) {
            // A constructor failure yields no reply and only the message, so a test can tell it
            // apart from a failure inside the thread (reply non-null).
            return new String[] { null, e.getMessage() };
        }
        req.write(request.getBytes("UTF-8"));
        // Closing the write end lets the thread's read of the request reach end of stream.
        req.close();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // Drains the reply until read returns -1, which happens once the writer end is closed.
        // Draining must come before join: the pipe buffer is small, and a writer facing a full
        // buffer would block while join waits for it.
        for (int n; (n = res.read(buf)) > 0;) {
            reply.write(buf, 0, n);
        }
        // Waits at most 30 seconds. The isAlive check then proves the thread really ended rather
        // than join timing out.
        t.join(30000);
        assertFalse(t.isAlive());
        try {
            // getException rethrows the failure the thread recorded. A normal return means the
            // call succeeded, so the message slot is null.
            t.getException();
            return new String[] { reply.toString("UTF-8"), null };
        } catch (Exception e) {
            return new String[] { reply.toString("UTF-8"), e.getMessage() };
        }
    }

    /**
     * The 60-second test timeout is longer than call's 30-second join, so a stuck pipe fails the
     * test instead of hanging the run.
     */
    @Test(timeout = 60000)
    public void plainElementGetsReplyElementAndSoapAction() throws Exception {
        String url = serve(null, null, null, null, null, null);
        String[] r = call("<p:Op xmlns:p=\"urn:p\"><a>1</a></p:Op>", "url", url, "action", "urn:act");
        assertNull(r[1]);
        // The reply is the response element for the body child, not the whole envelope, and it
        // echoes the SOAP action sent with the request.
        assertTrue(r[0], r[0].startsWith("<p:OpResponse") && r[0].contains("<a>1</a>") && r[0].contains("<soapAction>urn:act</soapAction>"));
        // a root element with no namespace goes out as it is
        r = call("<Op><a>1</a></Op>", "url", url);
        assertNull(r[1]);
        assertTrue(r[0], r[0].startsWith("<OpResponse><a>1</a>"));
    }

    @Test(timeout = 60000)
    public void emptyReplyBodyIsWrittenAsTheBody() throws Exception {
        // A bare server rather than SoapService, so the reply can be an envelope whose Body is
        // empty and self-closing.
        HttpServer server = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
        server.createContext("/", ex -> {
            byte[] reply = (ENV + "<soapenv:Body/></soapenv:Envelope>").getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            // The content length is the exact byte count of the envelope, so the client reads all
            // of it and nothing more.
            ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        try {
            String[] r = call("<p:Op xmlns:p=\"urn:p\"/>", "url", "http://" + HOST + ":" + server.getAddress().getPort() + "/service");
            assertNull(r[1]);
            // Either serialization of an empty Body passes, with or without attributes such as
            // namespace declarations.
            assertTrue(r[0], r[0].matches("<soapenv:Body[^>]*/>|<soapenv:Body[^>]*></soapenv:Body>"));
        } finally {
            server.stop(0);
        }
    }

    @Test(timeout = 60000)
    public void envelopeSendsHeadersAndEveryBodyChild() throws Exception {
        String url = serve(null, null, null, null, null, null);
        // One header and two body children in a single request.
        String request = ENV + "<soapenv:Header><p:H>h</p:H></soapenv:Header><soapenv:Body><p:Op><a>1</a></p:Op><p:Op2><b>2</b></p:Op2></soapenv:Body></soapenv:Envelope>";
        String[] r = call(request, "url", url);
        assertNull(r[1]);
        // Without envelope mode the reply is a Body holding a response for each child, in order,
        // and none of the header content.
        assertTrue(r[0], r[0].matches("<(\\w+:)?Body.*<p:OpResponse.*<a>1</a>.*<p:Op2Response.*<b>2</b>.*") && !r[0].contains("p:H"));
        // The value "true" is arbitrary; call only checks that the envelope key is present.
        r = call(request, "url", url, "envelope", "true");
        assertNull(r[1]);
        // In envelope mode the whole envelope comes back, including the header element and its
        // text.
        assertTrue(r[0], r[0].matches(".*Envelope.*Header.*<p:H[ >].*h</p:H>.*Body.*OpResponse.*Op2Response.*"));
    }

    @Test(timeout = 60000)
    public void faultDetailJoinsTheMessage() throws Exception {
        // The fault detail contains a tab and a newline.
        String[] r = call("<p:Op xmlns:p=\"urn:p\"><fail>bad\tid\nnow</fail></p:Op>", "url", serve(null, null, null, null, null, null));
        // Each of those whitespace characters turns into one space, and the detail follows the
        // fault text after a colon.
        assertEquals("The service failed: bad id now", r[1]);
    }

    @Test(timeout = 60000)
    public void usernameTokenPasswordText() throws Exception {
        // This service expects the WS-Security user ann with password secret.
        String url = serve("ann", "secret", null, null, null, null);
        String request = "<p:Op xmlns:p=\"urn:p\"/>";
        assertNull(call(request, "url", url, "wsUser", "ann", "wsPassword", "secret")[1]);
        // A wrong password gives the authentication fault text as the message.
        assertEquals("The security token could not be authenticated", call(request, "url", url, "wsUser", "ann", "wsPassword", "wrong")[1]);
    }

    @Test(timeout = 60000)
    public void registryGivesUrlAndTokenGoesAsDigest() throws Exception {
        String url = serve("ann", "secret", null, null, null, null);
        File registry = tmp.newFile("registry.properties");
        // The registry maps the service name Orders to the running service's URL.
        Files.write(registry.toPath(), ("Orders=" + url + "\n").getBytes("UTF-8"));
        File envs = tmp.newFile("environments.xml");
        // The environment named test points its serviceRegistry at the properties file through its
        // file: URI.
        Files.write(envs.toPath(), ("<environments><environment name=\"test\" serviceRegistry=\"" + registry.toURI() + "\"/></environments>").getBytes("UTF-8"));
        String request = "<p:Op xmlns:p=\"urn:p\"/>";
        File debug = new File(tmp.getRoot(), "wire.log");
        // url names a host under .invalid, which never resolves, so a successful reply shows the
        // address came from the registry lookup for Orders.
        String[] r = call(request, "url", "http://unused.invalid/", "wsUser", "ann", "wsPassword", "secret", "envFile", envs.getPath(), "environment", "test", "service", "Orders",
                "debugFile", debug.getPath());
        assertNull(r[1]);
        assertTrue(r[0], r[0].startsWith("<p:OpResponse"));
        String log = new String(Files.readAllBytes(debug.toPath()), "UTF-8");
        // The wire log shows the outgoing token carrying a PasswordDigest type and a Timestamp
        // element.
        assertTrue(log, log.contains("#PasswordDigest") && log.contains(":Timestamp"));
        // an environment the file lacks keeps srsUrl; no envFile reads the file the property names
        System.setProperty("com.ralnoro.svcs.environment.file", envs.getPath());
        try {
            // No url pair here, so url stays null; the address has to come from srsUrl, because
            // environment "other" is not in the file.
            assertNull(call(request, "wsUser", "ann", "wsPassword", "secret", "srsUrl", registry.toURI().toString(), "environment", "other", "service", "Orders")[1]);
        } finally {
            // Cleared in finally so the property cannot leak into later tests in the same JVM.
            System.clearProperty("com.ralnoro.svcs.environment.file");
        }
        String[] unknown = call(request, "wsUser", "ann", "wsPassword", "secret", "envFile", envs.getPath(), "environment", "test", "service", "Nope");
        // An unknown service name fails in the constructor, so the reply is null and the message
        // names the service.
        assertTrue(unknown[1], unknown[0] == null && unknown[1].contains("Nope"));
    }

    @Test(timeout = 60000)
    public void webAndProxyCredentials() throws Exception {
        String url = serve(null, null, "web", "wpw", "px", "ppw");
        String port = url.replaceAll(".*:(\\d+)/.*", "$1");
        String request = "<p:Op xmlns:p=\"urn:p\"/>";
        String[] r = call(request, "url", url);
        // Calling the service directly without web credentials is refused with Unauthorized.
        assertTrue(r[1], r[1].contains("Unauthorized"));
        // The .invalid host cannot be resolved, so a reply proves the request went through the
        // proxy at HOST and port, with both credential pairs accepted.
        r = call(request, "url", "http://soap.invalid/service", "webUser", "web", "webPassword", "wpw", "proxyHost", HOST, "proxyPort", port, "proxyUser", "px", "proxyPassword", "ppw");
        assertNull(r[1]);
        assertTrue(r[0], r[0].startsWith("<p:OpResponse"));
        r = call(request, "url", "http://soap.invalid/service", "webUser", "web", "webPassword", "wpw", "proxyHost", HOST, "proxyPort", port);
        // The same route without proxy credentials is refused at the proxy step.
        assertTrue(r[1], r[1].contains("Proxy Authentication Required"));
    }

    @Test(timeout = 60000)
    public void debugFileGetsWireLog() throws Exception {
        File debug = new File(tmp.getRoot(), "wire.log");
        String url = serve(null, null, null, null, null, null);
        // a second call with the same file logs into it too
        for (String a : new String[] { "first", "second" }) {
            // Both calls write to the same file; finding the second call's content in it shows the
            // log still records after the first thread has finished.
            assertNull(call("<p:Op xmlns:p=\"urn:p\"><a>" + a + "</a></p:Op>", "url", url, "debugFile", debug.getPath())[1]);
        }
        String log = new String(Files.readAllBytes(debug.toPath()), "UTF-8");
        // The log carries the wire logger's tag, the outgoing request line and the incoming status
        // line.
        assertTrue(log, log.contains("[org.apache.http.wire]") && log.contains(">> \"POST /service") && log.contains("<< \"HTTP/1.1 200") && log.contains("second</a>"));
    }

    @Test(timeout = 60000)
    public void configFileRequestConfigIsUsed() throws Exception {
        String port = serve(null, null, null, null, null, null).replaceAll(".*:(\\d+)/.*", "$1");
        // A Spring beans file whose requestConfig bean is built from RequestConfig.custom(), with
        // its proxy set to the service's host and port.
        File config = tmp.newFile("config.xml");
        Files.write(config.toPath(), ("<beans xmlns=\"http://www.springframework.org/schema/beans\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xsi:schemaLocation=\"http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd\">"
                + "<bean id=\"requestConfig\" factory-bean=\"builder\" factory-method=\"build\"/>"
                + "<bean id=\"builder\" class=\"org.apache.http.client.config.RequestConfig\" factory-method=\"custom\"><property name=\"proxy\">"
                + "<bean class=\"org.apache.http.HttpHost\"><constructor-arg value=\"" + HOST + "\"/><constructor-arg type=\"int\" value=\"" + port + "\"/></bean>"
                + "</property></bean></beans>").getBytes("UTF-8"));
        // the host is reached only through the proxy that the file names
        String[] r = call("<p:Op xmlns:p=\"urn:p\"/>", "url", "http://soap.invalid/service", "configFile", config.getPath());
        // The URL's host is under .invalid, so success shows the request config from the file was
        // applied.
        assertNull(r[1]);
        assertTrue(r[0], r[0].startsWith("<p:OpResponse"));
    }
}
