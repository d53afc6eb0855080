package com.talbero.yard.business;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.event.AbstractTxnCommitEntityEventFilter;
import com.talbero.framework.persistence.event.ITxnCommitEntityAuditEventFilter;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import org.jetbrains.annotations.Nullable;
import org.mule.util.StringUtils;

/**
 * Keeps only UnitFacilityVisit and WorkInstruction audit events whose position is in the yard or
 * leaves it, and returns just the kept fields plus the old position as synthetic fields.
 */
public class DynamicYardTxnEntityEventFilter extends AbstractTxnCommitEntityEventFilter<AuditEvent> implements ITxnCommitEntityAuditEventFilter {

    /**
     * Registrations for one entity share a single TxnEntityAuditInfo, created on first use, so the
     * create, update and delete tasks for the same entity all accumulate in it.
     */
    public void registerEntityAuditEvent(final EntityId inEntityId, final int inAuditEventTask, @Nullable final MetafieldIdList inFldListThatChanged, final MetafieldIdList inFldListToKeep) {
        TxnEntityAuditInfo auditInfo = getEntityAuditInfo(inEntityId);
        if (auditInfo == null) {
            auditInfo = new TxnEntityAuditInfo(inEntityId);
            addEntityAuditInfo(inEntityId, auditInfo);
        }
        auditInfo.addAuditTask(inAuditEventTask, inFldListThatChanged, inFldListToKeep);
    }

    /**
     * Filters entity audit events. Returns an value object of the event entity if the event is in this filter's FilterList.
     * Returns null otherwise to ignore caching of the entity.
     *
     * @param inEventType  the type of audit event.
     * @param inAuditEvent the audit event.
     * @return ValueObject
     */
    @Nullable
    @Override
    public ValueHolder filter(int inEventType, AuditEvent inAuditEvent) {
        ValueObject holder = null;
        Entity entity = inAuditEvent.getEntity();
        if (entity != null) {
            final EntityId entityId = EntityIdFactory.valueOf(entity.getEntityName());

            // Every other entity returns null here, even when it has been registered.
            if ("UnitFacilityVisit".equals(entityId.getEntityName()) || "WorkInstruction".equals(entityId.getEntityName())) {
                if (isEntityAuditTaskRegistered(entityId, inAuditEvent)) {
                    TxnEntityAuditInfo entityAuditInfo = _entities.get(entityId);
                    int auditTask = inAuditEvent.getTask();
                    if ("UnitFacilityVisit".equals(entityId.getEntityName())) {
                        // Event type 3 is the delete task, which the interceptor registers with no
                        // changed-field list, so there are no field changes to inspect.
                        if (3 == inEventType) {
                            //We are only interested in delete events if the deleted ufv was parked in the yard.
                            UnitFacilityVisit ufv = (UnitFacilityVisit) entity;
                            // A deleted ufv is kept only when its last known position is a yard
                            // position with a location gkey and a non-empty slot.
                            LocPosition lastPos = ufv.getUfvLastKnownPosition();
                            if (isLocPositionInYard(lastPos)) {
                                holder = entity.getValueObject(entityAuditInfo.getAuditTask(auditTask).getFieldsToKeep());
                            }
                        } else {
                            // An update or create event is of interest only when it changes
                            // UFV_LAST_KNOWN_POSITION; changes to any other field return null.
                            FieldChange chg = inAuditEvent.getFieldChanges().getFieldChange(UnitField.UFV_LAST_KNOWN_POSITION);
                            if (chg != null) {
                                // Check if we are interested in this position change. We are interested in position change events
                                // where one of the positions is in the yard.
                                LocPosition newLocation = (LocPosition) chg.getNewValue();
                                // The new position must pass the full yard test, with a gkey and
                                // a non-empty slot.
                                boolean newPosInYard = isLocPositionInYard(newLocation);
                                LocPosition oldLocation = (LocPosition) chg.getPriorValue();
                                // A move into the yard, out of it, or within it all pass, since
                                // either end being a yard position is enough.
                                if (newPosInYard || (oldLocation != null && oldLocation.isYardPosition())) {
                                    holder = entity.getValueObject(entityAuditInfo.getAuditTask(auditTask).getFieldsToKeep());
                                    /*
                                     * old position really isn't part of the entity being audited, so we add them as synthetic fields.
                                     */
                                    if (oldLocation != null) {
                                        // The old position is added whenever it exists, even if it
                                        // was not in the yard.
                                        holder.setFieldValue(OLD_UFV_POS_LOC_TYPE, oldLocation.getPosLocType());
                                        holder.setFieldValue(OLD_UFV_POS_SLOT, oldLocation.getPosSlot());
                                        holder.setFieldValue(OLD_UFV_POS_LOC_GKEY, oldLocation.getPosLocGkey());
                                    }
                                }
                            }
                        }
                    } else { //WI entity
                        WorkInstruction wi = (WorkInstruction) entity;
                        if (3 == inEventType) {
                            // For a deleted WI the position fields are copied onto the value
                            // object explicitly, so a consumer can still find the slot that was
                            // vacated.
                            LocPosition lastPos = wi.getWiPosition();
                            if (isLocPositionInYard(lastPos)) {
                                holder = entity.getValueObject(entityAuditInfo.getAuditTask(auditTask).getFieldsToKeep());
                                holder.setFieldValue(UnitField.WI_POS_LOC_GKEY, lastPos.getPosLocGkey());
                                holder.setFieldValue(UnitField.WI_POS_SLOT, lastPos.getPosSlot());
                            }
                        } else {
                            FieldChange chg = inAuditEvent.getFieldChanges().getFieldChange(MovesField.WI_POSITION);
                            if (chg != null) {
                                // Unlike the ufv branch, each end of a WI move must pass the full
                                // yard test, with a gkey and a non-empty slot, and only the end
                                // that passes is copied onto the value object.
                                boolean newPosInYard = true;
                                // Check if we are interested in this position change. We are interested in position change events
                                // where one of the positions is in the yard.
                                LocPosition newLocation = (LocPosition) chg.getNewValue();
                                if (!isLocPositionInYard(newLocation)) {
                                    newPosInYard = false;
                                }
                                LocPosition oldLocation = (LocPosition) chg.getPriorValue();
                                boolean oldPosInYard = isLocPositionInYard(oldLocation);
                                if (newPosInYard || oldPosInYard) {
                                    holder = entity.getValueObject(entityAuditInfo.getAuditTask(auditTask).getFieldsToKeep());
                                    if (newPosInYard) {
                                        holder.setFieldValue(UnitField.WI_POS_LOC_GKEY, newLocation.getPosLocGkey());
                                        holder.setFieldValue(UnitField.WI_POS_SLOT, newLocation.getPosSlot());
                                    }
                                    if (oldPosInYard) {
                                        holder.setFieldValue(OLD_WI_POS_LOC_GKEY, oldLocation.getPosLocGkey());
                                        holder.setFieldValue(OLD_WI_POS_SLOT, oldLocation.getPosSlot());
                                        holder.setFieldValue(OLD_WI_POS_LOC_TYPE, oldLocation.getPosLocType());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is null when the event is not of interest, which tells the caller not to cache the
        // entity.
        return holder;
    }

    /**
     * A position counts as in the yard only when it is non-null, is a yard position, has a
     * location gkey and has a non-empty slot.
     */
    private boolean isLocPositionInYard(LocPosition inLocPosition) {
        return (inLocPosition != null && inLocPosition.isYardPosition() && inLocPosition.getPosLocGkey() != null && StringUtils.isNotEmpty(inLocPosition.getPosSlot()));
    }

    /**
     * These synthetic field ids carry a prior position that the entity no longer holds; consumers
     * read them back by these same names.
     */
    public static final MetafieldId OLD_UFV_POS_LOC_TYPE = MetafieldIdFactory.valueOf("OLD_UFV_POS_LOC_TYPE");
    public static final MetafieldId OLD_UFV_POS_LOC_GKEY = MetafieldIdFactory.valueOf("OLD_UFV_POS_LOC_GKEY");
    public static final MetafieldId OLD_UFV_POS_SLOT = MetafieldIdFactory.valueOf("OLD_UFV_POS_SLOT");

    public static final MetafieldId OLD_WI_POS_LOC_GKEY = MetafieldIdFactory.valueOf("OLD_WI_POS_LOC_GKEY");
    public static final MetafieldId OLD_WI_POS_SLOT = MetafieldIdFactory.valueOf("OLD_WI_POS_SLOT");
    public static final MetafieldId OLD_WI_POS_LOC_TYPE = MetafieldIdFactory.valueOf("OLD_WI_POS_LOC_TYPE");
}
