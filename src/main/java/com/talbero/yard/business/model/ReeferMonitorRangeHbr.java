package com.talbero.yard.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.spatial.business.model.block.BlockRange;
import com.talbero.yard.business.atoms.ReeferMonitorSortKeyEnum;
import com.talbero.yard.business.atoms.ReeferMonitorSortOrderEnum;

import java.io.Serializable;

/**
 * Hibernating base class for ReeferMonitorRange.
 */
@SuppressWarnings("serial")
public abstract class ReeferMonitorRangeHbr extends HibernatingEntity
        implements Serializable
{
    private Long				rmrGkey;
    private Integer				rmrEntryOrder;
    private ReeferMonitorSortKeyEnum		 rmrSortKey;
    private ReeferMonitorSortOrderEnum		 rmrRowOrder;
    private ReeferMonitorSortOrderEnum		 rmrColumnOrder;
    private ReeferMonitorSortOrderEnum		 rmrTierOrder;
    private LifeCycleStateEnum		 rmrLifeCycleState;
    private BlockRange				 rmrBlockRange;


    /**
     * The gkey is null until the entity is saved.
     */
    @Override
    public Serializable getPrimaryKey()  {
        return getRmrGkey();
    }


    /**
      	 * Overridden equals method must 1) be reflexive: object.equal(object)
      	 * @param other instance being compared , to determine equality.  If this object has no Gkey, then return false.
      	 * @return true if this Gkey != null and matches the Gkey of the other Gkeyable object.
    */
    @Override
	public boolean equals(Object other)  {
        // Unsaved objects equal only themselves, since a null gkey gives false below.
        if (this == other)  {
            return true;
      	}
        Object id = getRmrGkey();
      	if (id == null)   {
            return false;
        }

        // Accepts any subclass, so a proxy of a ReeferMonitorRange compares equal to the loaded
        // entity with the same gkey.
        if (!(other instanceof ReeferMonitorRangeHbr))    {
            return false;
        }
    	ReeferMonitorRangeHbr that = (ReeferMonitorRangeHbr)other;
    	return id.equals(that.getRmrGkey());
    }
    
    
    /**
    * @return the hash code of the primary key if it has one, otherwise the identity hash code of this object.
    */
    @Override
	public int hashCode()  {
        // The hash changes when a gkey is assigned on save, so an unsaved range put in a hash set
        // cannot be found there after saving.
        Object id = getRmrGkey();
        return (id == null) ? System.identityHashCode(this) : id.hashCode();
    }
    
    


	public Long getRmrGkey(){  
		return rmrGkey;
	}
	
	
	/**
	* @param rmrGkey - The new ID for this object
	*/
	protected void setRmrGkey(Long rmrGkey)  {
		this.rmrGkey = rmrGkey;
	}


    public
    Integer getRmrEntryOrder(){
        return rmrEntryOrder;
    }

    protected
    void setRmrEntryOrder(Integer rmrEntryOrder){
        this.rmrEntryOrder = rmrEntryOrder;
    }

    public
    ReeferMonitorSortKeyEnum getRmrSortKey(){
        return rmrSortKey;
    }

    protected
    void setRmrSortKey(ReeferMonitorSortKeyEnum rmrSortKey){
        this.rmrSortKey = rmrSortKey;
    }

    public
    ReeferMonitorSortOrderEnum getRmrRowOrder(){
        return rmrRowOrder;
    }

    protected
    void setRmrRowOrder(ReeferMonitorSortOrderEnum rmrRowOrder){
        this.rmrRowOrder = rmrRowOrder;
    }

    public
    ReeferMonitorSortOrderEnum getRmrColumnOrder(){
        return rmrColumnOrder;
    }

    protected
    void setRmrColumnOrder(ReeferMonitorSortOrderEnum rmrColumnOrder){
        this.rmrColumnOrder = rmrColumnOrder;
    }

    public
    ReeferMonitorSortOrderEnum getRmrTierOrder(){
        return rmrTierOrder;
    }

    protected
    void setRmrTierOrder(ReeferMonitorSortOrderEnum rmrTierOrder){
        this.rmrTierOrder = rmrTierOrder;
    }

    public LifeCycleStateEnum getRmrLifeCycleState() {
        return rmrLifeCycleState;
    }

    public void setRmrLifeCycleState(LifeCycleStateEnum rmrLifeCycleState) {
        this.rmrLifeCycleState = rmrLifeCycleState;
    }

    public BlockRange getRmrBlockRange() {
        return rmrBlockRange;
    }

    protected void setRmrBlockRange(BlockRange rmrBlockRange) {
        this.rmrBlockRange = rmrBlockRange;
    }
}
