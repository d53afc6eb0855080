/* Stand-in for the platform's com.talbero.optimization.rise.app.AppContext, which is not in this tree. */
package com.talbero.optimization.rise.app;

import com.talbero.framework.util.typedkey.TypedKey;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the resources of one optimization run (problem setup, services), looked up by typed key.
 */
public class AppContext {

    private final Map<TypedKey<?>, Object> _resources = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T findResource(TypedKey<? super T> inKey) {
        return (T) _resources.get(inKey);
    }

    public <T> void putResource(TypedKey<T> inKey, T inValue) {
        _resources.put(inKey, inValue);
    }
}
