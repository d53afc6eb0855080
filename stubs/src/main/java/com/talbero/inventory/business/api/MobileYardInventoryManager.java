/* Stand-in for the platform's com.talbero.inventory.business.api.MobileYardInventoryManager (bean "mobileYardInventoryManager"), which is not in this tree. */
package com.talbero.inventory.business.api;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the positions of yard stacks and wheeled yard sections, for hand-held (mobile) inventory.
 */
public class MobileYardInventoryManager {

    private static AbstractBin findBin(Yard inYard, String inName) {
        AbstractBin model = inYard == null ? null : inYard.getYrdBinModel();
        if (model == null || inName == null) {
            return null;
        }
        for (AbstractBin bin : model.findAllDescendants()) {
            if (inName.equals(bin.getAbnName())) {
                return bin;
            }
        }
        return null;
    }

    private static String slot(AbstractBin inBin, Long inTier) {
        return inTier == null ? inBin.getAbnName() : inBin.getAbnName() + "." + inBin.getTierName(inTier);
    }

    /** One position per tier of the named stack, bottom tier first; empty when there is no such stack. */
    public List<LocPosition> getYardStackPositions(Yard inYard, String inStackName, EquipBasicLengthEnum inLength) throws BizViolation {
        List<LocPosition> result = new ArrayList<>();
        AbstractBin stack = findBin(inYard, inStackName);
        if (stack == null || stack.getAbnZIndexMax() == null) {
            return result;
        }
        long first = stack.getAbnZIndexMin() == null ? 1L : stack.getAbnZIndexMin();
        for (long tier = first; tier <= stack.getAbnZIndexMax(); tier++) {
            result.add(LocPosition.createYardPosition(inYard, slot(stack, tier), null, inLength, true));
        }
        return result;
    }

    /** One position per stack of the named wheeled section (at its lowest tier when asked). */
    public List<LocPosition> getWheeledYardSectionPositions(Yard inYard, String inSectionName, EquipBasicLengthEnum inLength,
                                                            Boolean inIncludeTier) throws BizViolation {
        List<LocPosition> result = new ArrayList<>();
        AbstractBin section = findBin(inYard, inSectionName);
        if (section == null) {
            return result;
        }
        for (AbstractBin stack : section.findAllDescendants()) {
            if (stack.getAbnParentBin() == section) {
                Long tier = Boolean.TRUE.equals(inIncludeTier) ? (stack.getAbnZIndexMin() == null ? 1L : stack.getAbnZIndexMin()) : null;
                result.add(LocPosition.createYardPosition(inYard, slot(stack, tier), null, inLength, true));
            }
        }
        return result;
    }
}
