/* Stand-in for the platform's com.talbero.inventory.business.filters.AllocationFilterItem, which is not in this tree. */
package com.talbero.inventory.business.filters;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.inventory.business.atoms.FilterItemXpsTypeEnum;

import java.io.Serializable;

/**
 * An item of an allocation filter: an XPS field name (e.g. "EQID") and the value pattern it must match.
 */
public class AllocationFilterItem extends HibernatingEntity implements ISavedFilterItem {

    private Long _afitemGkey;
    private AllocationFilter _afitemAf;
    private FilterItemXpsTypeEnum _afitemType;
    private String _afitemField;
    private String _afitemValue;
    private Yard _afitemYard;
    private transient PredicateIntf _afitemPredicate;

    public AllocationFilterItem() {
    }

    public AllocationFilterItem(FilterItemXpsTypeEnum inType, String inField, String inValue, Yard inYard) {
        _afitemType = inType;
        _afitemField = inField;
        _afitemValue = inValue;
        _afitemYard = inYard;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _afitemGkey;
    }

    public Long getAfitemGkey() {
        return _afitemGkey;
    }

    protected void setAfitemGkey(Long inValue) {
        _afitemGkey = inValue;
    }

    /** The filter owning the item. */
    public AllocationFilter getAfitemAf() {
        return _afitemAf;
    }

    public void setItemOwner(AllocationFilter inOwner) {
        _afitemAf = inOwner;
    }

    public FilterItemXpsTypeEnum getAfitemType() {
        return _afitemType;
    }

    public String getAfitemField() {
        return _afitemField;
    }

    public String getAfitemValue() {
        return _afitemValue;
    }

    public Yard getAfitemYard() {
        return _afitemYard;
    }

    @Override
    public String getItemField() {
        return _afitemField;
    }

    @Override
    public String getItemValue() {
        return _afitemValue;
    }

    /** The predicate the item stands for (set by SavedFilterUtils), or null. */
    public PredicateIntf getItemPredicate() {
        return _afitemPredicate;
    }

    public void setItemPredicate(PredicateIntf inPredicate) {
        _afitemPredicate = inPredicate;
    }
}
