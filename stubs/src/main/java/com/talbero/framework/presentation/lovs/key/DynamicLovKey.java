/* Stand-in for the platform's com.talbero.framework.presentation.lovs.key.DynamicLovKey, which is not in this tree. */
package com.talbero.framework.presentation.lovs.key;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** A key that carries its own entries (label to value), in order. */
public class DynamicLovKey extends LovKey {

    private final LinkedHashMap<String, Serializable> _entries;

    public DynamicLovKey(String inName, Map<String, ? extends Serializable> inEntries) {
        super(inName);
        _entries = new LinkedHashMap<>(inEntries);
    }

    /** The entries, label to value. */
    public Map<String, Serializable> getEntries() {
        return _entries;
    }
}
