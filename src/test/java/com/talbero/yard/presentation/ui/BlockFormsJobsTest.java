/*
 * Drives the stack block, non-stack block, anchor, bulk-section, section and stack forms inside a
 * ZK execution, as a user would. Each test gets a fresh model with block BF1 of 2 rows by 3
 * stacks. The helpers set a widget's value and fire ON_CHANGE so the form's listeners react, then
 * submit and read the saved entities back. Forms that raise a warning or notice save only after
 * InZk.confirm, which the section and stack tests call after submit.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.OverridesField;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.ui.CarinaWidget;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.business.YardBizFacadeTest;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.zk.InZk;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Textbox;

import java.io.Serializable;

import static com.talbero.yard.presentation.ui.YardFormsTest.find;
import static com.talbero.yard.presentation.ui.YardFormsTest.open;
import static com.talbero.yard.presentation.ui.YardFormsTest.submit;

/** Block, section and stack forms as the yard editor and the tables open them, filled in as a user does. */
public class BlockFormsJobsTest {

    private YardBinModel _model;
    /**
     * The key returned by createOrUpdateStackBlock; the tests use it to open forms and to find the
     * block.
     */
    private Serializable _block;

    @BeforeClass
    public static void startServer() throws Exception {
        // The ZK server starts once per class; each test then runs its body in its own page
        // execution.
        InZk.start();
    }

    /** A model with stack block BF1 of 2 rows of 3 stacks. */
    @Before
    public void setUp() {
        // A nanoTime-based name gives each test its own model, so blocks and sections from other
        // tests are not found with it.
        _model = YardBinModel.findOrCreateYardBinModel("BF" + System.nanoTime(), ContextHelper.getThreadYard());
        IYardBizFacade facade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        FieldChanges block = YardBizFacadeTest.blockChanges("BF1");
        block.setFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST, "B1R2C2");
        block.setFieldChange(YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B1R2C2.T1");
        _block = facade.createOrUpdateStackBlock(ContextHelper.getThreadUserContext(), MessageCollectorFactory.createMessageCollector(),
                _model.getAbnGkey(), null, block, 0.0, 0.0);
        // Adds the rows and stacks of the block, so rows 1 and 2 exist for section() below.
        YardBizFacadeTest.addSections(facade, ContextHelper.getThreadUserContext(), MessageCollectorFactory.createMessageCollector(), _block, 2, 3);
    }

    /**
     * Runs the body inside an execution of index.zul, so the form components can be created and
     * receive events.
     */
    private static void inZk(Runnable inBody) throws Throwable {
        InZk.get("index.zul", inExec -> inBody.run());
    }

    /**
     * setValue alone does not fire onChange in ZK, so the event is sent explicitly and the form's
     * listeners run as if the user had typed.
     */
    private static void type(FormController inForm, MetafieldId inField, String inText) {
        Textbox box = (Textbox) ((CarinaWidget) inForm.getFormWidget(inField)).getComponent();
        box.setValue(inText);
        Events.sendEvent(Events.ON_CHANGE, box, null);
    }

    private static void pick(FormController inForm, MetafieldId inField, String inLabel) {
        Combobox box = (Combobox) ((CarinaWidget) inForm.getFormWidget(inField)).getComponent();
        // Every item is checked, so with duplicate labels the last one is selected. If no label
        // matches, the selection stays as it was, but the change event is still sent.
        for (Comboitem item : box.getItems()) {
            if (item.getLabel().equals(inLabel)) {
                box.setSelectedItem(item);
            }
        }
        Events.sendEvent(Events.ON_CHANGE, box, null);
    }

    private static void assertSaved(BizResponse inResponse) {
        Assert.assertNotNull(inResponse);
        // The response's text becomes the failure message, so the errors it holds are shown.
        Assert.assertFalse(String.valueOf(inResponse), inResponse.hasError());
    }

    private YardSection section(long inRow) {
        // Finds the block again by its key and takes the first match, then finds the section with
        // the given row index. This assumes a single block with that key.
        return YardSection.findYardSectionFromBlockAndRowIndex((StackBlock) find("StackBlock", BinField.ABN_GKEY, _block).get(0), inRow);
    }

    /**
     * A closed 1000 by 1000 ring, with the first coordinate repeated at the end because a JTS
     * polygon ring must be closed. Two calls with the same corner give the same shape, which the
     * anchor test compares.
     */
    private static Polygon square(double inX, double inY) {
        return new GeometryFactory().createPolygon(new Coordinate[]{new Coordinate(inX, inY), new Coordinate(inX + 1000, inY),
                new Coordinate(inX + 1000, inY + 1000), new Coordinate(inX, inY + 1000), new Coordinate(inX, inY)});
    }

    /** The reefer column and its spacing typed in the stack block form reach the manager as numbers; the block is saved. */
    @Test
    public void testReeferColumnTyped() throws Throwable {
        inZk(() -> {
            // The block's key is passed as entityGkey, so the form edits BF1 and does not create a
            // block.
            FormController form = open("FORM_YARD_STACK_BLOCK", "yardModelGkey", _model.getAbnGkey(), "entityGkey", _block);
            type(form, BinField.ABN_NAME, "BF2");
            type(form, YardBizMetafield.STKBLK_REEFER_COL, "2");
            type(form, YardBizMetafield.STKBLK_REEFER_COL_SPACING_CM, "250");
            assertSaved(form.submit());
            // Finding one block named BF2 shows that the typed name was saved on the edited block.
            Assert.assertEquals(1, find("StackBlock", BinField.ABN_NAME, "BF2").size());
        });
    }

    /** A non-stack block placed again on the map ("Existing") takes the polygon drawn. */
    @Test
    public void testNonStackBlockAnchored() throws Throwable {
        inZk(() -> {
            // A HEAP block NS1 is first made on square(0,0), so the anchor below has a different
            // shape to move it to.
            assertSaved(submit(open("FORM_YARD_NON_STACK_BLOCK", "yardModelGkey", _model.getAbnGkey(), BinField.ABN_POLYGON.getFieldId(), square(0, 0)),
                    BinField.ABN_NAME, "NS1", YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.HEAP));
            AbstractBin block = (AbstractBin) find("NonStackBlock", BinField.ABN_NAME, "NS1").get(0);
            // The anchor form gets the sub type, the new square at (5000,5000) and a geodetic
            // anchor; the block to place is then picked by name from the form's list.
            FormController form = open("FORM_ANCHOR_YARD_BLOCK", "yardModelGkey", _model.getAbnGkey(), BinField.ABN_SUB_TYPE.getFieldId(), "NSB",
                    BinField.ABN_POLYGON.getFieldId(), square(5000, 5000), BinField.ABN_GEODETIC_ANCHOR_LATITUDE.getFieldId(), 50.0,
                    BinField.ABN_GEODETIC_ANCHOR_LONGITUDE.getFieldId(), 4.0, BinField.ABN_GEODETIC_ANCHOR_ORIENTATION.getFieldId(), 0.0);
            pick(form, YardBizMetafield.YARD_MODEL_CHILD_ABSTRACT_BIN_LOV, "NS1");
            assertSaved(form.submit());
            // The block object read before anchoring now holds the new square.
            Assert.assertEquals(square(5000, 5000), block.getAbnPolygon());
        });
    }

    /** The section length picked in "Add Yard Sections" is given to the sections made. */
    @Test
    public void testBulkSectionLengthPicked() throws Throwable {
        inZk(() -> {
            FormController form = open("FORM_BULK_CREATE_YARD_SECTIONS", "yardModelGkey", _model.getAbnGkey(), "masterRefFieldValue", _block);
            // Rows 3 and 4 are beyond setUp's rows 1 and 2, so the new sections do not collide
            // with the existing ones.
            type(form, YardBizMetafield.FORM_DATA_FIRST_ROW, "3");
            type(form, YardBizMetafield.FORM_DATA_LAST_ROW, "4");
            type(form, YardBizMetafield.FORM_DATA_FIRST_COLUMN, "1");
            type(form, YardBizMetafield.FORM_DATA_LAST_COLUMN, "3");
            pick(form, YardBizMetafield.SECTION_PHYSICAL_LENGTH, EquipBasicLengthEnum.BASIC40.getName());
            assertSaved(form.submit());
            // Row 4 is one of the rows just made, so its length shows what the form gave the new
            // sections.
            Assert.assertEquals(YardBinModel.SECTION_LENGTH_40_FEET_IN_CM, section(4).getYrdsctnSectionLengthCm());
        });
    }

    /** The section length is picked from its list (20 or 40 feet) and saved in cm. */
    @Test
    public void testSectionLengthPicked() throws Throwable {
        inZk(() -> {
            FormController form = open("FORM_YARD_SECTION", "entityGkey", section(1).getAbnGkey());
            pick(form, YardBizMetafield.SECTION_PHYSICAL_LENGTH, EquipBasicLengthEnum.BASIC40.getName());
            assertSaved(form.submit());
            Assert.assertEquals(YardBinModel.SECTION_LENGTH_40_FEET_IN_CM, section(1).getYrdsctnSectionLengthCm());
        });
    }

    /** The lengths allowed are picked from the atom's values; after the warning's OK the section holds them. */
    @Test
    public void testSectionLengthsAllowedPicked() throws Throwable {
        inZk(() -> {
            FormController form = open("FORM_YARD_SECTION", "entityGkey", section(2).getAbnGkey());
            pick(form, OverridesField.ACNSN_LENGTHS_ALLOWED, SectionLengthsAllowedEnum.ONLY_20.getName());
            assertSaved(form.submit());
            // The assertion follows the confirm, because the form saves the lengths only after the
            // warning's OK.
            InZk.confirm();
            Assert.assertEquals(SectionLengthsAllowedEnum.ONLY_20, section(2).getAcnsnLengthsAllowed());
        });
    }

    /** The stack form holds the lengths its controller enables for a raised stack; the stack is saved with them. Lowered to the ground, it is saved after the notice's OK. */
    @Test
    public void testStackLengthsEntered() throws Throwable {
        inZk(() -> {
            YardStack stack = (YardStack) find("YardStack", BinField.ABN_PARENT_BIN, section(1).getAbnGkey()).get(0);
            FormController form = open("FORM_YARD_STACK", "entityGkey", stack.getAbnGkey());
            type(form, BinField.ABN_Z_INDEX_MIN, "2");
            type(form, BinField.ABN_VERTICAL_MIN, "290");
            // After a minimum tier of 2 and a vertical minimum of 290 are typed, the 40s field
            // must be enabled before it can be typed into.
            Assert.assertFalse(((Textbox) ((CarinaWidget) form.getFormWidget(OverridesField.ACNSK_ALLOWS40S)).getComponent()).isDisabled());
            type(form, OverridesField.ACNSK_ALLOWS40S, "false");
            assertSaved(form.submit());
            // The test reads the stack object it loaded before submitting, so the submit must
            // update that same entity.
            Assert.assertEquals(Boolean.FALSE, stack.getAcnskAllows40s());
            Assert.assertEquals(Long.valueOf(2), stack.getAbnZIndexMin());
            form = open("FORM_YARD_STACK", "entityGkey", stack.getAbnGkey());
            type(form, BinField.ABN_Z_INDEX_MIN, "1");
            assertSaved(form.submit());
            // Still 2 after the submit, because lowering to tier 1 waits for the notice's OK.
            Assert.assertEquals(Long.valueOf(2), stack.getAbnZIndexMin());
            InZk.confirm();
            Assert.assertEquals(Long.valueOf(1), stack.getAbnZIndexMin());
        });
    }
}
