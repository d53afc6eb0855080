/* Stand-in for the platform's com.talbero.framework.configuration.Config, which is not in this tree. */
package com.talbero.framework.configuration;

import com.talbero.framework.portal.UserContext;

import java.io.Serializable;

/** A configuration setting: its id and declared default; it answers the default until a value is set. */
public abstract class Config<T> implements Serializable {
    private final String _module;
    private final String _id;
    private final T _defaultValue;
    private volatile T _setting;

    protected Config(String inModule, String inId, T inDefaultValue) {
        _module = inModule;
        _id = inId;
        _defaultValue = inDefaultValue;
    }

    public String getId() {
        return _id;
    }

    /** The value in effect for inUserContext: the value set, else the default. */
    public T getValue(UserContext inUserContext) {
        T setting = _setting;
        return setting != null ? setting : _defaultValue;
    }

    void setSetting(T inValue) {
        _setting = inValue;
    }

    @Override
    public String toString() {
        return _module + "." + _id;
    }
}
