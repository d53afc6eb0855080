package com.talbero.yard.business.model;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.argo.business.atoms.XpsImportStateEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.ServerModeEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.context.server.DefaultServerConfig;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.security.license.LicensingTestUtils;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.IGraphPathMatrixManager;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.HibernatingObjRef;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.yard.YardField;
import com.talbero.yard.business.YardManagerPea;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.stow2.hazmat.YardInventorySpatialUtils;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.portal.service.GraphPathMatrixLifecycleService;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Level;
import org.jetbrains.annotations.NotNull;

public class YardBinModelSaTestSuite extends BaseYardTestCase {

    private Serializable _trackPlanGkey;
    private Serializable _ybmGkey;
    private Serializable _blockGkey;
    private Serializable _psgGkey;

    public void testStackPolygonForStackWithSectionPhysicalLength40() {
        LogUtils.setLogLevel(YardManagerPea.class, Level.TRACE);

        // One-element arrays let the lambdas below hand keys on to later sessions, since captured
        // locals must be effectively final.
        final Serializable[] yrdMdlGkey = new Serializable[1];
        final Serializable[] stackBlockGkey = new Serializable[1];
        final Serializable[] stackGkey = new Serializable[1];

        final String stackBlockName = "NIKI";

        sessionForYard1141().invokeRunnable(() -> {

            AbstractBin model = getYrd1141().getYrdBinModel();
            YardBinModel yardModel = (YardBinModel) _hibernateApi.downcast(model, YardBinModel.class);
            yrdMdlGkey[0] = yardModel.getAbnGkey();

            FieldChanges fieldChanges = new FieldChanges();

            StackBlock ascBlock =
                    YardTestUtils.findOrCreateStackBlock(stackBlockName, YardTestUtils.getDefaultAscBlockFieldChanges());
            assertNotNull("NIKI block not found", ascBlock);
            stackBlockGkey[0] = ascBlock.getPrimaryKey();

            YardSection yardSection = YardSection.findOrCreateYardSection(ascBlock, 1L, true);
            yardSection.setYrdsctnSectionLengthCm(YardBinModel.SECTION_LENGTH_40_FEET_IN_CM);

            YardStack yardStack = YardStack.createYardStack(yardSection, 1L);
            assertNotNull("YardStack not found", yardStack);
            stackGkey[0] = yardStack.getPrimaryKey();
        }).throwIfError();

        // Default geometries are set in a separate session after the block, section and stack are
        // committed, so the manager sees persisted rows that it loads by key.
        sessionForYard1141().invokeRunnable(() -> {
            StackBlock ascBlock = (StackBlock) _hibernateApi.load(StackBlock.class, stackBlockGkey[0]);
            assertNotNull(ascBlock);
            getYardManager().setDefaultGeometriesForStackBlock(ascBlock);

        }).throwIfError();

        // A fresh session reloads the block and stack so the polygon checks read what was saved,
        // not objects still held in the creating session.
        sessionForYard1141().invokeRunnable(() -> {
            StackBlock ascBlock = (StackBlock) _hibernateApi.load(StackBlock.class, stackBlockGkey[0]);
            assertNotNull("StackBlock is null", ascBlock);
            assertNotNull("StackBlock polygon is null", ascBlock.getAbnPolygon());
            YardStack yardStack = (YardStack) _hibernateApi.load(YardStack.class, stackGkey[0]);

            assertNotNull("YardStack is null", yardStack);
            // The stack's section was set to the 40-foot length in cm, and this asks for a 40-foot
            // container polygon on it; the test only requires that a polygon comes back.
            Polygon polygonStack = YardInventorySpatialUtils
                    .calculatePolygonCmForYardStackAndCntrLength(yardStack, EquipNominalLengthEnum.NOM40);
            assertNotNull("Polygon is null", polygonStack);
        }).throwIfError();
    }

    /*
    With a transtainer block and a transfer zone block as prestage locations of one prestage group,
    only the transfer zone block gets a transfer zone association with the track plan.
     */
    public void testCreateTrackPlanTzAsscForRemainingPreStageLocs() {
        final String psgName = "KRK";
        final String stackBlockCode = "S32381";
        final String tzBlockCode = "T32381";
        final String trackPlanCode = "TP3231";
        // The finally block below deletes by the track plan key. If the session fails before that
        // key is set, the cleanup runs with a null key.
        try {
            sessionForYard1111().invokeRunnable(() -> {
                AbstractBin model = getYrd1111().getYrdBinModel();
                YardBinModel yardModel = (YardBinModel) _hibernateApi.downcast(model, YardBinModel.class);
                _ybmGkey = (Serializable) yardModel.getPrimaryKey();
                //create Stack Block
                StackBlock sBlock = StackBlock.findOrCreateStackBlock(yardModel, stackBlockCode);
                sBlock.setAyblkBlockType(YardBlockTypeEnum.TRANSTAINER);
                _blockGkey = sBlock.getAbnGkey();
                //create Transfer Zone Block
                StackBlock tzBlock = StackBlock.findOrCreateStackBlock(yardModel, tzBlockCode);
                tzBlock.setAyblkBlockType(YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER);
                // The result is not used here.
                tzBlock.getAbnGkey();
                // Create a Track Plan, generate Bin Ancestors should contains a Bin Pair with Bin Level of 2
                TrackPlan tPlan = TrackPlan.findOrCreateTrackPlan(yardModel, trackPlanCode);
                _trackPlanGkey = tPlan.getAbnGkey();
                tPlan.generateBinAncestors();
                Object binLevel = tPlan.getFieldValue(BinField.ABN_BIN_LEVEL);
                // A track plan directly under the yard model gets a bin level of 2 after its
                // ancestors are generated.
                assertEquals(Long.valueOf(2), binLevel);
                //create 1 PrestageGroup
                PrestageGroup psg = PrestageGroup.findOrCreatePrestageGroup(tPlan, psgName);
                _psgGkey = (Serializable) psg.getPsgGkey();
                PrestageLocation.updateOrCreatePrestageLocation(psg, sBlock, null);//Transtainer block P stage
                PrestageLocation.updateOrCreatePrestageLocation(psg, tzBlock, null);//Transfer Zone block P stage
                // Only the transfer zone block should get an association. The transtainer block
                // stays without one, so the returned set holds exactly one entry.
                Set<String> createdMissingTrackPlanTzAssc = YardBinModel.createTrackPlanTzAsscForRemainingPreStageLocs(_ybmGkey);

                assertTrue(TransferZoneAssociation.existsTransferZoneAssociation(tPlan, tzBlock));
                assertFalse(TransferZoneAssociation.existsTransferZoneAssociation(tPlan, sBlock));
                assertEquals(1, createdMissingTrackPlanTzAssc.size());
            }).throwIfError();
        } finally { // delete misc created entities in test.
            MessageCollector mc = MessageCollectorFactory.createMessageCollector();
            // Objects are deleted in the order the facade returns, starting from the track plan
            // key, so dependants go before what they hang on.
            List<HibernatingObjRef> binModelObjRefsForDelete = getYardBizFacade().getBinObjRefsInDeleteOrder(getTestUserContext(), mc, _trackPlanGkey);
            getYardBizFacade().deleteBinModelObjsInOrder(getTestUserContext(), mc, binModelObjRefsForDelete, false);
            // Any severe message from the delete fails the test even when the assertions above
            // passed.
            failOnSevereError(mc, "Yard Model is NOT completely deleted, error while deleting Yard Bin Model");
        }
    }

    public void testGraphPathMatrixLifecycleService() {
        try {
            // A license with the AUTOMATION and WORKFLOW features is forced in for this test and
            // reverted in the finally block, so other tests keep the dev license.
            LicensingTestUtils.forceUpdateLicense(UserContextUtils.getSystemUserContext(),
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?><license>  <licensee>UnitTesters, Inc.</licensee>  <email>info@licensee.example</email>  <phone>555-0100</phone>  <product>N4 Marine</product>  <feature name=\"AUTOMATION\" expires=\"NEVER\" />  <feature name=\"WORKFLOW\" expires=\"NEVER\" />  <scopeName1>OPR1</scopeName1>  <scopeName2>CPX11</scopeName2>  <scopeName3>FCY111</scopeName3>  <buildNumber>1.8.1</buildNumber></license>");
            // The model loaded in the first session is kept here and reused by later sessions, so
            // it is used across session boundaries.
            final java.util.ArrayList<YardBinModel>[] yardTest = new java.util.ArrayList[]{new java.util.ArrayList<>()};

            LogUtils.setLogLevel("com.talbero.yard.portal.service", Level.INFO);

            sessionForYard1111().invokeRunnable(() -> {
                YardBinModel yardModel = (YardBinModel) HibernateApi.getInstance().downcast(ContextHelper.getThreadYard().getYrdBinModel(), YardBinModel.class);
                Graph.findOrCreateGraph(yardModel, "PRIMARY");
                // The owning yard is marked READY for import before the lifecycle service is
                // started.
                yardModel.getYrdmdlOwningYard().setYrdXpsImportState(XpsImportStateEnum.READY);
                yardTest[0].add(yardModel);
            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                assertEquals("List size is - " + yardTest[0].size(), 1, yardTest[0].size());
                // Dropping the graph first means the later cache check proves that initializing
                // the lifecycle service loaded it, not that it was left over.
                getIGraphPathMatrixManager().dropGraph(yardTest[0].get(0), "PRIMARY");
            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                assertEquals("List size is - " + yardTest[0].size(), 1, yardTest[0].size());
                boolean isGraphPathCachedForCurrentYard = getIGraphPathMatrixManager().graphInCache(yardTest[0].get(0), "PRIMARY");
                assertFalse("Graph Path is Cached for the yard - ", isGraphPathCachedForCurrentYard);
            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                // The service is initialized as a standalone faceless server; after that the
                // PRIMARY graph is expected in the cache.
                DefaultServerConfig config = new DefaultServerConfig(ServerModeEnum.STANDALONE_FACELESS);
                GraphPathMatrixLifecycleService graphPathMatrixLifecycleService = (GraphPathMatrixLifecycleService) PortalApplicationContext.getBean("graphPathMatrixLifecycleService");
                graphPathMatrixLifecycleService.initialize(config);
            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                boolean isGraphPathCachedForCurrentYard = getIGraphPathMatrixManager().graphInCache(yardTest[0].get(0), "PRIMARY");
                assertTrue("Graph Path is not Cached for the yard - ", isGraphPathCachedForCurrentYard);
            }).throwIfError();

        } finally {
            LicensingTestUtils.revertSystemToDevLicense();
        }
    }

    private IGraphPathMatrixManager getIGraphPathMatrixManager() {
        return (IGraphPathMatrixManager) Roastery.getBean("graphPathMatrixManager");
    }

    /**
     * Returns how many active adjacent block locations point at any of the given blocks. Obsolete
     * rows are filtered out and not counted.
     */
    private int findAdjacentBlockLocation(List<Serializable> inBlockKeyList) {
        //Setup domain query to find AdjacentBlockLocations that match these AdjTSOBlocks
        DomainQuery dq = QueryUtils.createDomainQuery("AdjacentBlockLocation").addDqPredicate(PredicateFactory
                .in(YardField.AJL_BLOCK, inBlockKeyList));

        //We only care about active AdjacentBlockLocations
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq).length;
    }

    /** Creates two map reference points for the given yard bin model. */
    private void addRefPoints(YardBinModel inYbm, Point inXY1, Point inLongLat1, Point inXY2, Point inLongLat2) {
        List<YardMapReferencePoint> yardMapReferencePoints = new ArrayList<YardMapReferencePoint>();

        YardMapReferencePoint refPoint1 = new YardMapReferencePoint();
        refPoint1.setYmrpBinModel(inYbm);
        refPoint1.setYmrpMapXCoord(inXY1.getX());
        refPoint1.setYmrpMapYCoord(inXY1.getY());
        refPoint1.setYmrpSpatialXCoord(inLongLat1.getX());
        refPoint1.setYmrpSpatialYCoord(inLongLat1.getY());

        yardMapReferencePoints.add(refPoint1);

        YardMapReferencePoint refPoint2 = new YardMapReferencePoint();
        refPoint2.setYmrpBinModel(inYbm);
        refPoint2.setYmrpMapXCoord(inXY2.getX());
        refPoint2.setYmrpMapYCoord(inXY2.getY());
        refPoint2.setYmrpSpatialXCoord(inLongLat2.getX());
        refPoint2.setYmrpSpatialYCoord(inLongLat2.getY());

        yardMapReferencePoints.add(refPoint2);

        // Both points are saved in one call, once they are fully populated.
        YardTestUtils.createYardMapReferencePoints(yardMapReferencePoints);

    }

    /**
     * Checks the length flags on every stack of the section against the section's lengths-allowed
     * setting. Stacks are loaded by key through the open session, so this must run inside one.
     */
    private void assertStackLengthFlags(YardSection inSection, boolean inIsStraddleBlock) {
        SectionLengthsAllowedEnum sectionLengthsAllowedEnum = (SectionLengthsAllowedEnum) inSection.getAcnsnLengthsAllowed();
        Long rowIndex = inSection.getAsnRowIndex();
        Serializable[] stacks = YardStack.findAllYardStacksOwnedBySection((Serializable) inSection.getAbnGkey());
        // A null, ALL or ANY setting all demand that every stack allow every length. A setting
        // outside the listed enum values asserts nothing at all.
        if ((sectionLengthsAllowedEnum == null) || (SectionLengthsAllowedEnum.ALL.equals(sectionLengthsAllowedEnum))
                || (SectionLengthsAllowedEnum.ANY.equals(sectionLengthsAllowedEnum))) {
            for (Serializable stackGkey : stacks) {
                final YardStack stack = (YardStack) _hibernateApi.load(YardStack.class, stackGkey);
                assertTrue("Lengths allowed is set to " + sectionLengthsAllowedEnum
                        + " for a section with row index " + rowIndex + "; but stack with column index "
                        + stack.getAstColIndex() + " does not have length flags set properly", allowsAllLengths(stack));
            }
        } else if (SectionLengthsAllowedEnum.ONLY_20.equals(sectionLengthsAllowedEnum)) {
            for (Serializable stackGkey : stacks) {
                final YardStack stack = (YardStack) _hibernateApi.load(YardStack.class, stackGkey);
                assertTrue("Lengths allowed is set to " + sectionLengthsAllowedEnum
                        + " for a section with row index " + rowIndex + "; but stack with column index "
                        + stack.getAstColIndex() + " does not have length flags set properly", allows20s(stack));
                assertTrue("Lengths allowed is set to " + sectionLengthsAllowedEnum
                        + " for a section with row index " + rowIndex + "; but stack with column index "
                        + stack.getAstColIndex() + " does not have length flags set properly", no40sAllowed(stack));
            }
        } else if (SectionLengthsAllowedEnum.ONLY_40_45.equals(sectionLengthsAllowedEnum)) {
            for (Serializable stackGkey : stacks) {
                final YardStack stack = (YardStack) _hibernateApi.load(YardStack.class, stackGkey);
                assertTrue("Lengths allowed is set to " + sectionLengthsAllowedEnum
                        + " for a section with row index " + rowIndex + "; but stack with column index "
                        + stack.getAstColIndex() + " does not have length flags set properly", allows40s(stack));
                assertTrue("Lengths allowed is set to " + sectionLengthsAllowedEnum
                        + " for a section with row index " + rowIndex + "; but stack with column index "
                        + stack.getAstColIndex() + " does not have length flags set properly", no20sAllowed(stack));
            }
        } else if (SectionLengthsAllowedEnum.EVEN.equals(sectionLengthsAllowedEnum)) {
            // The row index fixes the default parity for every stack in the section; in a straddle
            // block the next line replaces it per stack with the parity of the stack's column
            // index.
            boolean isLogicalPosEven = rowIndex % 2 == 0;
            for (Serializable stackGkey : stacks) {
                final YardStack stack = (YardStack) _hibernateApi.load(YardStack.class, stackGkey);

                // For a straddle block the parity decision moves from row to column, so each stack
                // is judged by its own column index. Otherwise the row-based value from above
                // stays in force for the whole loop.
                isLogicalPosEven = inIsStraddleBlock ? stack.getAstColIndex() % 2 == 0 : isLogicalPosEven;
                if (isLogicalPosEven) {
                    //Even stacks have ALL container lengths allowed
                    assertTrue("Lengths allowed is set to " + sectionLengthsAllowedEnum
                            + " for a section with row index " + rowIndex + "; but stack with column index "
                            + stack.getAstColIndex() + " does not have length flags set properly", allowsAllLengths(stack));
                } else {
                    //Other stacks allow only the 20 to 35 foot lengths
                    assertTrue("Lengths allowed is set to " + sectionLengthsAllowedEnum
                            + " for a section with row index " + rowIndex + "; but stack with column index "
                            + stack.getAstColIndex() + " does not have length flags set properly", allows20s(stack));
                    assertTrue("Lengths allowed is set to " + sectionLengthsAllowedEnum
                            + " for a section with row index " + rowIndex + "; but stack with column index "
                            + stack.getAstColIndex() + " does not have length flags set properly", no40sAllowed(stack));
                }
            }
        } else if (SectionLengthsAllowedEnum.ODD.equals(sectionLengthsAllowedEnum)) {
            // The ODD branch mirrors EVEN: all lengths where the position is odd, only the 20 to
            // 35 foot group elsewhere. A row index of 3 makes every stack in a non-straddle
            // section odd.
            boolean isLogicalPosOdd = rowIndex % 2 != 0;
            for (Serializable stackGkey : stacks) {
                final YardStack stack = (YardStack) _hibernateApi.load(YardStack.class, stackGkey);

                isLogicalPosOdd = inIsStraddleBlock ? stack.getAstColIndex() % 2 != 0 : isLogicalPosOdd;
                if (isLogicalPosOdd) {
                    //Odd stacks have ALL container lengths allowed
                    assertTrue("Lengths allowed is set to " + sectionLengthsAllowedEnum
                            + " for a section with row index " + rowIndex + "; but stack with column index "
                            + stack.getAstColIndex() + " does not have length flags set properly", allowsAllLengths(stack));
                } else {
                    //Other stacks allow only the 20 to 35 foot lengths
                    assertTrue("Lengths allowed is set to " + sectionLengthsAllowedEnum
                            + " for a section with row index " + rowIndex + "; but stack with column index "
                            + stack.getAstColIndex() + " does not have length flags set properly", allows20s(stack));
                    assertTrue("Lengths allowed is set to " + sectionLengthsAllowedEnum
                            + " for a section with row index " + rowIndex + "; but stack with column index "
                            + stack.getAstColIndex() + " does not have length flags set properly", no40sAllowed(stack));
                }
            }
        }
    }

    /**
     * True only when all eight length flags are true; a null flag counts as false, so an unset
     * stack fails the check.
     */
    private boolean allowsAllLengths(YardStack inYardStack) {
        return booleanTrue(inYardStack.getAcnskAllows20s())
                && booleanTrue(inYardStack.getAcnskAllows24s())
                && booleanTrue(inYardStack.getAcnskAllows30s())
                && booleanTrue(inYardStack.getAcnskAllows35s())
                && booleanTrue(inYardStack.getAcnskAllows40s())
                && booleanTrue(inYardStack.getAcnskAllows45s())
                && booleanTrue(inYardStack.getAcnskAllows48s())
                && booleanTrue(inYardStack.getAcnskAllows53s());
    }

    private boolean allows20s(YardStack inYardStack) {
        return booleanTrue(inYardStack.getAcnskAllows20s())
                && booleanTrue(inYardStack.getAcnskAllows24s())
                && booleanTrue(inYardStack.getAcnskAllows30s())
                && booleanTrue(inYardStack.getAcnskAllows35s());
    }

    /**
     * All four short-length flags must be false or null; any true value among 20, 24, 30 or 35
     * makes this false.
     */
    private boolean no20sAllowed(YardStack inYardStack) {
        return !booleanTrue(inYardStack.getAcnskAllows20s())
                && !booleanTrue(inYardStack.getAcnskAllows24s())
                && !booleanTrue(inYardStack.getAcnskAllows30s())
                && !booleanTrue(inYardStack.getAcnskAllows35s());
    }

    private boolean allows40s(YardStack inYardStack) {
        return booleanTrue(inYardStack.getAcnskAllows40s())
                && booleanTrue(inYardStack.getAcnskAllows45s())
                && booleanTrue(inYardStack.getAcnskAllows48s())
                && booleanTrue(inYardStack.getAcnskAllows53s());
    }

    /**
     * Each length group must be wholly off; one 40, 45, 48 or 53 flag set to true fails the check.
     * A null flag counts as not allowed.
     */
    private boolean no40sAllowed(YardStack inYardStack) {
        return !booleanTrue(inYardStack.getAcnskAllows40s())
                && !booleanTrue(inYardStack.getAcnskAllows45s())
                && !booleanTrue(inYardStack.getAcnskAllows48s())
                && !booleanTrue(inYardStack.getAcnskAllows53s());
    }

    /** This is a null tolerant version of booleanValue() */
    private boolean booleanTrue(Boolean inValue) {
        // A null flag is read as false, so stacks whose flags were never set fail the "allows"
        // checks and pass the "no ... allowed" checks.
        return inValue != null && inValue.booleanValue();
    }

    /**
     * Delete the non-stack blocks with the given block code under the given parent bin.
     */
    protected void deleteNonStackBlocks(@NotNull String inBlockName, @NotNull Long inAbnGkey) {
        // Matches on both parent bin and block code, so a block with this code under another
        // parent is kept.
        DomainQuery dq = QueryUtils.createDomainQuery("NonStackBlock")
                .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inAbnGkey))
                .addDqPredicate(PredicateFactory.eq(AbstractBlock.getBlockCodeMetaFieldId(), inBlockName));

        // This is a bulk delete by query, so every matching row goes, however many there are; with
        // no match nothing is deleted and no error is raised.
        HibernateApi.getInstance().deleteByDomainQuery(dq);
    }

    private Geometry getDefaultPolygon() {
        GeometryFactory gf = new GeometryFactory();
        // A 10 by 10 square from (10,10) to (20,20). The ring repeats its first coordinate at the
        // end because JTS requires a closed ring, and there are no holes.
        Geometry polygon = gf.createPolygon(
                gf.createLinearRing(new Coordinate[]{
                        new Coordinate(10, 10),
                        new Coordinate(10, 20),
                        new Coordinate(20, 20),
                        new Coordinate(20, 10),
                        new Coordinate(10, 10)}),
                null
        );
        return polygon;
    }

    private static IYardManager getYardManager() {
        return (IYardManager) Roastery.getBean("yardManager");
    }

    private static IYardBizFacade getYardBizFacade() {
        return (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
    }
}
