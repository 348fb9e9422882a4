package com.ralnoro.tk;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * This class represents a integer parameter object for a remote prcedure call.
 * The instance of this object can be passed as either an input, output or
 * stream parameter to the callFunction and callProcedure methods of TKBridge
 * and TKServerSession.
 */
public class TKIntegerParameter extends TKFunctionParameter {
    private int value;

    /**
     * Allocate a integer parameter with an initial value of 0.
     */
    public TKIntegerParameter() {
        this.value = 0;
    }

    /**
     * Allocate a integer parameter with an initial value.
     *
     * @param theValue
     *            The initial value to data store in this parameter.
     */
    public TKIntegerParameter(final int theValue) {
        this.value = theValue;
    }

    /**
     * Return the type of this parameter as a character value.
     *
     * @return The type description for a scalar integer.
     */
    @Override
    public String typeName() {
        return (IntegerType);
    }

    /**
     * Return the type code of this parameter.
     *
     * @return The type code for a scalar integer.
     */
    @Override
    public int typeCode() {
        return (IntegerItemType);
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
            // writeInt sends 4 bytes, high byte first, so 1 goes out as 00 00 00 01.
            dataStream.writeInt(this.value);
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
            // readInt reads the same 4-byte big-endian layout that writeValue produces.
            this.value = inputStream.readInt();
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
        return (new Integer(this.value));
    }

    @Override
    public boolean equals(final TKFunctionParameter parmValue) {
        // A null argument throws NullPointerException. Matching type codes are taken to mean the
        // cast below succeeds.
        if (typeCode() != parmValue.typeCode())
            return false;
        // This overloads Object.equals rather than overriding it, so collections that compare with
        // equals(Object) do not call it.
        return this.value == ((TKIntegerParameter) parmValue).value;
    }
}
