/*
 * Drives yard forms end to end. Each test opens a form through a VariformUiCommand with launch
 * attributes, sets widget values by metafield, presses OK and checks the stored entities with a
 * one-field equality query. setUp starts the platform and gives every test a newly named yard bin
 * model, so checks by parent look only at that model's children. createBlock chains these helpers
 * to hand later tests the gkey of a stored stack block.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.CarinaLovWidget;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.server.YardPlatform;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.YardBinModel;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The yard forms opened from their variform definitions, filled in and submitted through the submit
 * command beans the definitions name.
 */
public class YardFormsTest {

    private Yard _yard;
    /**
     * Parent of the blocks the tests create.
     */
    private YardBinModel _model;

    @Before
    public void setUp() {
        YardPlatform.start();
        _yard = ContextHelper.getThreadYard();
        // The nanoTime suffix gives each run a name no model holds yet, so findOrCreate creates a
        // model rather than reusing one.
        _model = YardBinModel.findOrCreateYardBinModel("YM" + System.nanoTime(), _yard);
    }

    /** Opens the form inVariformId as its command does, with the attributes (name, value pairs). */
    static FormController open(String inVariformId, Object... inAttrs) {
        Map<String, Object> attrs = new HashMap<>();
        // Reads the arguments as name, value pairs: open("X", "a", 1, "b", 2) yields {a=1, b=2}.
        // An odd count fails on inValues[i + 1], and a repeated name keeps the later value.
        for (int i = 0; i < inAttrs.length; i += 2) {
            attrs.put((String) inAttrs[i], inAttrs[i + 1]);
        }
        VariformUiCommand command = new VariformUiCommand(inVariformId);
        command.execute(attrs);
        // The controller comes from the command's "controller" attribute once execute has run; if
        // the command never set it, the null fails later in submit.
        return (FormController) command.getAttribute("controller");
    }

    /** Enters the values (field, value pairs) and presses OK. */
    static BizResponse submit(FormController inForm, Object... inValues) {
        for (int i = 0; i < inValues.length; i += 2) {
            // Values are set in argument order, and each even position must hold a MetafieldId.
            inForm.getFormWidget((MetafieldId) inValues[i]).setValue(inValues[i + 1]);
        }
        // What submit returns is passed on unchanged; the required-field test expects null here.
        return inForm.submit();
    }

    /**
     * Returns every entity of inEntity whose inField equals inValue, as a raw list.
     */
    static List find(String inEntity, MetafieldId inField, Object inValue) {
        return HibernateApi.getInstance().findEntitiesByDomainQuery(
                QueryUtils.createDomainQuery(inEntity).addDqPredicate(PredicateFactory.eq(inField, inValue)));
    }

    private Serializable createBlock(String inName) {
        // x and y go in as launch attributes beside the model gkey; the name is the field the
        // other tests look blocks up by.
        BizResponse response = submit(open("FORM_YARD_STACK_BLOCK", "yardModelGkey", _model.getAbnGkey(), "x", 100.0, "y", 200.0),
                BinField.ABN_NAME, inName, YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.GRID, YardField.AYBLK_LABEL_SCHEME_HOST, "B1R2C2", YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B1R2C2.T1");
        Assert.assertFalse(String.valueOf(response), response.hasError());
        List blocks = find("StackBlock", BinField.ABN_NAME, inName);
        // Exactly one block must carry the name, or the gkey taken below could belong to the wrong
        // one.
        Assert.assertEquals(1, blocks.size());
        return ((com.talbero.yard.business.model.StackBlock) blocks.get(0)).getAbnGkey();
    }

    @Test
    public void testStackBlockWithSectionsAndStacks() {
        Serializable block = createBlock("B1");
        // Rows 1 to 2 and columns 1 to 3 should give 2 sections under the block and 3 stacks under
        // each section; the first section is checked.
        BizResponse response = submit(open("FORM_BULK_CREATE_YARD_SECTIONS", "masterRefFieldValue", block),
                YardBizMetafield.FORM_DATA_FIRST_ROW, 1, YardBizMetafield.FORM_DATA_LAST_ROW, 2,
                YardBizMetafield.FORM_DATA_FIRST_COLUMN, 1, YardBizMetafield.FORM_DATA_LAST_COLUMN, 3);
        Assert.assertFalse(String.valueOf(response), response.hasError());
        Assert.assertEquals(2, find("YardSection", BinField.ABN_PARENT_BIN, block).size());
        Serializable section = ((com.talbero.yard.business.model.YardSection) find("YardSection", BinField.ABN_PARENT_BIN, block).get(0)).getAbnGkey();
        Assert.assertEquals(3, find("YardStack", BinField.ABN_PARENT_BIN, section).size());
    }

    @Test
    public void testRequiredFieldLeftEmptySavesNothing() {
        FormController form = open("FORM_YARD_STACK_BLOCK", "yardModelGkey", _model.getAbnGkey(), "x", 0.0, "y", 0.0);
        // The name is left empty, so submit returns null and the model gets no block.
        Assert.assertNull(submit(form, YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.GRID));
        Assert.assertTrue(find("StackBlock", BinField.ABN_PARENT_BIN, _model.getAbnGkey()).isEmpty());
        // The berth marker form with no values is also refused, and nothing is stored for berth 1.
        Assert.assertNull(submit(open("FORM_BERTH_MARKER", "berthGkey", 1L)));
        Assert.assertTrue(find("BerthMarker", YardField.BHM_OWNING_BERTH, 1L).isEmpty());
    }

    @Test
    public void testTzAssociation() {
        Serializable stowage = createBlock("S1");
        Serializable tz = createBlock("TZ1");
        // Launch attributes keyed by a field's id prefill that widget, which the next assertion
        // checks for the stowage bin.
        FormController form = open("FORM_TZ_ASSOCIATION", "yardModelGkey", _model.getAbnGkey(), "masterRefFieldValue", _model.getAbnGkey(),
                YardField.TZA_STOWAGE_BIN.getFieldId(), stowage, YardField.TZA_TRANSFER_ZONE_BIN.getFieldId(), tz);
        Assert.assertEquals(stowage, form.getFormWidget(YardField.TZA_STOWAGE_BIN).getValue());
        BizResponse response = submit(form, YardField.TZA_GROUP_NAME, "G1");
        Assert.assertFalse(String.valueOf(response), response.hasError());
        Assert.assertEquals(1, find("TransferZoneAssociation", YardField.TZA_STOWAGE_BIN, stowage).size());
    }

    /** Anchor forms opened side by side for other parents: each form's list stays filtered on its own parent. */
    @Test
    public void testAnchorFormsKeepOwnParent() {
        Serializable[] plans = new Serializable[2];
        for (int i = 0; i < 2; i++) {
            // Each plan is a 400-unit buffer around (0, 0) or (0, 1000). The centres are 1000
            // apart, more than the two radii together (800), so the polygons do not overlap.
            Assert.assertFalse(submit(open("FORM_TRACK_PLAN", "yardModelGkey", _model.getAbnGkey(), "abnPolygon",
                    new GeometryFactory().createPoint(new Coordinate(0, 1000 * i)).buffer(400)), BinField.ABN_NAME, "TP" + i).hasError());
            plans[i] = ((AbstractBin) find("TrackPlan", BinField.ABN_NAME, "TP" + i).get(0)).getAbnGkey();
        }
        FormController[] forms = {open("FORM_ANCHOR_RAIL_TRACK", "trackPlanGkey", plans[0]), open("FORM_ANCHOR_CRANE_TRACK", "trackPlanGkey", plans[0]),
                open("FORM_ANCHOR_YARD_BLOCK", "yardModelGkey", _model.getAbnGkey(), "abnSubType", "NSB")};
        // These later forms for the second plan and another model must not change the LOV
        // parameters of the forms opened first.
        open("FORM_ANCHOR_RAIL_TRACK", "trackPlanGkey", plans[1]);
        open("FORM_ANCHOR_CRANE_TRACK", "trackPlanGkey", plans[1]);
        open("FORM_ANCHOR_YARD_BLOCK", "yardModelGkey", YardBinModel.findOrCreateYardBinModel("YO" + System.nanoTime(), _yard).getAbnGkey(), "abnSubType", "NSB");
        // The parent each form in forms should stay filtered on, by index.
        Serializable[] parents = {plans[0], plans[0], _model.getAbnGkey()};
        for (int i = 0; i < forms.length; i++) {
            Assert.assertTrue(((CarinaLovWidget) forms[i].getFormWidget(YardBizMetafield.YARD_MODEL_CHILD_ABSTRACT_BIN_LOV)).getLovKey()
                    .getParameterMap().containsValue(parents[i]));
        }
    }
}
