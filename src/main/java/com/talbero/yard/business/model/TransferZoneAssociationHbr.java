/*
 * Abstract entity base that records a group name, start and end location indices, a location enum,
 * a life-cycle state, an owning yard model, and two bins: a stowage bin and a transfer-zone bin.
 * Identity rests only on the Long key tzaGkey, which getPrimaryKey returns and which equals and
 * hashCode compare. Every setter is protected except the one for life-cycle state.
 */
package com.talbero.yard.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;

import java.io.Serializable;

public abstract class TransferZoneAssociationHbr  extends HibernatingEntity  implements Serializable {


    /**
     * Returns the Long surrogate key, which is null until setTzaGkey is called.
     */
    public Serializable getPrimaryKey() {
        return getTzaGkey();
    }


    public boolean equals(Object object) {
        if(this == object)
            return true;
        // With a null key, only the identity check above can succeed, so two unsaved instances
        // never compare equal.
        final Object id = getTzaGkey();
        if(id == null)
            return false;
        // Because instanceof accepts any subclass, instances of different subclasses that carry
        // the same key compare equal.
        if(!(object instanceof TransferZoneAssociationHbr))
            return false;
        final TransferZoneAssociationHbr that = (TransferZoneAssociationHbr)object;
        return id.equals(((TransferZoneAssociationHbr)that).getTzaGkey());
    }

    public int hashCode() {
        final Object id = getTzaGkey();
        // With no key, the identity hash matches the identity-only equality above. Assigning a key
        // changes the hash, so an instance should not sit in a hash-based collection while its key
        // is set.
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }


    private Long _tzaGkey;

    public Long getTzaGkey() {
        return _tzaGkey;
    }

    protected void setTzaGkey(Long tzaGkey) {
        _tzaGkey = tzaGkey;
    }


    private String _tzaGroupName;

    public String getTzaGroupName() {
        return _tzaGroupName;
    }

    protected void setTzaGroupName(String tzaGroupName) {
        _tzaGroupName = tzaGroupName;
    }


    /**
     * The start and end indices are independent nullable Longs, and nothing here checks that start
     * is at most end.
     */
    private Long _tzaStartLocIndex;

    public Long getTzaStartLocIndex() {
        return _tzaStartLocIndex;
    }

    protected void setTzaStartLocIndex(Long tzaStartLocIndex) {
        _tzaStartLocIndex = tzaStartLocIndex;
    }


    private Long _tzaEndLocIndex;

    public Long getTzaEndLocIndex() {
        return _tzaEndLocIndex;
    }

    protected void setTzaEndLocIndex(Long tzaEndLocIndex) {
        _tzaEndLocIndex = tzaEndLocIndex;
    }


    private com.talbero.yard.business.atoms.TZBlockAssociationEnum _tzaLocation;

    public TZBlockAssociationEnum getTzaLocation() {
        return _tzaLocation;
    }


    protected void setTzaLocation(com.talbero.yard.business.atoms.TZBlockAssociationEnum tzaLocation) {
        _tzaLocation = tzaLocation;
    }


    private com.talbero.framework.business.atoms.LifeCycleStateEnum _tzaLifeCycleState;

    public com.talbero.framework.business.atoms.LifeCycleStateEnum getTzaLifeCycleState() {
        return _tzaLifeCycleState;
    }


    /**
     * Public, unlike the other setters, so code outside subclasses can change the life-cycle state
     * directly.
     */
    public void setTzaLifeCycleState(com.talbero.framework.business.atoms.LifeCycleStateEnum tzaLifeCycleState) {
        _tzaLifeCycleState = tzaLifeCycleState;
    }


    private YardBinModel _tzaOwningYardModel;

    public YardBinModel getTzaOwningYardModel() {
        return _tzaOwningYardModel;
    }


    protected void setTzaOwningYardModel(YardBinModel tzaOwningYardModel) {
        _tzaOwningYardModel = tzaOwningYardModel;
    }


    private com.talbero.spatial.business.model.AbstractBin _tzaStowageBin;

    public AbstractBin getTzaStowageBin() {
        return _tzaStowageBin;
    }


    protected void setTzaStowageBin(AbstractBin tzaStowageBin) {
        _tzaStowageBin = tzaStowageBin;
    }


    private AbstractBin _tzaTransferZoneBin;

    public AbstractBin getTzaTransferZoneBin() {
        return _tzaTransferZoneBin;
    }


    protected void setTzaTransferZoneBin(AbstractBin tzaTransferZoneBin) {
        _tzaTransferZoneBin = tzaTransferZoneBin;
    }

}
