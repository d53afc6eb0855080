package com.talbero.yard.business.stow;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.spatial.business.api.BlockCompoundField;
import com.talbero.yard.business.api.IYardInventoryFinder;
import com.talbero.yard.business.model.YardStack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is used for finding Yard Inventory Entity(UFV/WI) that occupy a specific slot, either directly in the
 * slot's stack or by overhanging it from one of the stack's hanger stacks.
 * <p> Main method: {@code findOccupants(List<SlotOccupancy> inOccupancies, TimeFrame inTimeFrame,
 * boolean inYardHasPartialOverhang)} takes a list of SlotOccupancy objects and returns a map of
 * "stack gkey and tier" - occupant pairs ({@link SlotOccupancy} objects).</p>
 * <p>The positionables of all stacks and hanger stacks are fetched with a single query.</p>
 */
public class SlotOccupancyFinder {


    /**
     * This method returns a map of "stack gkey and tier" - occupancy pairs. The slot-tier pairs are
     * passed by input as {@code SlotOccupancy} objects.
     * @param inOccupancies the slot occupancies to fill with their occupants
     * @param inTimeFrame the time frame of the positionables to look for
     * @param inYardHasPartialOverhang passed to {@code YardStack.getHangerStacks} when collecting hanger stacks
     * @return a map of "stack gkey.tier" - {@code SlotOccupancy} pairs, each holding its occupant (UFV/WI) if any;
     *         the occupant can be one that overhangs the slot from a hanger stack
     */
    public Map<String, SlotOccupancy> findOccupants(List<SlotOccupancy> inOccupancies, TimeFrame inTimeFrame, boolean inYardHasPartialOverhang) {
        // Holds each stack gkey and hanger stack gkey once, so one query fetches the positionables
        // of all of them.
        Set<Serializable> binGkeys = new HashSet<Serializable>();
        // Keyed by the occupancy's stack gkey; a stack that appears at several tiers is hydrated
        // and asked for hanger stacks only once.
        Map<Serializable, Serializable[]> hangerStackGkeyMap = new HashMap<Serializable, Serializable[]>();
        // get a list of positionables located in stacks and hanger stacks
        IYardInventoryFinder finder = (IYardInventoryFinder) Roastery.getBean("yardInventoryFinder");
        // Must run before the query, which is built from the gkeys collected here.
        collectStackAndHangerStackGkeys(inOccupancies, binGkeys, hangerStackGkeyMap, inYardHasPartialOverhang);
        List<IPositionable> positionables =
                finder.findVisiblePositionablesForYardStacks(toList(binGkeys), inTimeFrame, null);

        // Keyed by full slot name, so a slot holding several positionables keeps only the last one
        // returned by the query.
        Map<String, IPositionable> positionableMap = convertToMap(positionables);
        // The returned map is keyed "stack gkey.tier"; two occupancies for the same stack and tier
        // collapse into one entry, the later one winning.
        return setOccupants(inOccupancies, positionableMap, hangerStackGkeyMap);
    }

    // Converts a set to list for a given entity set
    private List<Serializable> toList(Set<Serializable> inSet) {
        List<Serializable> list = new ArrayList<Serializable>();
        list.addAll(inSet);
        return list;
    }

    // Collects the gkeys of the occupancies' stacks and also their hanger stacks;
    // the hanger stacks of each stack are looked up only once.
    private void collectStackAndHangerStackGkeys(List<SlotOccupancy> inOccupancies,
                                                 Set<Serializable> inOutBinGkeys,
                                                 Map<Serializable, Serializable[]> inOutHangerStackGkeyMap,
                                                 boolean inYardHasPartialOverhang) {
        for (SlotOccupancy so : inOccupancies) {
            inOutBinGkeys.add(so.getSlotGkey());
            // containsKey is used instead of a null check because a stack with no hanger stacks
            // may map to null.
            if (!inOutHangerStackGkeyMap.containsKey(so.getSlotGkey())) {
                YardStack stack = YardStack.hydrate(so.getSlotGkey());
                Serializable[] hangerStackGkeys = stack.getHangerStacks(inYardHasPartialOverhang);
                appendHangerStackGkeys(inOutBinGkeys, hangerStackGkeys);
                // Stored even when null; setOccupants reads this map for every occupancy and
                // setHangingOccupant accepts null.
                inOutHangerStackGkeyMap.put(so.getSlotGkey(), hangerStackGkeys);
            }
        }
    }

     private String getStackMapKey(Serializable inSlotGkey, Long inTier) {
        // Example: stack gkey 1234 and tier 3 give "1234.3"; a null tier gives "1234.null".
        return inSlotGkey + "." + inTier;
    }

    // Adds the hanger stack gkeys to the main stack gkey list
    private void appendHangerStackGkeys(Set inOutBinGkeys, Serializable[] inHangerStackGkeys) {
        // A stack without hanger stacks may return null, which Collections.addAll would reject.
        if (inHangerStackGkeys == null) {
            return;
        }
        Collections.addAll(inOutBinGkeys, inHangerStackGkeys);
    }

    // Converts the passed positional entities to a map of [full slot name, positionable] pairs
    private Map<String, IPositionable> convertToMap(List<IPositionable> inPositionables) {
        Map<String, IPositionable> positionableMap = new HashMap<String, IPositionable>();
        for (IPositionable pos : inPositionables) {
            // The key has the form "bin name.tier name" that getFullSlotName builds, so lookups
            // only match when both sides use the same format.
            positionableMap.put(pos.getPosSlot(), pos);
        }
        return positionableMap;
    }

    // Sets the occupant of each slot occupancy: first the positionable in the slot's own stack, then,
    // if one is found, a positionable overhanging the slot from one of the hanger stacks.
    // Returns the occupancies keyed by "stack gkey.tier".
    private Map<String, SlotOccupancy> setOccupants(List<SlotOccupancy> inOccupancies,
                                                    Map<String, IPositionable> inPositionableMap,
                                                    Map<Serializable, Serializable[]> inHangerStackGkeyMap) {
        Map<String, SlotOccupancy> occupancyMap = new HashMap<String, SlotOccupancy>();
        for (SlotOccupancy so : inOccupancies) {
            String mapKey = getStackMapKey(so.getSlotGkey(), so.getTier());
            YardStack stack = YardStack.hydrate(so.getSlotGkey());
            // The tier name is computed once and is used both for the stack itself and for every
            // hanger stack, so all are checked at the same tier.
            String tierName = stack.getTierName(so.getTier());
            // Order matters: the own-stack occupant is set first, and a qualifying overhanging
            // positionable then replaces it and marks it overhanging.
            setOccupant(so, inPositionableMap, stack, tierName);
            Serializable[] hangerStackGkeys = inHangerStackGkeyMap.get(so.getSlotGkey());
            setHangingOccupant(so, inPositionableMap, hangerStackGkeys,
                    stack.getFieldLong(BlockCompoundField.AST_ROW_INDEX), tierName);
            occupancyMap.put(mapKey, so);
        }
        return occupancyMap;
    }

    // Sets the stack's actual occupant to the passed slot occupancy object
    private void setOccupant(SlotOccupancy inSlotOccupancy,
                             Map<String, IPositionable> inPositionableMap,
                             YardStack inStack, String inTierName) {
        IPositionable occupant = getOccupant(inStack, inTierName, inPositionableMap);
        inSlotOccupancy.setOccupant(occupant);
    }

    // Checks the hanger stacks at the same tier for a positionable overhanging the slot of the passed {@code SlotOccupancy}
    private void setHangingOccupant(SlotOccupancy inSlotOccupancy,
                                    Map<String, IPositionable> inPositionableMap,
                                    Serializable[] inHangerStackGkeys,
                                    Long inStackRowIdx, String inTierName) {
        if (inHangerStackGkeys == null) {
            return;
        }
        // Every qualifying hanger stack overwrites the occupant, so if several overhang, the last
        // one in array order wins.
        for (Serializable stackGkey : inHangerStackGkeys) {
            YardStack hangerStack = YardStack.hydrate(stackGkey);
            IPositionable pos = getOccupant(hangerStack, inTierName, inPositionableMap);
            setHangingOccupant(inSlotOccupancy, pos, inStackRowIdx, hangerStack.getFieldLong(BlockCompoundField.AST_ROW_INDEX));
        }
    }

    // A 45' positionable always overhangs the slot, a 40' one only from a hanger stack one row apart
    private void setHangingOccupant(SlotOccupancy inSlotOccupancy, IPositionable inPositionable,
                                    Long inStackRowIdx, Long inHangerStackRowIdx) {
        // No positionable at that tier in the hanger stack leaves the occupancy unchanged.
        if (inPositionable != null) {
            boolean isOneRowApart = isOneRowApart(inStackRowIdx, inHangerStackRowIdx);
            EquipNominalLengthEnum posLength = getPositionableLength(inPositionable);
            // A null or other length (e.g. 20') never overhangs; a 45' overhangs from any hanger
            // stack, a 40' only when the row indexes differ by exactly 1.
            if (isPositionable45Foot(posLength) ||
                    (isPositionable40Foot(posLength) && isOneRowApart)) {
                inSlotOccupancy.setOccupant(inPositionable);
                inSlotOccupancy.setOverhanging(true);
            }
        }
    }

    private boolean isPositionable40Foot(EquipNominalLengthEnum inLengthEnum) {
        return EquipNominalLengthEnum.NOM40.equals(inLengthEnum);
    }

    private boolean isPositionable45Foot(EquipNominalLengthEnum inLengthEnum) {
        return EquipNominalLengthEnum.NOM45.equals(inLengthEnum);
    }

    // Returns the nominal length measure of a positionable
    private EquipNominalLengthEnum getPositionableLength(IPositionable inPositionable) {
        MetafieldIdList fields = new MetafieldIdList();
        fields.add(UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH);
        ValueObject vo = inPositionable.getValueObject(fields);
        // Returns null when there is no value object, so the length checks above treat it as not
        // overhanging.
        return (vo != null)?(EquipNominalLengthEnum) vo.getFieldValue(UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH):null;
    }

    // Returns the positionable occupying the stack at tier {@code inTierName}
    private IPositionable getOccupant(YardStack inStack, String inTierName,
                                      Map<String, IPositionable> inPositionableMap) {
        // The primary bin name is tried first and the alternate name only if nothing sits there,
        // so a positionable under the primary name wins.
        String slot20 = getFullSlotName(inStack.getAbnName(), inTierName);
        IPositionable pos = inPositionableMap.get(slot20);
        if (pos == null) {
            String slot40 = getFullSlotName(inStack.getAbnNameAlt(), inTierName);
            pos = inPositionableMap.get(slot40);
        }
        return pos;
    }

    // Constructs the full positionable slot name
    private String getFullSlotName(String inBinName, String inTierName) {
        StringBuilder sb = new StringBuilder(inBinName);
        sb.append(".");
        sb.append(inTierName);
        return sb.toString();
    }

    // Determines whether two passed row indexes have a difference of just one or not
    private boolean isOneRowApart(Long inRowIndex1, Long inRowIndex2) {
        // Unboxes both values, so a null row index throws. Example: rows 4 and 5 give 1 (true);
        // rows 4 and 6 give 2 (false).
        return Math.abs(inRowIndex1 - inRowIndex2) == 1;
    }
}
