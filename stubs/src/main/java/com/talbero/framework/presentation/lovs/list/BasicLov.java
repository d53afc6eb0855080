/* Stand-in for the platform's com.talbero.framework.presentation.lovs.list.BasicLov, which is not in this tree. */
package com.talbero.framework.presentation.lovs.list;

import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovSearchCriteria;
import com.talbero.framework.presentation.lovs.LovValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A list of values given entry by entry. */
public class BasicLov implements Lov {

    private final List<LovValue> _entries = new ArrayList<>();

    public void setCollection(List<LovValue> inEntries) {
        _entries.clear();
        if (inEntries != null) {
            _entries.addAll(inEntries);
        }
    }

    public void addLovEntry(LovValue inEntry) {
        _entries.add(inEntry);
    }

    @Override
    public Collection<LovValue> getCollection(RequestContext inRequestContext, LovSearchCriteria inSearchCriteria) {
        return new ArrayList<>(_entries);
    }
}
