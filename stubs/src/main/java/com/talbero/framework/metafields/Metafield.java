/* Stand-in for the platform's com.talbero.framework.metafields.Metafield, which is not in this tree. */
package com.talbero.framework.metafields;

/** The definition of a field: its id and, for a measured field, its measure (unit and precision). */
public class Metafield {
    private final MetafieldId _fieldId;
    private final Measured _measured;

    public Metafield(MetafieldId inFieldId, Measured inMeasured) {
        _fieldId = inFieldId;
        _measured = inMeasured;
    }

    public MetafieldId getFieldId() {
        return _fieldId;
    }

    /** The measure of the field, or null when it is no measured field. */
    public Measured getMeasured() {
        return _measured;
    }
}
