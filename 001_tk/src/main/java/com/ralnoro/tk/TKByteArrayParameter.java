/*
 * Holds an ordered list of byte elements as a single remote-call parameter. On the stream it is a
 * 4-byte element count followed by one byte per element. The list is filled by addElement or
 * replaced wholesale by readValue, and it is read back by objectValue, getArray and equals. Any
 * stream error, including a negative count, is rethrown as TKSocketException.
 */
package com.ralnoro.tk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TKByteArrayParameter extends TKFunctionParameter {
    /**
     * Package-visible so that equals can compare another instance's elements directly.
     */
    ArrayList<TKByteParameter> items;

    public TKByteArrayParameter() {
        items = new ArrayList<TKByteParameter>();
    }

    /**
     * Only presizes the list; no elements exist until addElement or readValue adds them.
     */
    public TKByteArrayParameter(final int initialCapacity) {
        items = new ArrayList<TKByteParameter>(initialCapacity);
    }

    public void addElement(final byte element) {
        items.add(new TKByteParameter(element));
    }

    @Override
    public String typeName() { return (ByteArrayType); }

    @Override
    public int typeCode() { return ByteArrayItemType; }

    /**
     * For example, [1, 2, 3] goes out as the count 3 in 4 bytes and then 3 single bytes, 7 bytes
     * in all.
     */
    @Override
    public void writeValue(final DataOutputStream dataStream) {
        try {
            int size = items.size();
            dataStream.writeInt(size);
            for (int i = 0; i < size; i++) {
                items.get(i).writeValue(dataStream);
            }
        } catch (Exception e) {
            throw new TKSocketException(e);
        }
    }

    @Override
    public void readValue(final DataInputStream inputStream) {
        try {
            int length = inputStream.readInt();
            // Rejecting a negative count happens before the list is replaced, so the old elements
            // survive that failure.
            if (length < 0) throw new IOException("Invalid array length: " + length);
            items = new ArrayList<TKByteParameter>();
            for (int i = 0; i < length; i++) {
                TKByteParameter theItem = new TKByteParameter();
                items.add(theItem);
                theItem.readValue(inputStream);
            }
        } catch (Exception e) {
            throw new TKSocketException(e);
        }
    }

    @Override
    public Object objectValue() {
        // Builds a fresh list of boxed Byte values, so changing the returned list does not change
        // items.
        ArrayList<Object> theList = new ArrayList<Object>(items.size());
        for (int i = 0; i < items.size(); i++) {
            theList.add(items.get(i).objectValue());
        }
        return theList;
    }

    /**
     * Each element's Byte is unboxed into a new array of the same length.
     */
    public byte[] getArray() {
        byte[] theArray = new byte[items.size()];
        for (int i = 0; i < items.size(); i++)
            theArray[i] = (Byte) items.get(i).objectValue();
        return theArray;
    }

    @Override
    public boolean equals(final TKFunctionParameter value) {
        // Sizes must match before the element-by-element comparison, which stops at the first
        // difference.
        if (typeCode() != value.typeCode()) return false;

        TKByteArrayParameter theArray = (TKByteArrayParameter) value;
        if (items.size() != theArray.items.size()) return false;

        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).equals(theArray.items.get(i))) return false;
        }
        return true;
    }
}
