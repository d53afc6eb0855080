package com.talbero.yard.business.model;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * Hibernate-mapped base holding the columns of a swap history record. Identity is the generated
 * shGkey.
 */
public abstract class SwapHistoryHbr extends HibernatingEntity implements Serializable{

	public Serializable getPrimaryKey() {
		return getShGkey();
	}

	/**
	 * An unsaved record, with a null key, equals only itself. This keeps two new records from
	 * being treated as the same entry.
	 */
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		final Object id = getShGkey();
		if (id == null) {
			return false;
		}
		if (!(other instanceof SwapHistoryHbr)) {
			return false;
		} else {
			SwapHistoryHbr that = (SwapHistoryHbr)other;
			return id.equals(that.getShGkey());
		}
	}


	/**
	 * Falls back to identity hashing before a key is assigned, so the hash changes once the record
	 * is saved. A new record placed in a hash set before saving cannot be found there afterwards.
	 */
	public int hashCode() {
		Object id = getShGkey();
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	/**
	  * Getter for the shGkey property.
	  * @return Long
	  */
	 public Long getShGkey (){
		return shGkey;
	}



	/**
	 * Setter for the shGkey property.
	 * @see #getShGkey
	 * @param shGkey Long
	 */
	protected void setShGkey (Long shGkey ) {
		this.shGkey = shGkey;
	}



	/**
	  * Getter for the shTimeStamp property.
	  * @return Date
	  */
	 public Date getShTimeStamp (){
		return shTimeStamp;
	}



	/**
	 * Setter for the shTimeStamp property.
	 * @see #getShTimeStamp
	 * @param shTimeStamp Date
	 */
	protected void setShTimeStamp (Date shTimeStamp ) {
		this.shTimeStamp = shTimeStamp;
	}



	/**
	  * Getter for the shSwapType property.
	  * @return String
	  */
	 public String getShSwapType (){
		return shSwapType;
	}



	/**
	 * Setter for the shSwapType property.
	 * @see #getShSwapType
	 * @param shSwapType String
	 */
	protected void setShSwapType (String shSwapType ) {
		this.shSwapType = shSwapType;
	}



	/**
	  * Getter for the shSourceUnitId property.
	  * @return String
	  */
	 public String getShSourceUnitId (){
		return shSourceUnitId;
	}



	/**
	 * Setter for the shSourceUnitId property.
	 * @see #getShSourceUnitId
	 * @param shSourceUnitId String
	 */
	protected void setShSourceUnitId (String shSourceUnitId ) {
		this.shSourceUnitId = shSourceUnitId;
	}



	/**
	  * Getter for the shTargetUnitId property.
	  * @return String
	  */
	 public String getShTargetUnitId (){
		return shTargetUnitId;
	}



	/**
	 * Setter for the shTargetUnitId property.
	 * @see #getShTargetUnitId
	 * @param shTargetUnitId String
	 */
	protected void setShTargetUnitId (String shTargetUnitId ) {
		this.shTargetUnitId = shTargetUnitId;
	}



	/**
	  * Getter for the shSourceUnitDesc property.
	  * @return String
	  */
	 public String getShSourceUnitDesc (){
		return shSourceUnitDesc;
	}



	/**
	 * Setter for the shSourceUnitDesc property.
	 * @see #getShSourceUnitDesc
	 * @param shSourceUnitDesc String
	 */
	protected void setShSourceUnitDesc (String shSourceUnitDesc ) {
		this.shSourceUnitDesc = shSourceUnitDesc;
	}



	/**
	  * Getter for the shTargetUnitDesc property.
	  * @return String
	  */
	 public String getShTargetUnitDesc (){
		return shTargetUnitDesc;
	}



	/**
	 * Setter for the shTargetUnitDesc property.
	 * @see #getShTargetUnitDesc
	 * @param shTargetUnitDesc String
	 */
	protected void setShTargetUnitDesc (String shTargetUnitDesc ) {
		this.shTargetUnitDesc = shTargetUnitDesc;
	}



	/**
	  * Getter for the shDetails property.
	  * @return String
	  */
	 public String getShDetails (){
		return shDetails;
	}



	/**
	 * Setter for the shDetails property.
	 * @see #getShDetails
	 * @param shDetails String
	 */
	protected void setShDetails (String shDetails ) {
		this.shDetails = shDetails;
	}



	/**
	  * Getter for the shYard property.
	  * @return Yard
	  */
	 public Yard getShYard (){
		return shYard;
	}



	/**
	 * Setter for the shYard property.
	 * @see #getShYard
	 * @param shYard Yard
	 */
	protected void setShYard (Yard shYard ) {
		this.shYard = shYard;
	}



	/**
	  * Getter for the shSourceCarrierVisit property.
	  * @return CarrierVisit
	  */
	 public CarrierVisit getShSourceCarrierVisit (){
		return shSourceCarrierVisit;
	}



	/**
	 * Setter for the shSourceCarrierVisit property.
	 * @see #getShSourceCarrierVisit
	 * @param shSourceCarrierVisit CarrierVisit
	 */
	protected void setShSourceCarrierVisit (CarrierVisit shSourceCarrierVisit ) {
		this.shSourceCarrierVisit = shSourceCarrierVisit;
	}



	/**
	  * Getter for the shTargetCarrierVisit property.
	  * @return CarrierVisit
	  */
	 public CarrierVisit getShTargetCarrierVisit (){
		return shTargetCarrierVisit;
	}



	/**
	 * Setter for the shTargetCarrierVisit property.
	 * @see #getShTargetCarrierVisit
	 * @param shTargetCarrierVisit CarrierVisit
	 */
	protected void setShTargetCarrierVisit (CarrierVisit shTargetCarrierVisit ) {
		this.shTargetCarrierVisit = shTargetCarrierVisit;
	}



	/**
	  * Getter for the shSourcePlannedPosition property.
	  * @return LocPosition
	  */
	 public LocPosition getShSourcePlannedPosition (){
		return shSourcePlannedPosition;
	}



	/**
	 * Setter for the shSourcePlannedPosition property.
	 * @see #getShSourcePlannedPosition
	 * @param shSourcePlannedPosition LocPosition
	 */
	protected void setShSourcePlannedPosition (LocPosition shSourcePlannedPosition ) {
		this.shSourcePlannedPosition = shSourcePlannedPosition;
	}



	/**
	  * Getter for the shSourceLastKnownPosition property.
	  * @return LocPosition
	  */
	 public LocPosition getShSourceLastKnownPosition (){
		return shSourceLastKnownPosition;
	}



	/**
	 * Setter for the shSourceLastKnownPosition property.
	 * @see #getShSourceLastKnownPosition
	 * @param shSourceLastKnownPosition LocPosition
	 */
	protected void setShSourceLastKnownPosition (LocPosition shSourceLastKnownPosition ) {
		this.shSourceLastKnownPosition = shSourceLastKnownPosition;
	}



	/**
	  * Getter for the shTargetPlannedPosition property.
	  * @return LocPosition
	  */
	 public LocPosition getShTargetPlannedPosition (){
		return shTargetPlannedPosition;
	}



	/**
	 * Setter for the shTargetPlannedPosition property.
	 * @see #getShTargetPlannedPosition
	 * @param shTargetPlannedPosition LocPosition
	 */
	protected void setShTargetPlannedPosition (LocPosition shTargetPlannedPosition ) {
		this.shTargetPlannedPosition = shTargetPlannedPosition;
	}



	/**
	  * Getter for the shTargetLastKnownPosition property.
	  * @return LocPosition
	  */
	 public LocPosition getShTargetLastKnownPosition (){
		return shTargetLastKnownPosition;
	}



	/**
	 * Setter for the shTargetLastKnownPosition property.
	 * @see #getShTargetLastKnownPosition
	 * @param shTargetLastKnownPosition LocPosition
	 */
	protected void setShTargetLastKnownPosition (LocPosition shTargetLastKnownPosition ) {
		this.shTargetLastKnownPosition = shTargetLastKnownPosition;
	}




	//<editor-fold defaultstate="collapsed" desc="Private data">
	private Long shGkey;
	private Date shTimeStamp;
	private String shSwapType;
	private String shSourceUnitId;
	private String shTargetUnitId;
	private String shSourceUnitDesc;
	private String shTargetUnitDesc;
	/**
	 * JSON object written by SwapHistory.create. It always carries a SWAP_HISTORY_TYPE entry
	 * unless serialization failed, in which case it is null.
	 */
	private String shDetails;
	private Yard shYard;
	private CarrierVisit shSourceCarrierVisit;
	private CarrierVisit shTargetCarrierVisit;
	private LocPosition shSourcePlannedPosition;
	private LocPosition shSourceLastKnownPosition;
	private LocPosition shTargetPlannedPosition;
	private LocPosition shTargetLastKnownPosition;
	//</editor-fold>
}
