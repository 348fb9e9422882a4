/*
 * Launches a local tkbridge executable as a child process and learns the IPC port it listens on.
 * The paths, the running process and the port are static, so every instance shares them. The paths
 * come from system properties when an instance is built, or from setPath and setBridgePath. start
 * resolves the executable, builds its environment, runs it and reads the port from its standard
 * output. isRunning and stop act on that process, and getIPCPort returns the port read by start.
 */
package com.ralnoro.tk;

import java.io.DataInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TKLocalBridge extends TKBridge {
	protected static final String 		TKBRIDGE_DEBUG = "TKBRIDGE_DEBUG";
	protected static final String 		TKPATH = "TKPATH";
	protected static final String 		TKBRIDGE_PROTO = "TKBRIDGE_PROTO";

	private static TKLocalBridge 		_instance;
	private static String						_tkPath = null;
	private static String						_tkBridgePath = null;
	private static int							_tkPort;
	private static Process					_tkProcess = null;

	/**
	  * Constructor
	  */	
	protected TKLocalBridge() {
		// Properties are read only while no TK path is set. If the TKPath property is absent,
		// later constructions read all three properties again, and a TKBridgePath or debug
		// property can replace an earlier value.
		if (null == _tkPath) {
			String value = System.getProperty("com.ralnoro.tk.TKPath");
			if (value != null)
				_tkPath = value;
			value = System.getProperty("com.ralnoro.tk.TKBridgePath");
			if (value != null)
				_tkBridgePath = value;
			value = System.getProperty("com.ralnoro.tk.TKBridgeDebug");
			if (value != null)
				_debug = value.equals("true");
		}
	}

	/*
	 * Internal method -- Do not use
	 */
	protected boolean isRemote() {
		return false;
	}
	
	/**
	  * Start the TK connection
	  * 
	  * Overrides default method
	  */
	@Override
	public void start(Map<String, String> environmentSettings) {
		if (null == _tkPath)
			throw new TKException("TK path is not set.");

		String bridgePath;
		if (null == _tkBridgePath) {
			// Tries each non-empty entry of the TK path in order and keeps the first that contains
			// the executable. For example, "/opt/tk:/usr/tk" on a non-Windows host tries
			// /opt/tk/tkbridge, then /usr/tk/tkbridge.
			String[] pathList = _tkPath.split(File.pathSeparator);
			String exeName;
			if (System.getProperty("os.name").indexOf("Windows") != -1)
				exeName = "tkbridge.exe";
			else
				exeName = "tkbridge";
			bridgePath = null;
			for (int i = 0; i < pathList.length; i++) {
				String thePath = pathList[i]; 
				if (thePath.length() != 0) {
					bridgePath = thePath + File.separator + exeName;
					debugMessage("Trying tkbridge as " + bridgePath);
					File bridgeProgram = new File(bridgePath);
					if (bridgeProgram.exists()) {
						break;
					}
					bridgePath = null;
				}
			}
			if (bridgePath == null) {
				throw new TKException("Cannot find tkbridge executable.");
			}
		} else {
			bridgePath = _tkBridgePath;
		}
		
		// This check comes after path resolution, so a missing executable is reported even when a
		// bridge is already running.
		if (isRunning())
			return;
		Map<String, String> parentEnv = System.getenv();
		HashMap<String, String> tkbridgeEnv = new HashMap<String, String>(parentEnv.size() + (environmentSettings == null ? 0 : environmentSettings.size()));
		try {
			// Caller settings override inherited variables, and the debug flag and TKPATH override
			// both. The parent environment is copied because exec with an env array gives the
			// child only those variables.
			tkbridgeEnv.putAll(parentEnv);
			if (environmentSettings != null)
				tkbridgeEnv.putAll(environmentSettings);
			if (_debug) 
				tkbridgeEnv.put(TKBRIDGE_DEBUG, "1");
			tkbridgeEnv.put(TKPATH, _tkPath);	
		} catch (Exception e) {
			throw new TKException("Could not build TKBridge environment.", e);
		}
		
		if (socketProtocol != unspecifiedProtocol) {
			if (socketProtocol == ipv6Protocol)
				tkbridgeEnv.put(TKBRIDGE_PROTO,  "ipv6");
			else if (socketProtocol == ipv4Protocol)
				tkbridgeEnv.put(TKBRIDGE_PROTO,  "ipv4");
			else
				throw new TKException("Unknown socket protocol specified.");
		}
		
		// Each entry becomes NAME=value, sorted so the debug listing is in alphabetical order.
		Object[] valueNames = tkbridgeEnv.keySet().toArray();
		String[] env = new String[tkbridgeEnv.size()];
		for (int i = 0; i < valueNames.length; i++)
			env[i] = valueNames[i] + "=" + tkbridgeEnv.get(valueNames[i]);
		Arrays.sort(env);
		for (int i = 0; i < valueNames.length; i++)
			debugMessage(env[i]);
		
		try {
			_tkProcess = Runtime.getRuntime().exec(new String[] { bridgePath }, env);
		} catch (Exception e) {
			throw new TKException("TK did not start.", e);
		}
		
		try {
			DataInputStream dataStream = new DataInputStream(_tkProcess.getInputStream());
			// Blocks until the bridge writes a 4-byte big-endian int to standard output.
			_tkPort = dataStream.readInt();
			debugMessage("TK is listening on port " + Integer.toString(_tkPort));
			pumpStream(this, dataStream, _outputLogStream);
			pumpStream(this, _tkProcess.getErrorStream(), _errorLogStream);
		} catch (Exception e) {
			// On failure the process is killed and the port reset to -1, so isRunning returns
			// false and a later start can retry.
			_tkProcess.destroy();
			_tkProcess = null;
			_tkPort = -1;
			throw new TKException("Could not get TK IPC port.", e);
		}
	}
	
	/**
	  * Stop the TK connection
	  * 
	  * Overrides default method
	  */
	@Override
	public void stop() {
		if (isRunning()) {
			_tkProcess.destroy();
			_tkProcess = null;
			_tkPort = -1;
		}
	}

	/**
	  * Check if TK is running
	  * 
	  * Overrides default method
	  * @return true if the TK is running
	  */
	@Override
	public boolean isRunning() {
		if (null == _tkProcess)
			return false;
		try {
			// exitValue throws IllegalThreadStateException while the process is still alive, and
			// returns only once it has exited.
			_tkProcess.exitValue();
			return false;
		} catch (IllegalThreadStateException e) {
			return true;
		}
	}
	
	@Override
	protected int getIPCPort() {
		return _tkPort;
	}

	/**
	  * Internal method -- Do not use
	  */
	public static void setPath(String path) {
		_tkPath = path;
	}
	
	/**
	  * Internal method -- Do not use
	  */
	public static void setBridgePath(String path) {
		_tkBridgePath = path;
	}
	
}
