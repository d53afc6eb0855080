/*
 * Exercises the store through forms, facade calls and ZK tables, and checks what is saved, left
 * unchanged or refused. The ZK server starts once for the class. Before each test the platform is
 * started and a fresh message collector, facade and uniquely named model are set up in instance
 * fields. Form and table helpers must run inside InZk.get, because they use the current
 * execution's desktop. Each test then reads the database back through Hibernate to confirm the
 * stored state after each save, failed submit or delete.
 */
package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.zk.util.ZFrameworkUtils;
import com.talbero.framework.zk.view.ZTable;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.atoms.BerthMarkerTypeEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.Berth;
import com.talbero.yard.business.model.BerthMarker;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardBinPath;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.presentation.YardEditorUtils;
import com.talbero.yard.zk.InZk;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zul.Button;
import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listitem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the store does with saves, reads, failed submits and deletes, as the platform's database does. */
public class StoreSavesTest {

    /**
     * Reset before every test by setUp, so no test sees another's messages or model.
     */
    private UserContext _uc;
    private MessageCollector _mc;
    private IYardBizFacade _facade;
    private YardBinModel _model;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once; every test then uses the same server.
        InZk.start();
    }

    @Before
    public void setUp() {
        YardPlatform.start();
        // Sets OptionDialog's answer to null before each test.
        OptionDialog.answer(null);
        _uc = ContextHelper.getThreadUserContext();
        _mc = MessageCollectorFactory.createMessageCollector();
        _facade = (IYardBizFacade) Roastery.getBean("yardBizFacade");
        _model = YardBinModel.findOrCreateYardBinModel("SS" + System.nanoTime(), ContextHelper.getThreadYard());
    }

    /** The form inVariformId opened with the attributes (name, value pairs), given the values (field, value pairs) and submitted. */
    private static BizResponse submit(String inVariformId, Object[] inAttrs, Object... inValues) {
        // Attributes and values are read as pairs, so an odd-length array would index past its
        // end.
        Map<String, Object> attrs = new HashMap<>();
        for (int i = 0; i < inAttrs.length; i += 2) {
            attrs.put((String) inAttrs[i], inAttrs[i + 1]);
        }
        // Opens the form as its command would, with the given attributes.
        VariformUiCommand command = new VariformUiCommand(inVariformId);
        command.execute(attrs);
        FormController form = (FormController) command.getAttribute("controller");
        for (int i = 0; i < inValues.length; i += 2) {
            // Values are set on the form's widgets, as typed input, before the submit validates
            // them.
            form.getFormWidget((MetafieldId) inValues[i]).setValue(inValues[i + 1]);
        }
        // The response carries the submit's messages; whether anything was saved is read from the
        // store.
        return form.submit();
    }

    /**
     * Finds all entities of type inEntity whose field inField equals inValue, through a domain
     * query.
     */
    private static List find(String inEntity, MetafieldId inField, Object inValue) {
        return HibernateApi.getInstance().findEntitiesByDomainQuery(
                QueryUtils.createDomainQuery(inEntity).addDqPredicate(PredicateFactory.eq(inField, inValue)));
    }

    /** The shown table of inVariformId. */
    private static ZTable table(String inVariformId) {
        // Needs a current execution, so it works only inside InZk.get.
        for (Component comp : Executions.getCurrent().getDesktop().getComponents()) {
            if (comp instanceof ZTable && inVariformId.equals(comp.getAttribute("variformId"))) {
                ((ZTable) comp).renderAll();
                return (ZTable) comp;
            }
        }
        throw new AssertionError("no table " + inVariformId);
    }

    /** Selects the row of inTable whose first cell is inName and presses the button inLabel above it. */
    private static void press(ZTable inTable, String inName, String inLabel) {
        // If several rows match, the last one stays selected; if none do, nothing is selected.
        for (Listitem item : inTable.getItems()) {
            if (inName.equals(((Listcell) item.getFirstChild()).getLabel())) {
                inTable.setSelectedItem(item);
            }
        }
        // Setting the selection in code raises no event, so ON_SELECT is sent for the buttons to
        // follow it.
        Events.sendEvent(new Event(Events.ON_SELECT, inTable));
        // Every button with the label is clicked, and a missing label clicks nothing and does not
        // fail.
        for (Component comp : Selectors.find(inTable.getParent(), "button")) {
            if (inLabel.equals(((Button) comp).getLabel())) {
                Events.sendEvent(new Event(Events.ON_CLICK, comp));
            }
        }
    }

    /**
     * Makes a stack block named inName on the test's model and adds sections and stacks to it
     * through addSections with 2 and 3.
     */
    private StackBlock stackBlock(String inName) {
        Serializable block = _facade.createOrUpdateStackBlock(_uc, _mc, _model.getAbnGkey(), null, YardBizFacadeTest.blockChanges(inName), 0.0, 0.0);
        YardBizFacadeTest.addSections(_facade, _uc, _mc, block, 2, 3);
        return HibernateApi.getInstance().load(StackBlock.class, block);
    }

    /** Writing the compiled file of a model (twice) leaves the stored polygons of its blocks as they were. */
    @Test
    public void testWritingAModelLeavesItsGeometry() {
        Serializable block = stackBlock("G1").getAbnGkey();
        // A clone, so later changes to the stored polygon cannot also change the copy kept for
        // comparison.
        Geometry before = (Geometry) HibernateApi.getInstance().load(AbstractBin.class, block).getAbnPolygon().clone();
        // Exported twice, in case a change appears only on a second write.
        _facade.generateCompiledYardFileForYardModel(_uc, _mc, _model.getAbnGkey());
        _facade.generateCompiledYardFileForYardModel(_uc, _mc, _model.getAbnGkey());
        // equalsExact requires the same coordinates in the same order, not only the same shape.
        Assert.assertTrue(before.equalsExact(HibernateApi.getInstance().load(AbstractBin.class, block).getAbnPolygon()));
    }

    /** A non-stack block whose host label scheme the block's rules refuse is not saved; the form answers with the block's message. */
    @Test
    public void testNonStackBlockWithRefusedHostSchemeNotSaved() throws Throwable {
        // A closed 1000 by 1000 square; JTS needs the ring's last point to repeat its first.
        Geometry square = new GeometryFactory().createPolygon(new Coordinate[]{new Coordinate(0, 0), new Coordinate(1000, 0),
                new Coordinate(1000, 1000), new Coordinate(0, 1000), new Coordinate(0, 0)});
        InZk.get("index.zul", inExec -> {
            // The model gkey and polygon come in as form attributes; the name, heap type and host
            // scheme "B" are typed.
            BizResponse response = submit("FORM_YARD_NON_STACK_BLOCK", new Object[]{"yardModelGkey", _model.getAbnGkey(), BinField.ABN_POLYGON.getFieldId(), square},
                    BinField.ABN_NAME, "NB1", YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.HEAP, YardField.AYBLK_LABEL_SCHEME_HOST, "B");
            // The refusal appears as the invalid label pattern message.
            Assert.assertTrue(String.valueOf(response), response.containsMessage(YardPropertyKeys.YARD__INVALID_LABEL_PATTERN));
            // Nothing named NB1 was stored after the refused submit.
            Assert.assertTrue(find("NonStackBlock", BinField.ABN_NAME, "NB1").isEmpty());
        });
    }

    /** The bin path of a connection point is found by its bin and path index, so a second one (the Egress after the Ingress) edits it. */
    @Test
    public void testBinPathOfAConnectionPointFound() {
        StackBlock block = stackBlock("P1");
        // Path index 0 on the block, which the lookup below must return again.
        YardBinPath path = YardBinPath.findOrCreateYardBinPath(block, 0);
        // The lookup by bin and path index returns the existing path's key instead of making a new
        // one.
        Assert.assertEquals(path.getPrimaryKey(), YardEditorUtils.getYardBinPathGkeyForBinAndPath(_uc, block.getAbnGkey(), 0));
    }

    /** A berth marker edit whose save is refused (its name and type are another marker's) leaves the marker as it was. */
    @Test
    public void testRefusedBerthMarkerEditLeavesItAsItWas() throws Throwable {
        Berth berth = Berth.findOrCreateBerth(_model, "BE1");
        // M1 is a bollard and M2 a slip, so setting M2 to M1's name and type duplicates M1.
        BerthMarker.createBerthMarker(berth, "M1", BerthMarkerTypeEnum.BOLLARD);
        Serializable marker = BerthMarker.createBerthMarker(berth, "M2", BerthMarkerTypeEnum.SLIP).getPrimaryKey();
        InZk.get("index.zul", inExec -> {
            // entityGkey makes the form edit M2 rather than create a marker.
            BizResponse response = submit("FORM_BERTH_MARKER", new Object[]{"entityGkey", marker, "berthGkey", berth.getAbnGkey()},
                    YardField.BHM_NAME, "M1", YardField.BHM_TYPE, BerthMarkerTypeEnum.BOLLARD);
            Assert.assertTrue(String.valueOf(response), response.containsMessage(YardPropertyKeys.DUPLICATE_BERTH_MARKER_NAME_TYPE));
        });
        // Read after the execution ends: the stored name is still M2.
        Assert.assertEquals("M2", HibernateApi.getInstance().load(BerthMarker.class, marker).getBhmName());
    }

    /** A new berth marker with another's name and type is refused with the marker's message (its check does not find the new one). */
    @Test
    public void testNewBerthMarkerWithAnothersNameRefused() throws Throwable {
        Berth berth = Berth.findOrCreateBerth(_model, "BE2");
        BerthMarker.createBerthMarker(berth, "M1", BerthMarkerTypeEnum.BOLLARD);
        InZk.get("index.zul", inExec -> {
            // No entityGkey, so the form creates a new marker under the berth.
            BizResponse response = submit("FORM_BERTH_MARKER", new Object[]{"berthGkey", berth.getAbnGkey()},
                    YardField.BHM_NAME, "M1", YardField.BHM_TYPE, BerthMarkerTypeEnum.BOLLARD);
            Assert.assertTrue(String.valueOf(response), response.containsMessage(YardPropertyKeys.DUPLICATE_BERTH_MARKER_NAME_TYPE));
        });
    }

    /** A name table that a block and its sections use, deleted from its list, is made obsolete: the list drops it, the report's queries list them. */
    @Test
    public void testNameTableInUseDeletedIsObsolete() throws Throwable {
        BinNameTable names = BinNameTable.createBinNameTable(1L, "ROWS", _model);
        StackBlock block = stackBlock("N1");
        FieldChanges fc = new FieldChanges();
        // The block uses the table for its standard row names.
        fc.setFieldChange(BlockField.ABL_CONV_ID_ROW_STD, names.getBntGkey());
        _facade.updateStackBlockBinNameTableReference(_uc, _mc, block.getAbnGkey(), fc);
        // The first of the block's sections, found by its parent bin.
        Serializable section = ((AbstractBin) find("YardSection", BinField.ABN_PARENT_BIN, block.getAbnGkey()).get(0)).getAbnGkey();
        fc = new FieldChanges();
        // One section also uses the table, for column names.
        fc.setFieldChange(BlockField.ASN_CONV_ID_COL, names.getBntGkey());
        _facade.updateSectionBinNameTableReference(_uc, _mc, section, fc);
        InZk.get("index.zul", inExec -> {
            ZFrameworkUtils.executeCommand("openYardModelsTableCommand", new HashMap<>());
            // From the models list, the model's Bin Name Tables button opens its child tables.
            press(table("TABLE_YARD_MODELS"), _model.getAbnName(), "Bin Name Tables");
            press(table("TABLE_CHILD_BIN_NAME_TABLES"), "ROWS", "Delete");
            // Answers the delete's confirmation.
            InZk.confirm();
            // The list shows only live tables, so the obsolete one is gone.
            Assert.assertTrue(table("TABLE_CHILD_BIN_NAME_TABLES").getItems().isEmpty());
        });
        // The table in use is kept and marked obsolete rather than removed.
        Assert.assertEquals(LifeCycleStateEnum.OBSOLETE, HibernateApi.getInstance().load(BinNameTable.class, names.getBntGkey()).getLifeCycleState());
        MetafieldIdList fields = new MetafieldIdList();
        fields.add(BinField.ABN_NAME);
        // Only the block refers to the table at block level.
        Assert.assertEquals(List.of(block), HibernateApi.getInstance().findEntitiesByDomainQuery(
                _facade.getBlocksWithObsBinNameTableDq(_uc, _mc, _model.getAbnGkey(), fields)));
        // Only the one section given the table is listed.
        Assert.assertEquals(1, HibernateApi.getInstance().findEntitiesByDomainQuery(
                _facade.getSectionsWithObsBinNameTableDq(_uc, _mc, _model.getAbnGkey(), fields)).size());
    }
}
