/*
 * Holds the attributes of one yard unit that decking works with: lengths, height, weight, outbound
 * carrier and mode, stacking and section factors, current stack position and the allowed row
 * range. A container is built either from explicit values or from an IPositionable's value object.
 * Every constructor ends by choosing a DeckingParameterSetType from the outbound mode and the unit
 * category. That choice can depend on a yard setting read from the thread's user context, so one
 * must be available when a vessel-bound transship unit is built. Several getters replace nulls
 * with defaults, so callers get a number or an enum value back.
 */
package com.talbero.yard.deckingengine.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.business.atoms.LengthUnitEnum;
import com.talbero.framework.portal.UserContext;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.YardConfig;
import com.talbero.yard.business.decking.DeckingParameterSetType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Most fields are fixed at construction. The row range, preferred row, block gkey and current
 * stack key can be changed later through setters, and the allocation group keys through the
 * package-visible list.
 */
public class DeckingContainer implements IDeckingContainer
{
	/**
	 * This constructor leaves category, reefer type, ISO group, door direction, tank rails and
	 * nominal height null, and OOG and open-top false. Category therefore reads as IMPORT, so a
	 * vessel-bound unit built here gets DEPART_VESSEL and never TRANSSHIP.
	 */
	public DeckingContainer(Long inUfvGkey, String inUnitId,
                   EquipBasicLengthEnum inBasicLen, EquipNominalLengthEnum inNomLength,
                   double inHeightCm, String inNextPlanPosName,
                   boolean inIsReefer, boolean inIsHazard,
                   Long inObCarrierVisitKey, LocTypeEnum inOutboundMode, String inStackingFactor, String inSectionFactor, Date inMoveTime, @Nullable Date inObCarrierFTD,
                   boolean inIsMoveTimeBasedOnVesselTime, double inWeight, boolean inIsEmpty,
	                 Serializable inCurStackKey, Long inCurStackTier, String inCurStackName,	
                   long inRangeMinRow, long inRangeMaxRow, long inPreferredRow, Long inPlannedStackKey)
	{
		_ufvGkey = inUfvGkey;
		_unitId = inUnitId;
		_basicLen = inBasicLen;
		_nomLength = inNomLength;
		_heightCm = inHeightCm;
		_nextPlanPosName = inNextPlanPosName;
		_isReefer = inIsReefer;
		_isHazard = inIsHazard;
		_obCarrierVisitKey = inObCarrierVisitKey;
		_outboundMode = inOutboundMode;

		_stackingFactor = inStackingFactor;
		_sectionFactor = inSectionFactor;

		_moveTime = inMoveTime;
		_obCarrierETD = inObCarrierFTD;
		_isMoveTimeBasedOnVesselTime = inIsMoveTimeBasedOnVesselTime;
		_weight = inWeight;
		_isEmpty = inIsEmpty;
		_curStackKey = inCurStackKey;
		_curStackTier = inCurStackTier;
		_curStackName = inCurStackName;

		_deckingRangeRowMin = inRangeMinRow;
		_deckingRangeRowMax = inRangeMaxRow;
		_preferredRowIndex = inPreferredRow;
		_plannedStackKey = inPlannedStackKey;

		// Runs last because it reads the outbound mode assigned above.
		populateDeckingParameterSetType();
  }

	/**
	 * Like the basic constructor, but also sets nominal height, reefer type, ISO group, door direction,
	 * OOG flag, tank rails, category and open-top flag.
	 */
	public DeckingContainer(Long inUfvGkey, String inUnitId,
	                 EquipBasicLengthEnum inBasicLen, EquipNominalLengthEnum inNomLength, EquipNominalHeightEnum inNomHeight,
	                 double inHeightCm, String inNextPlanPosName,
	                 boolean inIsReefer, boolean inIsHazard,
										 Long inObCarrierVisitKey, LocTypeEnum inOutboundMode, String inStackingFactor, String inSectionFactor, Date inMoveTime, @Nullable Date inObCarrierFTD,
	                 boolean inIsMoveTimeBasedOnVesselTime, double inWeight, boolean inIsEmpty,
	                 Serializable inCurStackKey, Long inCurStackTier, String inCurStackName,
	                 long inRangeMinRow, long inRangeMaxRow, long inPreferredRow, Long inPlannedStackKey,
	                 @Nullable EquipRfrTypeEnum inEquipRfrType, @Nullable EquipIsoGroupEnum inEqIsoGroup, @Nullable DoorDirectionEnum inDoorDirection, boolean inIsOog,
	                 @Nullable TankRailTypeEnum inTankRailType, @Nullable UnitCategoryEnum inCategory, boolean inIsOpenTop)
	{
		// The delegated constructor already picks a parameter set, but it does so while _category
		// is still null.
		this(inUfvGkey, inUnitId, inBasicLen, inNomLength, inHeightCm, inNextPlanPosName, inIsReefer, inIsHazard, inObCarrierVisitKey, inOutboundMode, inStackingFactor, inSectionFactor, inMoveTime, inObCarrierFTD, inIsMoveTimeBasedOnVesselTime, inWeight, inIsEmpty, inCurStackKey, inCurStackTier, inCurStackName, inRangeMinRow, inRangeMaxRow, inPreferredRow, inPlannedStackKey);
		_equipRfrType = inEquipRfrType;
		_equipIsoGroup = inEqIsoGroup;
		_doorDirection = inDoorDirection;
		_isOog = inIsOog;
		_tankRails = inTankRailType;
		_category = inCategory;
		_nomHeight = inNomHeight;
		_isOpenTop = inIsOpenTop;
		// Recomputed now that _category is set. For a vessel-bound TRANSSHIP unit the first pass
		// saw IMPORT and chose DEPART_VESSEL; this pass can switch it to TRANSSHIP.
		populateDeckingParameterSetType();
	}

  /**
   * @param inPositionable : its value object, when present, supplies the unit fields; without it only the
   * ufv gkey is taken and the other fields keep their defaults
   */
  public DeckingContainer(@NotNull IPositionable inPositionable)
  {
	  // Values the positionable cannot supply get fixed defaults. The move-time ETD, preferred row
	  // and plan position are not read here, so their getters return null or false.
	  _nextPlanPosName = null;
	  _isReefer = false;
	  _isHazard = false;
	  _moveTime = null;
	  _isMoveTimeBasedOnVesselTime = false;
	  _isEmpty = false;
	  _deckingRangeRowMin = 0L;
	  _deckingRangeRowMax = 0L;
	  _curStackName = "";
	  _plannedStackKey = null;

	  
	  // Reset first so that, without a value object, only the ufv gkey below is filled in.
	  _ufvGkey = null;
    _unitId = null;
    _basicLen = null;
    _nomLength = null;
    EquipNominalHeightEnum eHgt = null;
    _heightCm = 0.0;
    _obCarrierVisitKey = null;
    _outboundMode = null;
    _stackingFactor = null;
    _sectionFactor = null;
    _weight = 0.0;
	  _curStackKey = null;
		_curStackTier = null;

	  // The positionable's gkey must be a Long, otherwise the cast throws ClassCastException.
	  _ufvGkey = (Long)inPositionable.getUfvGkey();
	  if (inPositionable.getValueObject() != null)
	  {
      // Each cast assumes the value object holds the matching type for that field.
      _unitId = inPositionable.getValueObject().getFieldString(UnitField.EQS_EQ_ID_FULL);
      _basicLen = (EquipBasicLengthEnum)inPositionable.getValueObject().getFieldValue(UnitField.EQ_BASIC_LENGTH);
      _nomLength = (EquipNominalLengthEnum)inPositionable.getValueObject().getFieldValue(UnitField.EQ_NOMINAL_LENGTH);
      eHgt = (EquipNominalHeightEnum)inPositionable.getValueObject().getFieldValue(UnitField.EQ_EQTYPE_HEIGHT);
      _nomHeight = eHgt;
		    _heightCm = (eHgt == null) ? null : eHgt.getValueInUnits(LengthUnitEnum.CENTIMETERS);
		  _obCarrierVisitKey = (Long)inPositionable.getValueObject().getFieldValue(UnitField.UFV_INTENDED_OB_CV);
		  _outboundMode = (LocTypeEnum)inPositionable.getValueObject().getFieldValue(UnitField.UFV_INTENDED_OB_CARRIER_MODE);

		  _stackingFactor = inPositionable.getValueObject().getFieldString(InventoryField.UFV_STACKING_FACTOR);
		  _sectionFactor = inPositionable.getValueObject().getFieldString(InventoryField.UFV_SECTION_FACTOR);
		  // The weight can come back null; getWeight turns that into 0.0 with an error log.
		  _weight = (Double)inPositionable.getValueObject().getFieldValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
			// The current stack key is stored as the bin's Long key, not as a name, so
			// _curStackName stays empty.
			_curStackKey = inPositionable.getValueObject().getFieldLong(UnitField.UFV_POS_BIN);
			_curStackTier = inPositionable.getValueObject().getFieldLong(UnitField.UFV_POS_TIER);

			populateDeckingParameterSetType();

		}
	  else
	  {
		  // With no value object the outbound mode is null, which falls through to DEPART_VESSEL.
		  populateDeckingParameterSetType();
	  }
  }

	public Long getUfvGkey()
	{
		return _ufvGkey;
	}

	public EquipBasicLengthEnum getBasicLen()
	{
		return _basicLen;
  }

	/**
	 * A null height is logged with the gkey and read as 0.0, so callers always get a number.
	 */
	public double getHeightCm()
	{
    if (_heightCm == null)
    {
      LOGGER.error("NULL height in container gkey " + _ufvGkey);
      return 0.0;
    }
		return _heightCm;
	}

	public String getNextPlanPosName()
	{
		return _nextPlanPosName;
  }

	public boolean isReefer()
	{
		return _isReefer;
	}

	public EquipRfrTypeEnum getReeferType()
	{
		return _equipRfrType;
	}

	public boolean isHazard()
	{
		return _isHazard;
	}

	@Nullable
	public Long getObCarrierVisitKey()
	{
		return _obCarrierVisitKey;
	}

	public LocTypeEnum getOutboundMode()
	{
		return _outboundMode;
	}

	public String getStackingFactor() {
		return _stackingFactor;
	}

	public String getSectionFactor() {
		return _sectionFactor;
	}

	public Date getMoveTime()
	{
		return _moveTime;
	}

	public Date getObCarrierETD()
	{
		return _obCarrierETD;
	}

	/**
	 * Same null guard as the height: a missing weight is logged and read as 0.0.
	 */
	public double getWeight()
	{
    if (_weight == null)
    {
      LOGGER.error("NULL weight in container gkey " + _ufvGkey);
      return 0.0;
    }
		return _weight;
	}

	public boolean isEmpty()
	{
		return _isEmpty;
	}

	public EquipNominalLengthEnum getNomLength()
	{
		return _nomLength;
	}

  public EquipNominalHeightEnum getNomHeight() {
    return _nomHeight;
  }

  public EquipIsoGroupEnum getEquipIsoGroup() {
		return _equipIsoGroup;
	}

	public Serializable getCurStackKey()
	{
		return _curStackKey;
  }

	@Nullable
	public Long getCurStackTier()
	{
		return _curStackTier;
	}

	public String getCurStackName()
	{
		return _curStackName;
	}

	/**
	 * The row range is boxed from the constructor's long values but can become null through the
	 * setter.
	 */
	public Long getDeckingRangeRowMin()
	{
		return _deckingRangeRowMin;
  }

	public Long getDeckingRangeRowMax()
	{
		return _deckingRangeRowMax;
  }

	public String getUnitId()
	{
		return _unitId;
  }

	public Long getPreferredRowIndex()
	{
		return _preferredRowIndex;
  }

	/**
	 * Replaces the preferred row given at construction. The positionable constructor leaves it
	 * null until this is called.
	 */
	public void updatePreferredRowIndex(Long inPreferredRowIndex)
	{
		_preferredRowIndex = inPreferredRowIndex;
	}

	@Nullable
	public Long getPlannedStackKey()
	{
		return _plannedStackKey;
	}

	public boolean isMoveTimeBasedOnVesselTime()
	{
		return _isMoveTimeBasedOnVesselTime;
	}

	@Override
	@NotNull
	public List<Long> getAllocationGroupKeys() {
		// Returns a read-only view of the package-visible list, so changes made to that list show
		// through it.
		return Collections.unmodifiableList(_allocationGroupKeys);
	}

	public void setDeckingRangeRowMin(Long inDeckingRangeRowMin) {
		_deckingRangeRowMin = inDeckingRangeRowMin;
	}

	public void setDeckingRangeRowMax(Long inDeckingRangeRowMax) {
		_deckingRangeRowMax = inDeckingRangeRowMax;
	}

	@Override
	public boolean isOog() {
		return _isOog;
	}

	@Override
	public boolean isOpenTop() {
		return _isOpenTop;
	}

	/**
	 * Unset category reads as IMPORT. populateDeckingParameterSetType goes through this getter, so
	 * an unset category can never trigger TRANSSHIP.
	 */
	@Override
	public UnitCategoryEnum getCategory() {
		return (_category == null) ? UnitCategoryEnum.IMPORT : _category;
	}

	@Override
	@NotNull
	public TankRailTypeEnum getTankRails() {
		// Null tank rails read as UNKNOWN, keeping the @NotNull contract.
		return (_tankRails == null) ? TankRailTypeEnum.UNKNOWN : _tankRails;
	}

	@Override
	@NotNull
	public DoorDirectionEnum getDoorDirection() {
		// Null door direction reads as UNKNOWN for the same reason.
		return (_doorDirection == null) ? DoorDirectionEnum.UNKNOWN : _doorDirection;
	}

	@Override
	public String toString() {
		// Prints the unit id, which is null for a positionable without a value object.
		return _unitId;
	}

	@Override
	public Long getBlockGkey() {
		return _blockGkey;
	}

	public void setBlockGkey(Long inBlockGkey) {
		_blockGkey = inBlockGkey;
	}

	/**
	 * Despite the name, this overwrites the current stack key, not the block gkey.
	 */
	public void setStackGkey( Long inStackGkey) {
		_curStackKey = inStackGkey;
	}

	/**
	 * Mode mapping: TRUCK gives DEPART_TRUCK, TRAIN or RAILCAR gives DEPART_RAIL, YARD gives
	 * STORAGE, and VESSEL gives DEPART_VESSEL. For example, outbound VESSEL with category
	 * TRANSSHIP and the same-treatment setting off gives TRANSSHIP instead.
	 */
	private void populateDeckingParameterSetType()
	{
		if (LocTypeEnum.TRUCK.equals(getOutboundMode())) {
			_deckingParameterSetType = DeckingParameterSetType.DEPART_TRUCK;
		} else if (LocTypeEnum.TRAIN.equals(getOutboundMode()) || LocTypeEnum.RAILCAR.equals(getOutboundMode())) {
			_deckingParameterSetType = DeckingParameterSetType.DEPART_RAIL;
		} else if (LocTypeEnum.YARD.equals(getOutboundMode())) {
			_deckingParameterSetType = DeckingParameterSetType.STORAGE;
		} else if (LocTypeEnum.VESSEL.equals(getOutboundMode())) {
			_deckingParameterSetType = DeckingParameterSetType.DEPART_VESSEL;

			if (UnitCategoryEnum.TRANSSHIP.equals(getCategory())) {

				// The setting is read from the thread's user context at construction time, so
				// later changes to it do not affect an existing container.
				UserContext userContext = ContextHelper.getThreadUserContext();
				boolean isTsAndExpHandledDifferently = !YardConfig.TRANSSHIP_AND_EXPORT_TREATED_SAME_IN_DECKING.isOn(userContext);

				if (isTsAndExpHandledDifferently) {
					_deckingParameterSetType = DeckingParameterSetType.TRANSSHIP;
				}
			}

		} else {
			// A null or any other outbound mode is treated like a vessel departure.
			_deckingParameterSetType = DeckingParameterSetType.DEPART_VESSEL;
		}
	}


	public DeckingParameterSetType getDeckingParameterSetType()
	{
		return _deckingParameterSetType;
	}

  /**
   * Starts empty and is package-visible, so code in this package adds keys directly while outside
   * callers see only the read-only view.
   */
  List<Long> _allocationGroupKeys = new ArrayList<Long>();
  private Long _ufvGkey;
  private String _unitId;
  private EquipBasicLengthEnum _basicLen;
  private EquipNominalLengthEnum _nomLength;
	private EquipNominalHeightEnum _nomHeight;
  /**
   * Boxed so that a missing height can be represented and caught by getHeightCm.
   */
  private Double _heightCm;
  private EquipRfrTypeEnum _equipRfrType;
	private boolean _isOog;
  private Long _obCarrierVisitKey;
  private LocTypeEnum _outboundMode;
	private String _stackingFactor;
	private String _sectionFactor;
	private DoorDirectionEnum _doorDirection;
  private Date _moveTime;
  private Date _obCarrierETD;
  private boolean _isMoveTimeBasedOnVesselTime;
  /**
   * Boxed so that a missing weight from the value object can be represented and caught by
   * getWeight.
   */
  private Double _weight;
	private EquipIsoGroupEnum _equipIsoGroup;
	private boolean _isOpenTop;
	private UnitCategoryEnum _category;
	private TankRailTypeEnum _tankRails;

  private String _nextPlanPosName;
  private boolean _isReefer;
  private boolean _isHazard;
  private boolean _isEmpty;
  /**
   * Typed Serializable because the main constructor accepts any key, while the positionable path
   * and setStackGkey store a Long.
   */
  private Serializable _curStackKey;
	private Long _curStackTier;
	private DeckingParameterSetType _deckingParameterSetType;
  private String _curStackName;
  private Long _deckingRangeRowMin;
  private Long _deckingRangeRowMax;
  private Long _preferredRowIndex;
	private Long _plannedStackKey;

	private Long _blockGkey;

  private static final Logger LOGGER = Logger.getLogger(DeckingContainer.class);
}
