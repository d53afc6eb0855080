/* Stand-in for the platform's com.talbero.framework.metafields.ValueSource, which is not in this tree. */
package com.talbero.framework.metafields;

public interface ValueSource {
}
