/* Stand-in for the platform's com.talbero.inventory.business.filters.AllocationFilter, which is not in this tree. */
package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.query.business.SavedPredicate;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A saved filter selecting the units an allocation group takes: its items, and the predicate built from them.
 * Allocation groups refer to it by its XPS key (alfilterPkey).
 */
public class AllocationFilter extends HibernatingEntity {

    private Long _alfilterGkey;
    private Long _alfilterPkey;
    private String _alfilterName;
    private Yard _alfilterYard;
    private SavedPredicate _alfilterBasePredicate;
    private Set<ISavedFilterItem> _alfilterItems = new LinkedHashSet<>();

    public AllocationFilter() {
    }

    public AllocationFilter(Yard inYard) {
        _alfilterYard = inYard;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _alfilterGkey;
    }

    public Long getAlfilterGkey() {
        return _alfilterGkey;
    }

    protected void setAlfilterGkey(Long inValue) {
        _alfilterGkey = inValue;
    }

    public Long getAlfilterPkey() {
        return _alfilterPkey;
    }

    public void setPkey(Long inPkey) {
        _alfilterPkey = inPkey;
    }

    public String getAlfilterName() {
        return _alfilterName;
    }

    public void setFilterName(String inName) {
        _alfilterName = inName;
    }

    public Yard getAlfilterYard() {
        return _alfilterYard;
    }

    public SavedPredicate getAlfilterBasePredicate() {
        return _alfilterBasePredicate;
    }

    public void setBasePredicate(SavedPredicate inPredicate) {
        _alfilterBasePredicate = inPredicate;
    }

    public Set<ISavedFilterItem> getAlfilterItems() {
        return Collections.unmodifiableSet(_alfilterItems);
    }

    public void setFilterItems(Set<ISavedFilterItem> inItems) {
        _alfilterItems = new LinkedHashSet<>(inItems);
    }
}
