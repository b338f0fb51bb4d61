/*
 * Represents one typed data point: an index, a value type with its wire type index, a value whose
 * Java class must fit that type, and metadata such as name, range and read, write and collect
 * flags. Points come from a constructor or from parse, which decodes wire bytes. toBytes encodes
 * them back as an index byte, a 16-bit header packing type index and value length, then the value
 * in big-endian order. setValue checks the value's class. The static tables give default type
 * indexes and fixed lengths, and equals and hashCode look only at the index.
 */
package cn.aldevia.sdk.core.model;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class XLinkCoreDataPoint implements Serializable {
    /**
     * Default wire type index for each type, used by the type-based constructors and by toBytes
     * when the stored index is -1; BOOL and BYTE both map to 0, so the int constructor turns 0
     * back into BYTE, never BOOL.
     */
    private static final Map<DataPointValueType, Integer> sDefaultTypeIndexMap = new HashMap();
    /**
     * Fixed encoded lengths in bytes for every type except STRING and BYTE_ARRAY, whose length
     * comes from the value itself.
     */
    private static final Map<DataPointValueType, Integer> sValueLengthMap = new HashMap();
    private static final Charset sCharsetUtf8 = Charset.forName("UTF-8");
    private String mDescription;
    private String mId;
    /**
     * toBytes sends this as one byte and parse masks it back, so only 0 to 255 survives a round
     * trip; 256 comes back as 0.
     */
    private int mIndex;
    private boolean mIsCollect;
    private long mMax;
    private long mMin;
    private String mName;
    private boolean mReadable;
    private String mSymbol;
    private DataPointValueType mType;
    private int mTypeIndex;
    /**
     * The boxed class depends on mType: Boolean, Byte, Short, Integer, Long, Float, Double, String
     * or byte[]; unsigned types use the signed class of the same width.
     */
    private Object mValue;
    private boolean mWritable;

    static {
        sDefaultTypeIndexMap.put(DataPointValueType.BOOL, Integer.valueOf(0));
        sDefaultTypeIndexMap.put(DataPointValueType.BYTE, Integer.valueOf(0));
        sDefaultTypeIndexMap.put(DataPointValueType.SHORT, Integer.valueOf(1));
        sDefaultTypeIndexMap.put(DataPointValueType.USHORT, Integer.valueOf(2));
        sDefaultTypeIndexMap.put(DataPointValueType.INT, Integer.valueOf(3));
        sDefaultTypeIndexMap.put(DataPointValueType.UINT, Integer.valueOf(4));
        sDefaultTypeIndexMap.put(DataPointValueType.LONG, Integer.valueOf(5));
        sDefaultTypeIndexMap.put(DataPointValueType.ULONG, Integer.valueOf(6));
        sDefaultTypeIndexMap.put(DataPointValueType.FLOAT, Integer.valueOf(7));
        sDefaultTypeIndexMap.put(DataPointValueType.DOUBLE, Integer.valueOf(8));
        sDefaultTypeIndexMap.put(DataPointValueType.STRING, Integer.valueOf(9));
        sDefaultTypeIndexMap.put(DataPointValueType.BYTE_ARRAY, Integer.valueOf(10));
        sValueLengthMap.put(DataPointValueType.BOOL, Integer.valueOf(1));
        sValueLengthMap.put(DataPointValueType.BYTE, Integer.valueOf(1));
        sValueLengthMap.put(DataPointValueType.SHORT, Integer.valueOf(2));
        sValueLengthMap.put(DataPointValueType.USHORT, Integer.valueOf(2));
        sValueLengthMap.put(DataPointValueType.INT, Integer.valueOf(4));
        sValueLengthMap.put(DataPointValueType.UINT, Integer.valueOf(4));
        sValueLengthMap.put(DataPointValueType.LONG, Integer.valueOf(8));
        sValueLengthMap.put(DataPointValueType.ULONG, Integer.valueOf(8));
        sValueLengthMap.put(DataPointValueType.FLOAT, Integer.valueOf(4));
        sValueLengthMap.put(DataPointValueType.DOUBLE, Integer.valueOf(8));
    }

    /**
     * Maps wire type index 0 to 10 onto a type (0 BYTE, 3 INT, 9 STRING, 10 BYTE_ARRAY) and then
     * gives it a zero value; any other index leaves mType null, and the switch on it below throws
     * NullPointerException.
     */
    public XLinkCoreDataPoint(int index, int typeIndex) {
        this.mIndex = index;
        this.mTypeIndex = typeIndex;
        switch (typeIndex) {
            case 0:
                this.mType = DataPointValueType.BYTE;
                break;
            case 1:
                this.mType = DataPointValueType.SHORT;
                break;
            case 2:
                this.mType = DataPointValueType.USHORT;
                break;
            case 3:
                this.mType = DataPointValueType.INT;
                break;
            case 4:
                this.mType = DataPointValueType.UINT;
                break;
            case 5:
                this.mType = DataPointValueType.LONG;
                break;
            case 6:
                this.mType = DataPointValueType.ULONG;
                break;
            case 7:
                this.mType = DataPointValueType.FLOAT;
                break;
            case 8:
                this.mType = DataPointValueType.DOUBLE;
                break;
            case 9:
                this.mType = DataPointValueType.STRING;
                break;
            case 10:
                this.mType = DataPointValueType.BYTE_ARRAY;
                break;
        }
        // Numeric types start at zero and BOOL at false, while STRING and BYTE_ARRAY start null,
        // so those two need a value set before toBytes or compareValue.
        switch (this.mType) {
            case BOOL:
                this.mValue = Boolean.valueOf(false);
                return;
            case BYTE:
                this.mValue = Byte.valueOf((byte) 0);
                return;
            case UINT:
            case INT:
                this.mValue = Integer.valueOf(0);
                return;
            case SHORT:
            case USHORT:
                this.mValue = Short.valueOf((short) 0);
                return;
            case LONG:
            case ULONG:
                this.mValue = Long.valueOf(0);
                return;
            case FLOAT:
                this.mValue = Float.valueOf(0.0f);
                return;
            case DOUBLE:
                this.mValue = Double.valueOf(0.0d);
                return;
            case STRING:
                this.mValue = null;
                return;
            case BYTE_ARRAY:
                this.mValue = null;
                return;
            default:
                return;
        }
    }

    /**
     * Takes the type index from the default table, e.g. USHORT gives 2 and BOOL gives 0, then sets
     * the same zero or null value as the int constructor.
     */
    public XLinkCoreDataPoint(int index, DataPointValueType type) {
        this.mIndex = index;
        this.mType = type;
        this.mTypeIndex = sDefaultTypeIndexMap.get(type).intValue();
        switch (this.mType) {
            case BOOL:
                this.mValue = Boolean.valueOf(false);
                return;
            case BYTE:
                this.mValue = Byte.valueOf((byte) 0);
                return;
            case UINT:
            case INT:
                this.mValue = Integer.valueOf(0);
                return;
            case SHORT:
            case USHORT:
                this.mValue = Short.valueOf((short) 0);
                return;
            case LONG:
            case ULONG:
                this.mValue = Long.valueOf(0);
                return;
            case FLOAT:
                this.mValue = Float.valueOf(0.0f);
                return;
            case DOUBLE:
                this.mValue = Double.valueOf(0.0d);
                return;
            case STRING:
                this.mValue = null;
                return;
            case BYTE_ARRAY:
                this.mValue = null;
                return;
            default:
                return;
        }
    }

    /**
     * mType is assigned before setValue because setValue switches on it; a value of the wrong
     * class makes construction throw ClassCastException.
     */
    public XLinkCoreDataPoint(int index, DataPointValueType type, Object value) {
        this.mIndex = index;
        this.mType = type;
        this.mTypeIndex = sDefaultTypeIndexMap.get(type).intValue();
        setValue(value);
    }

    /**
     * Decodes a point from its wire parts. Fixed-width values are read big-endian from the start
     * of valueBytes; extra bytes are ignored and too few throw BufferUnderflowException. Example:
     * typeIndex 3 with bytes 00 00 01 00 gives INT 256.
     */
    public static XLinkCoreDataPoint parse(byte index, int typeIndex, byte[] valueBytes) {
        // Masking keeps the index unsigned, so byte 0x80 becomes 128 rather than -128.
        XLinkCoreDataPoint dataPoint = new XLinkCoreDataPoint(index & 255, typeIndex);
        ByteBuffer byteBuffer = ByteBuffer.wrap(valueBytes);
        switch (dataPoint.getType()) {
            case BOOL:
                dataPoint.mValue = Boolean.valueOf(byteBuffer.get() != (byte) 0);
                break;
            case BYTE:
                dataPoint.mValue = Byte.valueOf(byteBuffer.get());
                break;
            // Unsigned types are read into the signed Java type of the same width, e.g. UINT bytes
            // FF FF FF FF give Integer -1.
            case UINT:
            case INT:
                dataPoint.mValue = Integer.valueOf(byteBuffer.getInt());
                break;
            case SHORT:
            case USHORT:
                dataPoint.mValue = Short.valueOf(byteBuffer.getShort());
                break;
            case LONG:
            case ULONG:
                dataPoint.mValue = Long.valueOf(byteBuffer.getLong());
                break;
            case FLOAT:
                dataPoint.mValue = Float.valueOf(byteBuffer.getFloat());
                break;
            case DOUBLE:
                dataPoint.mValue = Double.valueOf(byteBuffer.getDouble());
                break;
            case STRING:
                // The whole array is decoded as UTF-8, with no length prefix or terminator.
                dataPoint.mValue = new String(valueBytes, sCharsetUtf8);
                break;
            case BYTE_ARRAY:
                // Stores the caller's array itself, so later changes to that array show in this
                // point.
                dataPoint.mValue = valueBytes;
                break;
        }
        return dataPoint;
    }

    /**
     * A stored type index of -1 falls back to the default for the type; any other stored index is
     * sent unchanged.
     */
    private static int resolveTypeIndex(XLinkCoreDataPoint dataPoint) {
        return dataPoint.mTypeIndex == -1 ? sDefaultTypeIndexMap.get(dataPoint.getType()).intValue() : dataPoint.mTypeIndex;
    }

    /**
     * STRING counts UTF-8 bytes, not characters, so "é" has length 2; BYTE_ARRAY uses the array
     * length; every other type comes from the fixed-length table.
     */
    private static int resolveValueLen(XLinkCoreDataPoint dataPoint) {
        return dataPoint.getType() == DataPointValueType.STRING ? ((String) dataPoint.mValue).getBytes(sCharsetUtf8).length : dataPoint.getType() == DataPointValueType.BYTE_ARRAY ? ((byte[]) dataPoint.mValue).length : sValueLengthMap.get(dataPoint.getType()).intValue();
    }

    /**
     * Compares the values of two points with the same index, as judged by equals; different
     * indexes throw ClassCastException. The argument's type picks the branch. Boxed values compare
     * with equals, so Integer 1 does not equal Long 1, and byte arrays compare by content.
     */
    public boolean compareValue(XLinkCoreDataPoint dataPoint) {
        if (equals(dataPoint)) {
            switch (dataPoint.getType()) {
                case BOOL:
                case BYTE:
                case UINT:
                case INT:
                case SHORT:
                case USHORT:
                case LONG:
                case ULONG:
                case FLOAT:
                case DOUBLE:
                    return dataPoint.getValue().equals(getValue());
                case STRING:
                    if (((String) dataPoint.getValue()).equals(getValue())) {
                        return true;
                    }
                    return false;
                case BYTE_ARRAY:
                    return Arrays.equals((byte[]) dataPoint.getValue(), (byte[]) getValue());
                default:
                    throw new ClassCastException("invalid type:" + dataPoint.getType());
            }
        }
        throw new ClassCastException("compare two data point with different type");
    }

    /**
     * Two points are equal when their indexes match, whatever their types or values, so index 5
     * INT 1 equals index 5 STRING "x"; hashCode returns the index to stay consistent with this.
     */
    public boolean equals(Object o) {
        boolean equal = true;
        if (this == o) {
            return true;
        }
        if (!(o instanceof XLinkCoreDataPoint)) {
            return false;
        }
        if (this.mIndex != ((XLinkCoreDataPoint) o).mIndex) {
            equal = false;
        }
        return equal;
    }

    public String getDescription() {
        return this.mDescription;
    }

    public String getId() {
        return this.mId;
    }

    public int getIndex() {
        return this.mIndex;
    }

    public long getMax() {
        return this.mMax;
    }

    public long getMin() {
        return this.mMin;
    }

    public String getName() {
        return this.mName;
    }

    public String getSymbol() {
        return this.mSymbol;
    }

    public DataPointValueType getType() {
        return this.mType;
    }

    public int getTypeIndex() {
        return this.mTypeIndex;
    }

    public Object getValue() {
        return this.mValue;
    }

    public int hashCode() {
        return this.mIndex;
    }

    public boolean isCollect() {
        return this.mIsCollect;
    }

    public boolean isReadable() {
        return this.mReadable;
    }

    public boolean isWritable() {
        return this.mWritable;
    }

    public void setCollect(boolean collect) {
        this.mIsCollect = collect;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setMax(long max) {
        this.mMax = max;
    }

    public void setMin(long min) {
        this.mMin = min;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setReadable(boolean readable) {
        this.mReadable = readable;
    }

    public void setSymbol(String symbol) {
        this.mSymbol = symbol;
    }

    /**
     * Changes only the type and leaves mTypeIndex and mValue as they were, so set a value of the
     * new type before encoding.
     */
    public void setType(DataPointValueType type) {
        this.mType = type;
    }

    /**
     * Stores the value only if its class fits mType; otherwise it throws ClassCastException naming
     * the class and type. The local flag error is set to true when the value is accepted. A null
     * value matches no case, and building the message then throws NullPointerException.
     */
    public void setValue(Object value) {
        boolean error = false;
        switch (this.mType) {
            case BOOL:
                if (value instanceof Boolean) {
                    this.mValue = value;
                    error = true;
                    break;
                }
                break;
            case BYTE:
                if (value instanceof Byte) {
                    this.mValue = value;
                    error = true;
                    break;
                } else if (value instanceof Boolean) {
                    if (((Boolean) value).booleanValue()) {
                        value = (byte) 1;
                    } else {
                        value = (byte) 0;
                    }
                    this.mValue = value;
                    error = true;
                    break;
                }
                break;
            case UINT:
            case INT:
                if (value instanceof Integer) {
                    this.mValue = value;
                    error = true;
                    break;
                }
                break;
            case SHORT:
            case USHORT:
                if (value instanceof Short) {
                    this.mValue = value;
                    error = true;
                    break;
                }
                break;
            case LONG:
            case ULONG:
                if (value instanceof Long) {
                    this.mValue = value;
                    error = true;
                    break;
                }
                break;
            case FLOAT:
                if (value instanceof Float) {
                    this.mValue = value;
                    error = true;
                    break;
                }
                break;
            case DOUBLE:
                if (value instanceof Double) {
                    this.mValue = value;
                    error = true;
                    break;
                }
                break;
            case STRING:
                if (value instanceof String) {
                    this.mValue = value;
                    error = true;
                    break;
                }
                break;
            case BYTE_ARRAY:
                if (value instanceof byte[]) {
                    this.mValue = value;
                    error = true;
                    break;
                }
                break;
        }
        if (!error) {
            throw new ClassCastException("set " + value.getClass().getSimpleName() + " with type " + this.mType);
        }
    }

    public void setWritable(boolean writable) {
        this.mWritable = writable;
    }

    /**
     * Encodes an index byte, a big-endian 16-bit header of typeIndex shifted left 12 bits OR the
     * value length, then the value bytes. Example: index 7 with INT 258 gives type index 3 and
     * length 4, header 0x3004, bytes 07 30 04 00 00 01 02. The header has 4 bits for the type
     * index (0 to 15) and 12 for the length (up to 4095).
     */
    public byte[] toBytes() {
        byte index = (byte) getIndex();
        int typeIndex = resolveTypeIndex(this);
        int valueLen = resolveValueLen(this);
        // Capacity is exactly the 3 header bytes plus the value, so array() at the end returns a
        // fully written array.
        ByteBuffer byteBuffer = ByteBuffer.allocate(valueLen + 3);
        byteBuffer.put(index);
        byteBuffer.putShort((short) ((typeIndex << 12) | valueLen));
        switch (getType()) {
            case BOOL:
                // BOOL is one byte, 1 for true and 0 for false; parse reads any nonzero byte as
                // true.
                if (((Boolean) getValue()).booleanValue()) {
                    byteBuffer.put((byte) 1);
                    break;
                } else {
                    byteBuffer.put((byte) 0);
                    break;
                }
            case BYTE:
                byteBuffer.put(((Byte) getValue()).byteValue());
                break;
            case UINT:
            case INT:
                byteBuffer.putInt(((Integer) getValue()).intValue());
                break;
            case SHORT:
            case USHORT:
                byteBuffer.putShort(((Short) getValue()).shortValue());
                break;
            case LONG:
            case ULONG:
                byteBuffer.putLong(((Long) getValue()).longValue());
                break;
            case FLOAT:
                byteBuffer.putFloat(((Float) getValue()).floatValue());
                break;
            case DOUBLE:
                byteBuffer.putDouble(((Double) getValue()).doubleValue());
                break;
            case STRING:
                byteBuffer.put(((String) getValue()).getBytes(sCharsetUtf8));
                break;
            case BYTE_ARRAY:
                byteBuffer.put((byte[]) getValue());
                break;
        }
        return byteBuffer.array();
    }

    public String toString() {
        return "DataPoint{mIndex=" + this.mIndex + ", mTypeIndex=" + this.mTypeIndex + ", mType=" + this.mType + ", mValue=" + this.mValue + '}';
    }
}
