/*
 * Keeps the per-yard inventory maps in step with unit facility visit changes. Inserts and updates
 * take one path. An event whose current location type is yard places the visit in its new slot,
 * while any other event removes it from its previous yard slot. Each map keeps a section-slot
 * index and a block index keyed by the stack name derived from the slot, and finishChanges runs
 * once per event, only after some add or clear reported a change. Deletes remove the visit from
 * the map of its current location.
 */
package com.talbero.yard.cache;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.util.position.Positionable;
import com.talbero.yard.business.DynamicYardTxnEntityEventFilter;
import com.talbero.yard.portal.IYardInventoryMap;
import com.talbero.yard.portal.IYardInventoryMapProvider;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DynamicYardUfvTxnCallback extends AbstractDynamicYardTxnCallback {
  private final EntityId _entityId = EntityIdFactory.valueOf("UnitFacilityVisit");

  public DynamicYardUfvTxnCallback() {
  }

  @Override
  public void processInsert(IYardInventoryMapProvider inMapProvider, List<ValueHolder> inEventsData) {
    // Do the same processing
    processUpdate(inMapProvider, inEventsData);
  }

  @Override
  public void processUpdate(IYardInventoryMapProvider inMapProvider, List<ValueHolder> inEventsData) {
    for (ValueHolder eventData : inEventsData) {
      // Compared by identity against the enum constant, so a missing location type counts as
      // leaving the yard.
      boolean isMoveToYard = LocTypeEnum.YARD == eventData.getFieldValue(UnitField.UFV_POS_LOC_TYPE);
      String inNewPosSlot = null;
      Serializable yardGkey = null;
      if (isMoveToYard) {
        yardGkey = (Serializable) eventData.getFieldValue(UnitField.UFV_POS_LOC_GKEY);
        updateUfv(eventData, inMapProvider.getMap(yardGkey));
      } else {
        // Both the old slot and the old location key come from fields the event filter adds;
        // without either there is nothing to remove, so the event is skipped.
        String oldPosSlot = (String) eventData.getFieldValue(DynamicYardTxnEntityEventFilter.OLD_UFV_POS_SLOT);
        yardGkey = (Serializable) eventData.getFieldValue(DynamicYardTxnEntityEventFilter.OLD_UFV_POS_LOC_GKEY);
        if (yardGkey != null && StringUtils.isNotEmpty(oldPosSlot)) {
          deleteUfv(eventData, inMapProvider.getMap(yardGkey));
        }
      }

    }
  }

  @Override
  public void processDelete(IYardInventoryMapProvider inMapProvider, List<ValueHolder> inEventsData) {
    IYardInventoryMapProvider mapProvider = (IYardInventoryMapProvider) PortalApplicationContext.getBean("yardInventoryMapProvider");
    for (ValueHolder eventData : inEventsData) {
      // Deletes use the current location key, not an old one, to choose the map.
      Serializable yardGkey = (Serializable) eventData.getFieldValue(UnitField.UFV_POS_LOC_GKEY);

      deleteUfv(eventData, mapProvider.getMap(yardGkey));
    }
  }


  /**
   * Does nothing when the event has no new slot. If the visit was previously in a yard slot, it is
   * cleared from that slot and stack before being added, so it is not listed in two places; that
   * clearing marks the map changed whatever the clear calls return.
   */
  protected void updateUfv(ValueHolder inEventData, IYardInventoryMap inMap) {
    boolean mapChanged = false;
    Serializable ufvGkey = inEventData.getEntityPrimaryKey();
    String inNewPosSlot = (String) inEventData.getFieldValue(UnitField.UFV_POS_SLOT);
    String oldPosSlot = (String) inEventData.getFieldValue(DynamicYardTxnEntityEventFilter.OLD_UFV_POS_SLOT);
    LocTypeEnum oldPosLocType = (LocTypeEnum) inEventData.getFieldValue(DynamicYardTxnEntityEventFilter.OLD_UFV_POS_LOC_TYPE);
    if (StringUtils.isNotEmpty(inNewPosSlot)) {
      if (StringUtils.isNotEmpty(oldPosSlot)
              && LocTypeEnum.YARD.equals(oldPosLocType)) {
        inMap.clearFromSectionSlot(oldPosSlot, IPositionable.PositionType.UNIT_FACILITY_VISIT,
                ufvGkey);
        String oldStackName = LocPosition.getBinNameFromSlotName(oldPosSlot);

        inMap.clearFromBlockSlot(oldStackName, IPositionable.PositionType.UNIT_FACILITY_VISIT,
                ufvGkey);
        mapChanged = true;
      }

      // The call comes before "|| mapChanged" so the add always runs; with the flag first, a true
      // flag would short-circuit and skip the add.
      mapChanged = inMap.addToSectionSlot(inNewPosSlot, new Positionable(
              IPositionable.PositionType.UNIT_FACILITY_VISIT,
              ufvGkey,
              inNewPosSlot)) || mapChanged;

      // Example: if the slot name yields an empty stack name, only the section index is updated
      // and the block index is left alone.
      String newStackName = LocPosition.getBinNameFromSlotName(inNewPosSlot);
      if (StringUtils.isNotEmpty(newStackName)) {
        mapChanged = inMap.addToBlockSlot(newStackName, new Positionable(
                IPositionable.PositionType.UNIT_FACILITY_VISIT,
                ufvGkey,
                inNewPosSlot)) || mapChanged;
      }
    }

    // Listeners are notified once per event rather than after each add or clear.
    if (mapChanged) {
      inMap.finishChanges();
    }
  }


  /**
   * Removes the visit by its old slot when the event carries one (it left the yard), else by its current slot, from both
   * indexes; an empty slot changes nothing.
   */
  protected void deleteUfv(ValueHolder inEventData, IYardInventoryMap inMap) {
    boolean changedMap = false;
    // Presence is checked, not value: if the old-slot field is present but null, posSlot is null
    // and nothing is removed, even when a current slot exists.
    String posSlot = (String) (inEventData.isFieldPresent(DynamicYardTxnEntityEventFilter.OLD_UFV_POS_SLOT)
            ? inEventData.getFieldValue(DynamicYardTxnEntityEventFilter.OLD_UFV_POS_SLOT) : inEventData.getFieldValue(UnitField.UFV_POS_SLOT));
    Serializable ufvGkey = inEventData.getEntityPrimaryKey();
    if (StringUtils.isNotEmpty(posSlot)) {
      changedMap = inMap.clearFromSectionSlot(posSlot, IPositionable.PositionType.UNIT_FACILITY_VISIT,
              ufvGkey);

      // Same ordering as in updateUfv: the block clear runs even when the section clear already
      // changed the map.
      changedMap = inMap.clearFromBlockSlot(LocPosition.getBinNameFromSlotName(posSlot),
              IPositionable.PositionType.UNIT_FACILITY_VISIT,
              ufvGkey) || changedMap;
    }

    if (changedMap) {
      inMap.finishChanges();
    }
  }
}
