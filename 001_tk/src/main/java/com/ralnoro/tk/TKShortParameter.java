package com.ralnoro.tk;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
  * Class for short function parameters
  * 
  * @see TKFunction
  */
public class TKShortParameter extends TKFunctionParameter {
	/**
	 * Zero when built with no value and until readValue sets it.
	 */
	private short value;
	
	/**
	  * Create a short object for use in a function call
	  */
	public TKShortParameter() { 
		value = 0; 
	}

	/**
	  * Create a short object with an initial value for use in a function call
	  * 
	  * @param		theValue short value
	  */
	public TKShortParameter(short theValue) { 
		value = theValue; 
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public String typeName() {
		return ShortType;
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public int typeCode() {
		return ShortItemType;
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public void writeValue(DataOutputStream dataStream) {
		try {
			// Always 2 big-endian bytes. readValue must consume exactly the same.
			dataStream.writeShort(value);
		} catch (Exception e) {
			throw new TKSocketException(e);
		}
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public void readValue(DataInputStream inputStream) {
		try {
			value = inputStream.readShort();
		} catch (Exception e) {
			throw new TKSocketException(e);
		}
	}

	/**
	  * Get the value
	  *
	  * @return the object value
	  */
	public Object objectValue() {
		return new Short(value);
	}

	/*
	 * Internal method -- Do not use
	 */
	public boolean equals(TKFunctionParameter parmValue) {
		if (typeCode() != parmValue.typeCode())
			return false;
		// Reached only when the type codes match, so the cast holds.
		return (value == ((TKShortParameter) parmValue).value);
	}
	
}
