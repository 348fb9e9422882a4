package com.ralnoro.tk;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * This class represents a double parameter object for a remote prcedure call.
 * The instance of this object can be passed as either an input, output or
 * stream parameter to the callFunction and callProcedure methods of TKBridge
 * and TKServerSession.
 */
public class TKDoubleParameter extends TKFunctionParameter {
    private double value;

    private static native double doubleFromBytes(byte[] bytes);
    private static native byte[] doubleToBytes(double value);

    /**
     * Allocate a double parameter with an initial value of 0.0.
     */
    public TKDoubleParameter() {
        this.value = 0.0;
    }

    /**
     * Allocate a double parameter with an initial value.
     *
     * @param theValue
     *            The initial value to data store in this parameter.
     */
    public TKDoubleParameter(final double theValue) {
        this.value = theValue;
    }

    /**
     * Return the type of this parameter as a character value.
     *
     * @return The type description for a scalar double.
     */
    @Override
    public String typeName() {
        return (DoubleType);
    }

    /**
     * Return the type code of this parameter.
     *
     * @return The type code for a scalar double.
     */
    @Override
    public int typeCode() {
        return (DoubleItemType);
    }

    /**
     * Write the contents of this parameter into a data stream.
     *
     * @param dataStream
     *            The output data stream to the remote procedure.
     */
    @Override
    public void writeValue(final DataOutputStream dataStream) {
        try {
            // writeDouble sends the 8-byte IEEE 754 bit pattern, high byte first.
            dataStream.writeDouble(this.value);
        } catch (Exception e) {
            throw new TKSocketException(e);
        }
    }

    /**
     * Read the contents of this parameter from a data stream.
     */
    @Override
    public void readValue(final DataInputStream inputStream) {
        try {
            // readDouble reads the same 8-byte big-endian layout that writeValue produces.
            this.value = inputStream.readDouble();
        } catch (Exception e) {
            throw new TKSocketException(e);
        }
    }

    /**
     * Get the parameter value as a java native object.
     *
     * @return The current value of this parameter as a java object.
     */
    @Override
    public Object objectValue() {
        return (new Double(this.value));
    }

    @Override
    public boolean equals(final TKFunctionParameter parmValue) {
        // A null argument throws NullPointerException here.
        if (parmValue.typeCode() != this.typeCode())
            return false;
        // This compares primitives with ==, so NaN never equals NaN, while 0.0 equals -0.0.
        return this.value == ((TKDoubleParameter) parmValue).value;
    }
}
