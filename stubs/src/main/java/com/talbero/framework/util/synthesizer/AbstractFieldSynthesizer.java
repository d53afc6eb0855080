/* Stand-in for the platform's com.talbero.framework.util.synthesizer.AbstractFieldSynthesizer, which is not in this tree. */
package com.talbero.framework.util.synthesizer;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.ValueSource;

/** Computes the values of synthesized (derived) fields from the fields they depend on. */
public abstract class AbstractFieldSynthesizer {
    /** The value of inFieldId computed from inValueSource (inDependentFields: the fields it is derived from), or null. */
    public abstract Object synthesizeFieldValue(MetafieldId inFieldId, MetafieldIdList inDependentFields, ValueSource inValueSource);
}
