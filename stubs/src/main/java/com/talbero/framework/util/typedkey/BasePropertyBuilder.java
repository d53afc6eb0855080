/* Stand-in for the platform's com.talbero.framework.util.typedkey.BasePropertyBuilder, which is not in this tree. */
package com.talbero.framework.util.typedkey;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * Holds typed properties. A property set through withPropertyUnmodifiable may afterwards only be set again to the same
 * value; every change is first shown to {@link #onModify}, which subclasses use to refuse changes.
 */
public class BasePropertyBuilder<B extends BasePropertyBuilder<B>> implements PropertyBuilder<B> {
    private final Map<TypedKey<?>, Object> _values = new LinkedHashMap<>();
    private final Set<TypedKey<?>> _unmodifiable = new HashSet<>();

    @Override
    public <T> B withProperty(TypedKey<T> inKey, T inValue) {
        putValue(inKey, inValue);
        return self();
    }

    @Override
    public <T> B withPropertyUnmodifiable(TypedKey<T> inKey, T inValue) {
        putValue(inKey, inValue);
        _unmodifiable.add(inKey);
        return self();
    }

    @Override
    public <T> void putValue(TypedKey<T> inKey, T inValue) {
        if (_unmodifiable.contains(inKey) && !Objects.equals(_values.get(inKey), inValue)) {
            throw new IllegalArgumentException("an attempt was made to change an unmodifiable property: " + inKey.getName());
        }
        onModify(inKey, inValue);
        _values.put(inKey, inValue);
    }

    /** Sets the property only when it has no value yet, so the first value put is kept. */
    public <T> void putValueIfAbsent(TypedKey<T> inKey, T inValue) {
        if (!_values.containsKey(inKey)) {
            putValue(inKey, inValue);
        }
    }

    /** Called before a property is set; subclasses throw to refuse the change. */
    protected <T> void onModify(TypedKey<T> inKey, T inValue) {
    }

    @Override
    public boolean containsKey(TypedKey<?> inKey) {
        return _values.containsKey(inKey);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getValue(TypedKey<T> inKey) {
        return (T) _values.get(inKey);
    }

    @Override
    public <T> T findResource(TypedKey<T> inKey) {
        if (!_values.containsKey(inKey)) {
            throw new IllegalStateException("No value for property " + inKey.getName());
        }
        return getValue(inKey);
    }

    @Override
    public <T> T findResource(TypedKey<T> inKey, T inDefault) {
        return _values.containsKey(inKey) ? getValue(inKey) : inDefault;
    }

    @Override
    public <T> Optional<T> findResourceOptional(TypedKey<T> inKey) {
        return Optional.ofNullable(getValue(inKey));
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }
}
