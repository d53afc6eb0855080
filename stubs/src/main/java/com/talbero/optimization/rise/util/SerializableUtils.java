/* Stand-in for the platform's com.talbero.optimization.rise.util.SerializableUtils, which is not in this tree. */
package com.talbero.optimization.rise.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;

/**
 * Java serialization to and from byte arrays.
 */
public final class SerializableUtils {

    private SerializableUtils() {
    }

    public static byte[] toByteArray(Object inObject) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(inObject);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not serialize " + inObject, e);
        }
        return bytes.toByteArray();
    }

    public static Object fromByteArray(byte[] inBytes) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(inBytes))) {
            return in.readObject();
        }
    }
}
