/*
 * Exercises the local, remote and debug bridges on the tkbridge executable in stubs/bin. The local
 * bridge is a singleton that the client starts itself. The remote one is reached through a
 * controller port, and the debug one connects to a port set on it. TKBridge keeps its path,
 * protocol, debug flag and log streams in static state, so stopAll undoes each of these after
 * every test.
 */
package com.ralnoro.tk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The local, remote and debug bridges on the tkbridge stand-in of stubs/bin.
 */
public class TKBridgeTest {
	/**
	 * Resolved against the working directory, which must be the 001_tk module folder for
	 * ../stubs/bin to be found.
	 */
	static final String BIN = new File("../stubs/bin").getAbsolutePath();

	@Rule
	public Timeout timeout = Timeout.seconds(60);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Process standIn;

	@Before
	public void setPath() {
		TKBridge.setPath(BIN);
	}

	@After
	public void stopAll() {
		// Stops the shared local bridge so no process carries over to the next test; a process
		// started by hand is destroyed separately.
		TKBridge.getInstance().stop();
		if (standIn != null)
			standIn.destroy();
		// The system property is cleared as well because, with no path set, it is read as the TK
		// path, as bridgePathSettingsAndTheirErrors shows.
		TKBridge.setSocketProtocol(TKBridge.unspecifiedProtocol);
		TKBridge.setDebug(false);
		TKBridge.setOutputLogStream(System.out);
		TKBridge.setErrorLogStream(System.err);
		TKBridge.setBridgePath(null);
		System.clearProperty("com.ralnoro.tk.TKPath");
	}

	/**
	 * Returns a port the OS picked after closing the socket; another process could take it before
	 * tkbridge binds it.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	// Starts the stand-in by hand, as on the host of a remote or debug bridge, and waits until it serves.
	private void startStandIn(int... ports) throws IOException {
		ProcessBuilder builder = new ProcessBuilder(BIN + "/tkbridge");
		for (int port : ports)
			builder.command().add(Integer.toString(port));
		standIn = builder.redirectErrorStream(true).start();
		// Blocks until the process prints its first line, so later connections find it listening.
		new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine();
	}

	/**
	 * Never gives up by itself; the Timeout rule ends a test whose text never appears.
	 */
	private static void await(ByteArrayOutputStream log, String text) throws InterruptedException {
		while (!log.toString().contains(text))
			Thread.sleep(20);
	}

	@Test
	public void localBridgeStartsStopsLogsAndStartsOnFirstCall() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		TKBridge.setOutputLogStream(new PrintStream(out, true));
		TKBridge.setErrorLogStream(new PrintStream(err, true));
		// Debug mode routes the bridge's output to these streams: the serving line to out, each
		// called function's name, such as i_foo_v, to err.
		TKBridge.setDebug(true);
		TKBridge bridge = TKBridge.getInstance();
		bridge.start(null);
		assertTrue(bridge.isRunning());
		TKConnection tk = new TKConnection(bridge);
		// foo returns a call count held in the bridge process: 0, then 1.
		assertEquals(0, tk.foo());
		assertEquals(1, tk.foo());
		await(out, "serving on port");
		await(err, "tkbridge: i_foo_v");
		int port = bridge.getIPCPort();
		bridge.stop();
		assertFalse(bridge.isRunning());
		// Once the stopped bridge has gone away, the connection's close message fails; the next call still starts the bridge again.
		for (boolean serving = true; serving; Thread.sleep(20))
			try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
			} catch (IOException e) {
				serving = false;
			}
		// Back at 0 because this call started a new bridge process.
		assertEquals(0, tk.foo());
		assertTrue(bridge.isRunning());
	}

	@Test
	public void bridgePathSettingsAndTheirErrors() throws Exception {
		TKBridge.setPath(null);
		assertEquals("TK path is not set.", assertThrows(TKException.class, TKBridge.getInstance()::start).getMessage());
		TKBridge.setPath(folder.getRoot().getPath());
		assertEquals("Cannot find tkbridge executable.", assertThrows(TKException.class, TKBridge.getInstance()::start).getMessage());
		// An explicit executable path skips the lookup in the TK path; it is reset so later starts
		// search again.
		TKBridge.setBridgePath(BIN + "/tkbridge");
		TKBridge.getInstance().start();
		assertTrue(TKBridge.getInstance().isRunning());
		TKBridge.getInstance().stop();
		TKBridge.setBridgePath(null);
		// a folder name with a space in the TK path
		TKBridge.setPath(Files.createSymbolicLink(new File(folder.getRoot(), "tk stubs").toPath(), new File(BIN).getParentFile().toPath()) + "/bin");
		TKBridge.getInstance().start();
		assertTrue(TKBridge.getInstance().isRunning());
		TKBridge.getInstance().stop();
		TKBridge.setPath(null);
		System.setProperty("com.ralnoro.tk.TKPath", BIN);
		assertEquals(BIN, new TKConnection(new TKLocalBridge()).env("TKPATH"));
	}

	@Test
	public void remoteBridgeThroughItsController() throws Exception {
		int controllerPort = freePort();
		int servicePort = freePort();
		startStandIn(controllerPort, servicePort);
		TKBridge bridge = TKBridge.getInstance("localhost", controllerPort, servicePort);
		assertFalse(bridge.isRunning());
		// start and stop go through the controller while the process keeps running, so connect
		// brings the service back and stopService is needed for exit code 0.
		bridge.start();
		assertTrue(bridge.isRunning());
		bridge.stop();
		assertFalse(bridge.isRunning());
		TKConnection tk = new TKConnection(bridge);
		tk.connect();
		assertTrue(bridge.isRunning());
		assertEquals(4, tk.max(new double[] {1, 4, 2}), 0);
		tk.disconnect();
		TKRemoteBridge.stopService("localhost", controllerPort);
		assertEquals(0, standIn.waitFor());
	}

	@Test
	public void debugBridgeOnAGivenPort() throws Exception {
		int port = freePort();
		startStandIn(port);
		// Nothing is started here; the bridge connects to whatever listens on this port.
		TKDebugBridge.getInstance().setIPCPort(port);
		TKConnection tk = new TKConnection(TKDebugBridge.getInstance());
		assertEquals(3, tk.tkabs(-3));
		assertEquals("ABC", tk.upcase("abc"));
		tk.disconnect();
	}

	@Test
	public void socketProtocols() {
		TKBridge bridge = TKBridge.getInstance();
		TKConnection tk = new TKConnection(bridge);
		// The first env call starts the bridge with IPv4; stop is needed so the next call starts a
		// new process with IPv6.
		TKBridge.setSocketProtocol(TKBridge.ipv4Protocol);
		assertEquals("ipv4", tk.env("TKBRIDGE_PROTO"));
		bridge.stop();
		TKBridge.setSocketProtocol(TKBridge.ipv6Protocol);
		assertEquals("ipv6", tk.env("TKBRIDGE_PROTO"));
		bridge.stop();
		TKBridge.setSocketProtocol(7);
		// The local bridge rejects the unknown number at start, the debug bridge only on connect,
		// as the cause of a TKSocketException.
		assertEquals("Unknown socket protocol specified.", assertThrows(TKException.class, bridge::start).getMessage());
		TKSocketException e = assertThrows(TKSocketException.class, new TKConnection(TKDebugBridge.getInstance())::connect);
		assertEquals("Unknown socket protocol.", e.getCause().getMessage());
	}
}
