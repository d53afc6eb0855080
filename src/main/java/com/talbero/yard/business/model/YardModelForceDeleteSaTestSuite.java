/*
 * Tests force-deletion of bins from the yard bin model of yard 1111. Each test builds its data in
 * one transaction: a track plan with a rail track linked to a railcar visit, an automated stacking
 * crane block with stack status and allowed move kinds, or a block stack holding a container visit
 * with decking history, a service event and move history. It then asks the yard facade which bins
 * under the model can be deleted, force-deletes only the target bin, and checks what remains in a
 * new transaction. The setup transaction must commit before the facade calls, so the checks read
 * only committed state.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.ILocation;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.MoveKindAllowed;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ClusterNodeUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.business.api.InventoryServicesUtils;
import com.talbero.inventory.business.atoms.DeckingHistoryRecordPhaseEnum;
import com.talbero.inventory.business.moves.DeckingHistory;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class YardModelForceDeleteSaTestSuite extends BaseYardTestCase {

  public YardModelForceDeleteSaTestSuite(String inS) {
    super(inS);
  }

  @Override
  protected void setUp() throws Exception {
    super.setUp();
  }

  @Override
  protected void tearDown() throws Exception {
    super.tearDown();
  }

  /**
   * Force-deletes track plan TPP1 while a railcar visit points at one of its rail tracks. It then
   * expects the railcar visit to have no position bin and the track plan gkey to load as null.
   */
  public void testTrackPlanDeletion() {
    final String trainId = super.getUniqueId("RLTRN", 3);
    final String rlcar = super.getUniqueId("RLCAR", 3);
    final String trackName = "RTK";
    // One-element arrays let the lambda and anonymous callbacks, which can only capture
    // effectively final locals, pass values out of their transactions to later steps.
    final RailTrack[] railTrack = new RailTrack[1];
    final Serializable[] railcarGkey = new Serializable[1];
    final Serializable[] yardModelGkey = new Serializable[1];
    final Serializable[] trackPlanGkey = new Serializable[1];
    //noinspection ThrowableResultOfMethodCallIgnored
    sessionForYard1111().invokeRunnable(() -> {
      Yard yard = getYrd1111();
      AbstractBin aBin = yard.getYrdBinModel();
      assertNotNull(aBin);
      // The bin model comes back as an AbstractBin, and the track plan factory needs it as a
      // YardBinModel, so it is downcast through Hibernate.
      YardBinModel yardModel = (YardBinModel) HibernateApi.getInstance().downcast(aBin, YardBinModel.class);

      yardModelGkey[0] = yardModel.getAbnGkey();

      TrackPlan trackPlan = TrackPlan.findOrCreateTrackPlan(yardModel, "TPP1");
      // The prestage group gives the track plan a child bin, so the forced deletion removes a plan
      // that is not empty.
      PrestageGroup.findOrCreatePrestageGroup(trackPlan, "PG5");
      trackPlanGkey[0] = trackPlan.getAbnGkey();
      // The rail track factory declares BizViolation, so it is turned into a test failure carrying
      // its message.
      try {
        railTrack[0] = RailTrack.findOrCreateRailTrack(trackPlan, trackName);
      } catch (BizViolation inBizViolation) {
        fail(inBizViolation.getMessage());
      }

      // The setting is switched on before the railcar type and railcar are created below.
      setSetting(ArgoConfig.RC_USE_DEFAULT_RAILCAR_TYPE, true);
      ArgoRailManager railManager = (ArgoRailManager) Roastery.getBean("argoRailManager");
      railManager.findOrCreateRailcarTypeAndSetSomeDetails("2ST", 2000, 2);
      ScopedBizUnit railroad = railManager.findOrCreateGenericRailroadScopedBizUnit();
      CarrierVisit ibTrainVisit = CarrierVisit.findOrCreateTrainVisit(yard.getYrdFacility(), trainId);
      ibTrainVisit.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);

      railManager.createOrUpdateTrainVisitDetails(yard.getYrdFacility(), null, ibTrainVisit, ArgoUtils.timeNow(), "IN");
      // Flushing writes the train visit and its details to the database before the railcar visit
      // is looked up by train id.
      HibernateApi.getInstance().flush();

      railManager.findOrCreateRailCar(null, (rlcar), null, railroad);
      railManager.findOrCreateRailcarPlatformAndAssignToRailcar(rlcar, 1, "X");
      ILocation railcarVisit = railManager.findOrCreateRailcarVisit(trainId, null, rlcar);
      assertNotNull(railcarVisit);
      // The railcar visit gkey is kept for the SQL update that runs after this transaction
      // commits.
      railcarGkey[0] = railcarVisit.getLocGkey();


    }).throwIfError();
    DatabaseHelper dbHelper = (DatabaseHelper) Roastery.getBean("dbHelper");
    // The railcar visit's bin column is set straight in the table to the rail track. For example,
    // a track gkey of 42 and a railcar visit gkey of 7 give "UPDATE rail_car_visits set bin = 42
    // WHERE GKEY=7".
    String query = "UPDATE rail_car_visits set bin = " + railTrack[0].getAbnGkey() +" WHERE GKEY="+ railcarGkey[0];
    dbHelper.execute(query);
    PersistenceTemplate persistenceTemplate = new PersistenceTemplate(getTestUserContextAtYrd1111());
    // A fresh transaction reads the link back through the rail manager, so the later null check
    // shows that the deletion cleared a reference that really existed.
    MessageCollector mc =persistenceTemplate.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        ArgoRailManager railManager = (ArgoRailManager) Roastery.getBean("argoRailManager");
        AbstractBin bin =railManager.getRailcarVisitLocPositionBin(railcarGkey[0]);
        assertNotNull(bin);
        assertEquals(bin.getAbnGkey(), railTrack[0].getAbnGkey());
      }
    });
    assertTrueResponseSuccess(mc);
    MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
    try {
      IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
      // getBinsToDelete lists deletable bin gkeys under the model. The filter keeps only the track
      // plan, so no other bin in the shared yard model is deleted.
      List<Serializable> binModelObjRefsForDelete = yardBizFacade.getBinsToDelete(getTestUserContext(), messageCollector, yardModelGkey[0]);
      assertTrue(binModelObjRefsForDelete.contains(trackPlanGkey[0]));
      binModelObjRefsForDelete.stream().filter(inBinGkey -> inBinGkey.equals(trackPlanGkey[0]))
              .forEach(inBinGkey -> yardBizFacade.forceDeleteYardBin(getTestUserContext(), messageCollector, inBinGkey));
      // Facade errors are collected rather than thrown, so the collector is checked after the
      // delete.
      assertFalse(messageCollector.hasError());
    } catch (Exception ex) {
      fail(ex.getMessage());
    }
    assertTrueResponseSuccess(mc);
    mc =persistenceTemplate.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        ArgoRailManager railManager = (ArgoRailManager) Roastery.getBean("argoRailManager");
        try {
          // The railcar visit is found again by train and railcar id, because the earlier instance
          // belonged to a closed session.
          ILocation railcarVisit = railManager.findRailcarVisit(trainId, rlcar);
          AbstractBin bin =railManager.getRailcarVisitLocPositionBin(railcarVisit.getLocGkey());
          assertNull(bin);
          // After the forced deletion, loading the track plan gkey is expected to give null.
          AbstractBin tpp = (AbstractBin)HibernateApi.getInstance().load(AbstractBin.class, trackPlanGkey[0]);
          assertNull(tpp);
        } catch (BizViolation inBizViolation) {
          fail(inBizViolation.getMessage());
        }

      }
    });
    assertTrueResponseSuccess(mc);
  }

  /**
   * Builds block ASC1 with a stack status and an allowed-move-kinds record on the stack at row 1,
   * column 1. It then force-deletes the block and expects the block gkey to still load while no
   * yard sections remain for it.
   */
  public void testCleanupStackStatusAndMoveKindsAllowed() {
    try {
      final Serializable[] yardModelGkey = new Serializable[1];
      final Serializable[] stackBlockGkey = new Serializable[1];

      PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
      MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
        @Override
        protected void doInTransaction() {
          final Yard yard = getYrd1111();
          AbstractBin aBin = yard.getYrdBinModel();
          assertNotNull(aBin);
          YardBinModel yardModel = (YardBinModel) HibernateApi.getInstance().downcast(aBin, YardBinModel.class);
          yardModelGkey[0] = yardModel.getAbnGkey();

          StackBlock block = YardTestUtils.findOrCreateAscBlock("ASC1", 5, 5);
          stackBlockGkey[0] = block.getAbnGkey();

          // Row index 1 and then column index 1 pick the stack that the status and move-kind
          // records are attached to.
          YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, 1);
          YardStack stack = YardStack.findYardStackFromSectionAndColumnIndex(section, 1);
          assertNotNull(stack);
          LocPosition pos = LocPosition.createYardPosition(getYrd1111(), stack, "",
              EquipBasicLengthEnum.BASIC20, 1L);
          // The stack status is found or created for the position's bin, which the next check
          // requires to be the stack itself.
          StackStatus stackStatus = YardTestUtils.findOrCreateStackStatus(pos.getPosBin());
          assertNotNull(stackStatus);
          assertEquals(stack, stackStatus.getStackstatusBin());
          MoveKindAllowed moveKindAllowed = MoveKindAllowed.findOrCreateMoveKindAllowed(stack, getYrd1111());
          // The allowed move kinds of the stack are set to yard moves only. The record found above
          // must still belong to the same stack.
          MoveKindAllowed.createOrUpdateMoveKindsAllowed(stack, Arrays.asList(WiMoveKindEnum.YardMove), getYrd1111());
          assertEquals(stack, moveKindAllowed.getMovekindallowedBin());
        }
      });
      assertTrueResponseSuccess(mc);
      MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
      try {
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        List<Serializable> binModelObjRefsForDelete = yardBizFacade.getBinsToDelete(getTestUserContext(), messageCollector, yardModelGkey[0]);
        assertTrue(binModelObjRefsForDelete.contains(stackBlockGkey[0]));
        // Only the block gkey is force-deleted; the other bins returned for the model are left
        // alone.
        binModelObjRefsForDelete.stream().filter(inBinGkey -> inBinGkey.equals(stackBlockGkey[0]))
            .forEach(inBinGkey -> yardBizFacade.forceDeleteYardBin(getTestUserContext(), messageCollector, inBinGkey));
        assertFalse(messageCollector.hasError());
      } catch (Exception ex) {
        fail(ex.getMessage());
      }
      assertTrueResponseSuccess(messageCollector);
      mc = pt.invoke(new CarinaPersistenceCallback() {
        @Override
        protected void doInTransaction() {
          // The block is still loadable by gkey, but its sections must have been removed with the
          // forced deletion.
          AbstractBin stack = (AbstractBin) HibernateApi.getInstance().load(AbstractBin.class, stackBlockGkey[0]);
          assertNotNull(stack);
          List<YardSection> section = YardSection.findAllYardSectionsFromBlockGkey(stack.getAbnGkey());
          assertTrue(section.isEmpty());
        }
      });
      assertTrueResponseSuccess(mc);

    } catch (Exception ex) {
      failOnException("", ex);
    }
  }

  /**
   * Puts a container visit in a block stack along with decking history, a service event and move
   * history that refer to the stack. It then force-deletes the block and expects no yard sections
   * to remain for it.
   */
  public void testClearBinRef() {
    final String equipmentId = "PADU0000001";

    final Serializable[] yardModelGkey=new Serializable[1];
    final Serializable[] stackBlockGkey=new Serializable[1];

    PersistenceTemplate pt=new PersistenceTemplate(getTestUserContextAtYrd1111());
    MessageCollector mc=pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        // Units with this fixed equipment id are purged in their own transaction first, so a
        // repeated run does not find an earlier unit.
        purgeUnitsByEqId(equipmentId);
      }
    });
    assertTrueResponseSuccess(mc);

    mc = pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        try {
          final Yard yard = getYrd1111();

          AbstractBin aBin = yard.getYrdBinModel();
          assertNotNull(aBin);
          YardBinModel yardModel = (YardBinModel) HibernateApi.getInstance().downcast(aBin, YardBinModel.class);
          yardModelGkey[0] = yardModel.getAbnGkey();

          // Ensure the generic truck and vessel visits exist
          CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
          CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

          StackBlock block = YardTestUtils.findOrCreateAscBlock("ASC1", 5, 5);
          stackBlockGkey[0] = block.getAbnGkey();

          YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(block, 1);
          YardStack stack = YardStack.findYardStackFromSectionAndColumnIndex(section, 1);
          assertNotNull(stack);

          // The container is created after the block, and its visit is then placed in the stack at
          // row 1, column 1.
          Container container = InventoryTestUtils.createContainer(equipmentId, "2200");
          LocPosition pos = LocPosition.createYardPosition(getYrd1111(), stack, "",
              EquipBasicLengthEnum.BASIC20, 1L);
          UnitFacilityVisit ufv = InventoryTestUtils.createInYardUfv(container, pos.getPosSlot());
          // The last known position is set to the new yard position, so the unit's position refers
          // to the stack.
          ufv.updateLastKnownPosition(pos, ArgoUtils.timeNow());
          UnitYardVisit uyv = ufv.getUyvForYard(getYrd1111());
          // The decking history's target position is the same stack, which the following assertion
          // checks.
          DeckingHistory deckingHistory = DeckingHistory.create(uyv, ArgoUtils.timeNow(), "IntraBlock Decking",
              ClusterNodeUtils.getUniqueConstantNodeName(),
              yard, pos, 2556L, 225L, "Force Yard Model Delete", DeckingHistoryRecordPhaseEnum.SELECTED);
          assertNotNull(deckingHistory);
          assertEquals(deckingHistory.getDhToPosBin(), stack);
          Che che = Che.findOrCreateChe("CR01", getYrd1111(), true);


          ufv.getUfvUnit();
          // requireNonNull throws if the alarm event type does not resolve, instead of passing
          // null into the event recorder.
          Event event = InventoryServicesUtils.recordServiceEventAfterCheckingForDuplicates(che, ufv, Objects.requireNonNull(EventType.resolveIEventType(EventEnum.UNIT_ALARM)), "TestEvent");
          // Flushing writes the recorded event before the test checks that it exists.
          flushHibernate();
          assertNotNull(event);

          // A second position in the same stack is built, and the move to it creates the move
          // history asserted below.
          pos = LocPosition.createYardPosition(getYrd1111(), stack, "",
              EquipBasicLengthEnum.BASIC20, 2L);
          ufv.move(pos, null);

          List<MoveEvent> eventHistory = MoveEvent.getMoveHistory(ufv);
          assertNotNull(eventHistory);
          assertFalse(eventHistory.isEmpty());

        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    });
    assertTrueResponseSuccess(mc);
    MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
    try {
      IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
      // The block must be among the deletable bins, and it is the only one force-deleted.
      List<Serializable> binModelObjRefsForDelete = yardBizFacade.getBinsToDelete(getTestUserContext(), messageCollector, yardModelGkey[0]);
      assertTrue(binModelObjRefsForDelete.contains(stackBlockGkey[0]));
      binModelObjRefsForDelete.stream().filter(inBinGkey -> inBinGkey.equals(stackBlockGkey[0]))
          .forEach(inBinGkey -> yardBizFacade.forceDeleteYardBin(getTestUserContext(), messageCollector, inBinGkey));
      assertFalse(messageCollector.hasError());
    } catch (Exception ex) {
      fail(ex.getMessage());
    }
    assertTrueResponseSuccess(mc);
    mc = pt.invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        // The block still loads, but finding sections by its gkey must give an empty list after
        // the forced deletion.
        AbstractBin stack = (AbstractBin) HibernateApi.getInstance().load(AbstractBin.class, stackBlockGkey[0]);
        assertNotNull(stack);
        List<YardSection> section = YardSection.findAllYardSectionsFromBlockGkey(stack.getAbnGkey());
        assertTrue(section.isEmpty());
      }
    });
    assertTrueResponseSuccess(mc);
  }
}
