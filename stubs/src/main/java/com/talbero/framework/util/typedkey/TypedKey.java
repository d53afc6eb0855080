/* Stand-in for the platform's com.talbero.framework.util.typedkey.TypedKey, which is not in this tree. */
package com.talbero.framework.util.typedkey;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/** A named key for a value of type T; two keys are equal when their names and value types are. */
public class TypedKey<T> {
    /** Names declared through {@link #avoidKeyCollisions()}, with the value type they were declared for. */
    private static final Map<String, Class<?>> GUARDED_NAMES = new ConcurrentHashMap<>();

    private final String _name;
    private final Class<?> _valueClass;

    /** For subclasses that answer their own name. */
    protected TypedKey() {
        this(null, Object.class);
    }

    private TypedKey(String inName, Class<?> inValueClass) {
        _name = inName;
        _valueClass = inValueClass;
    }

    public static <T> TypedKey<T> create(String inName, Class<?> inValueClass) {
        return new TypedKey<>(inName, inValueClass);
    }

    /** A key named after the value class. */
    public static <T> TypedKey<T> forClass(Class<T> inValueClass) {
        return new TypedKey<>(inValueClass.getName(), inValueClass);
    }

    public static TypedKey<String> stringKey(String inName) {
        return create(inName, String.class);
    }

    public static TypedKey<Long> longKey(String inName) {
        return create(inName, Long.class);
    }

    public static TypedKey<Integer> integerKey(String inName) {
        return create(inName, Integer.class);
    }

    public static TypedKey<Double> doubleKey(String inName) {
        return create(inName, Double.class);
    }

    public static TypedKey<Boolean> booleanKey(String inName) {
        return create(inName, Boolean.class);
    }

    /** Claims this key's name: declaring another key of the same name for a different value type fails. */
    public TypedKey<T> avoidKeyCollisions() {
        Class<?> previous = GUARDED_NAMES.putIfAbsent(getName(), _valueClass);
        if (previous != null && previous != _valueClass) {
            throw new IllegalStateException("Typed key name " + getName() + " is already used for " + previous.getName());
        }
        return this;
    }

    /** Matches holders whose value for this key equals inValue. */
    public Predicate<TypedKeyGetter> matchingValue(T inValue) {
        return inHolder -> inHolder.containsKey(this) && Objects.equals(inHolder.getValue(this), inValue);
    }

    public String getName() {
        return _name;
    }

    public Class<?> getValueClass() {
        return _valueClass;
    }

    @Override
    public boolean equals(Object inOther) {
        if (this == inOther) {
            return true;
        }
        if (inOther == null || inOther.getClass() != getClass()) {
            return false;
        }
        TypedKey<?> other = (TypedKey<?>) inOther;
        return Objects.equals(getName(), other.getName()) && Objects.equals(_valueClass, other._valueClass);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getName());
    }

    @Override
    public String toString() {
        return getName();
    }
}
