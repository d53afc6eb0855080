/* Stand-in for the platform's com.talbero.framework.util.ValueHolder, which is not in this tree. */
package com.talbero.framework.util;

public interface ValueHolder<T> {
}
