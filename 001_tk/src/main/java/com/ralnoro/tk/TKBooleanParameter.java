package com.ralnoro.tk;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * This class represents a boolean parameter object for a remote procedure
 * call. The instance of this object can be passed as either an input, output or
 * stream parameter to the callFunction and callProcedure methods of TKBridge
 * and TKServerSession.
 */
public class TKBooleanParameter extends TKFunctionParameter {
    private boolean value;

    /**
     * Allocate a boolean parameter with an initial value of false.
     */
    public TKBooleanParameter() {
        this.value = false;
    }

    /**
     * Allocate a boolean parameter with an initial value.
     *
     * @param theValue
     *            The initial value to data store in this parameter.
     */
    public TKBooleanParameter(final boolean theValue) {
        this.value = theValue;
    }

    /**
     * Return the type of this parameter as a character value.
     *
     * @return The type description for a scalar boolean.
     */
    @Override
    public String typeName() {
        return (BooleanType);
    }

    /**
     * Return the type code of this parameter.
     *
     * @return The type code for a scalar boolean.
     */
    @Override
    public int typeCode() {
        return (BooleanItemType);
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
            // true is sent as 1 and false as 0, in a 2-byte short.
            dataStream.writeShort((this.value ? 1 : 0));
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
            // Only exactly 1 reads as true. Any other short, such as 2 or -1, reads as false.
            this.value = (inputStream.readShort() == 1);
        } catch (Exception e) {
            throw new TKSocketException(e);
        }
    }

    /**
     * Get the parameter value as a java object.
     *
     * @return The current value of this parameter as a java object.
     */
    @Override
    public Object objectValue() {
        return (new Boolean(this.value));
    }

    @Override
    public boolean equals(final TKFunctionParameter parmValue) {
        // This overloads Object.equals rather than overriding it, so collections that compare with
        // equals(Object) do not call it. A null argument throws NullPointerException.
        if (parmValue.typeCode() != this.typeCode())
            return false;
        return this.value == ((TKBooleanParameter) parmValue).value;
    }
}
