/* Stand-in for the platform's com.talbero.inventory.zk.view.icons.provider.IModelRenderProvider, which is not in this tree. */
package com.talbero.inventory.zk.view.icons.provider;

import com.talbero.inventory.zk.view.icons.SlotIcon;

/**
 * Draws the parts of a unit icon in a yard slot: its shape, colour, and the marks for the unit's attributes.
 */
public interface IModelRenderProvider {

    void addPrefix(SlotIcon inSlotIcon);

    void addCategoryIcon(SlotIcon inSlotIcon);

    void addMultiLiftIcon(SlotIcon inSlotIcon);

    void addMultiLiftCategoryIcon(SlotIcon inSlotIcon);

    void addMultiLiftEqypeId(SlotIcon inSlotIcon);

    void setDisplayColor(SlotIcon inSlotIcon);

    void addEqNumbers(SlotIcon inSlotIcon);

    void createHangingUnitElement(SlotIcon inSlotIcon);

    void createUnitElement(SlotIcon inSlotIcon);

    void addFreightKindIcon(SlotIcon inSlotIcon);

    void addHazardousIcon(SlotIcon inSlotIcon);

    void addHeightIcon(SlotIcon inSlotIcon);

    void addLength(SlotIcon inSlotIcon);

    void addBundleStatus(SlotIcon inSlotIcon);

    void addMultiOccupancyIndicator(SlotIcon inSlotIcon);

    void addOogIcon(SlotIcon inSlotIcon);

    void addPlanTriangle(SlotIcon inSlotIcon);

    void addPod(SlotIcon inSlotIcon);

    void addPreviousWiFromSlot(SlotIcon inSlotIcon);

    void addReeferIcon(SlotIcon inSlotIcon);

    void addYardPosition(SlotIcon inSlotIcon);

    void addSepcialAttributeElementIfExists(SlotIcon inSlotIcon);

    void addSpecialStowIcon(SlotIcon inSlotIcon);

    void addStopIcon(SlotIcon inSlotIcon);

    Object getUnitElement();

    /** Sets an attribute of the unit element built last. */
    void setUnitElementAttribute(String inName, Object inValue);

    void setShapeSelected(boolean inIsSelected);
}
