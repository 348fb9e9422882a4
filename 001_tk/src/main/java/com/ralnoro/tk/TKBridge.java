package com.ralnoro.tk;

import java.io.InputStream;
import java.io.PrintStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;

/**
 * Bridge Description.
 * <p>
 * The parent class for the two classes that bridge the JVM to the SPDS server.<br>
 * <li>The first bridge type allows the local invocation of SPD Server functionality into the current JVM.
 * <li>The second provides a client connection to a remote server.
 */

public abstract class TKBridge {

    /**
     * The log streams and the debug flag are static, so every bridge in the JVM shares them.
     */
    protected static PrintStream _errorLogStream = System.err; // Error/Exception output from the tkbridge

    protected static PrintStream _outputLogStream = System.out; // Output from the tkbridge

    private static TKLocalBridge _instance; // tkbridge instance

    protected static boolean _debug = false; // Turns on extra logging messages

    protected TKBridge() {
    } // Preventing instantiation

    /**
     * Get an instance of the Local TKBridge class.
     *
     * @return An instance of the TKBridge class
     */
    @SuppressWarnings("static-access")
    public static TKBridge getInstance() {
        // The local bridge is created on the first call, and the same instance is returned
        // afterwards.
        if (null == _instance) {
            _instance = new TKLocalBridge();
        }
        return _instance;
    }

    /**
     * Get an instance of the Remote TKBridge class.
     *
     * @param hostname The name of the remote bridge to connect to.
     * @param controllerPort The port number of the bridge controller running on the remote host.
     * @param servicePort The port number of the bridge services running on the remote host.
     *
     * @return An instance of the TKBridge class
     */
    public static TKBridge getInstance(String hostname, int controllerPort, int servicePort) {
        // Unlike the no-argument form, each call builds a new remote bridge.
        return new TKRemoteBridge(hostname, controllerPort, servicePort);
    }

    /** The server should select the appropriate socket protocol */
    public static int unspecifiedProtocol = 0;

    /** The server should use IPV6 sockets for IPC */
    public static int ipv6Protocol = 1;

    /** The server should use IPV4 sockets for IPC */
    public static int ipv4Protocol = 2;

    /** The protocol used for the TKClient connection */
    protected static int socketProtocol = unspecifiedProtocol;

    /**
     * Set the socket protocol that will be used with TKClient and server connections.
     *
     * @param theProtocol The socket protocol specification value:
     *                      TKBridge.ipv6Protocol (1)
     *                      TKBridge.ipv4Protocol (2)
     */
    public static void setSocketProtocol(int theProtocol) {
        // No check is made here. A value other than 0, 1 or 2 is only rejected when connect runs,
        // and it surfaces there as a TKSocketException.
        socketProtocol = theProtocol;
    }

    /**
     * Get the socket protocol that will be used with TKClient connections.
     *
     * @return The socket protocol specification value:
     *                      TKBridge.ipv6Protocol (1)
     *                      TKBridge.ipv4Protocol (2)
     */
    public static int getSocketProtocol() {
        return( socketProtocol );
    }


    /**
     * Starts the bridge without any environment settings.
     */
    public void start() {
        // Passing null means no environment settings are applied.
        start( null );
    }

    /**
     * Starts the bridge which connects a series of java objects to the SPD Server.
     *
     * @param environmentSettings The Strings to be set in the environment in name=value format.
     */
    public abstract void start(Map<String,String> environmentSettings);

    /**
     * Copies the input to the output on a background thread until read returns -1 at end of
     * stream. Each byte read is printed as one char.
     */
    protected static void pumpStream(final TKBridge bridge, final InputStream in, final PrintStream out) {
        Thread thread = new Thread() {
            @Override
            @SuppressWarnings("empty-statement")
            public void run() {
                try {
                    for (int ch; (ch = in.read()) >= 0; out.print((char) ch))
                            ;
                } catch (Throwable e) {
                    // Errors are printed only while the bridge is running, so a stream that closes
                    // after the bridge stops ends the thread without output.
                    if (bridge.isRunning())
                        e.printStackTrace();
                }
            }
        };
        // A daemon thread, so a pump still blocked on read does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Stops the bridge.
     */
    public abstract void stop();

    /**
     * Is the bridge running?
     * @return <tt>true</tt> iff the bridge is running.
     */
    public abstract boolean isRunning();

    /**
     * Return the port used for TK communications.
     * @return The IPC bridge port.
     */
    protected abstract int getIPCPort();

    /**
     * Indicates whether this bridge connects to a remote SPD Server.
     * @return <tt>true</tt> iff this bridge connects to a remote SPD Server.
     */
    protected abstract boolean isRemote();

    /**
     * Sets the path used to locate TKBridge executables and libraries.<p>
     * <b>NOTE:</b> This method ONLY applies to Local TKBridge.
     */
    public static void setPath(String p) {
        TKLocalBridge.setPath(p);
    }

    /**
     * Sets the full path to the TKBridge program, including the filename, and directory <p>
     * <b>NOTE:</b> This method ONLY applies to Local TKBridge.
     */
    public static void setBridgePath(String p) {
        TKLocalBridge.setBridgePath(p);
    }

    /**
     * Sets the debug flag.
     */
    public static void setDebug(boolean d) {
        _debug = d;
    }

    /**
     * Gets the debug flag.
     */
    public static boolean getDebug() {
        return _debug;
    }

    /**
     * Sets an output logging stream.
     *
     * @param os
     *            Buffered data is sent to this stream
     */
    public static void setOutputLogStream(PrintStream os) {
        _outputLogStream = os;
    }

    /**
     * Gets the logging output stream.
     *
     * @return PrintStream
     */
    public static PrintStream getOutputLogStream() {
        return _outputLogStream;
    }

    /**
     * Sets an error logging stream.
     *
     * @param os
     *            Buffered error data is sent to this stream
     */
    public static void setErrorLogStream(PrintStream os) {
        _errorLogStream = os;
    }

    /**
     * Gets the logging error stream.
     *
     * @return PrintStream
     */
    public static PrintStream getErrorLogStream() {
        return _errorLogStream;
    }

    /**
     * Print a debugMessage message if debugging is enabled
     */
    public static void debugMessage(String message) {
        // Debug messages go to the error log stream, not the output log stream.
        if (_debug) {
            _errorLogStream.println(message);
        }
    }

    /**
     * Connect to the server.
     */
    protected static Socket connect(String hostname, int port) {
        // Returns a connected socket. Every failure in address creation or connection is reported
        // as TKSocketException.
        Socket  clientSocket = new Socket();

        // The protocol is read on each call, so a change made with setSocketProtocol applies from
        // the next connection on.
        int socketProtocol = TKBridge.getSocketProtocol();
        /*
         * Construct the appropriate socket address for the specified protocol. A null host name
         * indicates that the connection is to the localhost computer.
         */
        if (hostname == null) { hostname = "localhost"; }
        InetSocketAddress serverSocketAddress;
        try {
            if (socketProtocol == TKBridge.unspecifiedProtocol) {
                serverSocketAddress = new InetSocketAddress(hostname, port);
            } else if (socketProtocol == TKBridge.ipv6Protocol) {
                TKBridge.debugMessage("Using IPv6 sockets.");
                serverSocketAddress = new InetSocketAddress(Inet6Address.getByName(hostname), port);
            } else if (socketProtocol == TKBridge.ipv4Protocol) {
                TKBridge.debugMessage("Using IPv4 sockets.");
                serverSocketAddress = new InetSocketAddress(Inet4Address.getByName(hostname), port);
            } else {
                // This TKException is caught just below and wrapped, so callers also see an
                // unknown protocol as a TKSocketException.
                throw new TKException("Unknown socket protocol.");
            }
        } catch (Exception e) {
            throw new TKSocketException("Could not create IPC address to server.", e);
        }

        /*
         * Connect to the server IPC socket.
         */
        try {
            TKBridge.debugMessage("Connecting to IPC address "+serverSocketAddress.toString());
            clientSocket.connect(serverSocketAddress);
        } catch (Exception e) {
            throw new TKSocketException("TK IPC connection failed.", e);
        }

        return( clientSocket );
    }
}
