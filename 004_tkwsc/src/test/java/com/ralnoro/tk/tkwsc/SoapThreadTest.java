/*
 * Tests SoapThread by pushing requests through it over pipes against a SoapService on 127.0.0.1.
 * start creates the service with up to six credentials and records its url and port in fields.
 * call uses those fields as defaults, so start must run before any call that does not pass its own
 * url. call leaves any constructor or thread failure in the error field instead of returning it;
 * ok asserts that field is null. stop runs after each test, and webAndProxyCredentials also calls
 * it partway through to restart the service with other credentials.
 */
package com.ralnoro.tk.tkwsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import standin.soap.SoapService;

/**
 * Drives SoapThread as a caller does (pipes, join, getException) against the stand-in SOAP service
 * on a loopback port.
 */
public class SoapThreadTest
{
	/**
	 * A request whose root element is the namespaced p:Echo with one child; most tests send it.
	 */
	private static final String OP = "<p:Echo xmlns:p=\"urn:t\"><a>1</a></p:Echo>";
	/**
	 * Envelope opening tag that binds p to urn:t, the same namespace as OP, so OP can be placed
	 * inside a Body built from it.
	 */
	private static final String ENV = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:p=\"urn:t\">";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder( );

	/**
	 * Set by start. url and port are read by every later call.
	 */
	private SoapService service;
	private String url;
	/**
	 * Also passed as the proxy port to every SoapThread, so a proxyHost argument routes the
	 * request through this service.
	 */
	private int port;
	/**
	 * Failure from the most recent call, or null; call resets it at the start of each call.
	 */
	private Exception error;

	private void start( String... credentials ) throws Exception
	{
		String[] c = new String[6];
		// Pads the credentials to six, so start() leaves all of them null and start("user",
		// "secret") sets only the first pair. More than six would throw from arraycopy.
		System.arraycopy( credentials, 0, c, 0, credentials.length );
		service = new SoapService( c[0], c[1], c[2], c[3], c[4], c[5] );
		port = service.start( 0 );
		url = "http://127.0.0.1:" + port + "/service";
	}

	@After
	public void stop( )
	{
		// Null when the test never called start, as in emptyReplyBodyIsWrittenAsTheBody.
		if ( service != null )
		{
			service.stop( );
		}
	}

	/**
	 * One call with the named arguments given as name, value pairs (all others empty). Returns the
	 * reply read from the response pipe, or null when the constructor failed; the failure, if any,
	 * is left in error.
	 */
	private String call( String request, String... args ) throws Exception
	{
		Map<String, String> a = new HashMap<String, String>( );
		// Every string argument defaults to an empty string rather than null, and url defaults to
		// the field. envelope is absent unless a test passes it, because the constructor receives
		// containsKey.
		for ( String n : new String[] { "action", "config", "debug", "proxyHost", "proxyUser", "proxyPassword", "webUser", "webPassword", "wsUser", "wsPassword", "srsUrl", "envFile", "environment", "service" } )
		{
			a.put( n, "" );
		}
		a.put( "url", url );
		// Pairs are applied in order, so a later pair overrides an earlier one with the same name.
		for ( int i = 0; i < args.length; i += 2 )
		{
			a.put( args[i], args[i + 1] );
		}
		error = null;
		PipedOutputStream requestOut = new PipedOutputStream( );
		PipedInputStream response = new PipedInputStream( );
		SoapThread thread;
		try
		{
			// The last argument is always false here, and proxyPort is always the service's port.
			thread = new SoapThread( a.get( "url" ), a.get( "action" ), new PipedInputStream( requestOut ),
					new PipedOutputStream( response ), a.get( "config" ), a.get( "debug" ), a.get( "proxyHost" ),
					port, a.get( "proxyUser" ), a.get( "proxyPassword" ), "", a.get( "webUser" ),
					a.get( "webPassword" ), "", a.get( "wsUser" ), a.get( "wsPassword" ), a.get( "srsUrl" ),
					a.get( "envFile" ), a.get( "environment" ), a.get( "service" ), a.containsKey( "envelope" ),
					false );
		}
		catch ( Exception e )
		{
			// The constructor failed, so there is no thread to run; the null return marks this
			// case.
			error = e;
			return null;
		}
		requestOut.write( request.getBytes( StandardCharsets.UTF_8 ) );
		// Closing the write end lets the thread's read of the request reach end of stream.
		requestOut.close( );
		ByteArrayOutputStream reply = new ByteArrayOutputStream( );
		// Reads one byte at a time until -1, before join, so the thread never blocks on a full
		// pipe while the test is waiting for it.
		for ( int b; ( b = response.read( ) ) >= 0; )
		{
			reply.write( b );
		}
		thread.join( 30000 );
		// Fails if join ran out its 30 seconds instead of seeing the thread end.
		assertFalse( thread.isAlive( ) );
		try
		{
			thread.getException( );
		}
		catch ( Exception e )
		{
			error = e;
		}
		// Returns the reply even when the thread failed, so fault tests can inspect error after
		// the call.
		return reply.toString( "UTF-8" );
	}

	private String ok( String request, String... args ) throws Exception
	{
		String reply = call( request, args );
		assertNull( error );
		return reply;
	}

	@Test(timeout = 60000)
	public void plainElementGetsReplyElement( ) throws Exception
	{
		start( );
		String reply = ok( OP );
		assertTrue( reply, reply.startsWith( "<p:EchoResponse" ) );
		assertTrue( reply, reply.contains( "<a>1</a>" ) );
		// a root element with no namespace goes out as it is
		reply = ok( "<Echo><a>1</a></Echo>" );
		// A root element without a namespace goes out unchanged, and so does its response name.
		assertTrue( reply, reply.startsWith( "<EchoResponse><a>1</a>" ) );
	}

	@Test(timeout = 60000)
	public void emptyReplyBodyIsWrittenAsTheBody( ) throws Exception
	{
		// A bare server, so the reply can carry an empty self-closing Body.
		HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( "/", ex -> {
			byte[] reply = ( ENV + "<soapenv:Body/></soapenv:Envelope>" ).getBytes( StandardCharsets.UTF_8 );
			ex.getResponseHeaders( ).set( "Content-Type", "text/xml; charset=utf-8" );
			ex.sendResponseHeaders( HttpURLConnection.HTTP_OK, reply.length );
			ex.getResponseBody( ).write( reply );
			ex.close( );
		} );
		server.start( );
		try
		{
			String reply = ok( OP, "url", "http://127.0.0.1:" + server.getAddress( ).getPort( ) + "/service" );
			// Either form of an empty Body is accepted, including attributes such as namespace
			// declarations.
			assertTrue( reply, reply.matches( "<soapenv:Body[^>]*/>|<soapenv:Body[^>]*></soapenv:Body>" ) );
		}
		finally
		{
			server.stop( 0 );
		}
	}

	@Test(timeout = 60000)
	public void envelopeSendsHeadersAndEveryBodyChild( ) throws Exception
	{
		start( );
		String request = ENV + "<soapenv:Header><p:Trace>h1</p:Trace></soapenv:Header><soapenv:Body>" + OP
				+ "<p:Other><b>2</b></p:Other></soapenv:Body></soapenv:Envelope>";
		String reply = ok( request );
		// (?s) lets . match across line breaks. Without envelope mode the reply starts at Body and
		// holds a response for each child.
		assertTrue( reply, reply.matches( "(?s)<soapenv:Body[^>]*><p:EchoResponse.*<a>1</a>.*<p:OtherResponse.*<b>2</b>.*</soapenv:Body>" ) );
		reply = ok( request, "envelope", "true" );
		// Any value enables envelope mode; with it the header and its text come back inside the
		// full envelope.
		assertTrue( reply, reply.matches( "(?s).*<soapenv:Envelope.*<soapenv:Header[^>]*><p:Trace[^>]*>h1</p:Trace>.*<p:OtherResponse.*" ) );
	}

	@Test(timeout = 60000)
	public void soapActionReachesService( ) throws Exception
	{
		start( );
		// The service echoes the SOAP action it received.
		assertTrue( ok( OP, "action", "urn:t/Echo" ).contains( "<soapAction>urn:t/Echo</soapAction>" ) );
	}

	@Test(timeout = 60000)
	public void faultGivesMessageAndDetailText( ) throws Exception
	{
		start( );
		// The fault detail contains a tab and a newline.
		call( "<p:Op xmlns:p=\"urn:t\"><fail>bad\tvalue\nhere</fail></p:Op>" );
		// Each of those characters becomes one space after the fault text, giving "bad value
		// here".
		assertEquals( "The service failed: bad value here", error.getMessage( ) );
	}

	@Test(timeout = 60000)
	public void usernameTokenWithPasswordText( ) throws Exception
	{
		// The service expects WS-Security user "user" with password "secret".
		start( "user", "secret" );
		ok( OP, "wsUser", "user", "wsPassword", "secret" );
		call( OP, "wsUser", "user", "wsPassword", "wrong" );
		assertEquals( "The security token could not be authenticated", error.getMessage( ) );
	}

	@Test(timeout = 60000)
	public void registryGivesUrlAndTokenGoesAsDigest( ) throws Exception
	{
		start( "key", "binary" );
		File registry = tmp.newFile( "registry.properties" );
		Files.write( registry.toPath( ), ( "Echo=" + url + "\n" ).getBytes( StandardCharsets.UTF_8 ) );
		String srs = registry.toURI( ).toString( );
		File envs = tmp.newFile( "environments.xml" );
		Files.write( envs.toPath( ), ( "<environments><environment name=\"test\" serviceRegistry=\"" + srs
				+ "\"/></environments>" ).getBytes( StandardCharsets.UTF_8 ) );
		// The URL is never used, because the service name is looked up in the registry.
		String[] ws = { "url", "http://localhost/unused", "wsUser", "key", "wsPassword", "binary", "service", "Echo" };
		String[] named = { "envFile", envs.getPath( ), "environment", "test" };
		File debug = new File( tmp.getRoot( ), "wire.log" );
		// The nested concat gives ws, then envFile/environment, then the debug pair, for example
		// {..., "service", "Echo", "envFile", path, "environment", "test", "debug", logPath}.
		assertTrue( ok( OP, concat( ws, concat( named, "debug", debug.getPath( ) ) ) ).contains( "<a>1</a>" ) );
		String log = new String( Files.readAllBytes( debug.toPath( ) ), StandardCharsets.UTF_8 );
		// The debug log shows the token went out as a PasswordDigest with a Timestamp.
		assertTrue( log, log.contains( "#PasswordDigest" ) && log.contains( ":Timestamp" ) );
		// Environment "none" is not in the file, so the registry is found through srsUrl.
		assertTrue( ok( OP, concat( ws, "envFile", envs.getPath( ), "environment", "none", "srsUrl", srs ) ).contains( "<a>1</a>" ) );
		// unknown service name
		call( OP, concat( ws, concat( named, "service", "Missing" ) ) );
		// The failure message names the unknown service.
		assertTrue( String.valueOf( error ), error.getMessage( ).contains( "Missing" ) );
	}

	private static String[] concat( String[] a, String... b )
	{
		// Joins two arrays; for example, concat({"a", "b"}, "c") gives {"a", "b", "c"}.
		String[] r = new String[a.length + b.length];
		System.arraycopy( a, 0, r, 0, a.length );
		System.arraycopy( b, 0, r, a.length, b.length );
		return r;
	}

	@Test(timeout = 60000)
	public void webAndProxyCredentials( ) throws Exception
	{
		// The service expects both web and proxy credentials.
		start( null, null, "web", "wpass", "proxy", "ppass" );
		// only the proxy (the service itself) can reach this url
		ok( OP, "url", "http://127.0.0.1:1/service", "webUser", "web", "webPassword", "wpass", "proxyHost",
				"127.0.0.1", "proxyUser", "proxy", "proxyPassword", "ppass" );
		// Restarts the service with web credentials only; start sets url and port to the new
		// service.
		stop( );
		start( null, null, "web", "wpass" );
		call( OP );
		assertNotNull( error );
		// With no web credentials the failure message carries status 401.
		assertTrue( error.getMessage( ), error.getMessage( ).contains( "401" ) );
	}

	@Test(timeout = 60000)
	public void debugFileGetsWireLog( ) throws Exception
	{
		start( );
		File debug = new File( tmp.getRoot( ), "wire.log" );
		ok( OP, "debug", debug.getPath( ) );
		String log = new String( Files.readAllBytes( debug.toPath( ) ), StandardCharsets.UTF_8 );
		// The wire log uses the httpclient.wire.header tag and records the request line.
		assertTrue( log, log.contains( "[httpclient.wire.header] >> \"POST /service HTTP/1.1" ) );
		assertTrue( log, log.contains( "<p:EchoResponse" ) );
	}

	@Test(timeout = 60000)
	public void configFileGivesHttpClientParams( ) throws Exception
	{
		start( );
		File config = tmp.newFile( "config.xml" );
		// A Spring beans file whose httpClientParams bean sets the HTTP version to HTTP/1.0
		// through HttpVersion.parse.
		Files.write( config.toPath( ), ( "<beans xmlns=\"http://www.springframework.org/schema/beans\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xsi:schemaLocation=\"http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd\">"
				+ "<bean id=\"httpClientParams\" class=\"org.apache.commons.httpclient.params.HttpClientParams\">"
				+ "<property name=\"version\"><bean class=\"org.apache.commons.httpclient.HttpVersion\" factory-method=\"parse\">"
				+ "<constructor-arg value=\"HTTP/1.0\"/></bean></property></bean></beans>" ).getBytes( StandardCharsets.UTF_8 ) );
		File debug = new File( tmp.getRoot( ), "wire.log" );
		ok( OP, "config", config.getPath( ), "debug", debug.getPath( ) );
		// The logged request line shows the configured version.
		assertTrue( new String( Files.readAllBytes( debug.toPath( ) ), StandardCharsets.UTF_8 ).contains( "POST /service HTTP/1.0" ) );
	}
}
