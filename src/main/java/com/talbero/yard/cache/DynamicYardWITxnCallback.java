/*
 * Mirrors work instruction changes into the yard inventory maps, using the same section-slot and
 * block indexes as the unit visit handler. Inserts and updates share one path. A move whose stage
 * is complete and that has an old location key is removed. Any other move is placed in its new
 * slot, in the map for the old location key when one is present, else the current one. Deletes
 * remove the work instruction from the map chosen the same way, and finishChanges runs only when
 * an add or clear reported a change.
 */
package com.talbero.yard.cache;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.util.position.Positionable;
import com.talbero.yard.business.DynamicYardTxnEntityEventFilter;
import com.talbero.yard.portal.IYardInventoryMap;
import com.talbero.yard.portal.IYardInventoryMapProvider;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DynamicYardWITxnCallback extends AbstractDynamicYardTxnCallback {

  public DynamicYardWITxnCallback() {
  }

  @Override
  public void processInsert(IYardInventoryMapProvider inMapProvider, List<ValueHolder> inEventsData) {
    // Do the same processing
    processUpdate(inMapProvider, inEventsData);
  }

  @Override
  public void processUpdate(IYardInventoryMapProvider inMapProvider, List<ValueHolder> inEventsData) {
    for (ValueHolder eventData : inEventsData) {
      WiMoveStageEnum newStage = (WiMoveStageEnum) eventData.getFieldValue(MovesField.WI_MOVE_STAGE);
      Serializable gKey = eventData.getEntityPrimaryKey();
      Serializable yardGkey = (Serializable) eventData.getFieldValue(DynamicYardTxnEntityEventFilter.OLD_WI_POS_LOC_GKEY);
      // COMPLETE.equals on a null stage is false, so events without a stage fall through to the
      // update path.
      if (yardGkey != null && WiMoveStageEnum.COMPLETE.equals(newStage)) {
        deleteWorkInstruction(eventData, inMapProvider.getMap(yardGkey));
      } else {
        // Example: with an old location key of 7 and a current one of 9, map 7 is updated; with no
        // old key, map 9 is used.
        updateWorkInstruction(eventData, inMapProvider.getMap(yardGkey != null ? yardGkey : (Serializable) eventData.getFieldValue(UnitField.WI_POS_LOC_GKEY)));
      }
    }
  }

  @Override
  public void processDelete(IYardInventoryMapProvider inMapProvider, final List<ValueHolder> inEventsData) {
    for (ValueHolder eventData : inEventsData) {
      Serializable gKey = eventData.getEntityPrimaryKey();
      Serializable yardGkey = (Serializable) eventData.getFieldValue(DynamicYardTxnEntityEventFilter.OLD_WI_POS_LOC_GKEY);
      deleteWorkInstruction(eventData, inMapProvider.getMap(yardGkey != null ? yardGkey : (Serializable) eventData.getFieldValue(UnitField.WI_POS_LOC_GKEY)));
    }
  }

  /**
   * The old yard slot is cleared first, then any entry stored under key 0 in the new slot is
   * removed before the real key is added. Both indexes get the same treatment.
   */
  private void updateWorkInstruction(ValueHolder inWiData, IYardInventoryMap inMap) {
    Serializable gKey = inWiData.getEntityPrimaryKey();
    boolean changedMap = false;
    String newPosSlot = (String) inWiData.getFieldValue(UnitField.WI_POS_SLOT);
    String oldPosSlot = (String) inWiData.getFieldValue(DynamicYardTxnEntityEventFilter.OLD_WI_POS_SLOT);
    LocTypeEnum oldPosLocType = (LocTypeEnum) inWiData.getFieldValue(DynamicYardTxnEntityEventFilter.OLD_WI_POS_LOC_TYPE);
    boolean isPresentInSectionSlot = false;
    if (StringUtils.isNotEmpty(newPosSlot)) {
      if (StringUtils.isNotEmpty(oldPosSlot)
              && LocTypeEnum.YARD.equals(oldPosLocType)) {
        inMap.clearFromSectionSlot(oldPosSlot, IPositionable.PositionType.WORK_INSTRUCTION, gKey);
        String oldStackName = LocPosition.getBinNameFromSlotName(oldPosSlot);

        inMap.clearFromBlockSlot(oldStackName, IPositionable.PositionType.WORK_INSTRUCTION, gKey);
        changedMap = true;
      }

      // The key-0 clear does not affect changedMap; only the add result and the old-slot clearing
      // do.
      inMap.clearFromSectionSlot(newPosSlot, IPositionable.PositionType.WORK_INSTRUCTION, Integer.valueOf(0));
      // The add is evaluated before "|| changedMap" so it is never skipped by short-circuiting.
      changedMap = inMap.addToSectionSlot(newPosSlot, new Positionable(
              IPositionable.PositionType.WORK_INSTRUCTION,
              gKey,
              newPosSlot)) || changedMap;
    }

    // This block step sits outside the new-slot check, so whether it runs depends only on the
    // stack name derived from newPosSlot.
    String newStackName = LocPosition.getBinNameFromSlotName(newPosSlot);
    if (StringUtils.isNotEmpty(newStackName)) {
      inMap.clearFromBlockSlot(newStackName, IPositionable.PositionType.WORK_INSTRUCTION, Integer.valueOf(0));
      changedMap = inMap.addToBlockSlot(newStackName, new Positionable(
              IPositionable.PositionType.WORK_INSTRUCTION,
              gKey,
              newPosSlot)) || changedMap;
    }

    if (changedMap) {
      inMap.finishChanges();
    }
  }

  /**
   * Removes the entry by the current slot only. The old-slot fields used by the unit visit delete
   * are not consulted here, and an empty slot changes nothing.
   */
  protected void deleteWorkInstruction(ValueHolder inEventData, IYardInventoryMap inMap) {
    boolean changedMap = false;
    String posSlot = (String) inEventData.getFieldValue(UnitField.WI_POS_SLOT);
    if (StringUtils.isNotEmpty(posSlot)) {
      changedMap = inMap.clearFromSectionSlot(posSlot, IPositionable.PositionType.WORK_INSTRUCTION,
              inEventData.getEntityPrimaryKey());

      // The block clear always runs after the section clear; either one returning true triggers
      // finishChanges.
      changedMap = inMap.clearFromBlockSlot(LocPosition.getBinNameFromSlotName(posSlot),
              IPositionable.PositionType.WORK_INSTRUCTION,
              inEventData.getEntityPrimaryKey()) || changedMap;
    }

    if (changedMap) {
      inMap.finishChanges();
    }
  }
}
