/*
 * Controls a bridge on another host through a controller port, using one short TCP connection per
 * request. start, stop and isRunning each write a command as a short and read one reply byte. An
 * error reply is followed by a UTF message. They then send the disconnect command and close the
 * socket. A controller port of zero means there is no controller: start and stop do nothing and
 * isRunning reports true. stopService sends the quit command to any host and port without creating
 * an instance. getIPCPort returns the service port given to the constructor.
 */
package com.ralnoro.tk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;

public class TKRemoteBridge extends TKBridge {
	/**
	 * Command codes, each written to the controller as a 2-byte short.
	 */
	private static int _disconnectCommand = 0;
	private static int _startCommand = 1;
	private static int _stopCommand = 2;
	private static int _statusCommand = 3;
	private static int _quitCommand = 4;

	/**
	 * Reply codes, compared against the single byte the controller sends back.
	 */
	private static int _commandError = 0;
	private static int _commandOK = 1;
	private static int _bridgeRunning = 2;
	private static int _bridgeNotRunning = 3;
	
	private int _tkControllerPort = -1;
	private int _tkServicePort = -1;
	private String _tkHost = null;
	
	/**
	  * Constructor
	  * 
	  * @param hostName				host name of bridge
	  * @param controllerPort			Port that the controller is listening on (zero if no controller)
	  * @param ipcPort				IPC port used to communicate IPC server inside the TK
	  */
	protected TKRemoteBridge(String hostName, int controllerPort, int ipcPort) {
		if (hostName == null)
			throw new TKException("Cannot use null for hostname when creating remote TKBridge connections.");
		_tkControllerPort = controllerPort;
		_tkServicePort = ipcPort;
		_tkHost = hostName;
	}

	protected boolean isRemote() {
		return true;
	}
	
	/**
	  * Start the TK connection
	  * 
	  * Overrides default method
	  */
	@Override
	public void start(Map<String, String> environmentSettings) {
		if (_tkControllerPort == 0)
			return;
		// Try-with-resources closes the socket if any step throws. The explicit close below runs
		// before the error check, and a second close of a Socket has no effect.
		try (Socket clientSocket = connect(_tkHost, _tkControllerPort)) {
			String errorMessage;
			DataOutputStream outputStream = new DataOutputStream(clientSocket.getOutputStream());
			DataInputStream inputStream = new DataInputStream(clientSocket.getInputStream());
			outputStream.writeShort(_startCommand);
			byte submitResult = inputStream.readByte();
			// The reply byte is widened to int for the comparison. Only code 0 is followed by a
			// message string.
			if (submitResult == _commandError)
				errorMessage = inputStream.readUTF();
			else
				errorMessage = null;
			try {
				// A failure to send the disconnect command is ignored, because the reply has
				// already been read.
				outputStream.writeShort(_disconnectCommand);
			} catch (IOException e) {				
			}
			clientSocket.close();
			if (errorMessage != null)
				throw new TKException(errorMessage);
		} catch (Exception e) {
			// A TKException thrown above for the controller's message is also caught here. It is
			// wrapped under this generic message, with the controller's text kept as the cause.
			throw new TKException("Could not start remote bridge.", e);
		}
	}

	/**
	  * Stop the TK connection
	  * 
	  * Overrides default method
	  */
	@Override
	public void stop() {
		if (_tkControllerPort == 0)
			return;
		try (Socket clientSocket = connect(_tkHost, _tkControllerPort)) {
			String errorMessage;
			DataOutputStream outputStream = new DataOutputStream(clientSocket.getOutputStream());
			DataInputStream inputStream = new DataInputStream(clientSocket.getInputStream());
			outputStream.writeShort(_stopCommand);
			byte submitResult = inputStream.readByte();
			if (submitResult == _commandError)
				errorMessage = inputStream.readUTF();
			else
				errorMessage = null;
			try {
				outputStream.writeShort(_disconnectCommand);
			} catch (IOException e) {				
			}
			clientSocket.close();
			if (errorMessage != null)
				throw new TKException(errorMessage);
		} catch (Exception e) {
			throw new TKException("Could not start remote bridge.", e);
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
		boolean serviceRunning = false;
		if (_tkControllerPort == 0)
			return true;
		try (Socket clientSocket = connect(_tkHost, _tkControllerPort)) {
			String errorMessage;
			DataOutputStream outputStream = new DataOutputStream(clientSocket.getOutputStream());
			DataInputStream inputStream = new DataInputStream(clientSocket.getInputStream());
			outputStream.writeShort(_statusCommand);
			byte submitResult = inputStream.readByte();
			if (submitResult == _commandError)
				errorMessage = inputStream.readUTF();
			else
				errorMessage = null;
			try {
				outputStream.writeShort(_disconnectCommand);
			} catch (IOException e) {				
			}
			clientSocket.close();
			if (errorMessage != null)
				throw new TKException(errorMessage);
			// Only reply code 2 gives true. Any other non-error reply, such as 1 or 3, leaves the
			// result false.
			if (submitResult == _bridgeRunning)
				serviceRunning = true;
		} catch (Exception e) {
			throw new TKException("Could not start remote bridge.", e);
		}
		return serviceRunning;
	}
	
	@Override
	protected int getIPCPort() {
		return _tkServicePort;
	}
	
	public String getIPCHost() {
		return _tkHost;
	}
	
	/**
	  * Internal method -- Do not use
	  */
	public static void stopService(String tkHost, int tkControllerPort) {
		try (Socket clientSocket = connect(tkHost, tkControllerPort)) {
			String errorMessage;
			DataOutputStream outputStream = new DataOutputStream(clientSocket.getOutputStream());
			DataInputStream inputStream = new DataInputStream(clientSocket.getInputStream());
			try {
				// A failed write of the quit command is ignored, and the method still waits for a
				// reply byte. Unlike the instance methods, no disconnect command follows.
				outputStream.writeShort(_quitCommand);
			} catch (IOException e) {				
			}
			byte submitResult = inputStream.readByte();
			if (submitResult == _commandError)
				errorMessage = inputStream.readUTF();
			else
				errorMessage = null;
			clientSocket.close();
			if (errorMessage != null)
				throw new TKException(errorMessage);
		} catch (Exception e) {
			// The message names the target as host:port, for example "Could not quit remote bridge
			// myhost:9000".
			throw new TKException("Could not quit remote bridge " + tkHost + ":" + Integer.toString(tkControllerPort));
		}
	}

}
