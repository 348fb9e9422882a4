package com.ralnoro.tk;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
  * Class for String function parameters
  * 
  * @see TKFunction
  */
public class TKStringParameter extends TKFunctionParameter {
	private String value;
	
	/**
	  * Create a string object for use in a function call
	  */
	public TKStringParameter() { 
		// Empty rather than null, so a default instance writes a zero length.
		value = ""; 
	}

	/**
	  * Create a string object with an initial value for use in a function call
	  * 
	  * @param		theValue string value
	  */
	public TKStringParameter(String theValue) { 
		value = theValue; 
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public String typeName() {
		return StringType;
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public int typeCode() {
		return StringItemType;
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public void writeValue(DataOutputStream dataStream) {
		try {
			// The prefix is the UTF-8 byte count, not the character count. "é" is one character
			// but two bytes, so its prefix is 2.
			byte[] stringBytes = value.getBytes("UTF-8");
			dataStream.writeInt(stringBytes.length);
			dataStream.write(stringBytes);
		} catch (Exception e) {
			throw new TKSocketException(e);
		}
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public void readValue(DataInputStream inputStream) {
		try {
			int byteLength = inputStream.readInt();
			// A zero length reads no bytes.
			if (byteLength == 0)
				value = "";
			else {
				byte[] stringBytes = readBytes(inputStream, byteLength);
				value = new String(stringBytes, "UTF-8");
			}
		} catch (Exception e) {
			throw new TKSocketException(e);
		}
	}

	private static byte[] readBytes(DataInputStream inputStream, int byteLength) throws IOException {
		if (byteLength < 0)
			throw new IOException("Invalid string length: " + byteLength);
		// Reads in chunks of at most 8192 bytes, so a large declared length is not allocated
		// before the bytes arrive. A length of 20000 takes at least three reads: 8192, 8192 and
		// 3616.
		byte[] chunk = new byte[Math.min(byteLength, 8192)];
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
		int remaining = byteLength;
		while (remaining > 0) {
			int count = inputStream.read(chunk, 0, Math.min(remaining, chunk.length));
			// The stream ending before the declared length is reached raises EOFException.
			if (count < 0)
				throw new EOFException();
			buffer.write(chunk, 0, count);
			remaining -= count;
		}
		return buffer.toByteArray();
	}

	/**
	  * Get the value
	  *
	  * @return the object value
	  */
	public Object objectValue() {
		return value;
	}

	/*
	 * Internal method -- Do not use
	 */
	public boolean equals(TKFunctionParameter parmValue) {
		if (typeCode() != parmValue.typeCode())
			return false;
		// Compares by string content, not identity.
		return (value.equals(((TKStringParameter) parmValue).value));
	}
	
}
