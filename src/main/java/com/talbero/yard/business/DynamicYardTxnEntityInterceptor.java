/*
 * Listens to committed audit events for unit facility visits and work instructions and passes the
 * yard-relevant ones to a callback for each entity, but only while the dynamic yard views setting
 * is on. The constructor wires one DynamicYardTxnEntityEventFilter. For each entity it registers
 * audit tasks 1, 2 and 3 with the fields it watches and the fields it keeps, and binds a
 * DynamicYardUfvTxnCallback or DynamicYardWITxnCallback to that entity id. The filter builds each
 * passed event's value object from the kept fields, so the kept lists decide which entity fields
 * reach the callbacks, besides the old-position fields the filter adds itself.
 */
package com.talbero.yard.business;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.event.AbstractTxnCommitEntityEventInterceptor;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.yard.YardConfig;
import com.talbero.yard.cache.AbstractDynamicYardTxnCallback;
import com.talbero.yard.cache.DynamicYardUfvTxnCallback;
import com.talbero.yard.cache.DynamicYardWITxnCallback;

import java.util.List;

public class DynamicYardTxnEntityInterceptor extends AbstractTxnCommitEntityEventInterceptor<AuditEvent,
        DynamicYardTxnEntityEventFilter,AbstractDynamicYardTxnCallback> {

    public DynamicYardTxnEntityInterceptor() {
        DynamicYardTxnEntityEventFilter filter = new DynamicYardTxnEntityEventFilter();
        registerFilter(filter);
        // The position and its location gkey, type and slot parts are all watched, though the
        // filter's change branch only inspects the UFV_LAST_KNOWN_POSITION change.
        MetafieldIdList fieldsThatChanged = new MetafieldIdList();
        fieldsThatChanged.add(UnitField.UFV_LAST_KNOWN_POSITION);
        fieldsThatChanged.add(UnitField.UFV_POS_LOC_GKEY);
        fieldsThatChanged.add(UnitField.UFV_POS_LOC_TYPE);
        fieldsThatChanged.add(UnitField.UFV_POS_SLOT);

        // UFV_GKEY identifies the visit in the value object, and the three position parts carry
        // where it is now.
        MetafieldIdList fieldsToKeep = new MetafieldIdList();
        fieldsToKeep.add(UnitField.UFV_GKEY);
        fieldsToKeep.add(UnitField.UFV_POS_LOC_GKEY);
        fieldsToKeep.add(UnitField.UFV_POS_LOC_TYPE);
        fieldsToKeep.add(UnitField.UFV_POS_SLOT);
        EntityId entityID = EntityIdFactory.valueOf("UnitFacilityVisit");

        filter.registerEntityAuditEvent(entityID, 1, fieldsThatChanged, fieldsToKeep);
        filter.registerEntityAuditEvent(entityID, 2, fieldsThatChanged, fieldsToKeep);
        // Task 3 passes null for changed fields, which registerEntityAuditEvent accepts; the
        // filter's type 3 branch reads the entity's stored position instead of a field change.
        filter.registerEntityAuditEvent(entityID, 3, null, fieldsToKeep);
        AbstractDynamicYardTxnCallback callback = new DynamicYardUfvTxnCallback();
        registerProcessCallback(entityID, callback);

        // The work instruction gets new lists of its own, so the lists given to the UFV
        // registrations stay untouched; its kept list includes the WI position gkey and slot,
        // which the filter sets from the yard position.
        entityID = EntityIdFactory.valueOf("WorkInstruction");
        fieldsThatChanged = new MetafieldIdList();
        fieldsThatChanged.add(MovesField.WI_MOVE_STAGE);
        fieldsThatChanged.add(MovesField.WI_MOVE_KIND);
        fieldsThatChanged.add(MovesField.WI_POSITION);

        fieldsToKeep = new MetafieldIdList();
        fieldsToKeep.add(MovesField.WI_GKEY);
        fieldsToKeep.add(MovesField.WI_MOVE_STAGE);
        fieldsToKeep.add(MovesField.WI_MOVE_KIND);
        fieldsToKeep.add(UnitField.WI_POS_LOC_GKEY);
        fieldsToKeep.add(UnitField.WI_POS_LOC_TYPE);
        fieldsToKeep.add(UnitField.WI_POS_SLOT);

        filter.registerEntityAuditEvent(entityID, 1, fieldsThatChanged, fieldsToKeep);
        filter.registerEntityAuditEvent(entityID, 2, fieldsThatChanged, fieldsToKeep);
        filter.registerEntityAuditEvent(entityID, 3, null, fieldsToKeep);
        callback = new DynamicYardWITxnCallback();
        registerProcessCallback(entityID, callback);
    }

    @Override
    public void receiveEntityAuditEvents(List<AuditEvent> inAuditEvents) {
        // The setting is read with the system user context on every call, so while it is off
        // incoming events never reach the base class.
        if (YardConfig.RUN_AUDIT_TASK_FOR_DYNAMIC_YARD_VIEWS.isOn(UserContextUtils.getSystemUserContext())) {
            super.receiveEntityAuditEvents(inAuditEvents);
        }
    }

    @Override
    public boolean processEvents() {
        // This is the same check as in receiveEntityAuditEvents; while the setting is off, it
        // returns false without calling the base class.
        if (YardConfig.RUN_AUDIT_TASK_FOR_DYNAMIC_YARD_VIEWS.isOn(UserContextUtils.getSystemUserContext())) {
            return super.processEvents();
        }
        return false;
    }

}
