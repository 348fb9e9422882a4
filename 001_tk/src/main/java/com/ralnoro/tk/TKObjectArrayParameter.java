package com.ralnoro.tk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
  * Class for Object[] function parameters
  * 
  * @see TKFunction
  */
public class TKObjectArrayParameter extends TKFunctionParameter {
	/**
	 * Elements may be any parameter type, so each one is written with its own type code.
	 */
	ArrayList<TKFunctionParameter> items;
	
	/**
	  * Create a {@code TKObjectArrayParameter} object with no elements
	  */
	public TKObjectArrayParameter() { 
		items = new ArrayList<TKFunctionParameter>(); 
	}

	/**
	  * Create a {@code TKObjectArrayParameter} with a specified capacity
	  * 
	  * @param				initialCapacity initial capacity of the array
	  */
	public TKObjectArrayParameter(int initialCapacity) { 
		items = new ArrayList<TKFunctionParameter>(initialCapacity); 
	}
	
	/**
	  * Add an element to the array
	  * 
	  * @param				element new element that is added to the array
	  */
	public void addElement(TKFunctionParameter element) { 
		// The element is stored by reference. Changes made to it later show up when the array is
		// written.
		items.add(element);
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public String typeName() {
		return ObjectArrayType;
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public int typeCode() {
		return ObjectArrayItemType;
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public void writeValue(DataOutputStream dataStream) {
		try {
			int size = items.size();
			dataStream.writeInt(size);
			for (int i = 0; i < size; i++) {
				TKFunctionParameter theValue = items.get(i);
				// Each element is prefixed with its 2-byte type code so the reader can choose the
				// class. A long element takes 2 + 8 = 10 bytes.
				dataStream.writeShort(theValue.typeCode());
				theValue.writeValue(dataStream);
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
			if (length < 0)
				throw new IOException("Invalid array length: " + length);
			// Replaces the current list, so elements added before reading are discarded.
			items = new ArrayList<TKFunctionParameter>();
			for (int i = 0; i < length; i++) {
				short typeCode = inputStream.readShort();
				// The type code read just before each element decides which parameter class
				// consumes the bytes that follow.
				TKFunctionParameter theItem = TKFunctionParameter.newValue(typeCode);
				if (theItem == null) {
					throw new IOException("Unknown entry type: "+Short.toString(typeCode));
				}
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
		// Each element is unwrapped through its own objectValue, so array elements come back as
		// nested lists.
		ArrayList<Object> theList = new ArrayList<Object>(items.size());
		for (int i = 0; i < items.size(); i++)
			theList.add(items.get(i).objectValue());
		return theList;
	}

	/**
	  * Get the Object[] value
	  * 
	  * @return	Object[] array
	  */
	public Object[] getArray() {
		Object[] theArray = new Object[items.size()];
		for (int i = 0; i < items.size(); i++)
			theArray[i] = items.get(i).objectValue();
		return theArray;
	}
	
	/**
	  * Get an element from the array
	  * 
	  * @param			pos Element position
	  * @return			the array element
	  */
	public TKFunctionParameter get(int pos) {
		return items.get(pos);
	}
	
	/**
	  * Count the elements in the array
	  * 
	  * @return			the number of elements in the array
	  */
	public int count() {
		return items.size();
	}
	
	/*
	 * Internal method -- Do not use
	 */
	public boolean equals(TKFunctionParameter value) {
		if (typeCode() != value.typeCode())
			return false;
		TKObjectArrayParameter theArray = (TKObjectArrayParameter) value;
		if (items.size() != theArray.items.size())
			return false;
		// Compares element by element using each element's own equals, so order matters.
		for (int i = 0; i < items.size(); i++)
			if (!items.get(i).equals(theArray.items.get(i)))
				return false;
		return true;
	}
	
}
