/* Stand-in for the platform's com.talbero.framework.metafields.Metafield, which is not in this tree. */
package com.talbero.framework.metafields;

/**
 * The definition of a field: its id, for a measured field its measure (unit and precision), and for a synthesized
 * field the fields it is computed from.
 */
public class Metafield {
    private final MetafieldId _fieldId;
    private final Measured _measured;
    private final MetafieldIdList _dependentFields;

    public Metafield(MetafieldId inFieldId, Measured inMeasured) {
        this(inFieldId, inMeasured, new MetafieldIdList());
    }

    public Metafield(MetafieldId inFieldId, Measured inMeasured, MetafieldIdList inDependentFields) {
        _fieldId = inFieldId;
        _measured = inMeasured;
        _dependentFields = inDependentFields;
    }

    public MetafieldId getFieldId() {
        return _fieldId;
    }

    /** The measure of the field, or null when it is no measured field. */
    public Measured getMeasured() {
        return _measured;
    }

    /** The fields a synthesized field is computed from, in the order its synthesizer reads them; empty for others. */
    public MetafieldIdList getDependentFields() {
        return _dependentFields;
    }
}
