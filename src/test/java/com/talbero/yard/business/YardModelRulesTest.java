/*
 * Tests for yard-model operations run against a live yard platform. Each test gets its own bin
 * model, attached to the thread's yard, and builds its blocks through the facade. Then it checks
 * the outcome in two ways: through finder queries on the model, and through the shared message
 * collector. The collector is created fresh for each test, but it keeps every message from every
 * call within that test. Covered jobs are deleting bins, cascading names, querying units, naming
 * sections, creating track-plan associations, validating, reporting duplicates, reading settings
 * files, copying and merging models, and background copying.
 */
package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.BinName;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.yard.YardConfig;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.IYardUtils;
import com.talbero.yard.business.api.YardBinOwnedEntitiesFilterFactory;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.NonStackBlock;
import com.talbero.yard.business.model.PrestageGroup;
import com.talbero.yard.business.model.PrestageLocation;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.presentation.BinModelObjCopier;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * The rules the yard model's bulk jobs rest on, run through the facade and the beans.
 */
public class YardModelRulesTest {

    /**
     * Facade bean looked up in setUp; every block the tests build and every bulk job they run goes
     * through it.
     */
    private IYardBizFacade _facade;
    private UserContext _uc;
    /**
     * Fresh for each test; later assertions also see messages from earlier calls in the same test.
     */
    private MessageCollector _mc;
    private Yard _yard;
    /**
     * Attached to the thread yard in setUp, so jobs that start from the yard key reach this model.
     */
    private YardBinModel _model;

    @Before
    public void setUp() {
        // Must run before any bean lookup or thread context read below.
        YardPlatform.start();
        _uc = ContextHelper.getThreadUserContext();
        _mc = MessageCollectorFactory.createMessageCollector();
        _facade = (IYardBizFacade) Roastery.getBean("yardBizFacade");
        _yard = ContextHelper.getThreadYard();
        // The name carries System.nanoTime, so findOrCreate builds a new model rather than reusing
        // one from an earlier run.
        _model = YardBinModel.findOrCreateYardBinModel("RM" + System.nanoTime(), _yard);
        // The settings-file test passes only the yard key, yet looks for the created blocks in
        // _model, so the yard must point at this model.
        _yard.setYrdBinModel(_model);
    }

    /**
     * Creates a stack block named inName through the facade, passing null as the existing key so a
     * new block is made. It then adds inRows by inCols sections and returns the block key. For
     * example, block("C1", 2, 2) yields four stacks and block("D2", 1, 1) yields one.
     */
    private Serializable block(String inName, int inRows, int inCols) {
        Serializable gkey = _facade.createOrUpdateStackBlock(_uc, _mc, _model.getAbnGkey(), null, YardBizFacadeTest.blockChanges(inName), 0.0, 0.0);
        YardBizFacadeTest.addSections(_facade, _uc, _mc, gkey, inRows, inCols);
        return gkey;
    }

    @Test
    public void testForceDeleteRemovesBlockWithItsBins() {
        Serializable gkey = block("D1", 2, 3);
        Serializable keep = block("D2", 1, 1);
        // Precondition: the block has sections and stacks before the forced delete.
        Assert.assertTrue(_facade.hasDescendants(_uc, _mc, gkey));
        _facade.forceDeleteYardBin(_uc, _mc, gkey);
        Assert.assertFalse(_mc.toString(), _mc.hasError());
        // the owned bins go, the block stays until deleted itself
        Assert.assertEquals(0, YardStack.findYardStacksOwnedByBlock(gkey).size());
        Assert.assertNull(YardSection.findYardSectionFromBlockGkeyAndRowIndex(gkey, 1));
        Assert.assertFalse(_facade.hasDescendants(_uc, _mc, gkey));
        // Only this second call removes the block itself; the sibling block D2 keeps its single
        // stack.
        _facade.deleteYardBin(_uc, _mc, gkey, true);
        Assert.assertNull(StackBlock.findStackBlock(_model, "D1"));
        Assert.assertEquals(1, YardStack.findYardStacksOwnedByBlock(keep).size());
    }

    @Test
    public void testNameTableCascadesToSections() {
        Serializable gkey = block("T1", 2, 1);
        // The table is created with key 7, the value later set as the block's row, column and tier
        // table references.
        BinNameTable rows = BinNameTable.createBinNameTable(7L, "ROWS", _model);
        // Entry index 2 matches the block's second row, whose section name the cascade should end
        // with BB.
        BinName.findOrCreateBinName(rows, 2L, "BB");
        StackBlock.hydrate(gkey).setBinNameTableRefs(7, 7, 7);
        Serializable[] tables = {rows.getPrimaryKey()};
        // The review must report the tables as referenced before the cascade is run.
        Assert.assertTrue(_facade.reviewBinNameTablesReferences(_uc, _mc, tables));
        _facade.cascadeNameTableToBins(_uc, _mc, tables);
        Assert.assertTrue(YardSection.findYardSectionFromBlockGkeyAndRowIndex(gkey, 2).getAbnName().endsWith("BB"));

        // Changes the name for index 2. Only the model-wide regenerate that follows makes section
        // row 2 end with CC.
        BinName.findOrCreateBinName(rows, 2L, "CC");
        _facade.regenerateAllBinsNameInYardModel(_uc, _mc, _model.getAbnGkey());
        Assert.assertTrue(YardSection.findYardSectionFromBlockGkeyAndRowIndex(gkey, 2).getAbnName().endsWith("CC"));
        Assert.assertFalse(_mc.toString(), _mc.hasError());
    }

    @Test
    public void testUnitQueriesByBinAndByStack() {
        // A 1 by 2 block; the unit is placed on its first stack.
        Serializable gkey = block("U1", 1, 2);
        YardStack stack = YardStack.findYardStacksOwnedByBlock(gkey).get(0);
        UnitFacilityVisit ufv = new UnitFacilityVisit();
        ufv.setUfvLastKnownPosition(LocPosition.createYardPosition(_yard, stack, null, null, 1L));
        HibernateApi.getInstance().save(ufv);
        List<Serializable> blockKeys = Collections.singletonList(gkey);
        List<Serializable> stackKeys = Collections.singletonList(stack.getAbnGkey());
        // a block covers the units of its stacks; the stack query matches only the stacks named
        Assert.assertEquals(1, count(YardBinInventoryQueryManager.getUfvsInYardBinsDq(blockKeys)));
        // No stack has the block's key, so the stack query finds nothing for it.
        Assert.assertEquals(0, count(YardBinInventoryQueryManager.getUfvsInYardStacksDq(blockKeys)));
        Assert.assertEquals(1, count(YardBinInventoryQueryManager.getUfvsInYardStacksDq(stackKeys)));
    }

    /**
     * Counts matches as the number of primary keys the query returns.
     */
    private static int count(DomainQuery inDq) {
        return HibernateApi.getInstance().findPrimaryKeysByDomainQuery(inDq).length;
    }

    /**
     * The timeout turns a batch that keeps running into a failed test.
     */
    @Test(timeout = 20000)
    public void testSectionNameFailureDoesNotRepeatTheBatch() {
        Serializable gkey = block("N1", 1, 1);
        // a host label scheme without the row width makes the section's name fail
        StackBlock.hydrate(gkey).setFieldValue(YardField.AYBLK_LABEL_SCHEME_HOST, "B2R");
        // Renames every section in the model; the failure is reported through _mc instead of being
        // thrown.
        YardBinModel.updateBinNamesForAllSections(_uc, _model.getAbnGkey(), _mc);
        Assert.assertTrue(_mc.hasError());
    }

    @Test
    public void testTrackPlanTzAssociationAlreadyThereIsNotCreatedAgain() {
        StackBlock tz = StackBlock.findOrCreateStackBlock(_model, "TZ1");
        // The transfer-zone block type is what lets the prestage location below refer to this
        // block.
        tz.setFieldValue(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER);
        TrackPlan plan = TrackPlan.findOrCreateTrackPlan(_model, "TP1");
        plan.generateBinAncestors();
        // One prestage location in group G1 of plan TP1, pointing at TZ1.
        PrestageLocation.updateOrCreatePrestageLocation(PrestageGroup.findOrCreatePrestageGroup(plan, "G1"), tz, null);
        // The first call creates the single missing association.
        Assert.assertEquals(1, YardBinModel.createTrackPlanTzAsscForRemainingPreStageLocs(_model.getAbnGkey()).size());
        // The second call finds the association already present and returns an empty list.
        Assert.assertTrue(YardBinModel.createTrackPlanTzAsscForRemainingPreStageLocs(_model.getAbnGkey()).isEmpty());
    }

    @Test
    public void testValidatorReportsAndCreatesMissingLogicalBlocks() {
        // Gives the model a square polygon from (0,0) to (100000,100000), built from a JTS
        // envelope.
        _model.updateBinPolygon(new GeometryFactory().toGeometry(new Envelope(0, 100000, 0, 100000)));
        block("V1", 1, 2);
        YardValidator validator = new YardValidator(_uc, _mc, _facade, _model.getAbnGkey());
        // validate returns false because problems were reported. V1 has stacks, so the
        // empty-stack-block message must not appear.
        Assert.assertFalse(validator.validate());
        Assert.assertTrue(_mc.containsMessage(YardPropertyKeys.YARD__YBM_NAME_YRD_ID_MISMATCH));
        Assert.assertTrue(_mc.containsMessage(YardPropertyKeys.NO_VERTEX_DEFINED));
        Assert.assertFalse(_mc.containsMessage(YardPropertyKeys.YARD__MODEL_HAS_EMPTY_STACK_BLOCK));

        // The required logical blocks were created, but no RAMP while rail is not licensed; a second run adds none
        int logical = _model.findLogicalYardBlocks().size();
        Assert.assertTrue(logical > 0);
        Assert.assertTrue(_model.findLogicalYardBlocks().stream().noneMatch(b -> YardBlockPurposeEnum.RAMP.equals(b.getAyblkBlockPurpose())));
        // A direct rerun of the creation step must leave the count unchanged.
        _facade.findAndCreateMissingRequiredLogicalBlocks(_uc, _mc, _model.getAbnGkey());
        Assert.assertEquals(logical, _model.findLogicalYardBlocks().size());

        // The UI scheme matches the host scheme when it has the same letter-digit pairs, even with
        // a trailing part. R1C2 against C2R1T shows the pairs may come in another order.
        Assert.assertTrue(YardValidator.compareHostAndUiNamingSchemes("B1C2", "B1C2.T1"));
        Assert.assertTrue(YardValidator.compareHostAndUiNamingSchemes("R1C2", "C2R1T"));
        // Fails when a letter differs, as with C2 against R2, when the UI scheme is null, or when
        // it is too short, like "B".
        Assert.assertFalse(YardValidator.compareHostAndUiNamingSchemes("B1C2", "B1R2T1"));
        Assert.assertFalse(YardValidator.compareHostAndUiNamingSchemes("B1C2", null));
        Assert.assertFalse(YardValidator.compareHostAndUiNamingSchemes("B1C2", "B"));
    }

    @Test
    public void testDuplicateSectionNamesReportedOnlyWhenSettingForbidsThem() {
        Serializable first = block("N1", 1, 1);
        Serializable second = block("N2", 1, 1);
        // Both sections get the same name, one in each block.
        YardSection.findYardSectionFromBlockGkeyAndRowIndex(first, 1).updateName("SAME");
        YardSection.findYardSectionFromBlockGkeyAndRowIndex(second, 1).updateName("SAME");
        // With the setting at its default, duplicate section names are not reported.
        _facade.reviewDuplicateBins(_uc, _mc, _model.getAbnGkey());
        Assert.assertFalse(_mc.toString(), _mc.containsMessage(YardPropertyKeys.DUPLICATE_YARD_SECTION_WITH_NAME));

        ConfigProvider config = (ConfigProvider) Roastery.getBean("configProvider");
        // Turns duplicates off; the finally block below undoes it so other tests see the default.
        config.persistConfigSetting(_uc, YardConfig.ALLOW_DUP_BIN_NAME_FOR_YARD_SECTIONS, false, 1, null);
        try {
            _facade.reviewDuplicateBins(_uc, _mc, _model.getAbnGkey());
            Assert.assertTrue(_mc.toString(), _mc.containsMessage(YardPropertyKeys.DUPLICATE_YARD_SECTION_WITH_NAME));
        } finally {
            config.clearConfigSetting(_uc, YardConfig.ALLOW_DUP_BIN_NAME_FOR_YARD_SECTIONS);
        }
        // After clearing, both settings read back their defaults: duplicates on, and 4 cache-load
        // threads.
        Assert.assertTrue(YardConfig.ALLOW_DUP_BIN_NAME_FOR_YARD_SECTIONS.isOn(_uc));
        Assert.assertEquals(Long.valueOf(4), YardConfig.LIVE_YARD_DATA_CACHE_LOAD_THREADS.getValue(_uc));
    }

    @Test
    public void testLogicalBlocksFromSettingsFile() throws Exception {
        // Two LOG_BLOCK sections. The lane entry must yield stack block LANE08 with four stacks.
        // The GATE entry must yield a logical block whose long name " Gate out " is stored
        // trimmed.
        _yard.setYrdSparcsSettings("[LOG_BLOCK]\nLOG_BLOCK_CODE=lane08x\nLOG_BLOCK_PURPOSE=lane\nLOG_BLOCK_GRID_INGRESS=11\nLOG_BLOCK_GRID_EGRESS=8\n"
                + "[LOG_BLOCK]\nLOG_BLOCK_CODE=GATE\nLOG_BLOCK_PURPOSE=GOUT\nLOG_BLOCK_NAME= Gate out \n");
        _facade.getLogicalBlocksFromSettingsFile(_uc, _mc, _yard.getYrdGkey());

        StackBlock lane = StackBlock.findStackBlock(_model, "LANE08");
        Assert.assertNotNull(lane);
        Assert.assertEquals(4, YardStack.findYardStacksOwnedByBlock(lane.getAbnGkey()).size());
        AbstractYardBlock gate = AbstractYardBlock.findAbstractYardBlock(_model, "GATE");
        Assert.assertEquals(YardBlockTypeEnum.LOGICAL, gate.getAyblkBlockType());
        Assert.assertEquals("Gate out", gate.getAbnLongName());
        // read only while the model has no logical blocks
        _yard.setYrdSparcsSettings("[LOG_BLOCK]\nLOG_BLOCK_CODE=OTHER\nLOG_BLOCK_PURPOSE=GOUT\n");
        _facade.getLogicalBlocksFromSettingsFile(_uc, _mc, _yard.getYrdGkey());
        Assert.assertNull(AbstractYardBlock.findAbstractYardBlock(_model, "OTHER"));
    }

    @Test
    public void testDeepCopyThenMergeModels() {
        block("C1", 2, 2);
        IYardUtils utils = (IYardUtils) Roastery.getBean("yardUtils");
        FieldChanges name = new FieldChanges();
        // Unique name so the copy cannot collide with an existing model.
        name.setFieldChange(BinField.ABN_NAME, "CP" + System.nanoTime());
        Serializable copyGkey = utils.createDeepBinCopy(_uc, _mc, _model.getAbnGkey(), name, null, YardBinOwnedEntitiesFilterFactory.createYardModelFilter());
        YardBinModel copy = YardBinModel.hydrate(copyGkey);
        StackBlock copied = StackBlock.findStackBlock(copy, "C1");
        Assert.assertNotNull(copied);
        // The copy has its own block, with the same name and stack count as the source.
        Assert.assertNotSame(StackBlock.findStackBlock(_model, "C1"), copied);
        Assert.assertEquals(4, YardStack.findYardStacksOwnedByBlock(copied.getAbnGkey()).size());

        // Added to the source after the copy. The merge must carry it, with its three stacks, into
        // the copy.
        block("C2", 1, 3);
        utils.mergeBinIntoOtherBin(_uc, _mc, _model.getAbnGkey(), copyGkey, YardBinOwnedEntitiesFilterFactory.createYardModelFilter(), null);
        Assert.assertFalse(_mc.toString(), _mc.hasError());
        Assert.assertEquals(3, YardStack.findYardStacksOwnedByBlock(StackBlock.findStackBlock(copy, "C2").getAbnGkey()).size());
    }

    /** A background copy that fails (the model, without a polygon, can't be moved) reports its failure. */
    @Test
    public void testFailedBackgroundCopyReportsItsError() throws InterruptedException {
        // Copies the model with a 10.0 by 10.0 offset and no field changes.
        BinModelObjCopier copier = new BinModelObjCopier(_model.getAbnGkey(), YardBinOwnedEntitiesFilterFactory.createYardModelFilter(), new FieldChanges(), 10.0, 10.0);
        // The outcome arrives later, so the loop polls the collector for up to 50 × 100 ms, which
        // is 5 s.
        copier.processTask(_uc, _mc);
        for (int i = 0; i < 50 && !_mc.hasError(); i++) {
            Thread.sleep(100);
        }
        Assert.assertTrue(_mc.hasError());
    }
}
