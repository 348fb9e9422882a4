package com.ralnoro.tk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
  * Class for short[] function parameters
  * 
  * @see TKFunction
  */
public class TKShortArrayParameter extends TKFunctionParameter {
	/**
	 * A short[] parameter. Elements carry no per-element type code.
	 */
	ArrayList<TKShortParameter> items;
	
	/**
	  * Create a {@code TKShortArrayParameter} object with no elements
	  */
	public TKShortArrayParameter() { 
		items = new ArrayList<TKShortParameter>(); 
	}

	/**
	  * Create a {@code TKShortArrayParameter} with a specified capacity
	  * 
	  * @param				initialCapacity initial capacity of the array
	  */
	public TKShortArrayParameter(int initialCapacity) { 
		items = new ArrayList<TKShortParameter>(initialCapacity); 
	}
	
	/**
	  * Add an element to the array
	  * 
	  * @param				element new element that is added to the array
	  */
	public void addElement(short element) { 
		items.add(new TKShortParameter(element));
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public String typeName() {
		return ShortArrayType;
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public int typeCode() {
		return ShortArrayItemType;
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public void writeValue(DataOutputStream dataStream) {
		try {
			int size = items.size();
			// Wire layout is a 4-byte count, then each element as a 2-byte short. Three elements
			// take 4 + 3*2 = 10 bytes.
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
			items = new ArrayList<TKShortParameter>();
			for (int i = 0; i < length; i++) {
				TKShortParameter theItem = new TKShortParameter();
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
	  * Get the short[] value
	  * 
	  * @return	short[] array
	  */
	public short[] getArray() {
		short[] theArray = new short[items.size()];
		for (int i = 0; i < items.size(); i++)
			theArray[i] = (Short) items.get(i).objectValue();
		return theArray;
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public boolean equals(TKFunctionParameter value) {
		if (typeCode() != value.typeCode())
			return false;
		// The cast relies on a matching type code meaning the same class.
		TKShortArrayParameter theArray = (TKShortArrayParameter) value;
		if (items.size() != theArray.items.size())
			return false;
		for (int i = 0; i < items.size(); i++)
			if (!items.get(i).equals(theArray.items.get(i)))
				return false;
		return true;
	}
	
}
