/* Stand-in for the platform's com.talbero.framework.util.typedkey.PropertyBuilder, which is not in this tree. */
package com.talbero.framework.util.typedkey;

import java.util.Optional;

/** A fluent builder of typed properties; B is the builder type the with-methods answer. */
public interface PropertyBuilder<B> extends TypedKeyGetter {
    /** Sets a property that later calls may change. */
    <T> B withProperty(TypedKey<T> inKey, T inValue);

    /** Sets a property that may not be changed to another value afterwards. */
    <T> B withPropertyUnmodifiable(TypedKey<T> inKey, T inValue);

    <T> void putValue(TypedKey<T> inKey, T inValue);

    /** The value under inKey; fails when there is none. */
    <T> T findResource(TypedKey<T> inKey);

    /** The value under inKey, or inDefault when there is none. */
    <T> T findResource(TypedKey<T> inKey, T inDefault);

    <T> Optional<T> findResourceOptional(TypedKey<T> inKey);
}
