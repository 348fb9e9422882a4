package com.ralnoro.tk;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
  * Class for long function parameters
  * 
  * @see TKFunction
  */
public class TKLongParameter extends TKFunctionParameter {
	/**
	 * Zero when built with no value and until readValue sets it.
	 */
	private long value;
	
	/**
	  * Create a long object for use in a function call
	  */
	public TKLongParameter() { 
		value = 0; 
	}

	/**
	  * Create a long object with an initial value for use in a function call
	  * 
	  * @param		theValue long value
	  */
	public TKLongParameter(long theValue) { 
		value = theValue; 
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public String typeName() {
		return LongType;
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public int typeCode() {
		return LongItemType;
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public void writeValue(DataOutputStream dataStream) {
		try {
			// Always 8 big-endian bytes. readValue must consume exactly the same.
			dataStream.writeLong(value);
		} catch (Exception e) {
			throw new TKSocketException(e);
		}
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public void readValue(DataInputStream inputStream) {
		try {
			value = inputStream.readLong();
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
		return new Long(value);
	}

	/*
	 * Internal method -- Do not use
	 */
	public boolean equals(TKFunctionParameter parmValue) {
		if (typeCode() != parmValue.typeCode())
			return false;
		// Reached only when the type codes match, so the cast holds.
		return (value == ((TKLongParameter) parmValue).value);
	}
	
}
