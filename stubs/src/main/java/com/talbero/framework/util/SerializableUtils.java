/* Stand-in for the platform's com.talbero.framework.util.SerializableUtils, which is not in this tree. */
package com.talbero.framework.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Java serialization to and from byte arrays. */
public class SerializableUtils {
    private SerializableUtils() {
    }

    public static byte[] toByteArray(Object inObject) {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream(); ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(inObject);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw BizFailure.wrap(e);
        }
    }

    public static Object fromByteArray(byte[] inBytes) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(inBytes))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw BizFailure.wrap(e);
        }
    }
}
