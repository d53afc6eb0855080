/* Stand-in for the platform's com.talbero.inventory.business.imdg.HazardItemHbr, which is not in this tree. */
package com.talbero.inventory.business.imdg;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * Persistent fields of a hazard item.
 */
public abstract class HazardItemHbr extends HibernatingEntity {

    private Long _hzrdiGkey;
    private Hazards _hzrdiHazards;
    private ImdgClass _hzrdiImdgClass;
    private String _hzrdiUNnum;
    private Boolean _hzrdiLtdQty = Boolean.FALSE;
    private String _hzrdiExplosiveClass;

    @Override
    public Serializable getPrimaryKey() {
        return _hzrdiGkey;
    }

    public Long getHzrdiGkey() {
        return _hzrdiGkey;
    }

    protected void setHzrdiGkey(Long inHzrdiGkey) {
        _hzrdiGkey = inHzrdiGkey;
    }

    public Hazards getHzrdiHazards() {
        return _hzrdiHazards;
    }

    public void setHzrdiHazards(Hazards inHzrdiHazards) {
        _hzrdiHazards = inHzrdiHazards;
    }

    public ImdgClass getHzrdiImdgClass() {
        return _hzrdiImdgClass;
    }

    public void setHzrdiImdgClass(ImdgClass inHzrdiImdgClass) {
        _hzrdiImdgClass = inHzrdiImdgClass;
    }

    public String getHzrdiUNnum() {
        return _hzrdiUNnum;
    }

    public void setHzrdiUNnum(String inHzrdiUNnum) {
        _hzrdiUNnum = inHzrdiUNnum;
    }

    public Boolean getHzrdiLtdQty() {
        return _hzrdiLtdQty;
    }

    public void setHzrdiLtdQty(Boolean inHzrdiLtdQty) {
        _hzrdiLtdQty = inHzrdiLtdQty;
    }

    public String getHzrdiExplosiveClass() {
        return _hzrdiExplosiveClass;
    }

    public void setHzrdiExplosiveClass(String inHzrdiExplosiveClass) {
        _hzrdiExplosiveClass = inHzrdiExplosiveClass;
    }
}
