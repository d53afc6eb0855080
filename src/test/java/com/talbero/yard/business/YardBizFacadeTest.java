/*
 * Exercises the yard facade on a new yard bin model for each test. It creates grid stack blocks,
 * fills them with rows and stacks, and reads blocks, sections and stacks back. It also checks
 * block name uniqueness, reefer spacing, naming scheme review and model readiness. setUp starts
 * the platform, takes the thread's user context and the facade bean, and attaches a newly named
 * model to the thread's yard, which the tests then work in. blockChanges and addSections are
 * public static so the geometry tests can build blocks the same way.
 */
package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.framework.util.BizFailure;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.portal.IYardBizFacade;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import java.io.Serializable;

/**
 * A yard model, a stack block and its sections created through the facade and the manager, then queried back.
 */
public class YardBizFacadeTest {

    /**
     * Set anew by setUp before each test, like the two fields below.
     */
    private IYardBizFacade _facade;
    private UserContext _uc;
    /**
     * The bin model that the thread's yard points to during the test.
     */
    private YardBinModel _model;

    @Before
    public void setUp() {
        YardPlatform.start();
        _uc = ContextHelper.getThreadUserContext();
        _facade = (IYardBizFacade) Roastery.getBean("yardBizFacade");
        Yard yard = ContextHelper.getThreadYard();
        // A nanosecond suffix makes each test's model name differ from the one before.
        _model = YardBinModel.findOrCreateYardBinModel("YM" + System.nanoTime(), yard);
        yard.setYrdBinModel(_model);
    }

    /**
     * The minimal field set for a new block is its name and the GRID block type. Callers may add
     * fields or override the type on the returned changes, as the transfer zone test does.
     */
    public static FieldChanges blockChanges(String inName) {
        FieldChanges fc = new FieldChanges();
        fc.setFieldChange(BinField.ABN_NAME, inName);
        fc.setFieldChange(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.GRID);
        return fc;
    }

    /**
     * Passes a fresh FieldChanges because the longer overload writes the row and column range into
     * the changes it gets.
     */
    public static void addSections(IYardBizFacade inFacade, UserContext inUc, MessageCollector inMc, Serializable inBlockGkey, int inRows, int inCols) {
        addSections(inFacade, inUc, inMc, inBlockGkey, inRows, inCols, new FieldChanges());
    }

    /** Rows 1 to inRows of stacks 1 to inCols, with the further section fields of fc. */
    public static void addSections(IYardBizFacade inFacade, UserContext inUc, MessageCollector inMc, Serializable inBlockGkey, int inRows, int inCols,
                                   FieldChanges fc) {
        // The range is written into the caller's FieldChanges itself, so reusing one fc keeps the
        // last range written. Rows and columns both start at 1.
        fc.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_ROW, 1);
        fc.setFieldChange(YardBizMetafield.FORM_DATA_LAST_ROW, inRows);
        fc.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_COLUMN, 1);
        fc.setFieldChange(YardBizMetafield.FORM_DATA_LAST_COLUMN, inCols);
        // One facade call creates or updates all the sections. A later call with a smaller column
        // range replaces stacks, as the first test checks.
        inFacade.createOrUpdateYardSectionsForStackBlock(inUc, inMc, inBlockGkey, fc);
    }

    @Test
    public void testCreateBlockWithSectionsAndQueryBack() {
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // A null existing-block gkey means create. The two numbers position the block: the
        // geometry tests find a block made at 1000, 1000 with a circle centred there.
        Serializable blockGkey = _facade.createOrUpdateStackBlock(_uc, mc, _model.getAbnGkey(), null, blockChanges("A1"), 1000.0, 2000.0);
        addSections(_facade, _uc, mc, blockGkey, 3, 4);
        Assert.assertFalse(mc.toString(), mc.hasError());

        Assert.assertEquals("A1", _facade.getStackBlockFromName(_uc, mc, "A1").getFieldValue(BinField.ABN_NAME));
        // One block is in the model.
        Assert.assertEquals(1, _facade.getYardBlocksForYard(_uc, mc, _model.getAbnGkey()).getTotalResultCount());
        // Three sections for three rows.
        Assert.assertEquals(3, _facade.getYardSectionsForYardBlock(_uc, mc, blockGkey).getTotalResultCount());
        // Row indexes start at 1, matching the first row set by addSections.
        YardSection row2 = YardSection.findYardSectionFromBlockGkeyAndRowIndex(blockGkey, 2);
        Assert.assertNotNull(row2);
        Assert.assertEquals(4, _facade.getYardStacksForYardSection(_uc, mc, row2.getAbnGkey()).getTotalResultCount());

        // updating with fewer columns replaces the stacks of the section
        addSections(_facade, _uc, mc, blockGkey, 3, 2);
        // Going from 4 columns to 2 keeps row 2's section gkey, so the same row2 is queried again.
        Assert.assertEquals(2, _facade.getYardStacksForYardSection(_uc, mc, row2.getAbnGkey()).getTotalResultCount());
    }

    /** The reefer spacing of one block's update is not applied when another block's geometry is regenerated. */
    @Test
    public void testReeferSpacingStaysWithItsBlock() {
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // Block RA gets one row of four stacks.
        Serializable a = _facade.createOrUpdateStackBlock(_uc, mc, _model.getAbnGkey(), null, blockChanges("RA"), 0.0, 0.0);
        addSections(_facade, _uc, mc, a, 1, 4);
        // Block RB sits 50000 away in y and has no sections.
        Serializable b = _facade.createOrUpdateStackBlock(_uc, mc, _model.getAbnGkey(), null, blockChanges("RB"), 0.0, 50000.0);
        // Regenerating RA first fixes its polygon, so the envelope taken next is the one a later
        // regeneration should reproduce.
        _facade.regenerateGeometriesForStackBlock(_uc, mc, a);
        Envelope before = StackBlock.hydrate(a).getAbnPolygon().getEnvelopeInternal();
        FieldChanges reefer = new FieldChanges();
        // Reefer column 2 with 250 cm spacing is sent as an update to RB only. Its gkey is passed
        // and no new position is given.
        reefer.setFieldChange(YardBizMetafield.STKBLK_REEFER_COL, 2.0);
        reefer.setFieldChange(YardBizMetafield.STKBLK_REEFER_COL_SPACING_CM, 250.0);
        _facade.createOrUpdateStackBlock(_uc, mc, _model.getAbnGkey(), b, reefer, null, null);
        _facade.regenerateGeometriesForStackBlock(_uc, mc, a);
        // Envelope equality is exact, so any shift of RA caused by RB's reefer settings fails
        // here.
        Assert.assertEquals(before, StackBlock.hydrate(a).getAbnPolygon().getEnvelopeInternal());
        Assert.assertFalse(mc.toString(), mc.hasError());
    }

    /** A block whose label schemes are unset is reviewed without failing; a host scheme without a UI scheme is a mismatch. */
    @Test
    public void testNamingSchemeReviewOfUnsetSchemes() {
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        Serializable gkey = _facade.createOrUpdateStackBlock(_uc, mc, _model.getAbnGkey(), null, blockChanges("U1"), 0.0, 0.0);
        addSections(_facade, _uc, mc, gkey, 1, 1);
        // With no label scheme set, the review of the model's blocks returns no findings.
        Assert.assertTrue(_facade.reviewStackBlockNamingSchemes(_uc, mc, _model.getAbnGkey()).isEmpty());
        FieldChanges fc = new FieldChanges();
        // Only the host scheme is set, leaving the UI scheme unset. The review then reports one
        // finding.
        fc.setFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST, "B1C2");
        _facade.updateStackBlockBinNameTableReference(_uc, mc, gkey, fc);
        Assert.assertEquals(1, _facade.reviewStackBlockNamingSchemes(_uc, mc, _model.getAbnGkey()).size());
        Assert.assertFalse(mc.toString(), mc.hasError());
    }

    @Test
    public void testBlockNameRules() {
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardManager manager = (IYardManager) Roastery.getBean("yardManager");
        // The first B1 is made through the manager directly, not the facade.
        manager.createStackBlock(_model, blockChanges("B1"), null, null);
        try {
            // The facade must throw BizFailure for the same name in the same model. Assert.fail
            // throws an AssertionError, which this catch does not take, so a missing exception is
            // reported.
            _facade.createOrUpdateStackBlock(_uc, mc, _model.getAbnGkey(), null, blockChanges("B1"), null, null);
            Assert.fail("a second block B1 was created");
        } catch (BizFailure expected) {
            // The refused create leaves the block count at one.
            Assert.assertEquals(1, _facade.getYardBlocksForYard(_uc, mc, _model.getAbnGkey()).getTotalResultCount());
        }
        // the name is unique within a model only
        YardBinModel other = YardBinModel.findOrCreateYardBinModel("OTHER" + System.nanoTime(), ContextHelper.getThreadYard());
        // A second model under the same yard accepts a block named B1.
        Assert.assertNotNull(manager.createStackBlock(other, blockChanges("B1"), null, null));
        // an unknown block is answered with null, not an error
        Assert.assertNull(_facade.getStackBlockFromName(_uc, mc, "NO_SUCH_BLOCK"));
        // Checked after the null lookup, so the unknown name added no error.
        Assert.assertFalse(mc.hasError());
    }

    @Test
    public void testValidationRejectsModelsXpsCannotUse() {
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // A new model without a polygon is not ready, and the reason is in the collector.
        Assert.assertFalse(_facade.yardBinModelIsReadyForXps(_uc, mc, _model.getAbnGkey()));
        Assert.assertTrue(mc.containsMessage(YardPropertyKeys.YARD__NO_POLYGON_FOR_MODEL));

        // A 100000 by 100000 square from the origin meets the polygon check.
        _model.updateBinPolygon(new GeometryFactory().toGeometry(new Envelope(0, 100000, 0, 100000)));
        _facade.createOrUpdateStackBlock(_uc, mc, _model.getAbnGkey(), null, blockChanges("E1"), 0.0, 0.0);
        // A new collector, so the earlier no-polygon message cannot satisfy the next check.
        mc = MessageCollectorFactory.createMessageCollector();
        Assert.assertFalse(_facade.yardBinModelIsReadyForXps(_uc, mc, _model.getAbnGkey()));
        // E1 has no sections, so the model now fails for an empty stack block instead.
        Assert.assertTrue(mc.containsMessage(YardPropertyKeys.YARD__MODEL_HAS_EMPTY_STACK_BLOCK));
    }
}
