/* Stand-in for the platform's com.talbero.community.message.Message, which is not in this tree. */
package com.talbero.community.message;

public class Message {
}
