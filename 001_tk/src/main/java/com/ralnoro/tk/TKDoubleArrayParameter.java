/*
 * Holds an ordered list of double elements as one remote-call parameter. On the stream it is a
 * 4-byte element count followed by each element as an 8-byte double. Callers fill the list with
 * addElement, or readValue replaces it from a stream; objectValue, getArray and equals read it
 * back. Any stream error, including a negative count, is rethrown as TKSocketException.
 */
package com.ralnoro.tk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TKDoubleArrayParameter extends TKFunctionParameter {
    /**
     * Package-visible so that equals can reach another instance's elements directly.
     */
    ArrayList<TKDoubleParameter> items;

    public TKDoubleArrayParameter() {
        items = new ArrayList<TKDoubleParameter>();
    }

    /**
     * The capacity only presizes the list; the parameter starts with no elements.
     */
    public TKDoubleArrayParameter(final int initialCapacity) {
        items = new ArrayList<TKDoubleParameter>(initialCapacity);
    }

    public void addElement(final double element) {
        items.add(new TKDoubleParameter(element));
    }

    @Override
    public String typeName() { return (DoubleArrayType); }

    @Override
    public int typeCode() { return DoubleArrayItemType; }

    /**
     * Two elements, for example, take 4 + 2 × 8 = 20 bytes.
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
            // The count is checked before items is replaced, so a negative count keeps the
            // previous elements.
            if (length < 0) throw new IOException("Invalid array length: " + length);
            items = new ArrayList<TKDoubleParameter>();
            for (int i = 0; i < length; i++) {
                TKDoubleParameter theItem = new TKDoubleParameter();
                items.add(theItem);
                theItem.readValue(inputStream);
            }
        } catch (Exception e) {
            throw new TKSocketException(e);
        }
    }

    @Override
    public Object objectValue() {
        // Returns a new list of boxed Double values, so edits to it do not reach items.
        ArrayList<Object> theList = new ArrayList<Object>(items.size());
        for (int i = 0; i < items.size(); i++) {
            theList.add(items.get(i).objectValue());
        }
        return (theList);
    }

    /**
     * Unboxes each element's Double into a new primitive array of the same length.
     */
    public double[] getArray() {
        double[] theArray = new double[items.size()];
        for (int i = 0; i < items.size(); i++)
            theArray[i] = (Double) items.get(i).objectValue();
        return theArray;
    }

    @Override
    public boolean equals(final TKFunctionParameter value) {
        // Elements compare with ==, so a NaN element never matches while 0.0 and -0.0 do; sizes
        // must agree first.
        if (typeCode() != value.typeCode()) return false;

        TKDoubleArrayParameter valueArray = (TKDoubleArrayParameter) value;
        if (items.size() != valueArray.items.size()) return false;

        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).equals(valueArray.items.get(i))) return false;
        }
        return true;
    }

}
