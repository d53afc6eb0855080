/* Stand-in for the platform's com.talbero.framework.util.typedkey.TypedKeyGetter, which is not in this tree. */
package com.talbero.framework.util.typedkey;

/** Read access to values held under typed keys. */
public interface TypedKeyGetter {
    boolean containsKey(TypedKey<?> inKey);

    /** The value held under inKey, or null. */
    <T> T getValue(TypedKey<T> inKey);
}
