/*
 * Stand-in for the tkbridge host program that 001_tk's TKLocalBridge starts and TKConnection talks
 * to. It speaks the wire format of the com.ralnoro.tk TK*Parameter classes and computes every
 * function from the arguments it is sent (see TKFunctions). It serves on loopback only.
 *
 *   tkbridge                                  local: serve on a free port, written to stdout as a
 *                                             4-byte big-endian int; stops when stdin closes
 *   tkbridge <port>                           serve on that port (for TKDebugBridge)
 *   tkbridge <controllerPort> <servicePort>   controller for TKRemoteBridge
 *
 * Environment: TKPATH (folders where loadFunctions looks), TKBRIDGE_DEBUG=1 (one line per call on
 * stderr), TKBRIDGE_PROTO=ipv4|ipv6.
 */
package standin.tkbridge;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TKBridgeStandIn {
	private static final byte[] HANDSHAKE = "^AHNM_\\XN*".getBytes(StandardCharsets.US_ASCII);
	private static final String ITEM_CODES = " isdjtbISDJTBOYy"; // index = TKFunctionParameter item type
	private static final boolean DEBUG = "1".equals(System.getenv("TKBRIDGE_DEBUG"));

	private final List<ServerSocket> listeners = new ArrayList<ServerSocket>();
	private final Set<Socket> clients = Collections.synchronizedSet(new HashSet<Socket>());
	private final int servicePort; // -1 unless this is a controller
	private TKBridgeStandIn service; // the service a controller runs

	public static void main(String[] args) throws Exception {
		TKBridgeStandIn bridge = new TKBridgeStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				args.length > 1 ? Integer.parseInt(args[1]) : -1);
		if (args.length == 0) {
			DataOutputStream out = new DataOutputStream(System.out);
			out.writeInt(bridge.port());
			out.flush();
		}
		System.out.println("tkbridge stand-in " + (args.length > 1 ? "controller" : "serving") + " on port " + bridge.port());
		System.out.flush();
		if (args.length == 0) {
			// Nothing writes to a local bridge's stdin: it closes when the process that started us ends.
			while (System.in.read() >= 0)
				;
			System.exit(0);
		}
	}

	TKBridgeStandIn(int port, int servicePort) throws IOException {
		this.servicePort = servicePort;
		String proto = System.getenv("TKBRIDGE_PROTO");
		List<InetAddress> addresses = new ArrayList<InetAddress>();
		if ("ipv6".equals(proto))
			addresses.add(InetAddress.getByName("::1"));
		// TKBridge.connect resolves "localhost" whatever the protocol, so an ipv6 bridge also takes
		// 127.0.0.1 on the same port, as a dual-stack socket would.
		addresses.add(proto == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName("127.0.0.1"));
		for (int tries = 1; listeners.isEmpty(); tries++) {
			try {
				int p = port;
				for (InetAddress address : addresses) {
					listeners.add(new ServerSocket(p, 50, address));
					p = port();
				}
			} catch (BindException e) {
				close();
				if (port != 0 || tries == 10)
					throw e;
			}
		}
		for (final ServerSocket listener : listeners)
			new Thread() {
				@Override
				public void run() {
					accept(listener);
				}
			}.start();
	}

	int port() {
		return listeners.get(0).getLocalPort();
	}

	void close() {
		for (ServerSocket listener : listeners)
			closeQuietly(listener);
		listeners.clear();
		for (Socket client : clients.toArray(new Socket[0]))
			closeQuietly(client);
	}

	private static void closeQuietly(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	private void accept(ServerSocket listener) {
		try {
			while (true) {
				final Socket client = listener.accept();
				clients.add(client);
				new Thread() {
					@Override
					public void run() {
						serve(client);
					}
				}.start();
			}
		} catch (IOException e) {
			// the listener was closed
		}
	}

	private void serve(Socket client) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(client.getOutputStream()));
			if (servicePort >= 0)
				control(in, out);
			else
				while (request(in, out))
					out.flush();
		} catch (IOException e) {
			// the client went away
		} finally {
			clients.remove(client);
			closeQuietly(client);
		}
	}

	// One IPC frame as TKConnection writes it; false once the connection is to be closed.
	private boolean request(DataInputStream in, DataOutputStream out) throws IOException {
		byte[] handshake = new byte[HANDSHAKE.length];
		in.readFully(handshake);
		if (!Arrays.equals(handshake, HANDSHAKE))
			return false;
		short command = in.readShort();
		if (command == 0) {
			in.readShort();
			out.writeByte(1);
			out.flush();
			return false;
		}
		if (command == 1) {
			out.writeByte(1);
			write(out, 'T', TKFunctions.names());
			return true;
		}
		if (command != 2 && command != 6)
			return false;
		byte[] payload = new byte[in.readInt()];
		in.readFully(payload);
		DataInputStream args = new DataInputStream(new ByteArrayInputStream(payload));
		String signature = args.readUTF();
		if (DEBUG)
			System.err.println("tkbridge: " + (command == 6 ? "load " : "") + signature);
		try {
			if (command == 6) {
				load(signature);
				out.writeByte(1);
				return true;
			}
			TKFunctions.check(signature);
			char result = signature.charAt(0);
			String codes = signature.substring(signature.lastIndexOf('_') + 1);
			Object[] values = new Object[codes.equals("v") ? 0 : codes.length()];
			for (int i = 0; i < values.length; i++)
				values[i] = read(args, codes.charAt(i));
			Object value = TKFunctions.call(signature, values);
			out.writeByte(1);
			if (result != 'v')
				write(out, result, value);
		} catch (Exception e) {
			out.writeByte(0);
			out.writeUTF(e.getMessage() == null ? e.toString() : e.getMessage());
		}
		return true;
	}

	private static void load(String name) {
		String path = System.getenv("TKPATH");
		for (String folder : (path == null ? "" : path).split(File.pathSeparator))
			if (folder.length() != 0 && (new File(folder, name).isFile() || new File(folder, name + ".so").isFile()))
				return;
		throw new IllegalArgumentException("Cannot load extension " + name + ": not found in TKPATH.");
	}

	// The controller of TKRemoteBridge: 2-byte commands, 1-byte answers, until 0 or the end.
	private void control(DataInputStream in, DataOutputStream out) throws IOException {
		for (short command; (command = in.readShort()) != 0; out.flush()) {
			synchronized (this) {
				try {
					if (command == 1 && service == null)
						service = new TKBridgeStandIn(servicePort, -1);
					else if (command == 2 && service != null) {
						service.close();
						service = null;
					} else if (command < 1 || command > 4)
						throw new IOException("Unknown controller command " + command + ".");
					out.writeByte(command == 3 ? (service != null ? 2 : 3) : 1);
				} catch (IOException e) {
					out.writeByte(0);
					out.writeUTF(String.valueOf(e.getMessage()));
				}
			}
			if (command == 4) {
				out.flush();
				System.exit(0);
			}
		}
	}

	// A value in the layout of the TK*Parameter class of that type code.
	static Object read(DataInputStream in, char code) throws IOException {
		switch (code) {
		case 'd': return in.readDouble();
		case 'i': return in.readInt();
		case 's': return in.readShort();
		case 'j': return in.readLong();
		case 'y': return in.readByte();
		case 'b': return in.readShort() == 1;
		case 't':
			byte[] bytes = new byte[in.readInt()];
			in.readFully(bytes);
			return new String(bytes, StandardCharsets.UTF_8);
		}
		Object[] items = new Object[in.readInt()];
		for (int i = 0; i < items.length; i++)
			items[i] = read(in, code == 'O' ? ITEM_CODES.charAt(in.readShort()) : Character.toLowerCase(code));
		return items;
	}

	static void write(DataOutputStream out, char code, Object value) throws IOException {
		switch (code) {
		case 'd': out.writeDouble(((Number) value).doubleValue()); return;
		case 'i': out.writeInt(((Number) value).intValue()); return;
		case 's': out.writeShort(((Number) value).shortValue()); return;
		case 'j': out.writeLong(((Number) value).longValue()); return;
		case 'y': out.writeByte(((Number) value).byteValue()); return;
		case 'b': out.writeShort((Boolean) value ? 1 : 0); return;
		case 't':
			byte[] bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
			out.writeInt(bytes.length);
			out.write(bytes);
			return;
		}
		Object[] items = (Object[]) value;
		out.writeInt(items.length);
		for (Object item : items)
			write(out, Character.toLowerCase(code), item);
	}
}
