package com.talbero.yard.business.stow;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.decking.ChosenSlot;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.business.model.YardTestScope;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.cache.IYardCacheProvider;
import com.talbero.yard.portal.yardbinstore.request.YardBinStoreRequest;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;
import org.apache.log4j.Logger;

public class YardStowValidatorSaTestSuite extends YardStowValidatorTestCase {

    protected static final Logger LOGGER = Logger.getLogger(YardStowValidatorSaTestSuite.class);

    public void testResolveAdjacentStackApi() {

        String yardId = "STW54";

        // build simple model with one asc
        YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{"1"}, "24ASC", "48WS");

        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
        startHibernateWithUser(userContext);

        IYardManager yrdManager = (IYardManager) Roastery.getBean("yardManager");

        AbstractBin ybm = getYardModel(yts);

        // try stack in row from an aft stack
        AbstractBin refBin = ybm.findDescendantBinFromInternalSlotString("240703", null);
        Serializable adjacentBinByApi = yrdManager.getStackInAdjacentRow(YardStack.downcast(refBin), 1);
        AbstractBin expectedBin = ybm.findDescendantBinFromInternalSlotString("240903", null);
        Assert.assertEquals("API could not find adjacent stack in 1 row ahead", expectedBin.getAbnGkey(), adjacentBinByApi);

        adjacentBinByApi = yrdManager.getStackInAdjacentRow(YardStack.downcast(refBin), 2);
        expectedBin = ybm.findDescendantBinFromInternalSlotString("241103", null);
        Assert.assertEquals("API could not find adjacent stack in 2 row ahead", expectedBin.getAbnGkey(), adjacentBinByApi);

        adjacentBinByApi = yrdManager.getStackInAdjacentRow(YardStack.downcast(refBin), -1);
        expectedBin = ybm.findDescendantBinFromInternalSlotString("240503", null);
        Assert.assertEquals("API could not find adjacent stack in 1 row behind", expectedBin.getAbnGkey(), adjacentBinByApi);

        adjacentBinByApi = yrdManager.getStackInAdjacentRow(YardStack.downcast(refBin), -2);
        expectedBin = ybm.findDescendantBinFromInternalSlotString("240303", null);
        Assert.assertEquals("API could not find adjacent stack in 2 row behind", expectedBin.getAbnGkey(), adjacentBinByApi);

        // set the row spacing for ASC
        StackBlock ascBlock = StackBlock.findStackBlock("24ASC");
        ascBlock.setFieldValue(YardField.STKBLK_DEFAULT_ROW_SPACING_CM, 100.0d);
        yrdManager.setDefaultGeometriesForStackBlock(ascBlock);
        endHibernate();
        startHibernateAtYard1111();

        // try stack in row from an aft stack
        adjacentBinByApi = yrdManager.getStackInAdjacentRow(YardStack.downcast(refBin), 1);
        expectedBin = ybm.findDescendantBinFromInternalSlotString("240903", null);
        Assert.assertEquals("API could not find adjacent stack in 1 row ahead", expectedBin.getAbnGkey(), adjacentBinByApi);

        adjacentBinByApi = yrdManager.getStackInAdjacentRow(YardStack.downcast(refBin), 2);
        expectedBin = ybm.findDescendantBinFromInternalSlotString("241103", null);
        Assert.assertEquals("API could not find adjacent stack in 2 row ahead", expectedBin.getAbnGkey(), adjacentBinByApi);

        adjacentBinByApi = yrdManager.getStackInAdjacentRow(YardStack.downcast(refBin), -1);
        expectedBin = ybm.findDescendantBinFromInternalSlotString("240503", null);
        Assert.assertEquals("API could not find adjacent stack in 1 row behind", expectedBin.getAbnGkey(), adjacentBinByApi);

        adjacentBinByApi = yrdManager.getStackInAdjacentRow(YardStack.downcast(refBin), -2);
        expectedBin = ybm.findDescendantBinFromInternalSlotString("240303", null);
        Assert.assertEquals("API could not find adjacent stack in 2 row behind", expectedBin.getAbnGkey(), adjacentBinByApi);

        endHibernate();

    }

    /**
     * Checks that a 40' reefer with unknown door orientation gets the orientation-unknown message,
     * while a 40' reefer with a known orientation is suitable for the same slot.
     */
    public void testReeferCtrOrientationUnknown() {

        String yardId = "STW57";
        String reeferStack = "241103";
        String ctrId = "KRKW9819264";
        String ctrId2 = "KRKW9819274";
        String eqType40 = "40R0";
        String slot1 = "240101.1";

        // build simple model with one asc
        YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId, ctrId2}, "24ASC", "48WS");
        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
        startHibernateWithUser(userContext);
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);

        Serializable ufvGkey1 = makeUfv(ctrId, eqType40, UfvTransitStateEnum.S40_YARD, slot1, DoorDirectionEnum.UNKNOWN, true);
        Serializable ufvGkey2 = makeUfv(ctrId2, eqType40, UfvTransitStateEnum.S40_YARD, slot1, DoorDirectionEnum.AFT, true);

        StackStatus reeferStack2Status = YardTestUtils.findOrCreateStackStatus(getYardBinFromBinName(reeferStack));
        reeferStack2Status.setStackstatusStatusChars("  2   ");
        endHibernate();

        startHibernateWithUser(userContext);

        AbstractBin ybm = getYardModel(yts);


        // create our place position for an asc
        AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("241003", null);
        List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
        StowValidationRequest request1 = createAndAddReqToFacts(requestList, ufvGkey1, stack1.getPrimaryKey(), 1L);
        StowValidationRequest request2 = createAndAddReqToFacts(requestList, ufvGkey2, stack1.getPrimaryKey(), 1L);
        YardTestUtils.rebuildLivePositionableCacheForYard((Long)yts.getYrdGkey());
        // test!
        _yardStowValidator.validateContainerAndPositionSuitability(requestList, TimeFrame.CURRENT);
        assertTrue("System allows to place a 40' reefer container with unknown orientation",
                hasMessage(request1.getViolationsChain(), YardPropertyKeys.YARD_STOW_REEFER_CTR_ORIENTATION_UNKNOWN));
        assertTrue("System does NOT allow to place a 40' reefer container in a reefer slot",
                request2.isPositionSuitable());

        endHibernate();


    }

    public void testStowOnOpenTopCtrWithNoOog() throws BizViolation {
        String yardId = "STW48.2";
        String positionSlot = "240903.1";
        String positionSlot2 = "243003.1";
        String ctrId = "KRKW3819404";
        String ctrId2 = "KRKW3819414";
        String ctrId3 = "KRKW3819424";
        String ctrId4 = "KRKW3819434";
        String eqType20OpenTop = "21U0";
        String eqType40OpenTop = "40U0";
        String eqType20 = "2100";
        String eqType40 = "4000";
        String tzSlot1 = "240101.1";
        UnitFacilityVisit ufv20Foot4 = null;
        UnitFacilityVisit ufv40Foot = null;

        // build simple model with one asc
        YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrId, ctrId2, ctrId3, ctrId4}, "24ASC", "48WS");

        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
        startHibernateWithUser(userContext);
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);

        // open-top containers in the target slots, plain containers to stow on them
        makeUfv(ctrId, eqType20OpenTop, UfvTransitStateEnum.S40_YARD, positionSlot);
        makeUfv(ctrId2, eqType40OpenTop, UfvTransitStateEnum.S40_YARD, positionSlot2);
        Serializable ufvGkey3 = makeUfv(ctrId3, eqType20, UfvTransitStateEnum.S40_YARD, tzSlot1);
        Serializable ufvGkey4 = makeUfv(ctrId4, eqType40, UfvTransitStateEnum.S40_YARD, tzSlot1);
        endHibernate();

        startHibernateWithUser(userContext);
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);

        AbstractBin ybm = getYardModel(yts);


        // create our place position for an asc
        AbstractBin stack1 = ybm.findDescendantBinFromInternalSlotString("240903", null);
        AbstractBin stack2 = ybm.findDescendantBinFromInternalSlotString("243003", null);
        ybm.findDescendantBinFromInternalSlotString("243203", null);
        List<StowValidationRequest> requestList = new ArrayList<StowValidationRequest>();
        StowValidationRequest request1 = createAndAddReqToFacts(requestList, stack1.getPrimaryKey(), 2L);

        ufv20Foot4 = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey3);
        YardTestUtils.rebuildLivePositionableCacheForYard((Long)yts.getYrdGkey());
        // test!
        _yardStowValidator.validateStowPositions(ufv20Foot4, requestList, TimeFrame.CURRENT);
        assertNull("System allows to stow a 20' container on a 20' open-top container.", request1.getViolationsChain());

        // stow a 40' on a 40'
        requestList = new ArrayList<StowValidationRequest>();
        request1 = createAndAddReqToFacts(requestList, stack2.getPrimaryKey(), 2L);
        ufv40Foot = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey4);
        _yardStowValidator.validateStowPositions(ufv40Foot, requestList, TimeFrame.CURRENT);
        assertNull("System allows to stow a 40' container on a 40' open-top container.", request1.getViolationsChain());



        endHibernate();

    }

    /**
     * Checks that stack positions are validated against pending positionables held as pending chosen slots
     * in the stow validation request, for both current and future time frames.
     * @throws Exception
     */
    public void testConflictWithPendingPositionable() throws Exception {
        String yardId = "STW2";
        String positionSlotAny = "240903.1";
        String ctrIdValidation = "KRKW7819253";
        String ctrIdPending = "KRKW7819246";
        String eqType = "2100";
        String unitCurrentPosSlot = "240101.1";
        String unitPendingPosSlot = "243003.1";
        YardTestScope yts = setupSimpleAscYardModel(yardId, new String[]{ctrIdValidation}, "24ASC", "48WS");
        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey(), Roastery.getBeanFactory());
        startHibernateWithUser(userContext);
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);

        // create units for pending moves in different positions
        Serializable ufvGkeyForValidation = makeUfv(ctrIdValidation, eqType, UfvTransitStateEnum.S40_YARD, unitCurrentPosSlot);
        Serializable ufvGkeyForPending = makeUfv(ctrIdPending, eqType, UfvTransitStateEnum.S40_YARD, unitPendingPosSlot);
        // make positionSlot accept any length
        updateLengthAllowed(getYardModel(yts), positionSlotAny, SectionLengthsAllowedEnum.ANY);

        endHibernate();
        startHibernateWithUser(userContext);

        //load data
        UnitFacilityVisit ufvInYard = (UnitFacilityVisit) _hibernateApi.get(UnitFacilityVisit.class, ufvGkeyForValidation);
        assertNotNull("Test data setup - Unit facility visit for validation was not created", ufvInYard);
        ufvInYard = (UnitFacilityVisit) _hibernateApi.get(UnitFacilityVisit.class, ufvGkeyForPending);
        assertNotNull("Test data setup - Unit facility visit for pending move was not created", ufvInYard);
        // get yard bin
        Yard yard = ContextHelper.getThreadYard();
        assertNotNull("Test data setup - yard is null", yard);
        AbstractBin yardBinModel = yard.getYrdBinModel();
        assertNotNull("Test data setup - yardBinModel is null", yardBinModel);
        AbstractBin stackBin = yardBinModel.findDescendantBinFromInternalSlotString(positionSlotAny, null);
        assertNotNull("Test data setup - stackBin is null", stackBin);

        // set up validation request for next move
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkeyForValidation);
        StowValidationRequest svr = new StowValidationRequest(stackBin.getAbnGkey(), 1L, true, true);
        svr.setUfvGKey(ufvGkeyForValidation);
        List<StowValidationRequest> svrList = Arrays.asList(svr);

        YardTestUtils.rebuildLivePositionableCacheForYard((Long)yts.getYrdGkey());

        // no pending chosen slots here so nothing should happen
        _yardStowValidator.validateStowPositions(ufv, svrList, TimeFrame.CURRENT);
        assertTrue("System does not allow a 20' container in an unoccupied slot.",
               svr.isPositionSuitable());

        //verify that with pending chosen slot set, validation will not be suitable
        Map<Long, ChosenSlot> pendingChosenSlots = new HashMap<Long, ChosenSlot>();
        YardStack yardStack = (YardStack) HibernateApi.getInstance().downcast(stackBin, YardStack.class);
        ChosenSlot pendingChosenSlot = new ChosenSlot(yardStack, 1L, -1L, unitCurrentPosSlot);
        pendingChosenSlots.put((Long) ufvGkeyForPending, pendingChosenSlot);
        svr.setSvrPendingChosenSlots(pendingChosenSlots);

        _yardStowValidator.validateStowPositions(ufv, svrList, TimeFrame.CURRENT);
        assertTrue("System does allow a 20' container in a slot occupied by pending positionable.",
               hasMessage(svr.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));

        YardTestUtils.rebuildLivePositionableCacheForYard((Long)yts.getYrdGkey());
        //verify same with future time frame
        _yardStowValidator.validateStowPositions(ufv, svrList, TimeFrame.FUTURE);
                assertTrue("System does allow a 20' container in a slot occupied by pending positionable.",
                       hasMessage(svr.getViolationsChain(), YardPropertyKeys.YARD_STOW_SLOT_OCCUPIED));

        endHibernate();
    }

    public void testAddPendingPositionablesForOneStVldReqToYardBinStoreReq() {
        final Long binGkey = 0L;
        final Long tierIndex = 3L;
        final YardBinStoreRequest ybsr = new YardBinStoreRequest(0L);

        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Yard yard = ContextHelper.getThreadYard();
                Assert.assertNotNull("yard == null", yard);

                //create one unit; DON'T create another; only create a chosen slot entry for the unit for pending requests in a stack validation request
                Serializable ufvGkeyForPending = makeUfv("KRKW7519253", "2100", UfvTransitStateEnum.S40_YARD, "243003.1");
                HibernateApi.getInstance().flush();

                //set up chosen slot in stack validation request
                StowValidationRequest svr = new StowValidationRequest(ufvGkeyForPending, binGkey, tierIndex);
                Map<Long, ChosenSlot> chosenSlots = new HashMap<Long, ChosenSlot>();
                chosenSlots.put((Long) ufvGkeyForPending, new ChosenSlot(binGkey, "xyz", tierIndex.longValue(), -1L, -1L, false));
                svr.setSvrPendingChosenSlots(chosenSlots);

                //get cache handle
                Long yardGkey = yard.getYrdGkey();
                YardTestUtils.rebuildLivePositionableCacheForYard(yardGkey);
                IYardCacheProvider yardCacheProvider = (IYardCacheProvider) PortalApplicationContext.getBean("yardCacheProvider");
                ILivePositionableCache livePositionableCache = (ILivePositionableCache) yardCacheProvider.getLivePositionableCache(yardGkey, false).get();

                //add pending moves from placement requests to yard bin store request, verify contents of yard bin store request
                try {
                    Method method = YardStowValidatorImpl.class.getDeclaredMethod("addPendingPositionablesForOneStVldReqToYardBinStoreReq", new Class[]{StowValidationRequest.class, YardBinStoreRequest.class, ILivePositionableCache.class});
                    method.setAccessible(true);
                    method.invoke(null, svr, ybsr, livePositionableCache);
                } catch (Exception inE) {
                    Assert.fail("testAddPendingPositionablesForOneStVldReqToYardBinStoreReq(): method invocation failed. " + inE.getMessage());
                }
            }
        });
        Assert.assertFalse("testAddPendingPositionablesForOneStVldReqToYardBinStoreReq(): test execution failed.", msg.containsMessage());

        Map<Long, List<IPositionable>> posMap = ybsr.getPendingPositionables();
        List<IPositionable> positionables = posMap.get(binGkey);
        ValueObject vo = positionables.get(0).getValueObject();
        assertNotNull("testAddPendingPositionablesForOneStVldReqToYardBinStoreReq(): vo was found to be null.", vo);
        assertEquals("testAddPendingPositionablesForOneStVldReqToYardBinStoreReq(): tier value not as expected", tierIndex, vo.getFieldValue(UnitField.UFV_POS_TIER));
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }
}
