package com.ralnoro.tk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
  * Class for long[] function parameters
  * 
  * @see TKFunction
  */
public class TKLongArrayParameter extends TKFunctionParameter {
	/**
	 * A long[] parameter. Elements carry no per-element type code, because every element is a
	 * long.
	 */
	ArrayList<TKLongParameter> items;
	
	/**
	  * Create a {@code TKLongArrayParameter} object with no elements
	  */
	public TKLongArrayParameter() { 
		items = new ArrayList<TKLongParameter>(); 
	}

	/**
	  * Create a {@code TKLongArrayParameter} with a specified capacity
	  * 
	  * @param				initialCapacity initial capacity of the array
	  */
	public TKLongArrayParameter(int initialCapacity) { 
		items = new ArrayList<TKLongParameter>(initialCapacity); 
	}
	
	/**
	  * Add an element to the array
	  * 
	  * @param				element new element that is added to the array
	  */
	public void addElement(long element) { 
		items.add(new TKLongParameter(element));
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public String typeName() {
		return LongArrayType;
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public int typeCode() {
		return LongArrayItemType;
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public void writeValue(DataOutputStream dataStream) {
		try {
			int size = items.size();
			// Wire layout is a 4-byte count, then each element as an 8-byte long. Three elements
			// take 4 + 3*8 = 28 bytes.
			dataStream.writeInt(size);
			for (int i = 0; i < size; i++) {
				items.get(i).writeValue(dataStream);
			}
		} catch (Exception e) {
			throw new TKSocketException(e);
		}
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public void readValue(DataInputStream inputStream) {
		try {
			int length = inputStream.readInt();
			// A negative count is rejected before any element is read. A count of zero yields an
			// empty array.
			if (length < 0)
				throw new IOException("Invalid array length: " + length);
			// Replaces the current list, so elements added before reading are discarded.
			items = new ArrayList<TKLongParameter>();
			for (int i = 0; i < length; i++) {
				TKLongParameter theItem = new TKLongParameter();
				items.add(theItem);
				theItem.readValue(inputStream);
			}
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
		ArrayList<Object> theList = new ArrayList<Object>(items.size());
		for (int i = 0; i < items.size(); i++)
			theList.add(items.get(i).objectValue());
		return theList;
	}

	/**
	  * Get the long[] value
	  * 
	  * @return	long[] array
	  */
	public long[] getArray() {
		long[] theArray = new long[items.size()];
		for (int i = 0; i < items.size(); i++)
			theArray[i] = (Long) items.get(i).objectValue();
		return theArray;
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public boolean equals(TKFunctionParameter value) {
		if (typeCode() != value.typeCode())
			return false;
		// The cast relies on a matching type code meaning the same class.
		TKLongArrayParameter theArray = (TKLongArrayParameter) value;
		if (items.size() != theArray.items.size())
			return false;
		for (int i = 0; i < items.size(); i++)
			if (!items.get(i).equals(theArray.items.get(i)))
				return false;
		return true;
	}
	
}
