package com.ralnoro.tk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
  * Class for String[] function parameters
  * 
  * @see TKFunction
  */
public class TKStringArrayParameter extends TKFunctionParameter {
	/**
	 * A String[] parameter. Each element carries its own length prefix but no type code.
	 */
	ArrayList<TKStringParameter> items;
	
	/**
	  * Create a {@code TKStringArrayParameter} object with no elements
	  */
	public TKStringArrayParameter() { 
		items = new ArrayList<TKStringParameter>(); 
	}

	/**
	  * Create a {@code TKStringArrayParameter} with a specified capacity
	  * 
	  * @param				initialCapacity initial capacity of the array
	  */
	public TKStringArrayParameter(int initialCapacity) { 
		items = new ArrayList<TKStringParameter>(initialCapacity); 
	}
	
	/**
	  * Add an element to the array
	  * 
	  * @param				element new element that is added to the array
	  */
	public void addElement(String element) { 
		items.add(new TKStringParameter(element));
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public String typeName() {
		return StringArrayType;
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public int typeCode() {
		return StringArrayItemType;
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public void writeValue(DataOutputStream dataStream) {
		try {
			int size = items.size();
			// Wire layout is a 4-byte count, then each string as length plus bytes. ["ab", ""]
			// takes 4 + (4+2) + (4+0) = 14 bytes.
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
			items = new ArrayList<TKStringParameter>();
			for (int i = 0; i < length; i++) {
				TKStringParameter theItem = new TKStringParameter();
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
	  * Get the String[] value
	  * 
	  * @return	String[] array
	  */
	public String[] getArray() {
		String[] theArray = new String[items.size()];
		for (int i = 0; i < items.size(); i++)
			theArray[i] = (String) items.get(i).objectValue();
		return theArray;
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public boolean equals(TKFunctionParameter value) {
		if (typeCode() != value.typeCode())
			return false;
		// The cast relies on a matching type code meaning the same class.
		TKStringArrayParameter theArray = (TKStringArrayParameter) value;
		if (items.size() != theArray.items.size())
			return false;
		for (int i = 0; i < items.size(); i++)
			if (!items.get(i).equals(theArray.items.get(i)))
				return false;
		return true;
	}
	
}
