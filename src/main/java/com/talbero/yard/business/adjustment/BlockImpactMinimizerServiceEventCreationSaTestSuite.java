/*
 * Tests block impact service events and unit swap event recording. setUp purges all service events
 * and alarms in a session of its own, so each test starts without leftover events. The first test
 * calls handleServiceEventCreationAndAckFor several times with two blocks as the full list and a
 * changing single active block. It checks that an event is created for the active block, returned
 * again while that block stays active, and acknowledged once the block drops out. The second test
 * builds yard positions, two yard units, a vessel visit, and load work queues with WIs, then
 * records a high-impact and a low-impact swap event and checks each unit's event history.
 */
package com.talbero.yard.business.adjustment;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.ServiceTestUtils;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BlockImpactMinimizerServiceEventCreationSaTestSuite extends BaseArgoTestCase {

    public BlockImpactMinimizerServiceEventCreationSaTestSuite(String inS) {
        super(inS);
    }


    @Override
    public void setUp() throws Exception {
        super.setUp();
        // Purging runs in its own session, which is closed before the test opens another.
        startHibernateAtYard1111();
        ServiceTestUtils.purgeAllServiceEventsAndAlarms();
        endHibernate();
    }



    public void testServiceEventAndEcAlarm() {
        startHibernateAtYard1111();
        EventType expectedEventType = EventType.resolveIEventType(EventEnum.BLOCK_NEGATIVELY_IMPACTED_FOR_WS_CRANE);
        LogicalEntityEnum expectedEventAppliedToClass = LogicalEntityEnum.YARD;
        final int timeMin = 15;
        // Two ASC blocks; each call below passes both as the full list and one of them as the
        // active list.
        StackBlock ascBlock = BlockImpactMinimizerTestUtils.initAscBlock("ASC01");

        StackBlock ascBlock2 = BlockImpactMinimizerTestUtils.initAscBlock("ASC02");

        //Test generation event for a block
        List<Event> events = BlockImpactMinimizerServiceUtils.handleServiceEventCreationAndAckFor(Arrays.asList((Serializable) ascBlock.getPrimaryKey()), Arrays.asList((Serializable) ascBlock.getPrimaryKey(),ascBlock2.getPrimaryKey()), TimeUnit.MINUTES, 15);
        // With only ASC01 active, exactly one event is returned. It must be a yard-level
        // block-impact event type.
        assertEquals(1, events.size());
        assertEquals(expectedEventAppliedToClass, events.get(0).getEventAppliedToClass());
        assertEquals(expectedEventType, events.get(0).getEvntEventType());
        // The event's field-changes text must carry the block name and the time unit name.
        assertTrue("Field changes string : " + events.get(0).getEventFieldChangesString() + " did not contain block name of  "+ ascBlock.getAbnName(), events.get(0).getEventFieldChangesString().contains(ascBlock.getAbnName()));
        assertTrue(events.get(0).getEventFieldChangesString().contains(TimeUnit.MINUTES.toString()));
        // A null acknowledgement means the event is still open.
        assertEquals(null, events.get(0).getEvntAcknowledged());

        // The first event's key is kept so the later calls can check whether it was reused or
        // acknowledged.
        Long initialEventGkey = (Long)events.get(0).getEventGKey();

        events = BlockImpactMinimizerServiceUtils.handleServiceEventCreationAndAckFor(Arrays.asList((Serializable) ascBlock.getPrimaryKey()), Arrays.asList((Serializable) ascBlock.getPrimaryKey(),ascBlock2.getPrimaryKey()), TimeUnit.MINUTES, 15);
        assertEquals(1, events.size());
        // Repeating the same call must return the existing open event rather than a new one.
        assertEquals("A new event should not have been created for the same application when the old one was not resolved yet", initialEventGkey, events.get(0).getEvntGkey());
        assertEquals(null, events.get(0).getEvntAcknowledged());


        //Now provided a list of active items which excludes block 1, but includes block 2, assert that a new event generated
        // and that the previous one was EC'd
        events = BlockImpactMinimizerServiceUtils.handleServiceEventCreationAndAckFor(Arrays.asList((Serializable) ascBlock2.getPrimaryKey()), Arrays.asList((Serializable) ascBlock.getPrimaryKey(),ascBlock2.getPrimaryKey()), TimeUnit.MINUTES, 15);

        // With ASC02 active instead, one event is returned, and it must name ASC02.
        assertEquals(1, events.size());
        assertTrue("Field changes string : " + events.get(0).getEventFieldChangesString() + " did not contain block name of  "+ ascBlock2.getAbnName(), events.get(0).getEventFieldChangesString().contains(ascBlock2.getAbnName()));
        // The returned event must differ from the first one.
        assertFalse(initialEventGkey.equals(events.get(0).getPrimaryKey()));
        // The first event is reloaded by its key; ASC01 is no longer active, so it must now be
        // acknowledged.
        assertFalse(Event.findEventByGkey(initialEventGkey).getEvntAcknowledged() == null);


        //Now provide the same list with only block 2 active again and assert that the first event stays EC'd
        events = BlockImpactMinimizerServiceUtils.handleServiceEventCreationAndAckFor(Arrays.asList((Serializable) ascBlock2.getPrimaryKey()), Arrays.asList((Serializable) ascBlock.getPrimaryKey(),ascBlock2.getPrimaryKey()), TimeUnit.MINUTES, 15);
        // Repeating the ASC02-only call still returns one event, and the first event stays
        // acknowledged.
        assertEquals(1, events.size());
        assertFalse(initialEventGkey.equals(events.get(0).getPrimaryKey()));
        assertFalse(Event.findEventByGkey(initialEventGkey).getEvntAcknowledged() == null);

        // Closes the session opened at the start of this test.
        endHibernate();
    }

    public void testRecordUnitSwapEvent() throws BizViolation {

        final String ctr1 = "UNBIM00001";
        final String ctr2 = "UNBIM00002";
        startHibernateAtYard1111();
        // Removes any units left with these equipment ids, in a session closed before the yard
        // setup begins.
        InventoryTestUtils.purgeUnitsByEqId("UNBIM00001", ContextHelper.getThreadComplex());
        InventoryTestUtils.purgeUnitsByEqId("UNBIM00002", ContextHelper.getThreadComplex());
        endHibernate();

        startHibernateAtYard1111();
        // Finds or creates a 5 by 5 ASC block. It takes column 1 of rows 1 and 2 as the two
        // stacks.
        StackBlock block1 = YardTestUtils.findOrCreateAscBlock("B1DH", 5, 5);
        YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block1, 1L);
        YardSection section2 = YardSection.findYardSectionFromBlockAndRowIndex(block1, 2L);

        YardStack stack = YardStack.findYardStackFromSectionAndColumnIndex(section, 1L);
        YardStack stack2 = YardStack.findYardStackFromSectionAndColumnIndex(section2, 1L);

        // The two yard positions serve later only as the old and new WI_POSITION values in the
        // recorded field changes.
        LocPosition pos  = LocPosition.createYardPosition(ContextHelper.getThreadYard(), stack, null, EquipBasicLengthEnum.BASIC20, 1L);
        LocPosition pos2 = LocPosition.createYardPosition(ContextHelper.getThreadYard(), stack2, null, EquipBasicLengthEnum.BASIC20, 2L);

        endHibernate();

        startHibernateAtYard1111();

        try{
        // Creates one unit for each container id in the S40_YARD transit state, then looks up each
        // one's equipment and attached unit.
        InventoryTestUtils.makeUfv(ctr1, UfvTransitStateEnum.S40_YARD);
        InventoryTestUtils.makeUfv(ctr2, UfvTransitStateEnum.S40_YARD);

        Equipment eq1 = Equipment.findEquipment(ctr1);
        assertNotNull(eq1);
        Equipment eq2 = Equipment.findEquipment(ctr2);
        assertNotNull(eq2);

        // Beans are fetched from Roastery by name and cast to the expected interface.
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        Unit unit1 = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), eq1);
        Unit unit2 = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), eq2);




        // Each unit's active facility visit yields its yard visit for the current yard, which is
        // needed to create a WI.
        UnitFacilityVisit loadUfv1 = unit1.getUnitActiveUfvNowActive();
        UnitFacilityVisit loadUfv2 = unit2.getUnitActiveUfvNowActive();

        UnitYardVisit uyv1 = loadUfv1.getUyvForYard(ContextHelper.getThreadYard());
        UnitYardVisit uyv2 = loadUfv2.getUyvForYard(ContextHelper.getThreadYard());


        // Test vessel visit that owns the stow positions and the work queue locations below.
        final CarrierVisit obCv = getVvFinder().createTestVesselVisit(getFcy111(), "VESCL", "PSX", "POPEYE", "VE-101", "VE-101", "G-TSE", "LE-101", "CE-101", "21", "21", null);

        LocPosition stowPos1 = LocPosition.createVesselPosition(obCv,"123456", null);
        LocPosition stowPos2 = LocPosition.createVesselPosition(obCv,"123460", null);


        // Load work queue keyed 95, named and located from the vessel visit id.
        WorkQueue wq  = WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYardKey(), 95L);
        wq.setFieldValue(MovesField.WQ_NAME, obCv.getCvId() + "-LOAD-05A");
        wq.setFieldValue(MovesField.WQ_POS_LOC_ID, obCv.getCvId());
        wq.setFieldValue(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.VESSEL);
        wq.setFieldValue(MovesField.WQ_TYPE, WqTypeEnum.LOAD);

        // Planned vessel-load WI for the first unit in queue wq at stow position 123456, persisted
        // with saveOrUpdate.
        WorkInstruction wi = WorkInstruction.findOrCreateWorkInstruction(uyv1, 1.0, wq, 1);
        wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.VESSEL);
        wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, obCv.getCvId());
        wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
        wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
        wi.setFieldValue(MovesField.WI_POSITION, stowPos1);
        HibernateApi.getInstance().saveOrUpdate(wi);


        // Second load work queue, keyed 90 with suffix 06A, for the second unit's WI.
        WorkQueue wq2  = WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYardKey(), 90L);
        wq2.setFieldValue(MovesField.WQ_NAME, obCv.getCvId() + "-LOAD-06A");
        wq2.setFieldValue(MovesField.WQ_POS_LOC_ID, obCv.getCvId());
        wq2.setFieldValue(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.VESSEL);
        wq2.setFieldValue(MovesField.WQ_TYPE, WqTypeEnum.LOAD);

        // Planned vessel-load WI for the second unit in queue wq2 at stow position 123460.
        WorkInstruction wi2 = WorkInstruction.findOrCreateWorkInstruction(uyv2, 1.0, wq2, 2);
        wi2.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.VESSEL);
        wi2.setFieldValue(MovesField.WI_CARRIER_LOC_ID, obCv.getCvId());
        wi2.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
        wi2.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
        wi2.setFieldValue(MovesField.WI_POSITION, stowPos2);
        HibernateApi.getInstance().saveOrUpdate(wi2);



        // fc1 records a swap from sequence 1 to 2, from pos to pos2 and from wq to wq2. Its
        // estimated move time goes from now to now plus 4 hours.
        FieldChanges fc1 = new FieldChanges();
        fc1.setFieldChange(MovesField.WI_SEQUENCE,1,2);
        fc1.setFieldChange(MovesField.WI_POSITION, pos, pos2);
        fc1.setFieldChange(MovesField.WI_WORK_QUEUE, wq.getPrimaryKey(), wq2.getPrimaryKey());
        Calendar c = Calendar.getInstance();
        Date d = c.getTime();
        c.add(Calendar.HOUR,4);
        Timestamp timeStampDate1 = new Timestamp(d.getTime());
        Timestamp timeStampDate2 = new Timestamp(c.getTimeInMillis());
        fc1.setFieldChange(MovesField.WI_ESTIMATED_MOVE_TIME, timeStampDate1, timeStampDate2);
        // Records the high-impact swap event on the first unit with these field changes and a
        // note.
        unit1.recordUnitEvent(EventEnum.UNIT_VESSEL_SWAP_IN_HIGH_IMPACT,fc1, "Block Impact Minimizer updated the Unit's WI within a high impact block");

        // fc2 holds the reverse sequence, position and queue changes for the second unit.
        FieldChanges fc2 = new FieldChanges();
        fc2.setFieldChange(MovesField.WI_SEQUENCE,2,1);
        fc2.setFieldChange(MovesField.WI_POSITION, pos2, pos);
        fc2.setFieldChange(MovesField.WI_WORK_QUEUE, wq2.getPrimaryKey(),wq.getPrimaryKey());
        Calendar c2 = Calendar.getInstance();
        Date d2 = c2.getTime();
        c2.add(Calendar.HOUR,4);
        // Both timestamps come from the first calendar's d and c, so fc2 carries the same
        // estimated move time pair as fc1.
        Timestamp timeStampDate11 = new Timestamp(d.getTime());
        Timestamp timeStampDate21 = new Timestamp(c.getTimeInMillis());
        fc2.setFieldChange(MovesField.WI_ESTIMATED_MOVE_TIME,timeStampDate11,timeStampDate21);
        // Records the low-impact swap event on the second unit.
        unit2.recordUnitEvent(EventEnum.UNIT_VESSEL_SWAP_IN_LOW_IMPACT,fc2, "Block Impact Minimizer updated the Unit's WI within a low impact block");



        ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
        // Each unit's history must not be empty, and its first entry must have the swap event type
        // recorded for that unit.
        List<Event> events1 = sm.getEventHistory(unit1);
        assertTrue("No events found for unit:UNBIM00001", !events1.isEmpty());
        assertEquals(EventEnum.UNIT_VESSEL_SWAP_IN_HIGH_IMPACT.getId(), events1.get(0).getEventTypeId());


        List<Event> events2 = sm.getEventHistory(unit2);
        assertTrue("No events found for unit:UNBIM00002", !events2.isEmpty());
        assertEquals(EventEnum.UNIT_VESSEL_SWAP_IN_LOW_IMPACT.getId(), events2.get(0).getEventTypeId());

    } catch (BizViolation inBizViolation) {
        // Business violations are passed to failOnException; other exceptions leave the method.
        failOnException("",inBizViolation);
    }


    // The purge runs after the try block, in the same session, and removes the units before the
    // session ends.
    InventoryTestUtils.purgeUnitsByEqId("UNBIM00001", ContextHelper.getThreadComplex());
    InventoryTestUtils.purgeUnitsByEqId("UNBIM00002", ContextHelper.getThreadComplex());

    endHibernate();


    }

}
