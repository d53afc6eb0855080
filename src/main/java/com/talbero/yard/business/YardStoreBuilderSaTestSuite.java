/*
 * Integration tests that build an in-memory yard store from a persisted yard model and check what
 * the store caches. Each test first calls setupSimpleYardModel to create a yard scope with an ASC
 * block and, optionally, a wheeled transfer-zone block linked to it. It then opens a session with
 * a yard-scoped system user context, asks the yardStoreBuilder bean to build a store for a block
 * range, and queries the result. Each database phase runs between startHibernateWithUser and
 * endHibernate. The positionable test also creates unit visits and a planned yard-move work
 * instruction, so it can compare lookups for current, composite and future time frames.
 */
package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.business.api.IYardStoreBuilder;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.model.BaseYardTestCase;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.business.model.YardTestScope;
import com.talbero.yard.portal.yardbinstore.PositionableTypeEnum;
import com.talbero.yard.portal.yardbinstore.YardBinStoreEntityEnum;
import com.talbero.yard.portal.yardbinstore.request.PositionableRequest;
import com.talbero.yard.portal.yardbinstore.request.YardBinStoreRequest;
import com.talbero.yard.portal.yardbinstore.request.YardStoreBlockRange;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreBin;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreStack;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreTzAssociation;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * SA scope test suite for in memory yard store
 */
public class YardStoreBuilderSaTestSuite extends BaseYardTestCase {

  public YardStoreBuilderSaTestSuite(String inS) {
    super(inS);
  }

  public void testYardStoreBuilder() {
    String ascBlockCode = "01ASC";
    String tzBlockCode = "01WS";
    // Each test passes its own yard code to setupSimpleYardModel; this one asks for both the ASC
    // block and the transfer-zone block.
    YardTestScope yts = setupSimpleYardModel("587671", ascBlockCode, tzBlockCode);
    startHibernateWithUser(getUserContext(yts.getYrdGkey()));

    // The builder is fetched from the bean factory by name and cast to its interface; the same
    // instance serves both builds below.
    IYardStoreBuilder yardStoreBuilder = (IYardStoreBuilder) Roastery.getBean("yardStoreBuilder");

    StackBlock tzBlock = StackBlock.findStackBlock(tzBlockCode);
    // The TZ block key is kept for the second build and for the TZ association and stack lookups
    // made against it.
    Long tzBlockGKey = (Long) tzBlock.getPrimaryKey();

    // Create a temp blocked stack. This should be populated in cache
    Serializable tempBlockedStack = YardStack.getStackGkeyByRowAndColumn(tzBlock.getAbnGkey(), 22L, 3L);
    // This mark must happen before the second build, which requests STACK_STATUS; row 22, column 3
    // lies inside that build's range of 21–22 and 1–5.
    StackStatusUtils.markStackTempBlocked(ContextHelper.getThreadYard(), YardStack.hydrate(tempBlockedStack), "Blocked");

    StackBlock ascBlock = StackBlock.findStackBlock(ascBlockCode);
    Long blockGKey = (Long) ascBlock.getPrimaryKey();

    // The assertions below tie the first two pairs to sections 1–5 and to stacks 1–4 in each
    // section, so the store holds only part of what setup created.
    YardStoreBlockRange range = new YardStoreBlockRange(1, 5, 1, 4, 1, 1);
    YardBinStoreRequest request = new YardBinStoreRequest(
            ascBlock.getAbnGkey(),
            Arrays.asList(range));
    IYardStore yardStore = yardStoreBuilder.buildYardStore(request);
    // The session closes before any lookup, so every check up to the next session start reads from
    // the built store alone.
    endHibernate();

    IYardStoreSection section5 = yardStore.findSection(blockGKey, 5L);
    assertNotNull("Section in not found in cache", section5);

    Collection<IYardStoreSection> sections = yardStore.findAllSections(blockGKey);
    // Exactly five sections are expected, one for each of section numbers 1 through 5 in the
    // range.
    assertTrue("No section found", !sections.isEmpty() && sections.size() == 5);

    IYardStoreStack stack = yardStore.findStack(blockGKey, 3L, 3L);
    assertNotNull("Stack not found in cache", stack);

    Collection<IYardStoreStack> stacks = yardStore.findAllStacks(blockGKey, 2L);
    // Section 2 must hold four stacks, one for each stack number 1 through 4 in the range.
    assertTrue("No stack found", !stacks.isEmpty() && stacks.size() == 4);

    IYardStoreSection section6 = yardStore.findSection(blockGKey, 6L);
    // Section 6 was persisted by setup but falls outside the range, so the store must not contain
    // it.
    assertNull("Section should not exist in cache", section6);

    startHibernateWithUser(getUserContext(yts.getYrdGkey()));

    request.addStoreEntity(YardBinStoreEntityEnum.TZ_ASSOCIATION);
    request.addStoreEntity(YardBinStoreEntityEnum.MOVE_KIND_ALLOWED);
    range = new YardStoreBlockRange(21, 22, 1, 5, 1, 1);
    // This request covers the TZ block's sections 21–22 and stacks 1–5, the same extent setup
    // created, and names the three extra entity kinds to load.
    request = new YardBinStoreRequest(tzBlockGKey,
            Arrays.asList(range),
            Arrays.asList(YardBinStoreEntityEnum.TZ_ASSOCIATION, YardBinStoreEntityEnum.MOVE_KIND_ALLOWED, YardBinStoreEntityEnum.STACK_STATUS));
    yardStore = yardStoreBuilder.buildYardStore(request);

    // The lookup uses the ASC block key; setup created a single ROWHIGH association from the ASC
    // block to the TZ block, hence exactly one result.
    List<IYardStoreTzAssociation> tzAssociations = yardStore.findTzAssociationsForStowBlock(blockGKey);
    assertTrue("TZ Association not found for Asc block", !tzAssociations.isEmpty() && tzAssociations.size() == 1);

    IYardStoreTzAssociation tzAssociation = yardStore.findTzAssociationForTzBlock(tzBlockGKey);
    assertNotNull("TZ Association not found for TZ block", tzAssociation);

    IYardStoreStack tzStack = yardStore.findStack(tzBlock.getPrimaryKey(), 21L, 3L);
    assertNotNull("Stack not found in cache", tzStack);

    String tzMoveKindAllwd = yardStore.findMoveKindAllowed(tzStack.getBinGKey());
    // Setup allowed VeslLoad, VeslDisch and YardMove on the TZ block, so the cached string for
    // stack 21/3 must include VeslLoad.
    assertTrue("Move kind allowed data not found in cache", StackStatusUtils.isMoveKindAllowed(WiMoveKindEnum.VeslLoad, tzMoveKindAllwd));

    IYardStoreBin blockedStack = yardStore.findStack(tzBlock.getPrimaryKey(), 22L, 3L);
    assertNotNull("Stack not found in cache", blockedStack);

    String stackStatus = yardStore.findStackStatus(blockedStack.getBinGKey());
    // Stack 22/3 was marked temp blocked at the start of the test, so its cached status must be
    // non-null and read as temp blocked.
    assertTrue("Stack status not cached", stackStatus != null && StackStatusUtils.isTempBlocked(stackStatus));
    endHibernate();
  }

  public void testYardStoreWithPositionables() throws BizViolation {
    String ascBlockCode = "01ASC";
    String tzBlockCode = "01WS";
    String slot010011A = "010011.1";
    String slot010011B = "010011.2";
    String slot010031A = "010031.1";
    String slot010051A = "010051.1";
    String slot010071A = "010071.1";
    String cntrId = "KRKW5876724";
    String cntrId2 = "KRKW5876734";
    String cntrId3 = "KRKW5876744";
    String cntrId4 = "KRKW5876754";
    String cntrId5 = "KRKW5876764";
    String eqType20 = "2100";
    String eqType40 = "4000";
    // No TZ block code is passed, so setup creates only the ASC block.
    final YardTestScope yts = setupSimpleYardModel("587672", ascBlockCode, null);
    startHibernateWithUser(getUserContext(yts.getYrdGkey()));

    // Purge existing units if exists
    for (String ctrId : Arrays.asList(cntrId, cntrId2, cntrId3, cntrId4, cntrId5)) {
      purgeUnitsByEqId(ctrId);
    }
    purgeAllWorkInstructions();
    endHibernate();

    // Reference data is set up between sessions, after the purge has been committed.
    YardTestUtils.setUpReferenceData(yts);

    startHibernateWithUser(getUserContext(yts.getYrdGkey()));
    ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
    // Five yard-state unit visits are created; only the keys needed by the assertions are kept.
    Serializable ufv20Gkey1 = makeUfv(cntrId, eqType20, UfvTransitStateEnum.S40_YARD, slot010011A);
    makeUfv(cntrId2, eqType20, UfvTransitStateEnum.S40_YARD, slot010011B);
    Serializable ufv20Gkey3 = makeUfv(cntrId3, eqType20, UfvTransitStateEnum.S40_YARD, slot010031A);
    makeUfv(cntrId4, eqType20, UfvTransitStateEnum.S40_YARD, slot010051A);
    Serializable ufv40Gkey5 = makeUfv(cntrId5, eqType40, UfvTransitStateEnum.S40_YARD, slot010071A);
    // Flushing writes the new units before planYardMove hydrates unit 3 by its key.
    _hibernateApi.flush();
    // Unit 3 is planned to move into slot010051A, which already holds unit 4, so time frames that
    // include planned moves see two positionables there.
    WorkInstruction wi = planYardMove(UnitFacilityVisit.hydrate(ufv20Gkey3), slot010051A);
    Serializable wiGKey = wi.getPrimaryKey();
    endHibernate();
    // A fresh session is opened, so the builder reads the units and the work instruction written
    // by the previous one.
    startHibernateWithUser(getUserContext(yts.getYrdGkey()));

    IYardStoreBuilder yardStoreBuilder = (IYardStoreBuilder) Roastery.getBean("yardStoreBuilder");
    StackBlock ascBlock = StackBlock.findStackBlock(ascBlockCode);
    Long blockGKey = (Long) ascBlock.getPrimaryKey();

    YardStoreBlockRange range = new YardStoreBlockRange(1, 7, 1, 4, 1, 1);
    YardBinStoreRequest request = new YardBinStoreRequest(
            ascBlock.getAbnGkey(),
            Arrays.asList(range),
            Arrays.asList(YardBinStoreEntityEnum.POSITIONABLE));
    // CURRENT asks for containers where they are now, without planned moves.
    PositionableRequest pr = new PositionableRequest.PositionableRequestBuilder(PositionableTypeEnum.CONTAINER, TimeFrame.CURRENT).build();
    request.addPositionableRequest(pr);
    IYardStore yardStore = yardStoreBuilder.buildYardStore(request);
    // Only unit 1 sits in slot010011A; unit 2 is in slot010011B and must not be returned here.
    List<IPositionable> positionables = yardStore.findPositionables(slot010011A);
    assertTrue("Positionable not found in cache", positionables != null
            && positionables.size() == 1
            && positionables.get(0).getKey().equals(ufv20Gkey1));


    positionables = yardStore.findPositionables(slot010071A);
    assertTrue("Positionable not found in cache", positionables != null
            && positionables.size() == 1
            && positionables.get(0).getKey().equals(ufv40Gkey5));

    request = new YardBinStoreRequest(
            ascBlock.getAbnGkey(),
            Arrays.asList(range),
            Arrays.asList(YardBinStoreEntityEnum.POSITIONABLE));
    // COMPOSITE must return both unit 4 and the planned work instruction for slot010051A, checked
    // by matching the instruction's key.
    pr = new PositionableRequest.PositionableRequestBuilder(PositionableTypeEnum.CONTAINER, TimeFrame.COMPOSITE).build();
    request.addPositionableRequest(pr);
    yardStore = yardStoreBuilder.buildYardStore(request);
    positionables = yardStore.findPositionables(slot010051A);
    assertTrue("Positionable not found in cache", positionables != null
            && positionables.size() == 2
            && assertPositionableFound(positionables, wiGKey));


    request = new YardBinStoreRequest(
            ascBlock.getAbnGkey(),
            Arrays.asList(range),
            Arrays.asList(YardBinStoreEntityEnum.POSITIONABLE));
    // FUTURE is checked the same way: two entries in slot010051A, one of them the planned work
    // instruction.
    pr = new PositionableRequest.PositionableRequestBuilder(PositionableTypeEnum.CONTAINER, TimeFrame.FUTURE).build();
    request.addPositionableRequest(pr);
    yardStore = yardStoreBuilder.buildYardStore(request);
    positionables = yardStore.findPositionables(slot010051A);
    assertTrue("Positionable not found in cache", positionables != null
            && positionables.size() == 2
            && assertPositionableFound(positionables, wiGKey));

    endHibernate();
  }

  /**
   * Scans the whole list and returns true if any element's key equals the given key; it does not
   * fail the test itself, and a null key throws on the equals call.
   */
  private static boolean assertPositionableFound(List<IPositionable> inPositionables, Serializable inPositionableKey) {
    boolean result = false;
    for (IPositionable positionable : inPositionables) {
      if (inPositionableKey.equals(positionable.getKey())) {
        result = true;
      }
    }
    return result;
  }

  /**
   * Deletes every WorkInstruction through a domain query, then flushes so the deletion reaches the
   * database before later work in the same session.
   */
  public static void purgeAllWorkInstructions() {
    DomainQuery wisDq = QueryUtils.createDomainQuery("WorkInstruction");
    HibernateApi.getInstance().deleteByDomainQuery(wisDq);
    HibernateApi.getInstance().flush();
  }

  private WorkInstruction planYardMove(UnitFacilityVisit inUnitFacilityVisit, String inDestination) {
    String powName = "YARD";
    Yard yard = ContextHelper.getThreadYard();
    WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue("TEST", WqTypeEnum.YARD);
    // The point of work is looked up by name and created only when missing, so repeated runs reuse
    // the same record.
    PointOfWork pointOfWork = PointOfWork.findPointOfWorkByName(powName, yard);
    if (pointOfWork == null) {
      pointOfWork = createPointOfWork(powName, yard);
    }
    // The instruction is built on the unit's visit for this yard, as a YardMove in the PLANNED
    // stage with the given slot as destination.
    WorkInstruction wi = InventoryTestUtils.createWorkInstruction(inUnitFacilityVisit.getUyvForYard(yard),
            wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED, inDestination);
    return wi;
  }

  /**
   * Builds a point of work for the given yard with a fixed key and the given name, then saves it
   * in the current session.
   */
  private static PointOfWork createPointOfWork(String inPoolName, Yard inYard) {
    PointOfWork pointOfWork = new PointOfWork();
    pointOfWork.setPointofworkYard(inYard);
    pointOfWork.setPointofworkPkey(43983L);
    pointOfWork.setPointofworkName(inPoolName);
    HibernateApi.getInstance().save(pointOfWork);
    return pointOfWork;
  }

  /**
   * Returns the yard scope after creating the bin model, the ASC block and, when a TZ code is
   * given, the TZ block with its association and allowed move kinds.
   */
  private YardTestScope setupSimpleYardModel(@NotNull String inYardCode, @NotNull String inAscBlockCode, @Nullable String inTzBlockCode) {
    YardTestScope yts = null;
    try {
      // A BizViolation while creating the scope or bin model is passed to failOnException with the
      // yard code in the message.
      yts = YardTestUtils.initYardTestScope(inYardCode);
      startHibernateWithUser(getUserContext(yts.getYrdGkey()));
      Yard yard = Yard.hydrate(yts.getYrdGkey());

      // The bin model is attached to the yard in its own session, before the blocks are created in
      // the next one.
      YardBinModel model = YardBinModel.findOrCreateYardBinModel(inYardCode, yard);
      yard.setBinModel(model);
      endHibernate();
    } catch (BizViolation bv) {
      failOnException("Cannot set up test scope for yard " + inYardCode, bv);
    }
    UserContext uc = getUserContext(yts.getYrdGkey());
    startHibernateWithUser(uc);
    StackBlock ascBlock = YardTestUtils.findOrCreateStackBlock(inAscBlockCode, YardTestUtils.getDefaultAscBlockFieldChanges());
    // ASC sections 1–20 with stack numbers 1–8 are created or updated, which covers both tests'
    // ranges.
    YardTestUtils.createOrUpdateSectionsAndStacks(ascBlock, 1, 20, 1, 8, YardTestUtils.getDefaultAscSectionFieldChanges(), true);
    if (inTzBlockCode != null) {
      StackBlock tzBlock = YardTestUtils.findOrCreateStackBlock(inTzBlockCode, YardTestUtils.getDefaultWheeledTZBlockFieldChanges());
      YardTestUtils.createOrUpdateSectionsAndStacks(tzBlock, 21, 22, 1, 5, YardTestUtils.getDefaultWheeledTZSectionFieldChanges(), true);
      // The association links the ASC block to the TZ block with ROWHIGH; the first test expects
      // this to be the only association for the ASC block.
      YardTestUtils.findOrCreateTransferZoneAssociation(ascBlock, tzBlock, TZBlockAssociationEnum.ROWHIGH);
      YardTestUtils.createOrUpdateMoveKindsAllowed(tzBlock, new WiMoveKindEnum[]{WiMoveKindEnum.VeslLoad, WiMoveKindEnum.VeslDisch, WiMoveKindEnum.YardMove});
    }
    endHibernate();
    return yts;
  }

  /**
   * Builds a system user context scoped to the given yard, so each session runs under that yard.
   */
  private static UserContext getUserContext(Serializable inYardGKey) {
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
    return contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, inYardGKey, Roastery.getBeanFactory());
  }
}
