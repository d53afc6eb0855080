/* Stand-in for the platform's com.talbero.framework.metafields.MetafieldId, which is not in this tree. */
package com.talbero.framework.metafields;

import java.io.Serializable;

/** Names one field of an entity; a dotted id ("abnParentBin.abnName") names a field reached through references. */
public class MetafieldId implements Serializable {
    public static final MetafieldId PRIMARY_KEY = MetafieldIdFactory.valueOf("primaryKey");

    private final String _id;

    protected MetafieldId(String inId) {
        _id = inId;
    }

    public String getFieldId() {
        return _id;
    }

    public String getQualifiedId() {
        return _id;
    }

    public MetafieldId getMfidLeftMostNode() {
        int dot = _id.indexOf('.');
        return dot < 0 ? this : MetafieldIdFactory.valueOf(_id.substring(0, dot));
    }

    public MetafieldId getMfidRightMostNode() {
        int dot = _id.lastIndexOf('.');
        return dot < 0 ? this : MetafieldIdFactory.valueOf(_id.substring(dot + 1));
    }

    public MetafieldId getMfidExcludeRightMostNode() {
        int dot = _id.lastIndexOf('.');
        return dot < 0 ? null : MetafieldIdFactory.valueOf(_id.substring(0, dot));
    }

    @Override
    public boolean equals(Object inOther) {
        return inOther instanceof MetafieldId && _id.equals(((MetafieldId) inOther).getQualifiedId());
    }

    @Override
    public int hashCode() {
        return _id.hashCode();
    }

    @Override
    public String toString() {
        return _id;
    }
}
