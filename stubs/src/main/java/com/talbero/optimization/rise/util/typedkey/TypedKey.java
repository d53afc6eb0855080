/* Stand-in for the platform's com.talbero.optimization.rise.util.typedkey.TypedKey, which is not in this tree. */
package com.talbero.optimization.rise.util.typedkey;

/**
 * Key of an objective field; it names the same field as the framework key it is made from.
 */
public class TypedKey<T> extends com.talbero.framework.util.typedkey.TypedKey<T> {

    private final com.talbero.framework.util.typedkey.TypedKey<T> _fieldKey;

    public TypedKey(com.talbero.framework.util.typedkey.TypedKey<T> inFieldKey) {
        _fieldKey = inFieldKey;
    }

    public com.talbero.framework.util.typedkey.TypedKey<T> getFieldKey() {
        return _fieldKey;
    }

    @Override
    public String getName() {
        return _fieldKey.getName();
    }

    @Override
    public boolean equals(Object inOther) {
        return inOther instanceof TypedKey && _fieldKey.equals(((TypedKey<?>) inOther)._fieldKey);
    }

    @Override
    public int hashCode() {
        return _fieldKey.hashCode();
    }

    @Override
    public String toString() {
        return getName();
    }
}
