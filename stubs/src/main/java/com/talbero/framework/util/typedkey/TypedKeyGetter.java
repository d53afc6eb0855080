/* Stand-in for the platform's com.talbero.framework.util.typedkey.TypedKeyGetter, which is not in this tree. */
package com.talbero.framework.util.typedkey;

public class TypedKeyGetter {
}
