/* Stand-in for the platform's com.talbero.framework.query.business.SavedPredicate, which is not in this tree. */
package com.talbero.framework.query.business;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.query.PredicateIntf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A stored predicate (of a saved filter): the condition it runs, the field it tests and its child predicates. */
public class SavedPredicate extends HibernatingEntity {
    private Long _prdctGkey;
    private MetafieldId _metafieldId;
    private PredicateIntf _executablePredicate;
    private List<SavedPredicate> _prdctChildPrdctList = new ArrayList<>();

    public SavedPredicate() {
    }

    public SavedPredicate(PredicateIntf inExecutablePredicate) {
        _executablePredicate = inExecutablePredicate;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _prdctGkey;
    }

    public Long getPrdctGkey() {
        return _prdctGkey;
    }

    protected void setPrdctGkey(Long inPrdctGkey) {
        _prdctGkey = inPrdctGkey;
    }

    public MetafieldId getMetafieldId() {
        return _metafieldId;
    }

    public void setMetafieldId(MetafieldId inMetafieldId) {
        _metafieldId = inMetafieldId;
    }

    /** The condition to run; for a predicate with children, all of them. */
    public PredicateIntf getExecutablePredicate() {
        return _executablePredicate;
    }

    public void setExecutablePredicate(PredicateIntf inExecutablePredicate) {
        _executablePredicate = inExecutablePredicate;
    }

    public List<SavedPredicate> getPrdctChildPrdctList() {
        return _prdctChildPrdctList;
    }

    public void setPrdctChildPrdctList(List<SavedPredicate> inChildren) {
        _prdctChildPrdctList = inChildren;
    }
}
