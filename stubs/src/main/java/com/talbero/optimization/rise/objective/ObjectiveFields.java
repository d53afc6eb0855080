/* Stand-in for the platform's com.talbero.optimization.rise.objective.ObjectiveFields, which is not in this tree. */
package com.talbero.optimization.rise.objective;

import com.talbero.optimization.rise.util.typedkey.TypedKey;

import java.util.List;

/**
 * Reads the named fields (one per measure) out of a score.
 */
public interface ObjectiveFields<S> {

    List<TypedKey<?>> getKeys();

    Object getFieldValue(com.talbero.framework.util.typedkey.TypedKey inKey, S inScore);
}
