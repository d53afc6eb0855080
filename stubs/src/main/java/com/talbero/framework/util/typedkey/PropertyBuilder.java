/* Stand-in for the platform's com.talbero.framework.util.typedkey.PropertyBuilder, which is not in this tree. */
package com.talbero.framework.util.typedkey;

public interface PropertyBuilder<T> {
}
