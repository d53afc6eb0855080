/*
 * Holds the planning state of one yard stack for decking: its identity and position, the units it
 * hosts, per-length and per-factor counts, move counters, and the links to neighbouring and
 * overhangee stacks. Callers fill it through the append and increment methods, then derive results
 * from that state. populateCategoryAndCost turns a weight/rehandle category pair into one category
 * and a cost from DeckingPenalizer. getOverhangData measures how far hosted units reach past a
 * section length, fore and aft. Overhangee stacks are kept both as objects and as names:
 * populateOverhangeeStackNames writes names from the objects, and populateOverhangeeStackInfos
 * rebuilds the objects, plus the SectionInfo, from names and a row.
 */
package com.talbero.yard.business.decking;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.framework.business.atoms.LengthUnitEnum;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.business.stow2.model.IStackLengthAllowed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StackInfo implements IStackLengthAllowed {

    /**
     * Creates empty StackInfo
     */
    public StackInfo() {
        // The literal is cast to long so it boxes to a Long, which the Serializable key field
        // accepts.
        _stackGKey = (long) 0;
        _rowIndex = 0L;
        _columnIndex = 0L;
        _name = null;
        _altName = null;
        _stackStatus = null;
        // The default stack gets its own ExtendData, so setExtendData can copy flag values into it
        // rather than replace it.
        _extendData = new SectionInfo.ExtendData();
        _topTierPos = null;
        // The top-tier nominal length starts as NOMXX, not null, so reads before any unit is
        // placed still get an enum value.
        _topTierCntrNominalLength = EquipNominalLengthEnum.NOMXX;
        _topTier = 0;
        _height = 0;
        _nominalLengthCount = new HashMap<EquipNominalLengthEnum, Long>();
        _sectionFactorCount = new HashMap<String, Long>();
        _stkHCsCount = 0;
        _stkNonHCsCount = 0;
        _movesPut = 0;
        _movesFetch = 0;
        _movesImminentPut = 0;
        _movesImminentFetch = 0;
        _lowestPutWiPos = null;
        _hasHoles = false;
        _isHungInto = false;
        _maxStowableTier = 0;

        // The cost is left at 0 here; it is only derived from the category by
        // populateCategoryAndCost.
        _category = StackInfo.StackCategoryType.DEFAULT_CATEGORY;

        _is20BasicLengthPresent = false;
        _is40BasicLengthPresent = false;

        // The array always has MAX_OVERHANGEES slots, indexed 1-based through setOverhangeeStack
        // and getOverhangeeStack; empty slots stay null.
        _overhangeeStacks = new StackInfo[MAX_OVERHANGEES];
        _overhangeeStackNames = new ArrayList<String>();

        _positionables = new ArrayList<IPositionable>();
        _outgoingWIs = new ArrayList<IPositionable>();
        _blockingFactorMap = new HashMap<Serializable, Long>();
        _tierNameMap = new HashMap<Long, String>();
        _sectionInfoRow = 0;

        _edStrategy = null;

        _adjacentStackInfo = null;
        _yard45OverhangsExtraRow = false;
        // A stack built this way counts as an actual decking slot; only the full constructor can
        // say otherwise.
        _isActualDeckingSlot = true;
    }

    /**
     * Stores every passed map and list by reference, so later append, add, clear and
     * setTierNameMap calls change the caller's collections too. The overhangee objects are not
     * passed: the array starts empty and is filled only by populateOverhangeeStackInfos, from
     * inOverhangeeStacksNames and inStackInfoList. The SectionInfo is likewise resolved later from
     * inSectionInfoRow.
     */
    public StackInfo(long inStackGkey, long inRow, long inColumn, String inName, String inAltName, String inStackStatus,
                     SectionInfo.ExtendData inExtendData, IPositionable inTopTierPos, EquipNominalLengthEnum inTopTierNomLen,
                     long inTopTier, long inHeight, Map<EquipNominalLengthEnum, Long> inNomLenCount, Map<String, Long> inSectionFactorCount,
                     long inStkHcCount, long inStkNonHcCount, long inMovesPut,
                     long inMovesFetch, long inMovesImminentPut, long inMovesImminentFetch, IPositionable inLowestPutWiPos,
                     boolean inHasHoles, boolean inHungInto, long inMaxStowableTier,
                     boolean inIs20BasicLengthPresent, boolean inIs40BasicLengthPresent, List<String> inOverhangeeStacksNames,
                     List<IPositionable> inPositionables, List<IPositionable> inOutgoingWIs, Map<Serializable, Long> inBlockintFactorMap,
                     Map<Long, String> inTierNamesMap, String inEdStrategy, long inSectionInfoRow,
                     String inBlockName, boolean in45OccupiesExtraRow, boolean inIsActualDeckingSlot) {
        _stackGKey = inStackGkey;
        _rowIndex = inRow;
        _columnIndex = inColumn;
        _name = inName;
        _altName = inAltName;
        _stackStatus = inStackStatus;
        // The passed ExtendData object itself is kept, so a later setExtendData writes its flags
        // into the caller's object.
        _extendData = inExtendData;
        _topTierPos = inTopTierPos;
        _topTierCntrNominalLength = inTopTierNomLen;
        _topTier = inTopTier;
        _height = inHeight;
        _nominalLengthCount = inNomLenCount;
        _sectionFactorCount = inSectionFactorCount;
        _stkHCsCount = inStkHcCount;
        _stkNonHCsCount = inStkNonHcCount;
        _movesPut = inMovesPut;
        _movesFetch = inMovesFetch;
        _movesImminentPut = inMovesImminentPut;
        _movesImminentFetch = inMovesImminentFetch;
        _lowestPutWiPos = inLowestPutWiPos;
        _hasHoles = inHasHoles;
        _isHungInto = inHungInto;
        _maxStowableTier = inMaxStowableTier;
        // The category is not taken as an argument; it starts as DEFAULT_CATEGORY until
        // populateCategoryAndCost runs.
        _category = StackInfo.StackCategoryType.DEFAULT_CATEGORY;
        _is20BasicLengthPresent = inIs20BasicLengthPresent;
        _is40BasicLengthPresent = inIs40BasicLengthPresent;
        _overhangeeStacks = new StackInfo[MAX_OVERHANGEES];
        _overhangeeStackNames = inOverhangeeStacksNames;
        _positionables = inPositionables;
        _outgoingWIs = inOutgoingWIs;
        _blockingFactorMap = inBlockintFactorMap;
        _tierNameMap = inTierNamesMap;
        _edStrategy = inEdStrategy;
        _sectionInfoRow = inSectionInfoRow;
        _blockName = inBlockName;
        _adjacentStackInfo = null;
        _yard45OverhangsExtraRow = in45OccupiesExtraRow;
        _isActualDeckingSlot = inIsActualDeckingSlot;
    }

    /**
     * Clears and populates the _overhangeeStackNames from the current _overhangeeStacks.
     */
    public void populateOverhangeeStackNames() {
        // Names are rebuilt from scratch in slot order, and null slots are skipped. Stacks in
        // slots 1 and 3, for example, give a two-name list.
        _overhangeeStackNames.clear();
        for (StackInfo overhangeeStack : _overhangeeStacks) {
            if (overhangeeStack != null) {
                _overhangeeStackNames.add(overhangeeStack.getName());
            }
        }
    }

    /**
     * Populates _overhangeeStacks by looking up the names in _overhangeeStackNames in inStackInfoList,
     * and _sectionInfo by looking up _sectionInfoRow in inSectionInfoList.
     */

    public void populateOverhangeeStackInfos(@NotNull List<StackInfo> inStackInfoList, List<SectionInfo> inSectionInfoList) {
        // i counts the stacks found so far. A name with no matching stack leaves i unchanged, so
        // the stacks that are found are packed from slot 0 and can shift down from their earlier
        // slots.
        int i = 0;
        for (String name : _overhangeeStackNames) {
            for (StackInfo stackInfo : inStackInfoList) {
                // Objects.equals lets a null name match a stack whose name is also null. When
                // several stacks share a name, the first in list order wins.
                if (Objects.equals(stackInfo.getName(), name)) {
                    _overhangeeStacks[i++] = stackInfo;
                    break;
                }
            }
            // The check runs after each name, so any names past the fourth match are ignored and
            // never write past the array.
            if (i == MAX_OVERHANGEES) {
                break;
            }
        }
        // The first section whose row equals _sectionInfoRow wins. If none matches, _sectionInfo
        // keeps its previous value, which may be null.
        for (SectionInfo sectionInfo : inSectionInfoList) {
            if (sectionInfo.getRow() == _sectionInfoRow) {
                _sectionInfo = sectionInfo;
                break;
            }
        }
    }
	
	/**
	 * Returns the live array itself, so writes through it change this stack's overhangee slots.
	 */
	public StackInfo[] getOverhangeeStacks() {
        return _overhangeeStacks;
    }

    public long getSectionInfoRow() {
        return _sectionInfoRow;
    }

    /**
     * Copies the row of the current SectionInfo so populateOverhangeeStackInfos can find it again
     * later. _sectionInfo must be set first, or this throws NullPointerException.
     */
    public void populateSectionInfoRow() {
        _sectionInfoRow = _sectionInfo.getRow();
    }

    public List<String> getOverhangeeStackNames() {
        return _overhangeeStackNames;
    }

    public void setMaxStowableTier(long inMaxTier) {
        _maxStowableTier = inMaxTier;
    }

    public long getMaxStowableTier() {
        return _maxStowableTier;
    }

    /**
     * The key is stored as Serializable, so any key type set through setGKey comes back unchanged
     * here.
     */
    public Serializable getGKey() {
        return _stackGKey;
    }

    public void setGKey(Serializable inKey) {
        _stackGKey = inKey;
    }

    public long getRowIndex() {
        return _rowIndex;
    }

    public void setRowIndex(long inRow) {
        _rowIndex = inRow;
    }

    public long getColumnIndex() {
        return _columnIndex;
    }

    public void setColumnIndex(long inColumn) {
        _columnIndex = inColumn;
    }

    public String getName() {
        return _name;
    }

    public void setName(String inName) {
        _name = inName;
    }

    public String getAltName() {
        return _altName;
    }

    public void setAltName(String inName) {
        _altName = inName;
    }

    public String getStackStatusString() {
        return _stackStatus;
    }

    public void setStackStatusString(String inStackStatus) {
        _stackStatus = inStackStatus;
    }

    public SectionInfo.ExtendData getExtendData() {
        return _extendData;
    }

    /**
     * Returns the currently cached blockingFactor map. Does not attempt to recalculate or retrieve persisted values.
     */
    public Map<Serializable, Long> getBlockingFactorMap() {
        return _blockingFactorMap;
    }

    public Map<Long, String> getTierNameMap() {
        return _tierNameMap;
    }

    public String getBlockName() {
        return _blockName;
    }

    public String getAllocationFilterName() {
        return _allocationFilterName;
    }

    public String getAllocationGroupName() {
        return _allocationGroupName;
    }

    public StackInfo getAdjacentStackInfo() {
        return _adjacentStackInfo;
    }

    public boolean isActualDeckingSlot() {
        return _isActualDeckingSlot;
    }

    public void setAllocationFilterName(@Nullable String inAllocationFilterName) {
        _allocationFilterName = inAllocationFilterName;
    }

    public void setAllocationGroupName(String inAllocationGroupName) {
        _allocationGroupName = inAllocationGroupName;
    }

    public void setBlockName(String inBlockName) {
        _blockName = inBlockName;
    }

    /**
     * Copies each flag into the existing ExtendData instead of replacing the reference, because
     * the field is final; anyone holding the object returned by getExtendData sees the new values.
     */
    public void setExtendData(SectionInfo.ExtendData inExtendData) {
        _extendData._extendOpposesBlock20s = inExtendData._extendOpposesBlock20s;
        _extendData._extendOpposesBlock24s = inExtendData._extendOpposesBlock24s;
        _extendData._extendOpposesBlock30s = inExtendData._extendOpposesBlock30s;
        _extendData._extendOpposesBlock35s = inExtendData._extendOpposesBlock35s;
        _extendData._extendOpposesBlock40s = inExtendData._extendOpposesBlock40s;
        _extendData._extendOpposesBlock45s = inExtendData._extendOpposesBlock45s;
        _extendData._extendOpposesBlock48s = inExtendData._extendOpposesBlock48s;
        _extendData._extendOpposesBlock53s = inExtendData._extendOpposesBlock53s;
        _extendData._extendBlockAscending = inExtendData._extendBlockAscending;
    }

    public List<IPositionable> getPositionables() {
        return _positionables;
    }

    public void addPositionable(IPositionable inPos) {
        _positionables.add(inPos);
    }

    public List<IPositionable> getOutgoingWIs() {
        return _outgoingWIs;
    }

    public void addOutgoingWIs(IPositionable inPos) {
        _outgoingWIs.add(inPos);
    }

    /**
     * Sorts in place in reverse of the elements' natural order. The IPositionable implementations
     * in the list must be mutually Comparable, or Collections.sort throws ClassCastException.
     */
    public void sortPositionablesTierAcsending() {
        Collections.sort(_positionables, Collections.reverseOrder());
    }

    public long getTopTier() {
        return _topTier;
    }

    public IPositionable getTopTierPos() {
        return _topTierPos;
    }

    public void setTopTierPos(@NotNull IPositionable inPos) {
        _topTierPos = inPos;
    }

    public void setTopTierCntrNominalLength(@NotNull EquipNominalLengthEnum inNomLen) {
        _topTierCntrNominalLength = inNomLen;
    }

    public EquipNominalLengthEnum getTopTierCntrNominalLength() {
        return _topTierCntrNominalLength;
    }

    public void setTopTier(long inTier) {
        _topTier = inTier;
    }

    public void setHeight(long inHeight) {
        _height = inHeight;
    }

    public boolean getHungInto() {
        return _isHungInto;
    }

    public void setHungInto(boolean inHungInto) {
        _isHungInto = inHungInto;
    }

    public boolean isHungInto() {
        return _isHungInto;
    }

    /**
     * Counts one more unit of the given nominal length. The first call for a length stores 1, and
     * each later call adds 1, so three calls for the same length leave 3.
     */
    public void appendNominalLengthCount(@NotNull EquipNominalLengthEnum inNomLen) {
        Long numNomL = _nominalLengthCount.get(inNomLen);
        if (numNomL != null) {
            numNomL += 1;
        } else {
            numNomL = 1L;
        }
        _nominalLengthCount.put(inNomLen, numNomL);
    }

    /**
     * Same counting scheme as appendNominalLengthCount, keyed by the section factor string.
     */
    public void appendSectionFactorCount(@NotNull String inSectionFactor) {

        Long numSectFact = _sectionFactorCount.get(inSectionFactor);
        if (numSectFact != null) {
            numSectFact += 1;
        } else {
            numSectFact = 1L;
        }
        _sectionFactorCount.put(inSectionFactor, numSectFact);
    }

    public Map<EquipNominalLengthEnum, Long> getNominalLengthCount() {
        return _nominalLengthCount;
    }

    public Map<String, Long> getSectionFactorCount() {
        return _sectionFactorCount;
    }

    public long getStkHCsCount() {
        return _stkHCsCount;
    }

    public long getStkNonHCsCount() {
        return _stkNonHCsCount;
    }

    /**
     * The HC and non-HC counters are separate, and each call adds exactly one to its counter.
     */
    public void incrementHCCount() {
        _stkHCsCount += 1;
    }

    public void incrementNonHCCount() {
        _stkNonHCsCount += 1;
    }

    public void incrementMovesPut() {
        _movesPut += 1;
    }

    public void incrementMovesFetch() {
        _movesFetch += 1;
    }

    public void incrementMovesImminentPut() {
        _movesImminentPut += 1;
    }

    public void incrementMovesImminentFetch() {
        _movesImminentFetch += 1;
    }

    public void setLowestPutWI(IPositionable inPos) {
        _lowestPutWiPos = inPos;
    }

    public IPositionable getLowestPutWI() {
        return _lowestPutWiPos;
    }

    public boolean getHasHoles() {
        return _hasHoles;
    }

    public void setHasHoles(boolean inHasHoles) {
        _hasHoles = inHasHoles;
    }

    public long getMovesImminentPut() {
        return _movesImminentPut;
    }

    public long getMovesPut() {
        return _movesPut;
    }

    public long getMovesImminentFetch() {
        return _movesImminentFetch;
    }

    public long getMovesFetch() {
        return _movesFetch;
    }

    public long getHeight() {
        return _height;
    }

    public StackInfo.StackCategoryType getCategory() {
        return _category;
    }

    public void setCategory(StackInfo.StackCategoryType inCategory) {
        _category = inCategory;
    }

    public long getCategoryCost() {
        return _categoryCost;
    }

    /**
     * Sets the stack category from the weight and rehandle categories (the costlier one wins, rehandle on a tie; none
     * means an empty stack), upgraded to PERFECT_MATCH on the planned stack, and its cost.
     */
    public void populateCategoryAndCost(@NotNull StackCategoryPair inCategoryPair, boolean inIsPlannedStack) {
        StackCategoryType weight = inCategoryPair.getWeightCategory();
        StackCategoryType rehandle = inCategoryPair.getRehandleCategory();
        // Both categories at DEFAULT_CATEGORY means nothing in the pair was classified, which is
        // treated as an empty stack; a default-constructed StackCategoryPair always lands here.
        if (StackCategoryType.DEFAULT_CATEGORY.equals(weight) && StackCategoryType.DEFAULT_CATEGORY.equals(rehandle)) {
            _category = StackCategoryType.EMPTY_STACK;
        } else if (StackCategoryType.DEFAULT_CATEGORY.equals(rehandle) ||
                DeckingPenalizer.getEDCategoryCost(weight) > DeckingPenalizer.getEDCategoryCost(rehandle)) {
            _category = weight;
        } else {
            _category = rehandle;
        }
        // Only the planned stack is upgraded, and only from a perfect-match or empty category. A
        // mixed or rehandle-type category stays as it is even on the planned stack.
        if (inIsPlannedStack && (StackCategoryType.PERFECT_MATCH_HEAVY.equals(_category) ||
                StackCategoryType.PERFECT_MATCH_LIGHT.equals(_category) || StackCategoryType.EMPTY_STACK.equals(_category))) {
            _category = StackCategoryType.PERFECT_MATCH;
        }
        // The cost always matches the final category, including after the PERFECT_MATCH upgrade,
        // so getCategoryCost agrees with getCategory.
        _categoryCost = DeckingPenalizer.getEDCategoryCost(_category);
    }

    /**
     * Only BASIC20 and BASIC40 are tracked; any other basic length is ignored here and reads back
     * as false from isBasicLengthPresent.
     */
    public void setBasicLengthPresent(EquipBasicLengthEnum inBasicLen, boolean inIsPresent) {
        if (EquipBasicLengthEnum.BASIC20.equals(inBasicLen)) {
            _is20BasicLengthPresent = inIsPresent;
        } else if (EquipBasicLengthEnum.BASIC40.equals(inBasicLen)) {
            _is40BasicLengthPresent = inIsPresent;
        }
    }

    public boolean isBasicLengthPresent(EquipBasicLengthEnum inBasicLen) {
        if (EquipBasicLengthEnum.BASIC20.equals(inBasicLen)) {
            return _is20BasicLengthPresent;
        } else if (EquipBasicLengthEnum.BASIC40.equals(inBasicLen)) {
            return _is40BasicLengthPresent;
        } else {
            return false;
        }
    }

    /**
     * The index is 1-based for storage, so 1 writes slot 0. Indexes 1 to MAX_OVERHANGEES are
     * usable here; a larger index is ignored and 0 or a negative index throws.
     */
    public void setOverhangeeStack(int inOverhangeeIndex, StackInfo inStackInfo) {
        if (inOverhangeeIndex <= MAX_OVERHANGEES) {
            _overhangeeStacks[inOverhangeeIndex - 1] = inStackInfo;
        }
    }

    /**
     * Returns -1 when no factor has been stored for the key, so callers can tell a missing entry
     * from a stored value of 0 or more.
     */
    public long getBlockingFactor(Serializable inUfvGKey) {
        Long bFactor = _blockingFactorMap.get(inUfvGKey);
        return ((bFactor != null) ? bFactor : -1);
    }

    public void setBlockingFactor(Serializable inUfvGKey, long inBlockingFactor) {
        _blockingFactorMap.put(inUfvGKey, inBlockingFactor);
    }

    public void setAdjacentStackInfo(StackInfo inAdjacentStackInfo) {
        _adjacentStackInfo = inAdjacentStackInfo;
    }

    /**
     * Uses the same 1-based index as setOverhangeeStack; an index above MAX_OVERHANGEES
     * returns null, and 0 or below throws.
     */
    public StackInfo getOverhangeeStack(int inOverhangeeIndex) {
        if (inOverhangeeIndex <= MAX_OVERHANGEES) {
            return _overhangeeStacks[inOverhangeeIndex - 1];
        }
        return null;
    }

    /**
     * Resets the output holder first, so one OverhangData can be reused across calls. It then
     * keeps, separately for fore and aft, the largest overhang of any hosted unit.
     */
    public void getOverhangData(double inSectionLengthCm, OverhangData inOutOverhangData) {
        inOutOverhangData._overhangForeCm = 0L;
        inOutOverhangData._overhangAftCm = 0L;
        inOutOverhangData._extendsBothDirections = false;

        if (_positionables != null) {
            double lengthCm;
            EquipNominalLengthEnum nomLength;
            boolean isOOG;
            for (IPositionable pos : _positionables) {
                // The nominal length field must hold an EquipNominalLengthEnum, and the OOG flag
                // below must be non-null, since it is cast and unboxed.
                nomLength = (EquipNominalLengthEnum) pos.getValueObject().getFieldValue(UnitField.EQ_NOMINAL_LENGTH);
                lengthCm = nomLength.getValueInUnits(LengthUnitEnum.CENTIMETERS);

                isOOG = (Boolean) pos.getValueObject().getFieldValue(UnitField.UNIT_IS_OOG);
                if (isOOG) {
                    Long oogFront = (Long) pos.getValueObject().getFieldValue(UnitField.UNIT_OOG_FRONT_CM);
                    Long oogBack = (Long) pos.getValueObject().getFieldValue(UnitField.UNIT_OOG_BACK_CM);
                    // The OOG front and back extents are added only when both are present and at
                    // least one is positive. For example, a length of 700 cm with 50 front and 30
                    // back becomes 780.
                    if (oogFront != null && oogBack != null && (oogFront > 0 || oogBack > 0)) {
                        lengthCm += oogFront.doubleValue() + oogBack.doubleValue();
                    }
                }

                // The overhang is the unit length minus the section length. It is negative or zero
                // when the unit fits; such values are dropped by the overhangAmount > 0 test
                // below.
                Double overhangAmount = (Double) (lengthCm - inSectionLengthCm);

                // With partial overhang respected, the raw amount is snapped to a whole-slot
                // amount before it is split or compared.
                if (_yardRespectsPartialOverhang) {
                    overhangAmount = nominalizeOverhang(overhangAmount);
                }

                // In this branch a 45 is split evenly fore and aft. longValue truncates first, so
                // an amount of 91.7 stores 45 on each side. The flag in the result marks that both
                // sides were set this way.
                if (_extendBothDirections &&
                        EquipNominalLengthEnum.NOM45.equals(nomLength)) {
                    if (overhangAmount / 2 > inOutOverhangData._overhangForeCm) {
                        inOutOverhangData._overhangForeCm = overhangAmount.longValue() / 2;
                    }
                    if (overhangAmount / 2 > inOutOverhangData._overhangAftCm) {
                        inOutOverhangData._overhangAftCm = overhangAmount.longValue() / 2;
                    }
                    inOutOverhangData._extendsBothDirections = true;
                } else if (overhangAmount > 0) {
                    // Any other overhanging unit reaches one way only, chosen from this stack's
                    // ExtendData flags for its nominal length.
                    boolean doesExtendForward = SectionInfo.doesLengthExtendForwardInThisSection(_extendData, nomLength);
                    if (doesExtendForward) {
                        if (overhangAmount > inOutOverhangData._overhangForeCm) {
                            inOutOverhangData._overhangForeCm = overhangAmount.longValue();
                        }
                    } else {
                        if (overhangAmount > inOutOverhangData._overhangAftCm) {
                            inOutOverhangData._overhangAftCm = overhangAmount.longValue();
                        }
                    }

                }
            }
        }
    }

    /**
     * Snaps an overhang in cm to 0, 610 or 1220 using a 305 cm half-slot step. For example 300
     * gives 0, 400 gives 610, and 1000, which is above 915, gives 1220. Negative input also gives
     * 0.
     */
    private static Double nominalizeOverhang(Double inLegthInCM) {
        double lk20feetInCM = 610d;
        double lk40feetInCM = 1220d;
        double lkHalfSlotInCM = 305d;
        Double nominalizedOverhang = inLegthInCM;
        if (inLegthInCM > 3 * lkHalfSlotInCM) {
            nominalizedOverhang = lk40feetInCM;
        } else if (inLegthInCM > lkHalfSlotInCM) {
            nominalizedOverhang = lk20feetInCM;
        } else {
            nominalizedOverhang = 0d;
        }

        return nominalizedOverhang;
    }

    public boolean doesYardRespectPartialOverhang() {
        return _yardRespectsPartialOverhang;
    }

    public void setYard45OverhangsExtraRow(boolean inYard45OverhangsExtraRow) {
        _yard45OverhangsExtraRow = inYard45OverhangsExtraRow;
    }

    public boolean does45OverhangExtraRow() {
        return _yard45OverhangsExtraRow;
    }

    public void setYardRespectsPartialOverhang(boolean inYardRespectsPartialOverhang) {
        _yardRespectsPartialOverhang = inYardRespectsPartialOverhang;
    }

    public SectionInfo getSectionInfo() {
        return _sectionInfo;
    }

    public void setSectionInfo(SectionInfo inSectionInfo) {
        _sectionInfo = inSectionInfo;
    }

    public String getEdStrategy() {
        return _edStrategy;
    }

    public void setEDStrategy(String inStrategy) {
        _edStrategy = inStrategy;
    }

    /**
     * Both bounds are set together and stay 0 until this is called.
     */
    public void setMinAndMaxTier(int inAbnZIndexMin, int inAbnZIndexMax) {
        _abnZIndexMin = inAbnZIndexMin;
        _abnZIndexMax = inAbnZIndexMax;
    }

    public int getAbnZIndexMin() {
        return _abnZIndexMin;
    }

    public int getAbnZIndexMax() {
        return _abnZIndexMax;
    }

    public Long getBlockGkey() {
        return _blockGkey;
    }

    public void setBlockGkey(Long inBlockGkey) {
        this._blockGkey = inBlockGkey;
    }

    /**
     * Delegates to the rule installed by setStackLengthAllowed; until one is installed the default
     * lambda allows every length.
     */
    @Override
    public boolean isLengthAllowedForStack(EquipNominalLengthEnum inLength) {
        return _allowedLengths.isLengthAllowedForStack(inLength);
    }

    public void setStackLengthAllowed(IStackLengthAllowed inAllowed) {
        _allowedLengths = inAllowed;
    }

    /**
     * The default rule accepts any length, so a stack without an installed rule never rejects a
     * unit on length.
     */
    private IStackLengthAllowed _allowedLengths = (length) -> true;
    private Serializable _stackGKey;
    private Long _rowIndex;
    private Long _columnIndex;
    private String _name;
    private String _altName;
    private String _stackStatus;
    private final SectionInfo.ExtendData _extendData;
    private IPositionable _topTierPos;
    private EquipNominalLengthEnum _topTierCntrNominalLength;
    private long _topTier;
    private long _height;
    private long _stkHCsCount;
    private long _stkNonHCsCount;
    /**
     * Keyed by nominal length, holding how many hosted units have that length, as built by
     * appendNominalLengthCount.
     */
    private final Map<EquipNominalLengthEnum, Long> _nominalLengthCount;
    private final Map<String, Long> _sectionFactorCount;

    private long _movesPut;
    private long _movesFetch;
    private long _movesImminentPut;
    private long _movesImminentFetch;

    private IPositionable _lowestPutWiPos;
    private boolean _hasHoles;
    private boolean _isHungInto;
    private long _maxStowableTier;

    private StackInfo.StackCategoryType _category;
    /**
     * Stays 0 until populateCategoryAndCost runs, even though the category itself starts as
     * DEFAULT_CATEGORY.
     */
    private long _categoryCost;

    private boolean _is20BasicLengthPresent;
    private boolean _is40BasicLengthPresent;

    /**
     * Holds up to MAX_OVERHANGEES neighbours; slot k-1 holds the stack stored under index k.
     */
    private final StackInfo[] _overhangeeStacks;
    /**
     * The name form of _overhangeeStacks, kept in step by the two populate methods.
     */
    private final List<String> _overhangeeStackNames;
    private final List<IPositionable> _positionables; // Collection of hosted equipment.
    private final List<IPositionable> _outgoingWIs; // Collection of OWIs.
    private final Map<Serializable, Long> _blockingFactorMap; // Map of ufvGkeys and their blocking factors.
    private final Map<Long, String> _tierNameMap; // Map with tier as key and tierName as value.
    private boolean _yardRespectsPartialOverhang;
    private boolean _yard45OverhangsExtraRow;
    /**
     * Read only by getOverhangData, where it routes 45s into the split fore/aft branch.
     */
    private boolean _extendBothDirections;
    private SectionInfo _sectionInfo;
    private long _sectionInfoRow;

    private StackInfo _adjacentStackInfo;

    private String _edStrategy;

    /**
     * Starts as an empty string rather than null, so the default constructor leaves a non-null
     * block name.
     */
    private String _blockName = "";
    private String _allocationFilterName;
    private String _allocationGroupName;
    private int _abnZIndexMax;
    private int _abnZIndexMin;
    private Long _blockGkey;
    private boolean _isActualDeckingSlot;

    /**
     * Fixes the overhangee array size and the highest valid 1-based index for the overhangee
     * accessors.
     */
    public final static int MAX_OVERHANGEES = 4;

    /**
     * The order of the constants has no meaning here; every comparison goes through the cost that
     * DeckingPenalizer assigns to each value.
     */
    public enum StackCategoryType {
        DEFAULT_CATEGORY,
        PERFECT_MATCH,
        PERFECT_MATCH_HEAVY,
        PERFECT_MATCH_LIGHT,
        MIXED_STACK,
        EMPTY_STACK,
        PROBABLE_REHANDLE,
        BURIED_PLANNED_FETCH,
        BURIED_IMMINENT_FETCH
    }

    /**
     * A weight category and a rehandle category for one stack; populateCategoryAndCost reduces
     * them to a single category.
     */
    public static class StackCategoryPair {
        public StackCategoryPair(StackCategoryType inCatWeight, StackCategoryType inCatRehandle) {
            _categoryWeight = inCatWeight;
            _categoryRehandle = inCatRehandle;
        }

        /**
         * Both parts start as DEFAULT_CATEGORY, which populateCategoryAndCost reads as an empty
         * stack unless a setter changes one.
         */
        public StackCategoryPair() {
            _categoryWeight = StackCategoryType.DEFAULT_CATEGORY;
            _categoryRehandle = StackCategoryType.DEFAULT_CATEGORY;
        }

        public void setWeightCategory(StackInfo.StackCategoryType inCatWeight) {
            _categoryWeight = inCatWeight;
        }

        public StackInfo.StackCategoryType getWeightCategory() {
            return _categoryWeight;
        }

        public void setRehandleCategory(StackInfo.StackCategoryType inCatRehandle) {
            _categoryRehandle = inCatRehandle;
        }

        public StackInfo.StackCategoryType getRehandleCategory() {
            return _categoryRehandle;
        }

        StackCategoryType _categoryWeight;
        StackCategoryType _categoryRehandle;
    }

    /**
     * The output holder for getOverhangData, which overwrites every field on each call.
     */
    public static class OverhangData {
        public long _overhangForeCm = 0l;
        public long _overhangAftCm = 0l;
        public boolean _extendsBothDirections = false;
    }

    /**
     * Replaces the contents of the existing map in place. The raw Map type is not checked on
     * entry, so a non-String value only fails with ClassCastException when it is read through
     * getStackInfoTierName.
     */
    public void setTierNameMap(Map inMap) {
        _tierNameMap.clear();
        _tierNameMap.putAll(inMap);
    }

    /**
     * Looks up the tier's name and falls back to its number. inTier must be non-null unless the
     * map holds a null key, since the fallback calls toString on it.
     */
    public String getStackInfoTierName(Long inTier) {

        String tierName = _tierNameMap.get(inTier);
        if (tierName == null) {

            tierName = inTier.toString(); // Falls back to the tier number itself
        }
        return tierName;
    }


}
