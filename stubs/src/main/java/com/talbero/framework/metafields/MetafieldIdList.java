/* Stand-in for the platform's com.talbero.framework.metafields.MetafieldIdList, which is not in this tree. */
package com.talbero.framework.metafields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** An ordered list of field ids. */
public class MetafieldIdList extends ArrayList<MetafieldId> {

    public MetafieldIdList() {
    }

    public MetafieldIdList(MetafieldId inId) {
        add(inId);
    }

    public MetafieldIdList(int inCapacity) {
        super(inCapacity);
    }

    public MetafieldIdList(MetafieldId... inIds) {
        super(Arrays.asList(inIds));
    }

    public MetafieldIdList(Collection<? extends MetafieldId> inIds) {
        super(inIds);
    }

    public int getSize() {
        return size();
    }

    public List<MetafieldId> getFields() {
        return this;
    }
}
