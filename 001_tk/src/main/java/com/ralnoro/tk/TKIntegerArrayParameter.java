/*
 * Holds an ordered list of int elements as one remote-call parameter. On the stream it is a 4-byte
 * element count followed by each element as a 4-byte int. addElement and the constructors build
 * the list locally; readValue replaces it from a stream; objectValue, getArray and equals read it
 * back. Stream errors, including a negative count, are rethrown as TKSocketException.
 */
package com.ralnoro.tk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * This class represents an array of integer parameter objects.
 */
public class TKIntegerArrayParameter extends TKFunctionParameter {
    /**
     * Package-visible so that equals can compare another instance's elements without accessors.
     */
    ArrayList<TKIntegerParameter> items;

    public TKIntegerArrayParameter() {
        items = new ArrayList<TKIntegerParameter>();
    }

    /**
     * Presizes the list only; the parameter is still empty until elements are added.
     */
    public TKIntegerArrayParameter(final int initialCapacity) {
        items = new ArrayList<TKIntegerParameter>(initialCapacity);
    }

    public void addElement(final int element) {
        items.add(new TKIntegerParameter(element));
    }

    @Override
    public String typeName() { return (IntegerArrayType); }

    @Override
    public int typeCode() { return IntegerArrayItemType; }

    /**
     * For example, [7, -1, 0] is written as the count 3 and then three ints, 4 + 3 × 4 = 16 bytes.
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
            // The check runs before items is replaced, so a negative count leaves the existing
            // elements in place.
            if (length < 0) throw new IOException("Invalid array length: " + length);
            items = new ArrayList<TKIntegerParameter>();
            for (int i = 0; i < length; i++) {
                TKIntegerParameter theItem = new TKIntegerParameter();
                items.add(theItem);
                theItem.readValue(inputStream);
            }
        } catch (Exception e) {
            throw new TKSocketException(e);
        }
    }

    @Override
    public Object objectValue() {
        // Builds a fresh list of boxed Integer values, so modifying the result does not touch
        // items.
        ArrayList<Object> theList = new ArrayList<Object>(items.size());
        for (int i = 0; i < items.size(); i++) {
            theList.add(items.get(i).objectValue());
        }
        return(theList);
    }

    /**
     * Unboxes each element's Integer into a new int array; an empty list gives a zero-length
     * array.
     */
    public int[] getArray() {
        int[] theArray = new int[items.size()];
        for (int i = 0; i < items.size(); i++)
            theArray[i] = (Integer) items.get(i).objectValue();
        return theArray;
    }

    @Override
    public boolean equals(TKFunctionParameter value) {
        // The type code check comes before the cast; after it, sizes and then each element are
        // compared in order, stopping at the first difference.
        if (typeCode() != value.typeCode()) return false;

        TKIntegerArrayParameter theArray = (TKIntegerArrayParameter)value;
        if (items.size() != theArray.items.size()) return false;

        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).equals(theArray.items.get(i))) return false;
        }
        return true;
    }
}
