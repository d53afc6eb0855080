/* Stand-in for the platform's com.talbero.framework.util.internationalization.PropertyKey, which is not in this tree. */
package com.talbero.framework.util.internationalization;

import java.io.Serializable;
import java.text.MessageFormat;

/** A message key with its default (English) format, e.g. "Yard {0} not found". */
public class PropertyKey implements Serializable {
    private final String _key;
    private final String _format;

    PropertyKey(String inKey, String inFormat) {
        _key = inKey;
        _format = inFormat;
    }

    public String getKey() {
        return _key;
    }

    /** The default format filled in with the parameters. */
    public String format(Object[] inParms) {
        if (_format == null) {
            return _key;
        }
        try {
            return MessageFormat.format(_format, inParms == null ? new Object[0] : inParms);
        } catch (IllegalArgumentException e) {
            return _format;
        }
    }

    @Override
    public boolean equals(Object inOther) {
        return inOther instanceof PropertyKey && _key.equals(((PropertyKey) inOther)._key);
    }

    @Override
    public int hashCode() {
        return _key.hashCode();
    }

    @Override
    public String toString() {
        return _key;
    }
}
