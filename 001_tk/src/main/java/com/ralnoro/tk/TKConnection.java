package com.ralnoro.tk;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * This class manages a TK IPC connection
 */
public class TKConnection
{
	// We keep track of the bridge we are attached to
	private TKBridge bridge;

	// We keep track of the socket we are connected to as
	// well as the streams we use to communicate
	private Socket clientSocket;
	/**
	 * The two streams wrap clientSocket's streams. connect() sets all three fields, and
	 * disconnect() clears them together.
	 */
	private DataOutputStream outputStream;
	private DataInputStream inputStream;

	// Our constructor retains the TKBridge we are attached to
	public TKConnection( TKBridge tkBridge )
	{
		// No connection is opened here. A local bridge is connected on the first function call. A
		// remote one needs connect() first.
		bridge = tkBridge;
	}

	public void connect( )
	{
		if( bridge.isRemote( ) )
		{
			// isRemote() returning true is taken to mean the bridge is a TKRemoteBridge. Any other
			// class would fail this cast with ClassCastException.
			TKRemoteBridge remoteBridge = (TKRemoteBridge) bridge;
			try
			{
				// A failed first attempt leads to one restart of the remote service and one more
				// attempt. connect() gives up only if the restart or the second attempt fails.
				clientSocket = TKBridge.connect( 
					remoteBridge.getIPCHost( ), 
					remoteBridge.getIPCPort( ) 
					);
			}
			catch( Exception e )
			{
				TKBridge.debugMessage( "Could not connect to service. Restarting service." );
				try
				{
					remoteBridge.start( );
				}
				catch( Exception ee )
				{
					// The restart failure and the retry failure carry different messages, so the
					// cause of a failed connect can be told apart.
					throw new TKSocketException( "Could not start remote bridge.", ee );
				}
				try
				{
					TKBridge.debugMessage( "Retrying connect." );
					clientSocket = TKBridge.connect( 
						remoteBridge.getIPCHost( ), 
						remoteBridge.getIPCPort( ) 
						);
				}
				catch( Exception eee )
				{
					throw new TKSocketException( "Could not connect to remote bridge.", eee );
				}
			}
		}
		else
		{
			// A local bridge is started only when it is not already running. No handler wraps this
			// path, so whatever start() or TKBridge.connect throws reaches the caller unchanged.
			if( !bridge.isRunning( ) )
				bridge.start( );
			// The host is null for a local bridge; only the port comes from the bridge.
			clientSocket = TKBridge.connect( 
				null, 
				bridge.getIPCPort( ) 
				);
		}
		try
		{
			// DataOutputStream adds no buffer of its own, so each write reaches the socket stream
			// as it is made, and no flush appears before replies are read.
			outputStream = new DataOutputStream( 
				clientSocket.getOutputStream( ) 
				);
			inputStream = new DataInputStream( 
				clientSocket.getInputStream( ) 
				);
		}
		catch( Exception e )
		{
			// disconnect() acts here because clientSocket is already set. It closes the socket and
			// clears all three fields, so no half-built connection is left behind. If only the
			// output stream was created, the close message is still sent, but no reply is read.
			disconnect( );
			throw new TKSocketException( "TK IPC connection failed.", e );
		}
	}

	// sendHandshake writes out a well-known sequence of magic bytes
	// to the server
	private void sendHandshake(
		DataOutputStream outputStream
		)
	{
		try
		{
			// These ten bytes open every message, including the close message in disconnect().
			// Their values and order must match what the server expects, so they cannot be changed
			// on this side alone.
			outputStream.writeByte( '^' );
			outputStream.writeByte( 'A' );
			outputStream.writeByte( 'H' );
			outputStream.writeByte( 'N' );
			outputStream.writeByte( 'M' );
			outputStream.writeByte( '_' );
			outputStream.writeByte( '\\' );
			outputStream.writeByte( 'X' );
			outputStream.writeByte( 'N' );
			outputStream.writeByte( '*' );
		}
		catch( Exception e )
		{
			// Any write failure, including a null stream, surfaces as TKSocketException and not as
			// IOException.
			throw new TKSocketException( "TK IPC connection failed.", e );
		}
	}

	/**
	 * This function disconnects from the server.
	 */
	public void disconnect( )
	{
		// Nothing happens when no socket exists, so disconnect() may be called before connect() or
		// more than once.
		if( isConnected( ) )
		{
			try
			{
				if( outputStream != null )
				{
					// The close message is the handshake followed by a 4-byte zero, 14 bytes in
					// all. It has no 2-byte command code between them, unlike the frames
					// sendFunction writes. The single byte read afterwards waits for the server's
					// answer before the socket is closed. An end of stream there raises
					// EOFException, an IOException, which is ignored with the rest, as is the
					// TKSocketException of a failed handshake write.
					sendHandshake( outputStream );
					outputStream.writeInt( 0 );
					if( inputStream != null )
					{
						inputStream.readByte( );
					}
				}
			}
			catch( IOException | TKException ioe )
			{
			}
			// The socket is closed even when the close message failed. All three fields are
			// cleared afterwards, so isConnected() reports false from then on, and a later call on
			// a local bridge reconnects.
			try
			{
				clientSocket.close( );
			}
			catch( IOException e )
			{
			}
			clientSocket = null;
			outputStream = null;
			inputStream = null;
		}
	}

	/**
	 * This function returns true if TKBridge is connected to the
	 * server
	 */
	private boolean isConnected( )
	{
		// Only the presence of a socket is checked. A socket whose peer has gone away still counts
		// as connected until disconnect() clears it.
		return( null != clientSocket );
	}

	// sendFunction sends a function to the TK server
	private void sendFunction( ByteArrayOutputStream commandStream, int command )
	{
		// Only a local bridge is started and reconnected on demand here. A remote bridge must
		// already have been opened with connect(). Otherwise outputStream is null, and the write
		// below fails with a NullPointerException that is wrapped in TKSocketException.
		if( !bridge.isRemote( ) )
		{
			// start() is called whenever either check fails, including when the bridge is running
			// but this connection is closed. disconnect() runs first so connect() does not
			// overwrite a socket that is still open.
			if( !bridge.isRunning( ) || !isConnected( ) )
			{
				disconnect( );
				bridge.start( );
				connect( );
			}
		}
		try
		{
			// Every request frame is the ten handshake bytes, a 2-byte command code, a 4-byte
			// big-endian payload length and then the payload. For loadFunctions("abc") the payload
			// is writeUTF's 2-byte length plus 3 bytes, 5 bytes in all, so the frame is 10 + 2 + 4
			// + 5 = 21 bytes. The length must go out before the bytes it counts. size() and
			// toByteArray() read the same buffer, so they agree as long as nothing writes to
			// commandStream between the two calls.
			sendHandshake( outputStream );
			outputStream.writeShort( command );
			outputStream.writeInt( commandStream.size( ) );
			outputStream.write( commandStream.toByteArray( ) );
		}
		catch( Exception e )
		{
			// Write failures are wrapped without a message of their own.
			throw new TKSocketException( e );
		}
	}

	// readStringArray reads a string array from the server
	private String[] readStringArray( DataInputStream dataStream )
	{
		try
		{
			// The array arrives as a 4-byte count followed by that many UTF strings. A count of
			// zero gives an empty array. A negative count raises NegativeArraySizeException, which
			// is wrapped like any read failure.
			int length = dataStream.readInt( );
			String array[] = new String[ length ];
			for( int i = 0 ; i < length ; i++ )
			{
				array[i] = dataStream.readUTF( );
			}
			return( array );
		}
		catch( Exception e )
		{
			throw new TKSocketException( e );
		}
	}

	/**
	 *
	 * This function loads a TK extension into the TK
	 * bridge server.
	 *
	 * @param extensionName - name of the extension to load
	 *
	 */
	public void loadFunctions( String extensionName )
	{
		// The payload is built in memory first so its length is known before the frame header is
		// written.
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream( );
		DataOutputStream dataStream = new DataOutputStream( byteStream );
		try
		{
			// writeUTF limits the encoded name to 65535 bytes. A longer name raises
			// UTFDataFormatException before anything is sent, and it is wrapped here.
			dataStream.writeUTF( extensionName );
			// Command code 6 marks an extension load. processFunction sends 2 and getFunctionList
			// sends 1.
			sendFunction( byteStream, 6 );
		}
		catch( Exception e )
		{
			throw new TKSocketException( e );
		}
		byte submitResult;
		try
		{
			// The reply to a load is one status byte. Zero is followed by a UTF error message; any
			// other value ends the reply.
			submitResult = inputStream.readByte( );
		}
		catch( Exception e )
		{
			throw new TKSocketException( "Could not read execution result.", e );
		}
		if( submitResult == 0 )
		{
			String errorMessage;
			try
			{
				errorMessage = inputStream.readUTF( );
			}
			catch( Exception e )
			{
				throw new TKSocketException( "Could not read error message.", e );
			}
			// This is thrown outside the try blocks, so the server's message reaches the caller as
			// a TKException and not as the cause of a TKSocketException.
			throw new TKException( errorMessage );
		}
	}

	/**
	 * processFunction computes a single TK function
	 *
	 * @param tkFunctionName is the name of the function to compute
	 *
	 * @param returnTypeName is the type code of the result of
	 * the computation, e.g. "d" for a double result; for a void
	 * return type the returnTypeName should be "v"
	 *
	 * @param parms is an array of TKFunctionParameters associated
	 * with the function call; null is valid if there are no parameters
	 *
	 * @return is the result of the execution, or null for a void
	 * return type
	 */
	public TKFunctionParameter processFunction( String tkFunctionName, String returnTypeName, TKFunctionParameter[] parms )
	{
		// As in loadFunctions, the whole payload is assembled before sending so sendFunction can
		// write its length first.
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream( );
		DataOutputStream dataStream = new DataOutputStream( byteStream );
		// The server receives one signature string: the return code, an underscore, the function
		// name, an underscore, then the type code of each parameter in order with no separator.
		// With no parameters the list is the single code "v", so date() sends "d_date_v". The
		// return code is part of the signature. That is how length_d and length reach the same
		// name "length" with different signatures, and how the four typed name getters share
		// "tkNameValueGet".
		StringBuilder tkFunction = new StringBuilder( returnTypeName );
		tkFunction.append( "_" );
		tkFunction.append( tkFunctionName );
		tkFunction.append( "_" );
		// A null array and an empty array are handled alike: both give the "v" parameter code and
		// write no values. && binds tighter than ||, so the test reads as null, or non-null and
		// empty.
		if( ( parms == null ) || ( parms != null ) && ( parms.length == 0 ) )
		{
			tkFunction.append( TKFunctionParameter.VoidType );
		}
		else
		{
			for( int i = 0 ; i < parms.length ; i++ )
			{
				tkFunction.append( parms[i].typeName( ) );
			}
		}
		try
		{
			dataStream.writeUTF( tkFunction.toString( ) );
			// Values are written in the same order their type codes were appended to the
			// signature. Nothing separates one value from the next, so each writeValue must write
			// exactly the bytes the server decodes for its own type code.
			if( parms != null )
				for( int i = 0 ; i < parms.length ; i++ )
					parms[i].writeValue( dataStream );
			// Command code 2 marks a function call. The payload is the signature string followed
			// by the parameter values.
			sendFunction( byteStream, 2 );
		}
		catch( Exception e )
		{
			throw new TKSocketException( e );
		}
		try
		{
			// Every reply starts with a status byte. Zero means failure and is followed by a UTF
			// error message. Any other value means success, and for a non-void call the result
			// value follows.
			byte submitResult = inputStream.readByte( );
			if( submitResult == 0 )
			{
				String errorMsg = inputStream.readUTF( );
				// This TKException is raised inside the try. Whenever TKException is an Exception
				// subtype, the catch below intercepts it and callers see it as the cause of a
				// TKSocketException. loadFunctions raises its TKException outside the try instead.
				throw new TKException( errorMsg );
			}
		}
		catch( Exception e )
		{
			throw new TKSocketException(
				"Could not read execution result.",
				e
				);
		}
		// With return code "v" only the status byte is read and null is returned. Wrappers that
		// call retVal.objectValue() must therefore never pass "v".
		if( returnTypeName.equals( TKFunctionParameter.VoidType ) )
			return(null);
		try
		{
			// newValue picks the result class from the same return code that went into the
			// signature, so the code sent and the code decoded always match. Callers such as
			// tkfrexp cast the result to a specific class, which works only if newValue returns
			// that class for their code.
			TKFunctionParameter returnValue = TKFunctionParameter.newValue( returnTypeName );
			returnValue.readValue( inputStream );
			return( returnValue );
		}
		catch( Exception e )
		{
			// A failure here means the call succeeded on the server but its result could not be
			// decoded, which is why it carries its own message.
			throw new TKSocketException(
				"Could not read computational result.",
				e
				);
		}
	}

    // getFunctionList returns an array containing the name of
    // every function available in the TK library
	public String[] getFunctionList( )
	{
		// Unlike sendFunction, this check also runs for a remote bridge, so a remote bridge that
		// is not running is started here before reconnecting.
		if( !bridge.isRunning( ) || !isConnected( ) )
		{
			disconnect( );
			bridge.start( );
			connect( );
		}
		try
		{
			sendHandshake( outputStream );
			// The function-list request is the handshake and command code 1 only. Unlike
			// sendFunction it writes no length and no payload.
			outputStream.writeShort( 1 );
			// The status byte is read straight after the request. A zero status raises TKException
			// inside the try, where the catch below sees it the same way as in processFunction.
			byte submitResult = inputStream.readByte( );
			if( submitResult == 0 )
				throw new TKException(
					"Could not build function list."
					);
		}
		catch( Exception e )
		{
			throw new TKSocketException(
				"Could not read execution result.",
				e
				);
		}
		// After a nonzero status, the reply carries the function names in the encoding
		// TKStringArrayParameter reads.
		TKStringArrayParameter arrayParameter = new TKStringArrayParameter( );
		try
		{
			arrayParameter.readValue( inputStream );
		}
		catch( Exception e )
		{
			throw new TKSocketException(
				"Could not read function list.",
				e
				);
		}
		return( arrayParameter.getArray( ) );
	}

    //---- tK Name Functions ----//

    public boolean tkNameClear( String entryName )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKStringParameter( entryName );
		// The cast result is unboxed, which throws NullPointerException if objectValue() yields
		// null. The same holds for every wrapper below that returns a primitive.
		TKFunctionParameter retVal = this.processFunction( "tkNameClear", "b", args );
		return( (Boolean) retVal.objectValue( ) );
	}

	public boolean tkNameExists( String entryName )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKStringParameter( entryName );
		TKFunctionParameter retVal = this.processFunction( "tkNameExists", "b", args );
		return( (Boolean) retVal.objectValue( ) );
	}

    //---- tK Boolean Value Functions ----//

	public boolean tkNameBooleanValueGet( String entryName )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKStringParameter( entryName );
		// The four typed getters all call the server function tkNameValueGet. Only the return code
		// "b", "d", "i" or "t" tells the server which type to hand back.
		TKFunctionParameter retVal = this.processFunction( "tkNameValueGet", "b", args );
		return( (Boolean) retVal.objectValue( ) );
	}

    //---- tK Double Value Functions ----//

	public double tkNameDoubleValueGet( String entryName )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKStringParameter( entryName );
		TKFunctionParameter retVal = this.processFunction( "tkNameValueGet", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

    //---- tK Integer Value Functions ----//

	public int tkNameIntegerValueGet( String entryName )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKStringParameter( entryName );
		TKFunctionParameter retVal = this.processFunction( "tkNameValueGet", "i", args );
		return( (Integer) retVal.objectValue( ) );
	}

    //---- tK String Value Functions ----//

	public String tkNameStringValueGet( String entryName )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKStringParameter( entryName );
		TKFunctionParameter retVal = this.processFunction( "tkNameValueGet", "t", args );
		return( (String) retVal.objectValue( ) );
	}

    //---- tK Set Value Functions ----//

	public void tkNameValueSet( String entryName, boolean value, boolean readOnlyFlag )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[3];
		args[0] = new TKStringParameter( entryName );
		args[1] = new TKBooleanParameter( value );
		args[2] = new TKBooleanParameter( readOnlyFlag );
		// The setters share one server name and differ only in the type code of the value
		// argument, so the server selects the setter by signature. The read-only flag is always
		// the third argument.
		this.processFunction( "tkNameValueSet", "v", args );
	}

	public void tkNameValueSet( String entryName, int value, boolean readOnlyFlag )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[3];
		args[0] = new TKStringParameter( entryName );
		args[1] = new TKIntegerParameter( value );
		args[2] = new TKBooleanParameter( readOnlyFlag );
		this.processFunction( "tkNameValueSet", "v", args );
	}

	public void tkNameValueSet( String entryName, Double value, boolean readOnlyFlag )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[3];
		args[0] = new TKStringParameter( entryName );
		// A null Double throws NullPointerException here, before anything is written to the
		// server.
		args[1] = new TKDoubleParameter( value.doubleValue( ) );
		args[2] = new TKBooleanParameter( readOnlyFlag );
		this.processFunction( "tkNameValueSet", "v", args );
	}

	public void tkNameValueSet( String entryName, String value, boolean readOnlyFlag )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[3];
		args[0] = new TKStringParameter( entryName );
		args[1] = new TKStringParameter( value );
		args[2] = new TKBooleanParameter( readOnlyFlag );
		this.processFunction( "tkNameValueSet", "v", args );
	}

	///---- SAS functions----//

	/** 
	 * <p>
	 * Returns the arctangent of the quotient of its arguments.
	 * </p>
	 */
	public double atan2( double arg0, double arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKDoubleParameter( arg0 );
		args[1] = new TKDoubleParameter( arg1 );
		TKFunctionParameter retVal = this.processFunction( "atan2", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the first nonmissing value from a list of numeric arguments.
	 * </p>
	 */
	public double coalesce( double [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		// arg0.length throws NullPointerException for a null array before any I/O. An empty array
		// is still sent as one array parameter, so the signature carries the array's type code and
		// not "v".
		TKDoubleArrayParameter arg0Array = new TKDoubleArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "coalesce", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the first nonmissing value from a list of character arguments.
	 * </p>
	 */
	public String coalescec( String [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKStringArrayParameter arg0Array = new TKStringArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "coalescec", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns a collating sequence.
	 * </p>
	 */
	public String collate( double arg0, double arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKDoubleParameter( arg0 );
		args[1] = new TKDoubleParameter( arg1 );
		TKFunctionParameter retVal = this.processFunction( "collate", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns a collating sequence.
	 * </p>
	 */
	public String collatel( double arg0, double arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKDoubleParameter( arg0 );
		args[1] = new TKDoubleParameter( arg1 );
		TKFunctionParameter retVal = this.processFunction( "collatel", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns a character string without multiple consecutive blanks.
	 * </p>
	 */
	public String compbl( String arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKStringParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "compbl", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Removes specified characters from a character expression. If you
	 * do not specify a list of characters, compress removes blanks.
	 * </p>
	 */
	public String compress( String arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKStringParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "compress", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Removes specified characters from a character expression. If you
	 * do not specify a list of characters, compress removes blanks.
	 * </p>
	 */
	public String compress( String arg0, String arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKStringParameter( arg0 );
		args[1] = new TKStringParameter( arg1 );
		TKFunctionParameter retVal = this.processFunction( "compress", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Removes specified characters from a character expression. If you
	 * do not specify a list of characters, compress removes blanks.
	 * </p>
	 */
	public String compress( String arg0, String arg1, String arg2 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[3];
		args[0] = new TKStringParameter( arg0 );
		args[1] = new TKStringParameter( arg1 );
		args[2] = new TKStringParameter( arg2 );
		TKFunctionParameter retVal = this.processFunction( "compress", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the corrected sum of squares of arg1..argN.
	 * </p>
	 */
	public double css( double [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKDoubleArrayParameter arg0Array = new TKDoubleArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "css", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the coefficient of variation of its arguments.
	 * </p>
	 */
	public double cv( double [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKDoubleArrayParameter arg0Array = new TKDoubleArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "cv", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the current date as a SAS date value.
	 * </p>
	 */
	public double date( )
	{
		// With null parameters the signature ends in "v", giving "d_date_v".
		TKFunctionParameter retVal = this.processFunction( "date", "d", null );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Converts a Julian date, which is in the form <i>yyddd</i> or <i>yyyyddd</i>,
	 * to a SAS Date value.
	 * </p>
	 */
	public double datejul( double arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKDoubleParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "datejul", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Extracts a date value from a SAS datetime value.
	 * </p>
	 */
	public double datepart( double arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKDoubleParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "datepart", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the current date and time of day as a SAS datetime value.
	 * </p>
	 */
	public double datetime( )
	{
		TKFunctionParameter retVal = this.processFunction( "datetime", "d", null );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Removes quotation marks from a character value.
	 * </p>
	 */
	public String dequote( String arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKStringParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "dequote", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Division function.
	 * </p>
	 */
	public double divide( double arg0, double arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKDoubleParameter( arg0 );
		args[1] = new TKDoubleParameter( arg1 );
		TKFunctionParameter retVal = this.processFunction( "divide", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the greatest common divisor for one or more integers.
	 * </p>
	 */
	public double gcd( double [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKDoubleArrayParameter arg0Array = new TKDoubleArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "gcd", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the greatest common divisor for one or more integers.
	 * </p>
	 */
	public int gcd( int [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKIntegerArrayParameter arg0Array = new TKIntegerArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "gcd", "i", args );
		return( (Integer) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the geometric mean of its arguments.
	 * </p>
	 */
	public double geomean( double [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKDoubleArrayParameter arg0Array = new TKDoubleArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "geomean", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the geometric mean of the nonzero values of its arguments.
	 * </p>
	 */
	public double geomeanz( double [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKDoubleArrayParameter arg0Array = new TKDoubleArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "geomeanz", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the harmonic mean of its arguments.
	 * </p>
	 */
	public double harmean( double [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKDoubleArrayParameter arg0Array = new TKDoubleArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "harmean", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the harmonic mean of the nonzero values of its arguments.
	 * </p>
	 */
	public double harmeanz( double [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKDoubleArrayParameter arg0Array = new TKDoubleArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "harmeanz", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Searches a character expression for a string of characters, and
	 * returns the position of the string in the character expression.
	 * </p>
	 */
	public double index( String arg0, String arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKStringParameter( arg0 );
		args[1] = new TKStringParameter( arg1 );
		TKFunctionParameter retVal = this.processFunction( "index", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Searches a character expression for any of the specified characters,
	 * and returns the position of that character in the character expression.
	 * </p>
	 */
	public double indexc( String arg0, String [] arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKStringParameter( arg0 );
		TKStringArrayParameter arg1Array = new TKStringArrayParameter( arg1.length );
		for( int i = 0 ; i < arg1.length ; i++ )
			arg1Array.addElement( arg1[i] );
		args[1] = arg1Array;
		TKFunctionParameter retVal = this.processFunction( "indexc", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Searches a character expression for a specified word and returns
	 * the first position of that word in the character expression.
	 * </p>
	 */
	public double indexw( String arg0, String arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKStringParameter( arg0 );
		args[1] = new TKStringParameter( arg1 );
		TKFunctionParameter retVal = this.processFunction( "indexw", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Searches a character expression for a specified word and returns
	 * the first position of that word in the character expression.
	 * </p>
	 */
	public double indexw( String arg0, String arg1, String arg2 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[3];
		args[0] = new TKStringParameter( arg0 );
		args[1] = new TKStringParameter( arg1 );
		args[2] = new TKStringParameter( arg2 );
		TKFunctionParameter retVal = this.processFunction( "indexw", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the interquartile range of its arguments.
	 * </p>
	 */
	public double iqr( double [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKDoubleArrayParameter arg0Array = new TKDoubleArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "iqr", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the kurtosis of its arguments.
	 * </p>
	 */
	public double kurtosis( double [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKDoubleArrayParameter arg0Array = new TKDoubleArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "kurtosis", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the kth largest of arg2..argN.
	 * </p>
	 */
	public double largest( double arg0, double [] arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKDoubleParameter( arg0 );
		TKDoubleArrayParameter arg1Array = new TKDoubleArrayParameter( arg1.length );
		for( int i = 0 ; i < arg1.length ; i++ )
			arg1Array.addElement( arg1[i] );
		args[1] = arg1Array;
		TKFunctionParameter retVal = this.processFunction( "largest", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Left-aligns a character expression.
	 * </p>
	 */
	public String left( String arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKStringParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "left", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the length of a character string, excluding trailing blanks.
	 * </p>
	 */
	public double length_d( String arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKStringParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "length", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the length of a character string.
	 * </p>
	 */
	public double lengthc_d( String arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKStringParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "lengthc", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the length of a character string, excluding trailing blanks.
	 * </p>
	 */
	public double lengthn_d( String arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKStringParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "lengthn", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the length of a character string, excluding trailing blanks.
	 * </p>
	 */
	public int length( String arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKStringParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "length", "i", args );
		// This uses the same server name as length_d. The "i" return code gives a separate
		// signature and an Integer result.
		return( (Integer) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the length of a character string.
	 * </p>
	 */
	public int lengthc( String arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKStringParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "lengthc", "i", args );
		return( (Integer) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the length of a character string, excluding trailing blanks.
	 * </p>
	 */
	public int lengthn( String arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKStringParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "lengthn", "i", args );
		return( (Integer) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the least common multiple of one or more integers.
	 * </p>
	 */
	public double lcm( double [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKDoubleArrayParameter arg0Array = new TKDoubleArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "lcm", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the least common multiple of one or more integers.
	 * </p>
	 */
	public int lcm( int [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKIntegerArrayParameter arg0Array = new TKIntegerArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "lcm", "i", args );
		return( (Integer) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Converts all letters in an argument to lowercase.
	 * </p>
	 */
	public String lowcase( String arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKStringParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "lowcase", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the median absolute deviation from the median of its arguments.
	 * </p>
	 */
	public double mad( double [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKDoubleArrayParameter arg0Array = new TKDoubleArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "mad", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the largest value.
	 * </p>
	 */
	public double max( double [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKDoubleArrayParameter arg0Array = new TKDoubleArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "max", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the arithmetic mean (average).
	 * </p>
	 */
	public double mean( double [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKDoubleArrayParameter arg0Array = new TKDoubleArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "mean", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the median value.
	 * </p>
	 */
	public double median( double [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKDoubleArrayParameter arg0Array = new TKDoubleArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "median", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the smallest value.
	 * </p>
	 */
	public double min( double [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKDoubleArrayParameter arg0Array = new TKDoubleArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "min", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Verifies the existence of missing values.
	 * </p>
	 */
	public double missing( double arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKDoubleParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "missing", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Verifies the existence of missing values.
	 * </p>
	 */
	public double missing( String arg0 )
	{
		// This shares "missing" with the double overload. The string parameter code gives it its
		// own signature, while the return code stays "d".
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKStringParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "missing", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the remainder from the division of the first argument
	 * by the second argument.
	 * </p>
	 */
	public double mod( double arg0, double arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKDoubleParameter( arg0 );
		args[1] = new TKDoubleParameter( arg1 );
		TKFunctionParameter retVal = this.processFunction( "mod", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the remainder from the division of the first argument
	 * by the second argument.
	 * </p>
	 */
	public double modz( double arg0, double arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKDoubleParameter( arg0 );
		args[1] = new TKDoubleParameter( arg1 );
		TKFunctionParameter retVal = this.processFunction( "modz", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the number of nonmissing values for numeric arguments.
	 * </p>
	 */
	public double n( double [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKDoubleArrayParameter arg0Array = new TKDoubleArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "n", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the number of missing values for numeric arguments.
	 * </p>
	 */
	public double nmiss( double [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKDoubleArrayParameter arg0Array = new TKDoubleArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "nmiss", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the position of the argN with the k-ranked value of arg2..argN.
	 * </p>
	 */
	public double ordinal( double arg0, double [] arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKDoubleParameter( arg0 );
		TKDoubleArrayParameter arg1Array = new TKDoubleArrayParameter( arg1.length );
		for( int i = 0 ; i < arg1.length ; i++ )
			arg1Array.addElement( arg1[i] );
		args[1] = arg1Array;
		TKFunctionParameter retVal = this.processFunction( "ordinal", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Computes the arg0th percentile given arg1..argN
	 * </p>
	 */
	public double pctl( double arg0, double [] arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKDoubleParameter( arg0 );
		TKDoubleArrayParameter arg1Array = new TKDoubleArrayParameter( arg1.length );
		for( int i = 0 ; i < arg1.length ; i++ )
			arg1Array.addElement( arg1[i] );
		args[1] = arg1Array;
		TKFunctionParameter retVal = this.processFunction( "pctl", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Option to provide a specific method for computing percentiles.
	 * </p>
	 */
	public double pctl1( double arg0, double [] arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKDoubleParameter( arg0 );
		TKDoubleArrayParameter arg1Array = new TKDoubleArrayParameter( arg1.length );
		for( int i = 0 ; i < arg1.length ; i++ )
			arg1Array.addElement( arg1[i] );
		args[1] = arg1Array;
		TKFunctionParameter retVal = this.processFunction( "pctl1", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Option to provide a specific method for computing percentiles.
	 * </p>
	 */
	public double pctl2( double arg0, double [] arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKDoubleParameter( arg0 );
		TKDoubleArrayParameter arg1Array = new TKDoubleArrayParameter( arg1.length );
		for( int i = 0 ; i < arg1.length ; i++ )
			arg1Array.addElement( arg1[i] );
		args[1] = arg1Array;
		TKFunctionParameter retVal = this.processFunction( "pctl2", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Option to provide a specific method for computing percentiles.
	 * </p>
	 */
	public double pctl3( double arg0, double [] arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKDoubleParameter( arg0 );
		TKDoubleArrayParameter arg1Array = new TKDoubleArrayParameter( arg1.length );
		for( int i = 0 ; i < arg1.length ; i++ )
			arg1Array.addElement( arg1[i] );
		args[1] = arg1Array;
		TKFunctionParameter retVal = this.processFunction( "pctl3", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Option to provide a specific method for computing percentiles.
	 * </p>
	 */
	public double pctl4( double arg0, double [] arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKDoubleParameter( arg0 );
		TKDoubleArrayParameter arg1Array = new TKDoubleArrayParameter( arg1.length );
		for( int i = 0 ; i < arg1.length ; i++ )
			arg1Array.addElement( arg1[i] );
		args[1] = arg1Array;
		TKFunctionParameter retVal = this.processFunction( "pctl4", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Option to provide a specific method for computing percentiles.
	 * </p>
	 */
	public double pctl5( double arg0, double [] arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKDoubleParameter( arg0 );
		TKDoubleArrayParameter arg1Array = new TKDoubleArrayParameter( arg1.length );
		for( int i = 0 ; i < arg1.length ; i++ )
			arg1Array.addElement( arg1[i] );
		args[1] = arg1Array;
		TKFunctionParameter retVal = this.processFunction( "pctl5", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns an argument enclosed in double quotation marks.
	 * </p>
	 */
	public String quote( String arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKStringParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "quote", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the range of the arguments.
	 * </p>
	 */
	public double range( double [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKDoubleArrayParameter arg0Array = new TKDoubleArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "range", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the position of a character in a collating sequence.
	 * </p>
	 */
	public double rank( String arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKStringParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "rank", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns a character value that is the result of repeating a character
	 * expression for a specified number of times.
	 * </p>
	 */
	public String repeat( String arg0, double arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKStringParameter( arg0 );
		args[1] = new TKDoubleParameter( arg1 );
		TKFunctionParameter retVal = this.processFunction( "repeat", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Reverses a character value.
	 * </p>
	 */
	public String reverse( String arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKStringParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "reverse", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Right-aligns a character expression.
	 * </p>
	 */
	public String right( String arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKStringParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "right", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the root mean square of arg1..argN.
	 * </p>
	 */
	public double rms( double [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKDoubleArrayParameter arg0Array = new TKDoubleArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "rms", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Rounds to the nearest round-off unit.
	 * </p>
	 */
	public double round( double arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKDoubleParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "round", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Rounds to the nearest round-off unit.
	 * </p>
	 */
	public double round( double arg0, double arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKDoubleParameter( arg0 );
		args[1] = new TKDoubleParameter( arg1 );
		TKFunctionParameter retVal = this.processFunction( "round", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Rounds to the nearest round-off unit. This function provides an
	 * unbiased rounding technique.
	 * </p>
	 */
	public double rounde( double arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKDoubleParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "rounde", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Rounds to the nearest round-off unit. This function provides an
	 * unbiased rounding technique.
	 * </p>
	 */
	public double rounde( double arg0, double arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKDoubleParameter( arg0 );
		args[1] = new TKDoubleParameter( arg1 );
		TKFunctionParameter retVal = this.processFunction( "rounde", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Rounds to the nearest round-off unit.
	 * </p>
	 */
	public double roundz( double arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKDoubleParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "roundz", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Rounds to the nearest round-off unit.
	 * </p>
	 */
	public double roundz( double arg0, double arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKDoubleParameter( arg0 );
		args[1] = new TKDoubleParameter( arg1 );
		TKFunctionParameter retVal = this.processFunction( "roundz", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the nth word from an expression, where the words in the
	 * expression are separated by delimiters.
	 * </p>
	 */
	public String scan( String arg0, double arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKStringParameter( arg0 );
		args[1] = new TKDoubleParameter( arg1 );
		TKFunctionParameter retVal = this.processFunction( "scan", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the nth word from an expression, where the words in the
	 * expression are separated by delimiters.
	 * </p>
	 */
	public String scan( String arg0, double arg1, String arg2 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[3];
		args[0] = new TKStringParameter( arg0 );
		args[1] = new TKDoubleParameter( arg1 );
		args[2] = new TKStringParameter( arg2 );
		TKFunctionParameter retVal = this.processFunction( "scan", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the nth word from an expression, where the words in the
	 * expression are separated by delimiters.
	 * </p>
	 */
	public String scan( String arg0, double arg1, String arg2, String arg3 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[4];
		args[0] = new TKStringParameter( arg0 );
		args[1] = new TKDoubleParameter( arg1 );
		args[2] = new TKStringParameter( arg2 );
		args[3] = new TKStringParameter( arg3 );
		TKFunctionParameter retVal = this.processFunction( "scan", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the nth word from an expression, where the words in the
	 * expression are separated by delimiters.
	 * </p>
	 */
	public String scan( String arg0, int arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKStringParameter( arg0 );
		// The int overloads send an integer parameter code instead of a double one, so the server
		// sees a different signature for the same name "scan".
		args[1] = new TKIntegerParameter( arg1 );
		TKFunctionParameter retVal = this.processFunction( "scan", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the nth word from an expression, where the words in the
	 * expression are separated by delimiters.
	 * </p>
	 */
	public String scan( String arg0, int arg1, String arg2 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[3];
		args[0] = new TKStringParameter( arg0 );
		args[1] = new TKIntegerParameter( arg1 );
		args[2] = new TKStringParameter( arg2 );
		TKFunctionParameter retVal = this.processFunction( "scan", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the nth word from an expression, where the words in the
	 * expression are separated by delimiters.
	 * </p>
	 */
	public String scan( String arg0, int arg1, String arg2, String arg3 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[4];
		args[0] = new TKStringParameter( arg0 );
		args[1] = new TKIntegerParameter( arg1 );
		args[2] = new TKStringParameter( arg2 );
		args[3] = new TKStringParameter( arg3 );
		TKFunctionParameter retVal = this.processFunction( "scan", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the skewness of its arguments.
	 * </p>
	 */
	public double skewness( double [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKDoubleArrayParameter arg0Array = new TKDoubleArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "skewness", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the kth smallest from arg2..argN.
	 * </p>
	 */
	public double smallest( double arg0, double [] arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKDoubleParameter( arg0 );
		TKDoubleArrayParameter arg1Array = new TKDoubleArrayParameter( arg1.length );
		for( int i = 0 ; i < arg1.length ; i++ )
			arg1Array.addElement( arg1[i] );
		args[1] = arg1Array;
		TKFunctionParameter retVal = this.processFunction( "smallest", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the standard deviation of its arguments.
	 * </p>
	 */
	public double std( double [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKDoubleArrayParameter arg0Array = new TKDoubleArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "std", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the standard error of the mean.
	 * </p>
	 */
	public double stderr( double [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKDoubleArrayParameter arg0Array = new TKDoubleArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "stderr", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns a character value, stripped of both leading and trailing blanks.
	 * </p>
	 */
	public String strip( String arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKStringParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "strip", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the sum of its arguments.
	 * </p>
	 */
	public double sum( double [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKDoubleArrayParameter arg0Array = new TKDoubleArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "sum", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns a substring.
	 * </p>
	 */
	public String substr( String arg0, double arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKStringParameter( arg0 );
		args[1] = new TKDoubleParameter( arg1 );
		TKFunctionParameter retVal = this.processFunction( "substr", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns a substring.
	 * </p>
	 */
	public String substr( String arg0, double arg1, double arg2 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[3];
		args[0] = new TKStringParameter( arg0 );
		args[1] = new TKDoubleParameter( arg1 );
		args[2] = new TKDoubleParameter( arg2 );
		TKFunctionParameter retVal = this.processFunction( "substr", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns a substring.
	 * </p>
	 */
	public String substr( String arg0, int arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKStringParameter( arg0 );
		args[1] = new TKIntegerParameter( arg1 );
		TKFunctionParameter retVal = this.processFunction( "substr", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns a substring.
	 * </p>
	 */
	public String substr( String arg0, int arg1, int arg2 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[3];
		args[0] = new TKStringParameter( arg0 );
		args[1] = new TKIntegerParameter( arg1 );
		args[2] = new TKIntegerParameter( arg2 );
		TKFunctionParameter retVal = this.processFunction( "substr", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Replaces specific single-byte or multibyte characters with other
	 * specific single-byte or multibyte characters.
	 * </p>
	 */
	public String translate( String arg0, String [] arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKStringParameter( arg0 );
		TKStringArrayParameter arg1Array = new TKStringArrayParameter( arg1.length );
		for( int i = 0 ; i < arg1.length ; i++ )
			arg1Array.addElement( arg1[i] );
		args[1] = arg1Array;
		TKFunctionParameter retVal = this.processFunction( "translate", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Replaces or removes all occurrences of a given substring.
	 * </p>
	 */
	public String transtrn( String arg0, String arg1, String arg2 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[3];
		args[0] = new TKStringParameter( arg0 );
		args[1] = new TKStringParameter( arg1 );
		args[2] = new TKStringParameter( arg2 );
		TKFunctionParameter retVal = this.processFunction( "transtrn", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Replaces or removes all occurrences of a word in a character
	 * string.
	 * </p>
	 */
	public String tranwrd( String arg0, String arg1, String arg2 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[3];
		args[0] = new TKStringParameter( arg0 );
		args[1] = new TKStringParameter( arg1 );
		args[2] = new TKStringParameter( arg2 );
		TKFunctionParameter retVal = this.processFunction( "tranwrd", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Removes trailing blanks from character expressions.
	 * </p>
	 */
	public String trim( String arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKStringParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "trim", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Trims trailing blanks from a string.
	 * </p>
	 */
	public String trimn( String arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKStringParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "trimn", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Truncates a numeric value to a specified length.
	 * </p>
	 */
	public double trunc( double arg0, double arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKDoubleParameter( arg0 );
		args[1] = new TKDoubleParameter( arg1 );
		TKFunctionParameter retVal = this.processFunction( "trunc", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Truncates a numeric value to a specified length.
	 * </p>
	 */
	public double trunc( double arg0, int arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKDoubleParameter( arg0 );
		args[1] = new TKIntegerParameter( arg1 );
		TKFunctionParameter retVal = this.processFunction( "trunc", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Converts all letters in an argument to uppercase.
	 * </p>
	 */
	public String upcase( String arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKStringParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "upcase", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the uncorrected sum of squares.
	 * </p>
	 */
	public double uss( double [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKDoubleArrayParameter arg0Array = new TKDoubleArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "uss", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the variance.
	 * </p>
	 */
	public double var( double [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKDoubleArrayParameter arg0Array = new TKDoubleArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		TKFunctionParameter retVal = this.processFunction( "var", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the position of the first character that is unique to one argument.
	 * </p>
	 */
	public short verify( short arg0, short [] arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		// The "s" return code must make newValue yield a value whose objectValue() is a Short, or
		// the cast below fails.
		args[0] = new TKShortParameter( arg0 );
		TKShortArrayParameter arg1Array = new TKShortArrayParameter( arg1.length );
		for( int i = 0 ; i < arg1.length ; i++ )
			arg1Array.addElement( arg1[i] );
		args[1] = arg1Array;
		TKFunctionParameter retVal = this.processFunction( "verify", "s", args );
		return( (Short) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Finds the position of an argument in a character list.
	 * </p>
	 */
	public double whichc( double arg0, String [] arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKDoubleParameter( arg0 );
		TKStringArrayParameter arg1Array = new TKStringArrayParameter( arg1.length );
		for( int i = 0 ; i < arg1.length ; i++ )
			arg1Array.addElement( arg1[i] );
		args[1] = arg1Array;
		TKFunctionParameter retVal = this.processFunction( "whichc", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** <p>
	 * Finds the position of an argument in a numeric list.
	 * </p>
	 */
	public double whichn( String arg0, double [] arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKStringParameter( arg0 );
		TKDoubleArrayParameter arg1Array = new TKDoubleArrayParameter( arg1.length );
		for( int i = 0 ; i < arg1.length ; i++ )
			arg1Array.addElement( arg1[i] );
		args[1] = arg1Array;
		TKFunctionParameter retVal = this.processFunction( "whichn", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** <p>
	 * Finds the position of an argument in a character list.
	 * </p>
	 * @see #whichc(double,String[])
	 */
	public int whichc( String arg0, String [] arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKStringParameter( arg0 );
		TKStringArrayParameter arg1Array = new TKStringArrayParameter( arg1.length );
		for( int i = 0 ; i < arg1.length ; i++ )
			arg1Array.addElement( arg1[i] );
		args[1] = arg1Array;
		TKFunctionParameter retVal = this.processFunction( "whichc", "i", args );
		return( (Integer) retVal.objectValue( ) );
	}

	/** <p>
	 * Finds the position of an argument in a numeric list.
	 * </p>
	 * @see #whichn(String,double[])
	 */
	public int whichn( double arg0, double [] arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKDoubleParameter( arg0 );
		TKDoubleArrayParameter arg1Array = new TKDoubleArrayParameter( arg1.length );
		for( int i = 0 ; i < arg1.length ; i++ )
			arg1Array.addElement( arg1[i] );
		args[1] = arg1Array;
		TKFunctionParameter retVal = this.processFunction( "whichn", "i", args );
		return( (Integer) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the arg0th character expression.
	 * </p>
	 */
	public String choosec( int arg0, String [] arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKIntegerParameter( arg0 );
		TKStringArrayParameter arg1Array = new TKStringArrayParameter( arg1.length );
		for( int i = 0 ; i < arg1.length ; i++ )
			arg1Array.addElement( arg1[i] );
		args[1] = arg1Array;
		TKFunctionParameter retVal = this.processFunction( "choosec", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the arg0th numeric value.
	 * </p>
	 */
	public String choosen( int arg0, int [] arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKIntegerParameter( arg0 );
		TKIntegerArrayParameter arg1Array = new TKIntegerArrayParameter( arg1.length );
		for( int i = 0 ; i < arg1.length ; i++ )
			arg1Array.addElement( arg1[i] );
		args[1] = arg1Array;
		TKFunctionParameter retVal = this.processFunction( "choosen", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** 
	 * <p>
	 * Returns the arg0th numeric value.
	 * </p>
	 */
	public String choosen( int arg0, double [] arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKIntegerParameter( arg0 );
		TKDoubleArrayParameter arg1Array = new TKDoubleArrayParameter( arg1.length );
		for( int i = 0 ; i < arg1.length ; i++ )
			arg1Array.addElement( arg1[i] );
		args[1] = arg1Array;
		TKFunctionParameter retVal = this.processFunction( "choosen", "t", args );
		return( (String) retVal.objectValue( ) );
	}

	/** <p>
	 * Returns the factorial of a specified nonnegative value.
	 * </p>
	 */
	public double fact( double arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKDoubleParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "fact", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	/** <p>
	 * Returns the number of combinations of <var>n</var> elements taken
	 * <var>r</var> at a time.
	 * </p>
	 */
	public int comb( int arg0, int arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKIntegerParameter( arg0 );
		args[1] = new TKIntegerParameter( arg1 );
		TKFunctionParameter retVal = this.processFunction( "comb", "i", args );
		return( (Integer) retVal.objectValue( ) );
	}

	/** <p>
	 * Returns the number of ways to order <var>n</var> elements taken
	 * <var>r</var> at a time.
	 * </p>
	 */
	public int perm( int arg0, int arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKIntegerParameter( arg0 );
		args[1] = new TKIntegerParameter( arg1 );
		TKFunctionParameter retVal = this.processFunction( "perm", "i", args );
		return( (Integer) retVal.objectValue( ) );
	}

	/** <p>
	 * Returns the number of ways to order <var>n</var> elements.
	 * </p>
	 */
	public int perm( int arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKIntegerParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "perm", "i", args );
		return( (Integer) retVal.objectValue( ) );
	}

	//---- Test ----//

	public int foo( )
	{
		// With no arguments the signature is "i_foo_v".
		TKFunctionParameter retVal = this.processFunction( "foo", "i", null );
		return( (Integer) retVal.objectValue( ) );
	}

	//---- math ----//

	public double tksin( double arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKDoubleParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "tksin", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	public double tksinh( double arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKDoubleParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "tksinh", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	public double tkasin( double arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKDoubleParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "tkasin", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	public double tkcos( double arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKDoubleParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "tkcos", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	public double tkcosh( double arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKDoubleParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "tkcosh", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	public double tkacos( double arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKDoubleParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "tkacos", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	public double tktan( double arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKDoubleParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "tktan", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	public double tktanh( double arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKDoubleParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "tktanh", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	public double tkatan( double arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKDoubleParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "tkatan", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	public double tkatan2( double arg0, double arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKDoubleParameter( arg0 );
		args[1] = new TKDoubleParameter( arg1 );
		TKFunctionParameter retVal = this.processFunction( "tkatan2", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	public double tkexp( double arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKDoubleParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "tkexp", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	public double tklog( double arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKDoubleParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "tklog", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	public double tklog2( double arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKDoubleParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "tklog2", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	public double tklog10( double arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKDoubleParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "tklog10", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	public double tksqrt( double arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKDoubleParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "tksqrt", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	public double tkceil( double arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKDoubleParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "tkceil", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	public double tkfloor( double arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKDoubleParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "tkfloor", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	public double tkpow( double arg0, double arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKDoubleParameter( arg0 );
		args[1] = new TKDoubleParameter( arg1 );
		TKFunctionParameter retVal = this.processFunction( "tkpow", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	public double tkldexp( double arg0, int arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKDoubleParameter( arg0 );
		args[1] = new TKIntegerParameter( arg1 );
		TKFunctionParameter retVal = this.processFunction( "tkldexp", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	public double [] tkfrexp( double arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKDoubleParameter( arg0 );
		// "D" is an array return code. The result is cast to TKDoubleArrayParameter, so
		// newValue("D") must yield that class, or a ClassCastException follows.
		TKFunctionParameter retVal = this.processFunction( "tkfrexp", "D", args );
		return( ( (TKDoubleArrayParameter) retVal ).getArray( ) );
	}

	public double [] tkmodf( double arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKDoubleParameter( arg0 );
		// As in tkfrexp, the "D" result must be a TKDoubleArrayParameter for this cast to succeed.
		TKFunctionParameter retVal = this.processFunction( "tkmodf", "D", args );
		return( ( (TKDoubleArrayParameter) retVal ).getArray( ) );
	}

	public double tkfmod( double arg0, double arg1 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[2];
		args[0] = new TKDoubleParameter( arg0 );
		args[1] = new TKDoubleParameter( arg1 );
		TKFunctionParameter retVal = this.processFunction( "tkfmod", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	public int tkabs( int arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKIntegerParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "tkabs", "i", args );
		return( (Integer) retVal.objectValue( ) );
	}

	/**
	 * This shares "tkabs" with the int overload. The "d" return code and the double parameter code
	 * give it its own signature.
	 */
	public double tkabs( double arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKDoubleParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "tkabs", "d", args );
		return( (Double) retVal.objectValue( ) );
	}

	// sum over integer arguments, returning an integer result
	public int sum( int [] arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		TKIntegerArrayParameter arg0Array = new TKIntegerArrayParameter( arg0.length );
		for( int i = 0 ; i < arg0.length ; i++ )
			arg0Array.addElement( arg0[i] );
		args[0] = arg0Array;
		// This shares the server name "sum" with sum(double[]). The "i" return code and the
		// integer array parameter code give it a separate signature.
		TKFunctionParameter retVal = this.processFunction( "sum", "i", args );
		return( (Integer) retVal.objectValue( ) );
	}

	public int utf8( String arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKStringParameter( arg0 );
		TKFunctionParameter retVal = this.processFunction( "utf8", "i", args );
		return( (Integer) retVal.objectValue( ) );
	}

	// env (enquire environment variable value)
	public String env( String arg0 )
	{
		TKFunctionParameter[] args = new TKFunctionParameter[1];
		args[0] = new TKStringParameter( arg0 );
		// The variable name is sent as a string, and the value comes back as a string under return
		// code "t".
		TKFunctionParameter retVal = this.processFunction( "env", "t", args );
		return( (String) retVal.objectValue( ) );
	}
}
