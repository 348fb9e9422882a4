/*
 * Carries one byte as a remote-call parameter, written and read as a single signed byte; stream
 * errors become TKSocketException.
 */
package com.ralnoro.tk;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class TKByteParameter extends TKFunctionParameter {
    private byte value;

    public TKByteParameter() { value = 0; }

    public TKByteParameter(final byte theValue) { value = theValue; }

    public String typeName() {
        return (ByteType);
    }

    public int typeCode() {
        return (ByteItemType);
    }

    public void writeValue(final DataOutputStream dataStream) {
        try {
            // writeByte emits only the low 8 bits of the value.
            dataStream.writeByte(value);
        } catch (Exception e) {
            throw new TKSocketException(e);
        }
    }

    public void readValue(final DataInputStream inputStream) {
        try {
            // readByte yields a signed value in the range -128 to 127.
            value = inputStream.readByte();
        } catch (Exception e) {
            throw new TKSocketException(e);
        }
    }

    public Object objectValue() {
        return (new Byte(value));
    }

    @Override
    public boolean equals(final TKFunctionParameter theValue) {
        // Checking the type code first keeps the cast from being reached for parameters of other
        // types, which then compare as unequal.
        if (this.typeCode() != theValue.typeCode()) return false;
        return ((TKByteParameter)theValue).value == value;
    }
}
