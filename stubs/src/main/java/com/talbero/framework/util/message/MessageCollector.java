/* Stand-in for the platform's com.talbero.framework.util.message.MessageCollector, which is not in this tree. */
package com.talbero.framework.util.message;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.BasicUserMessage;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Collects the messages (violations, failures, infos) produced by a piece of work. */
public class MessageCollector {
    private final List<UserMessage> _messages = new ArrayList<>();

    protected MessageCollector() {
    }

    public void appendMessage(UserMessage inMessage) {
        if (inMessage != null) {
            _messages.add(inMessage);
        }
    }

    public void appendMessage(MessageLevel inLevel, PropertyKey inKey, String inDefaultMessage, Object[] inParms) {
        _messages.add(new BasicUserMessage(inLevel, inKey, inParms));
    }

    /** Records an exception: each violation of a chain, a failure as is, anything else wrapped in a failure. */
    public void registerExceptions(Throwable inThrowable) {
        if (inThrowable instanceof BizViolation) {
            Iterator it = ((BizViolation) inThrowable).iterator();
            while (it.hasNext()) {
                _messages.add((BizViolation) it.next());
            }
        } else if (inThrowable != null) {
            _messages.add(BizFailure.wrap(inThrowable));
        }
    }

    public boolean containsMessage() {
        return !_messages.isEmpty();
    }

    public boolean containsMessage(PropertyKey inKey) {
        for (UserMessage message : _messages) {
            if (inKey.equals(message.getMessageKey())) {
                return true;
            }
        }
        return false;
    }

    public boolean hasError() {
        for (UserMessage message : _messages) {
            if (message.getSeverity() == MessageLevel.SEVERE) {
                return true;
            }
        }
        return false;
    }

    public int getMessageCount() {
        return _messages.size();
    }

    public List<UserMessage> getMessages() {
        return new ArrayList<>(_messages);
    }

    public String toCompactString() {
        StringBuilder sb = new StringBuilder();
        for (UserMessage message : _messages) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(text(message));
        }
        return sb.toString();
    }

    /** The messages in the default (English) wording; the stand-in keeps no per-user translations. */
    public String toLoggableString(UserContext inUserContext) {
        return toString();
    }

    private static String text(UserMessage inMessage) {
        return inMessage.getMessageKey() == null ? String.valueOf(inMessage) : inMessage.getMessageKey().format(inMessage.getParms());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("MessageCollector[");
        for (UserMessage message : _messages) {
            sb.append('\n').append(message.getSeverity()).append(' ').append(message.getMessageKey()).append(": ").append(text(message));
        }
        return sb.append(']').toString();
    }
}
