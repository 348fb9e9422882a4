package com.ralnoro.tk;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * This class reserves the abstract implementation of the use of java objects
 * as parameters to remote procedure and function calls. The documentation of
 * this class outlines the internal interface that will be derived by each
 * parameter object.
 */
public abstract class TKFunctionParameter {

    /** An integer parameter identifier */
    public static final String IntegerType = "i";

    /** An integer array parameter identifier */
    public static final String IntegerArrayType = "I";

    /** A short integer parameter identifier */
    public static final String ShortType = "s";

    /** A short integer array parameter identifier */
    public static final String ShortArrayType = "S";

    /** A long integer parameter identifier */
    public static final String LongType = "j";

    /** A long integer array parameter identifier */
    public static final String LongArrayType = "J";

    /** A double float parameter identifier */
    public static final String DoubleType = "d";

    /** A double float array parameter identifier */
    public static final String DoubleArrayType = "D";

    /** A character string parameter identifier */
    public static final String StringType = "t";

    /** A character string array parameter identifier */
    public static final String StringArrayType = "T";

    /** A void (not set) parameter identifier */
    public static final String VoidType = "v";

    /** A boolean parameter identifier */
    public static final String BooleanType = "b";

    /** A boolean array parameter identifier */
    public static final String BooleanArrayType = "B";

    /** An object array (holding any base type) parameter identifier */
    public static final String ObjectArrayType = "O";

    /** A byte array (raw bytes) parameter identifier */
    public static final String ByteArrayType = "Y";

    /** A byte parameter identifier */
    public static final String ByteType = "y";

    /** The uninitialized item type */
    public static final int UninitializedItem = 0;

    /** The base integer variable type */
    public static final int IntegerItemType = 1;

    /** The short integer variable type */
    public static final int ShortItemType = 2;

    /** The double variable type */
    public static final int DoubleItemType = 3;

    /** The long integer variable type */
    public static final int LongItemType = 4;

    /** The string variable type */
    public static final int StringItemType = 5;

    /** The boolean variable type */
    public static final int BooleanItemType = 6;

    /** The integer array variable type */
    public static final int IntegerArrayItemType = 7;

    /** The short integer array variable type */
    public static final int ShortArrayItemType = 8;

    /** The double array variable type */
    public static final int DoubleArrayItemType = 9;

    /** The long integer array variable type */
    public static final int LongArrayItemType = 10;

    /** The string array variable type */
    public static final int StringArrayItemType = 11;

    /** The boolean array variable type */
    public static final int BooleanArrayItemType = 12;

    /** The object array variable type */
    public static final int ObjectArrayItemType = 13;

    /** The byte array variable type */
    public static final int ByteArrayItemType = 14;

    /** The byte variable type */
    public static final int ByteItemType = 15;

    /**
     * Return the characters describing the type for this parameter.
     *
     * @return the parameter type character.
     */
    public String typeName() {
        // Subclasses override this. VoidType is not mapped to any parameter by newValue.
        return (VoidType);
    } // this is a base class error indicator

    /**
     * Return the type code of this parameter.
     *
     * @return the parameter type integer
     */
    public int typeCode() {
        // UninitializedItem (0) marks a parameter with no real type, and newValue(0) returns null.
        return (UninitializedItem);
    } // this is a base class error indicator

    /**
     * Indicate if this type of object refers to an array of objects.
     *
     * @param itemType - The object type descriptor to be evaluated.
     *
     * @return Whether or not this is an array parameter.
     */
    public static boolean isArrayType (int itemType) {
        // Codes 7 through 14 are arrays. ByteItemType (15) is scalar even though it follows
        // ByteArrayItemType, and any code outside 1 to 15 also returns false.
        return (
                (itemType == IntegerArrayItemType)
             || (itemType == DoubleArrayItemType)
             || (itemType == ShortArrayItemType)
             || (itemType == LongArrayItemType)
             || (itemType == StringArrayItemType)
             || (itemType == BooleanArrayItemType)
             || (itemType == ObjectArrayItemType)
             || (itemType == ByteArrayItemType)
            );
    }

    /**
     * Indicate if this object refers to an array of objects.
     *
     * @return Whether or not this is an array parameter.
     */
    public boolean isArrayType () {
        // Uses the instance's own typeCode, so the base class, with code 0, is not an array.
        return ( isArrayType( typeCode() ) );
    }

    /**
     * Write the data value associated with the parameter into an
     * output data stream.
     *
     * @param dataStream
     *            The output data stream going to the remote procedure.
     */
    public abstract void writeValue(DataOutputStream dataStream);

    /**
     * Read the data value associated with the parameter from an
     * input data stream.
     *
     * @param inputStream
     *            The input data stream coming from the remote procedure.
     */
    public abstract void readValue(DataInputStream inputStream);

    /**
     * Retrieve a java object equivalent of this parameter.
     *
     * @return The java object equivalent of this parameter.
     */
    public abstract Object objectValue();

    /**
     * Indicate if this parameter has the same value as another
     * parameter of the same type.
     *
     * @param value
     *            The parameter value to compare against.
     * @return Whether or not the parameters are both the same type and hold the same value.
     */
    public abstract boolean equals(TKFunctionParameter value);

    /**
     * Allocate a new (uninitialized) parameter object of the
     * indicated type.
     *
     * @param typeName
     *            The character that defines the type of value to allocate.
     * @return A newly allocated parameter object.
     */
    public static TKFunctionParameter newValue(String typeName) {
        // A null typeName throws NullPointerException here. Scalars start at zero, false or the
        // empty string, and arrays start empty.
        if (typeName.equals(IntegerType))
            return (new TKIntegerParameter(0));
        if (typeName.equals(DoubleType))
            return (new TKDoubleParameter(0.0));
        if (typeName.equals(ShortType))
            return (new TKShortParameter((short) 0));
        if (typeName.equals(LongType))
            return (new TKLongParameter(0));
        if (typeName.equals(StringType))
            return (new TKStringParameter(""));
        if (typeName.equals(BooleanType))
            return (new TKBooleanParameter(false));
        if (typeName.equals(IntegerArrayType))
            return (new TKIntegerArrayParameter());
        if (typeName.equals(ShortArrayType))
            return (new TKShortArrayParameter());
        if (typeName.equals(LongArrayType))
            return (new TKLongArrayParameter());
        if (typeName.equals(DoubleArrayType))
            return (new TKDoubleArrayParameter());
        if (typeName.equals(StringArrayType))
            return (new TKStringArrayParameter());
        if (typeName.equals(BooleanArrayType))
            return (new TKBooleanArrayParameter());
        if (typeName.equals(ObjectArrayType))
            return (new TKObjectArrayParameter());
        if (typeName.equals(ByteArrayType))
            return (new TKByteArrayParameter());
        if (typeName.equals(ByteType))
            return (new TKByteParameter());
        // Unknown letters, and VoidType "v", return null, so callers must check the result.
        // Letters are case sensitive: "d" is a double and "D" is a double array.
        return (null);
    }

    /**
     * Allocate a new (uninitialized) parameter object of the
     * indicated type.
     *
     * @param typeCode
     *            The integer that defines the parameter type to allocate.
     * @return A newly allocated parameter object.
     */
    public static TKFunctionParameter newValue(int typeCode) {
        // This must stay in step with the letter-based factory above, so that each letter and its
        // matching code produce the same class.
        switch (typeCode) {
        case UninitializedItem:
            // The uninitialized code and unknown codes both give null rather than throwing.
            return (null);
        case IntegerItemType:
            return (new TKIntegerParameter(0));
        case DoubleItemType:
            return (new TKDoubleParameter(0.0));
        case ShortItemType:
            return (new TKShortParameter((short) 0));
        case LongItemType:
            return (new TKLongParameter(0));
        case StringItemType:
            return (new TKStringParameter(""));
        case BooleanItemType:
            return (new TKBooleanParameter(false));
        case IntegerArrayItemType:
            return (new TKIntegerArrayParameter());
        case ShortArrayItemType:
            return (new TKShortArrayParameter());
        case LongArrayItemType:
            return (new TKLongArrayParameter());
        case DoubleArrayItemType:
            return (new TKDoubleArrayParameter());
        case StringArrayItemType:
            return (new TKStringArrayParameter());
        case BooleanArrayItemType:
            return (new TKBooleanArrayParameter());
        case ObjectArrayItemType:
            return (new TKObjectArrayParameter());
        case ByteArrayItemType:
            return (new TKByteArrayParameter());
        case ByteItemType:
            return (new TKByteParameter((byte) 0));
        default:
            return (null);
        }
    }
}
