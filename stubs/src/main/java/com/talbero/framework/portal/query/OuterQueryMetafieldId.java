/* Stand-in for the platform's com.talbero.framework.portal.query.OuterQueryMetafieldId, which is not in this tree. */
package com.talbero.framework.portal.query;

import com.talbero.framework.metafields.MetafieldId;

/** A field of the enclosing query's row, used in a sub-query or join predicate. */
public class OuterQueryMetafieldId extends MetafieldId {
    private final MetafieldId _outerFieldId;

    private OuterQueryMetafieldId(MetafieldId inOuterFieldId) {
        super("outer:" + inOuterFieldId.getQualifiedId());
        _outerFieldId = inOuterFieldId;
    }

    public static OuterQueryMetafieldId valueOf(MetafieldId inOuterFieldId) {
        return new OuterQueryMetafieldId(inOuterFieldId);
    }

    public MetafieldId getOuterFieldId() {
        return _outerFieldId;
    }
}
