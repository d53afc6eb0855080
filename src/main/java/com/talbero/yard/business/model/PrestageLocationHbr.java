package com.talbero.yard.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;

/**
 * Persistent state of a prestage location; the gkey is the identity used by equals, hashCode and
 * getPrimaryKey.
 */
public abstract class PrestageLocationHbr extends HibernatingEntity implements Serializable {

// PUBLIC CONSTRUCTORS

/**
 * Default Constructor 
 */
public PrestageLocationHbr() 
{
    // Do nothing
}

// PUBLIC METHODS

/**
 * Get the object's primary key as Serializable
 */
public Serializable getPrimaryKey() 
{
    return getPslGkey();
}

/**
 * Equality by id values.  The id is null until the entity is persisted; in that case an entity is only equal to itself.
 */
public boolean equals( Object other ) 
{
	if (this == other)
		return true;

	Object id = getPslGkey();
	// An unsaved entity is never equal to another instance, even one with identical fields.
	if (null == id)
		return false;
	if (!(other instanceof PrestageLocationHbr))
		return false;
	final PrestageLocationHbr that = (PrestageLocationHbr) other;
	return id.equals( that.getPslGkey());
}

/**
 * Returns the hashCode which is generally the Id's hashCode, unless it is null in which case it is the identity.
 * 
 * @see #equals
 */
public int hashCode() 
{
	Object id = getPslGkey();
	// The hash changes once a gkey is assigned, so an unsaved entity placed in a hash-based
	// collection will not be found there after it is saved.
	return (null == id ? System.identityHashCode(this) : id.hashCode());
}

/**
 * Get the value of pslGkey.
 */
public Long getPslGkey()
{
    return pslGkey;
}

/**
 * Set the value of pslGkey.
 */
protected void setPslGkey(Long pslGkey) 
{
    this.pslGkey = pslGkey;
}

/**
 * Get the value of pslDisplayRectangle.
 */
public Geometry getPslDisplayRectangle()
{
    return pslDisplayRectangle;
}

/**
 * Set the value of pslDisplayRectangle.
 */
protected void setPslDisplayRectangle(Geometry pslDisplayRectangle) 
{
    this.pslDisplayRectangle = pslDisplayRectangle;
}

/**
 * Get the value of pslLifeCycleState.
 */
public LifeCycleStateEnum getPslLifeCycleState()
{
    return pslLifeCycleState;
}

/**
 * Set the value of pslLifeCycleState.
 */
public void setPslLifeCycleState(LifeCycleStateEnum pslLifeCycleState) 
{
    this.pslLifeCycleState = pslLifeCycleState;
}

/**
 * Get the value of pslBlock.
 */
public StackBlock getPslBlock()
{
    return pslBlock;
}

/**
 * Set the value of pslBlock.
 */
protected void setPslBlock(StackBlock pslBlock) 
{
    this.pslBlock = pslBlock;
}

/**
 * Get the value of pslPrestageGroup.
 */
public PrestageGroup getPslPrestageGroup()
{
    return pslPrestageGroup;
}

/**
 * Set the value of pslPrestageGroup.
 */
protected void setPslPrestageGroup(PrestageGroup pslPrestageGroup) 
{
    this.pslPrestageGroup = pslPrestageGroup;
}

private Long                pslGkey;
private Geometry            pslDisplayRectangle;
private LifeCycleStateEnum  pslLifeCycleState;
private StackBlock          pslBlock;
private PrestageGroup       pslPrestageGroup;
}
