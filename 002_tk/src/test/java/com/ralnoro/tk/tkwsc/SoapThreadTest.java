package com.ralnoro.tk.tkwsc;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.soap.SoapService;

public class SoapThreadTest
{
	private static final String OP = "<p:Op xmlns:p=\"urn:t\"><a>1</a></p:Op>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SoapService service;
	private String url;
	// The caller's settings; each test changes the ones its job needs.
	String action = "urn:act", configDir = "", configFile = "", proxyHost = "", proxyUser = "", proxyPassword = "";
	String webUser = "", webPassword = "", wsUser = "", wsPassword = null;
	String srsUrl = "", envFile = "", environment = "", serviceName = "";
	int proxyPort;
	boolean envelope;

	// Starts the stand-in service with user, password, web user, web password, proxy user, proxy password.
	private void start(String... c) throws Exception
	{
		c = java.util.Arrays.copyOf(c, 6);
		service = new SoapService(c[0], c[1], c[2], c[3], c[4], c[5]);
		url = "http://127.0.0.1:" + service.start(0) + "/svc";
	}

	@After
	public void stop()
	{
		if (service != null) service.stop();
	}

	// Runs SoapThread as a caller does: request into one pipe, reply out of the other, join, getException.
	private String call(String request) throws Exception
	{
		PipedOutputStream requestOut = new PipedOutputStream();
		PipedOutputStream responseOut = new PipedOutputStream();
		PipedInputStream responseIn = new PipedInputStream(responseOut);
		SoapThread t = new SoapThread(url, action, new PipedInputStream(requestOut), responseOut, configDir, configFile,
			proxyHost, proxyPort, proxyUser, proxyPassword, "", webUser, webPassword, "", wsUser, wsPassword,
			srsUrl, envFile, environment, serviceName, 10, envelope, true);
		requestOut.write(request.getBytes("UTF-8"));
		requestOut.close();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		for (int c; (c = responseIn.read()) != -1; ) reply.write(c);
		t.join(20000);
		assertFalse(t.isAlive());
		t.getException();
		return reply.toString("UTF-8");
	}

	private String failure(String request)
	{
		try {
			call(request);
		} catch (Exception e) {
			return e.getMessage();
		}
		throw new AssertionError("no exception");
	}

	private File write(String name, String text) throws Exception
	{
		File f = tmp.newFile(name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	// A WS-Security user and password, with an axis2.xml given as configFile that asks rampart for a UsernameToken.
	private void usernameToken(String user, String password) throws Exception
	{
		wsUser = user;
		wsPassword = password;
		String xml = new java.util.Scanner(getClass().getResourceAsStream("/org/apache/axis2/deployment/axis2_default.xml"), "UTF-8").useDelimiter("\\A").next();
		configFile = write("axis2.xml", xml.replaceFirst("<axisconfig [^>]*>",
			"$0<parameter name=\"OutflowSecurity\"><action><items>UsernameToken</items></action></parameter>")).getPath();
	}

	@Test(timeout = 30000)
	public void plainElementWithAction() throws Exception
	{
		start();
		assertEquals("<p:OpResponse xmlns:p=\"urn:t\"><a>1</a><soapAction>urn:act</soapAction></p:OpResponse>", call(OP));
		// a root element with no namespace goes out as it is
		assertEquals("<OpResponse><a>1</a><soapAction>urn:act</soapAction></OpResponse>", call("<Op><a>1</a></Op>"));
	}

	@Test(timeout = 30000)
	public void envelopeWithHeadersGivesResponseEnvelope() throws Exception
	{
		start();
		envelope = true;
		action = "";
		String reply = call("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<s:Header><h:H xmlns:h=\"urn:h\">hv</h:H></s:Header><s:Body>" + OP + "</s:Body></s:Envelope>");
		// An empty action goes out as " ".
		assertTrue(reply, reply.contains("<soapenv:Header><h:H xmlns:h=\"urn:h\">hv</h:H></soapenv:Header><soapenv:Body>"
			+ "<p:OpResponse xmlns:p=\"urn:t\"><a>1</a><soapAction> </soapAction></p:OpResponse></soapenv:Body>"));
	}

	@Test(timeout = 30000)
	public void faultMessageWithDetail() throws Exception
	{
		start();
		assertEquals("The service failedbad thing here", failure(OP.replace("<a>1</a>", "<fail>bad\tthing\nhere</fail>")));
	}

	@Test(timeout = 30000)
	public void wsUserSendsUsernameToken() throws Exception
	{
		start("u", "pw");
		// The rampart module is engaged; the UsernameToken takes the user and, through PWCallback, the
		// password from SoapThread.
		usernameToken("u", "pw");
		assertTrue(call(OP).startsWith("<p:OpResponse"));
		wsPassword = "wrong";
		assertEquals("The security token could not be authenticated", failure(OP));
	}

	@Test(timeout = 30000)
	public void registryGivesUrl() throws Exception
	{
		start();
		String registry = write("registry.properties", "svc=" + url + "\n").toURI().toString();
		envFile = write("env.xml", "<environments><environment name=\"test\" serviceRegistry=\"" + registry + "\"/></environments>").getPath();
		url = "http://127.0.0.1:1/unused";
		wsUser = "u";
		wsPassword = "";
		environment = "test";
		serviceName = "svc";
		assertTrue(call(OP).startsWith("<p:OpResponse"));
		// An environment the file lacks falls back to the registry passed in.
		environment = "other";
		srsUrl = registry;
		assertTrue(call(OP).startsWith("<p:OpResponse"));
		serviceName = "none";
		assertTrue(failure(OP).startsWith("Service none is not in the service registry"));
	}

	@Test(timeout = 30000)
	public void webAndProxyCredentials() throws Exception
	{
		start("u", "pw", "wu", "wp", "pu", "pp");
		webUser = "wu";
		webPassword = "wp";
		// With a WS-Security user too, the request goes out again after the service's 401 challenge.
		usernameToken("u", "pw");
		assertTrue(call(OP).startsWith("<p:OpResponse"));
		proxyHost = "127.0.0.1";
		proxyPort = service.getPort();
		proxyUser = "pu";
		proxyPassword = "pp";
		// Only the proxy can reach this address: the service serves it as a proxy.
		url = "http://127.0.0.1:1/svc";
		assertTrue(call(OP).startsWith("<p:OpResponse"));
	}

	@Test(timeout = 30000)
	public void errors() throws Exception
	{
		start();
		assertTrue(failure("not xml").contains("Unexpected character 'n'"));
		url = "http://127.0.0.1:1/svc";
		assertEquals("Connection refused", failure(OP));
		configDir = tmp.getRoot() + "/absent";
		assertTrue(failure(OP).startsWith("Couldn't find repository location"));
	}
}
