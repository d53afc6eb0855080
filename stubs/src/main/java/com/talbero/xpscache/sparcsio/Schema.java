/* Stand-in for the platform's com.talbero.xpscache.sparcsio.Schema, which is not in this tree. */
package com.talbero.xpscache.sparcsio;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The layout of the fixed-size records of a SPARCS binary file section: named fields of fixed size at fixed
 * offsets. A schema is written in front of its records ({@link #writeSchema}) and read back from there.
 * Sizes: signed byte, char, boolean and 8 bit set 1 byte; short and 16 bit set 2; integer and long int 4;
 * real 8; strings and tag packed chars their width; arrays their element count times the element record size.
 */
public class Schema {

    enum Type { SIGNED_BYTE, CHAR, BOOLEAN, SHORT, INTEGER, LONG_INT, REAL, STRING, TAG_PACKED_CHARS, BIT_SET_8, BIT_SET_16, ARRAY }

    static final class Field {
        final String _name;
        final Type _type;
        final int _width;
        final int _count;
        final Schema _element;
        final int _offset;

        Field(String inName, Type inType, int inWidth, int inCount, Schema inElement, int inOffset) {
            _name = inName;
            _type = inType;
            _width = inWidth;
            _count = inCount;
            _element = inElement;
            _offset = inOffset;
        }

        int size() {
            return _type == Type.ARRAY ? _count * _element.getRecordSize() : _width;
        }
    }

    private final Map<String, Field> _fields;
    private int _recordSize;
    private int _schemaSize;

    public Schema(int inExpectedFieldCount) {
        _fields = new LinkedHashMap<>(Math.max(16, inExpectedFieldCount * 2));
    }

    /** Reads a schema as written by {@link #writeSchema}. */
    public Schema(InputStream inInput) {
        this(16);
        try {
            DataInputStream in = new DataInputStream(inInput);
            _schemaSize = read(in, this);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read schema", e);
        }
    }

    private static int read(DataInputStream inInput, Schema inInto) throws IOException {
        int bytes = 2;
        int fieldCount = inInput.readUnsignedShort();
        for (int i = 0; i < fieldCount; i++) {
            Type type = Type.values()[inInput.readUnsignedByte()];
            String name = inInput.readUTF();
            int width = inInput.readInt();
            int count = inInput.readInt();
            bytes += 1 + 2 + name.getBytes("UTF-8").length + 4 + 4;
            Schema element = null;
            if (type == Type.ARRAY) {
                element = new Schema(8);
                bytes += read(inInput, element);
            }
            inInto.add(name, type, width, count, element);
        }
        return bytes;
    }

    private void add(String inName, Type inType, int inWidth, int inCount, Schema inElement) {
        Field field = new Field(inName, inType, inWidth, inCount, inElement, _recordSize);
        _fields.put(inName, field);
        _recordSize += field.size();
    }

    public void addSimpleSignedByte(String inName) {
        add(inName, Type.SIGNED_BYTE, 1, 1, null);
    }

    public void addSimpleChar(String inName) {
        add(inName, Type.CHAR, 1, 1, null);
    }

    public void addSimpleBoolean(String inName) {
        add(inName, Type.BOOLEAN, 1, 1, null);
    }

    /** An unsigned 16 bit field (used by the file header). */
    protected void addSimpleShort(String inName) {
        add(inName, Type.SHORT, 2, 1, null);
    }

    public void addSimpleInteger(String inName) {
        add(inName, Type.INTEGER, 4, 1, null);
    }

    public void addSimpleLongInt(String inName) {
        add(inName, Type.LONG_INT, 4, 1, null);
    }

    public void addSimpleReal(String inName) {
        add(inName, Type.REAL, 8, 1, null);
    }

    public void addSimpleString(String inName, int inWidth) {
        add(inName, Type.STRING, inWidth, 1, null);
    }

    public void addSimpleTagPackedChars(String inName, int inWidth) {
        add(inName, Type.TAG_PACKED_CHARS, inWidth, 1, null);
    }

    public void addSimpleBitSet8(String inName) {
        add(inName, Type.BIT_SET_8, 1, 1, null);
    }

    public void addSimpleBitSet16(String inName) {
        add(inName, Type.BIT_SET_16, 2, 1, null);
    }

    public void addSimpleArray(String inName, int inCount, Schema inElementSchema) {
        add(inName, Type.ARRAY, 0, inCount, inElementSchema);
    }

    public boolean hasField(String inName) {
        return _fields.containsKey(inName);
    }

    public int getArrayElementCount(String inArrayName) {
        Field field = _fields.get(inArrayName);
        return field == null || field._type != Type.ARRAY ? 0 : field._count;
    }

    /** The size in bytes of one record. */
    public int getRecordSize() {
        return _recordSize;
    }

    /** The size in bytes of the schema as written in front of its records. */
    public int getSchemaSize() {
        if (_schemaSize == 0) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                writeSchema(out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            _schemaSize = out.size();
        }
        return _schemaSize;
    }

    public void writeSchema(ByteArrayOutputStream inOutput) throws IOException {
        DataOutputStream out = new DataOutputStream(inOutput);
        write(out);
        out.flush();
    }

    private void write(DataOutputStream inOutput) throws IOException {
        inOutput.writeShort(_fields.size());
        for (Field field : _fields.values()) {
            inOutput.writeByte(field._type.ordinal());
            inOutput.writeUTF(field._name);
            inOutput.writeInt(field._width);
            inOutput.writeInt(field._count);
            if (field._type == Type.ARRAY) {
                field._element.write(inOutput);
            }
        }
    }

    Field field(String inName) {
        Field field = _fields.get(inName);
        if (field == null) {
            throw new IllegalArgumentException("No field " + inName + " in schema " + _fields.keySet());
        }
        return field;
    }

    List<Field> fields() {
        return new ArrayList<>(_fields.values());
    }
}
