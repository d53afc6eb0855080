/* Stand-in for the platform's com.talbero.xpscache.sparcsio.SparcsEntity, which is not in this tree. */
package com.talbero.xpscache.sparcsio;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * One fixed-size record laid out by a {@link Schema}: values are set and read by field name (big endian numbers,
 * zero padded ISO-8859-1 strings). Array fields hold element records laid out by the element schema.
 */
public class SparcsEntity {

    private final Schema _schema;
    private final ByteBuffer _data;
    private final boolean _trimStrings;

    /** A new record with all fields zero, to be filled and written. */
    public SparcsEntity(Schema inSchema) {
        _schema = inSchema;
        _data = ByteBuffer.allocate(inSchema.getRecordSize());
        _trimStrings = false;
    }

    /** The record of the schema found at the offset of the data; its strings are read trimmed. */
    public SparcsEntity(byte[] inData, int inOffset, Schema inSchema) {
        this(inData, inOffset, inSchema, true);
    }

    public SparcsEntity(byte[] inData, int inOffset, Schema inSchema, boolean inTrimStrings) {
        _schema = inSchema;
        _data = ByteBuffer.wrap(Arrays.copyOfRange(inData, inOffset, inOffset + inSchema.getRecordSize()));
        _trimStrings = inTrimStrings;
    }

    private SparcsEntity(Schema inSchema, ByteBuffer inData, boolean inTrimStrings) {
        _schema = inSchema;
        _data = inData;
        _trimStrings = inTrimStrings;
    }

    public byte[] toByteArray() {
        return _data.array().clone();
    }

    // ----- simple fields

    public int getEntryInt(String inName) {
        return readInt(_schema.field(inName));
    }

    public void setEntryInt(String inName, int inValue) {
        writeInt(_schema.field(inName), inValue);
    }

    public void setEntryLongInt(String inName, int inValue) {
        writeInt(_schema.field(inName), inValue);
    }

    public void setEntryReal(String inName, double inValue) {
        _data.putDouble(_schema.field(inName)._offset, inValue);
    }

    public boolean getEntryBoolean(String inName) {
        return _data.get(_schema.field(inName)._offset) != 0;
    }

    public void setEntryBoolean(String inName, boolean inValue) {
        _data.put(_schema.field(inName)._offset, (byte) (inValue ? 1 : 0));
    }

    public String getEntryString(String inName) {
        return readString(_schema.field(inName));
    }

    public void setEntryString(String inName, String inValue) {
        writeString(_schema.field(inName), inValue);
    }

    public SparcsBitMap getEntryBitMap(String inName) {
        Schema.Field field = _schema.field(inName);
        return new SparcsBitMap((byte) (field._width * 8), readInt(field));
    }

    public void setEntryBitMap(String inName, SparcsBitMap inBits) {
        writeInt(_schema.field(inName), inBits.getBits());
    }

    // ----- array fields

    public int getEntryArrayCount(String inArrayName) {
        return _schema.getArrayElementCount(inArrayName);
    }

    private SparcsEntity element(String inArrayName, int inIndex) {
        Schema.Field array = _schema.field(inArrayName);
        if (inIndex < 0 || inIndex >= array._count) {
            throw new IndexOutOfBoundsException(inArrayName + "[" + inIndex + "] of " + array._count);
        }
        int start = array._offset + inIndex * array._element.getRecordSize();
        ByteBuffer slice = ByteBuffer.wrap(_data.array(), start, array._element.getRecordSize()).slice();
        return new SparcsEntity(array._element, slice, _trimStrings);
    }

    public int getEntryArrayInt(String inArrayName, int inIndex, String inFieldName) {
        return element(inArrayName, inIndex).getEntryInt(inFieldName);
    }

    public int getEntryArraySignedByte(String inArrayName, int inIndex, String inFieldName) {
        return element(inArrayName, inIndex).getEntryInt(inFieldName);
    }

    public String getEntryArrayString(String inArrayName, int inIndex, String inFieldName) {
        return element(inArrayName, inIndex).getEntryString(inFieldName);
    }

    /** Sets field inFieldName (number inFieldIndex of the element schema) of element inIndex. */
    public void setEntryArrayInt(String inArrayName, int inIndex, int inFieldIndex, String inFieldName, int inValue) {
        element(inArrayName, inIndex).setEntryInt(inFieldName, inValue);
    }

    public void setEntryArrayString(String inArrayName, int inIndex, int inFieldIndex, String inFieldName, String inValue) {
        element(inArrayName, inIndex).setEntryString(inFieldName, inValue);
    }

    // ----- encoding

    private int readInt(Schema.Field inField) {
        int offset = inField._offset;
        switch (inField._type) {
            case SIGNED_BYTE:
                return _data.get(offset);
            case CHAR:
            case BOOLEAN:
            case BIT_SET_8:
                return _data.get(offset) & 0xFF;
            case SHORT:
            case BIT_SET_16:
                return _data.getShort(offset) & 0xFFFF;
            case INTEGER:
            case LONG_INT:
                return _data.getInt(offset);
            case REAL:
                return (int) _data.getDouble(offset);
            default:
                String text = readString(inField).trim();
                return text.isEmpty() ? 0 : Integer.parseInt(text);
        }
    }

    private void writeInt(Schema.Field inField, int inValue) {
        int offset = inField._offset;
        switch (inField._type) {
            case SIGNED_BYTE:
            case CHAR:
            case BOOLEAN:
            case BIT_SET_8:
                _data.put(offset, (byte) inValue);
                break;
            case SHORT:
            case BIT_SET_16:
                _data.putShort(offset, (short) inValue);
                break;
            case INTEGER:
            case LONG_INT:
                _data.putInt(offset, inValue);
                break;
            case REAL:
                _data.putDouble(offset, inValue);
                break;
            default:
                writeString(inField, Integer.toString(inValue));
        }
    }

    private String readString(Schema.Field inField) {
        if (inField._type != Schema.Type.STRING && inField._type != Schema.Type.TAG_PACKED_CHARS && inField._type != Schema.Type.CHAR) {
            return Integer.toString(readInt(inField));
        }
        byte[] bytes = new byte[inField._width];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = _data.get(inField._offset + i);
        }
        int length = 0;
        while (length < bytes.length && bytes[length] != 0) {
            length++;
        }
        String text = new String(bytes, 0, length, StandardCharsets.ISO_8859_1);
        return _trimStrings ? text.trim() : text;
    }

    private void writeString(Schema.Field inField, String inValue) {
        if (inField._type != Schema.Type.STRING && inField._type != Schema.Type.TAG_PACKED_CHARS && inField._type != Schema.Type.CHAR) {
            writeInt(inField, inValue == null || inValue.trim().isEmpty() ? 0 : Integer.parseInt(inValue.trim()));
            return;
        }
        byte[] bytes = inValue == null ? new byte[0] : inValue.getBytes(StandardCharsets.ISO_8859_1);
        for (int i = 0; i < inField._width; i++) {
            _data.put(inField._offset + i, i < bytes.length ? bytes[i] : 0);
        }
    }
}
