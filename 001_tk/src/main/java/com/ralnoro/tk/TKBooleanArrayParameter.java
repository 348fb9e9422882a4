/*
 * Holds an ordered list of boolean elements as one remote-call parameter. On the stream it is a
 * 4-byte element count followed by each element's own encoding. addElement and the constructors
 * fill the list locally, and readValue replaces it from a stream; objectValue, getArray and equals
 * read it back. Stream failures, including a negative count, come out as TKSocketException.
 */
package com.ralnoro.tk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TKBooleanArrayParameter extends TKFunctionParameter {
    /**
     * Package-visible so that equals can read another instance's list directly; list order is the
     * order written to the stream.
     */
    ArrayList<TKBooleanParameter> items;

    public TKBooleanArrayParameter() {
        items = new ArrayList<TKBooleanParameter>();
    }

    /**
     * The capacity only sizes the backing list, so the parameter still starts with no elements.
     */
    public TKBooleanArrayParameter(final int initialCapacity) {
        items = new ArrayList<TKBooleanParameter>(initialCapacity);
    }

    public void addElement(final boolean element) {
        items.add(new TKBooleanParameter(element));
    }

    @Override
    public String typeName() { return(BooleanArrayType); }

    @Override
    public int typeCode() { return BooleanArrayItemType; }

    /**
     * Each boolean element writes a 2-byte short, so three elements take 4 + 3 × 2 = 10 bytes.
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
            // The count is checked before the list is replaced, so a negative count leaves the
            // current elements untouched.
            if (length < 0) throw new IOException("Invalid array length: " + length);
            items = new ArrayList<TKBooleanParameter>();
            for (int i = 0; i < length; i++) {
                TKBooleanParameter theItem = new TKBooleanParameter();
                items.add(theItem);
                theItem.readValue(inputStream);
            }
        } catch (Exception e) {
            throw new TKSocketException(e);
        }
    }

    @Override
    public Object objectValue() {
        ArrayList<Object> theList = new ArrayList<Object>(items.size());
        for (int i = 0; i < items.size(); i++) {
            theList.add(items.get(i).objectValue());
        }
        return(theList);
    }

    /**
     * Unboxes each element's Boolean into a new primitive array; an empty list gives a zero-length
     * array.
     */
    public boolean[] getArray() {
        boolean[] theArray = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++)
            theArray[i] = (Boolean) items.get(i).objectValue();
        return theArray;
    }

    @Override
    public boolean equals(TKFunctionParameter value) {
        // The type code is compared first so that the cast below is reached only for instances
        // reporting the boolean array code; then sizes and each element are compared in order.
        if (value.typeCode() != typeCode()) return false;

        TKBooleanArrayParameter theArray = (TKBooleanArrayParameter) value;
        if (items.size() != theArray.items.size()) return false;
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).equals(theArray.items.get(i))) return false;
        }
        return true;
    }
}
