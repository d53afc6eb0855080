/* Stand-in for the platform's com.talbero.framework.zk.model.Modification, which is not in this tree. */
package com.talbero.framework.zk.model;

/** How a streamed row changes a table model: added, updated, or replacing another row. */
public final class Modification<T> {

    /** The kind of change. */
    public enum Type {
        ADDED, UPDATED, REPLACED
    }

    private final Type _type;
    private final T _value;
    private final T _replaced;

    private Modification(Type inType, T inValue, T inReplaced) {
        _type = inType;
        _value = inValue;
        _replaced = inReplaced;
    }

    public static <T> Modification<T> added(T inValue) {
        return new Modification<>(Type.ADDED, inValue, null);
    }

    public static <T> Modification<T> updated(T inValue) {
        return new Modification<>(Type.UPDATED, inValue, null);
    }

    /** inReplaced's row gives way to inValue. */
    public static <T> Modification<T> replaced(T inReplaced, T inValue) {
        return new Modification<>(Type.REPLACED, inValue, inReplaced);
    }

    public Type getType() {
        return _type;
    }

    public T getValue() {
        return _value;
    }

    public T getReplaced() {
        return _replaced;
    }
}
