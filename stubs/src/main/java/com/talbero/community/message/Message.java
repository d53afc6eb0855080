/* Stand-in for the platform's com.talbero.community.message.Message, which is not in this tree. */
package com.talbero.community.message;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * A message received from the community message bus: its payload bytes, readable as a data input.
 */
public class Message extends DataInputStream {

    private final byte[] _payload;

    public Message(byte[] inPayload) {
        super(new ByteArrayInputStream(inPayload));
        _payload = inPayload.clone();
    }

    public byte[] getPayload() {
        return _payload.clone();
    }
}
