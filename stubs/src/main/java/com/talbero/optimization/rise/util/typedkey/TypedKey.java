/* Stand-in for the platform's com.talbero.optimization.rise.util.typedkey.TypedKey, which is not in this tree. */
package com.talbero.optimization.rise.util.typedkey;

public class TypedKey {
}
