/*
 * Tests the yard model forms that need a live ZK page or more setup: node path forms and the graph
 * vertices they create, bin paths and their bulk creation, and bin coordinate details on a track
 * plan. It also covers turning a two-way path into a one-way path, prestage locations, the
 * validation report with its mending forms, and the expert decking strategies table. Before each
 * test the platform is started, the dialog answer is reset and a fresh yard model is made. Helpers
 * build blocks and paths through the same forms a user fills in, then read the results back with
 * find or the facade's vertex query. The report tests read the view's label text to see which
 * problem messages remain, and fixInReport is also used from TableFormsInBrowserJobsTest.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.GraphVertexIdProcessor;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.presentation.ui.command.ShowBinCoordinateDetailDeleteFormCommand;
import com.talbero.yard.presentation.ui.panel.ValidateYardPanelController;
import com.talbero.yard.web.YardGuiMetafield;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.talbero.yard.presentation.ui.YardFormsTest.find;
import static com.talbero.yard.presentation.ui.YardFormsTest.open;
import static com.talbero.yard.presentation.ui.YardFormsTest.submit;
import static com.talbero.yard.presentation.ui.YardModelFormsTest.column;

/** Jobs 1.3 beyond YardModelFormsTest: path network forms, bin coordinate details, and the forms that open only inside ZK. */
public class YardModelFormsMoreTest {

    /**
     * This factory builds every point, line and buffer that the tests and helpers use.
     */
    private static final GeometryFactory GF = new GeometryFactory();
    /**
     * The model is made fresh for each test and owns every block, graph, track plan and name table
     * that test creates.
     */
    private YardBinModel _model;
    /**
     * The yard business facade is looked up before each test and used for vertex queries and for
     * changes made directly, not through forms.
     */
    private IYardBizFacade _facade;

    @BeforeClass
    public static void startServer() throws Exception {
        com.talbero.yard.zk.InZk.start();
    }

    /** Runs inBody inside the ZK execution of the front page, as the page's own handlers run. */
    private static void inZk(Runnable inBody) throws Throwable {
        // The Runnable is wrapped as the body of an InZk.get call on index.zul, and the execution
        // handle is ignored.
        com.talbero.yard.zk.InZk.get("index.zul", inExec -> inBody.run());
    }

    @Before
    public void setUp() {
        YardPlatform.start();
        // The dialog answer is reset to null before each test, since tests below answer dialogs
        // with OK or YES.
        OptionDialog.answer(null);
        _model = YardBinModel.findOrCreateYardBinModel("YM" + System.nanoTime(), ContextHelper.getThreadYard());
        _facade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
    }

    private static Point point(double inX, double inY) {
        // A plain 2D point in the same units as the model's coordinates, such as (1000, 0) for a
        // path end.
        return GF.createPoint(new Coordinate(inX, inY));
    }

    /** The locations of the vertices of the model's graph "YARD", by id. */
    private Map<Object, Object> vertices() {
        // The facade is asked for only the id and location of each vertex in the model's graph
        // named YARD.
        com.talbero.framework.query.common.api.QueryResult qr = _facade.findAllVerticesFromOwningBin(ContextHelper.getThreadUserContext(), MessageCollectorFactory.createMessageCollector(),
                _model.getAbnGkey(), "YARD", new MetafieldIdList(new com.talbero.framework.metafields.MetafieldId[]{GraphField.GRV_ID, GraphField.GRV_LOCATION}));
        Map<Object, Object> vertices = new java.util.HashMap<>();
        // Each result row is one vertex; the map keys are ids in their stored form, so callers
        // look them up through formatAutoGenIdForDb.
        for (int i = 0; i < qr.getTotalResultCount(); i++) {
            vertices.put(qr.getValue(i, GraphField.GRV_ID), qr.getValue(i, GraphField.GRV_LOCATION));
        }
        return vertices;
    }

    /** The gkey of the model's vertex with the id shown on the form. */
    private Serializable vertex(Object inUiId) {
        // The form shows ids in their UI form, so each one is converted to the stored form before
        // the lookup; vertices with the same id in another model are skipped by checking the
        // owning bin of their owning graph.
        for (Object found : find("GraphVertex", GraphField.GRV_ID, GraphVertexIdProcessor.formatAutoGenIdForDb((String) inUiId))) {
            if (_model.equals(((GraphVertex) found).getGrvOwningGraph().getGrgOwningBin())) {
                return ((GraphVertex) found).getGrvGkey();
            }
        }
        // Null is returned when no vertex with that id belongs to this model.
        return null;
    }

    /** The node path form for a path drawn from inFrom to inTo, both ends new nodes. */
    private FormController nodePath(Point inFrom, Point inTo) {
        // The path geometry is the straight line between the two points, and the direct distance
        // is fixed at 10 whatever points are given.
        return open("FORM_YARD_NODE_PATH", "yardModelGkey", _model.getAbnGkey(), "grgName", "YARD", "label", "Add Yard Path", "startNode", inFrom,
                "endNode", inTo, "grePathSpace", GF.createLineString(new Coordinate[]{inFrom.getCoordinate(), inTo.getCoordinate()}), "greDirectDistanceM", 10.0);
    }

    /** A stack block of the model made through its forms, with sections in rows 1 to inRows and columns 1 and 2. */
    private Serializable block(int inRows) {
        // Every call names the block B1, and the block is then taken as the model's first
        // StackBlock, so each test calls this at most once.
        Assert.assertFalse(submit(open("FORM_YARD_STACK_BLOCK", "yardModelGkey", _model.getAbnGkey(), "x", 0.0, "y", 0.0),
                BinField.ABN_NAME, "B1", YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.GRID, YardField.AYBLK_LABEL_SCHEME_HOST, "B1R2C2", YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B1R2C2.T1").hasError());
        Serializable block = ((AbstractBin) find("StackBlock", BinField.ABN_PARENT_BIN, _model.getAbnGkey()).get(0)).getAbnGkey();
        // Sections are made in one bulk form over rows 1 to inRows and columns 1 to 2, with the
        // block as master.
        Assert.assertFalse(submit(open("FORM_BULK_CREATE_YARD_SECTIONS", "masterRefFieldValue", block), YardBizMetafield.FORM_DATA_FIRST_ROW, 1,
                YardBizMetafield.FORM_DATA_LAST_ROW, inRows, YardBizMetafield.FORM_DATA_FIRST_COLUMN, 1, YardBizMetafield.FORM_DATA_LAST_COLUMN, 2).hasError());
        return block;
    }

    @Test
    public void testNodePathFormOffersToMoveExistingNode() {
        // Both ends of the first path are new, so saving it creates two vertices.
        FormController form = nodePath(point(0, 0), point(1000, 0));
        // The label attribute given to the form becomes its title.
        Assert.assertEquals("Add Yard Path", form.createFormViewTitle());
        // The form fills in an id for the new start node, which is kept for reuse on the second
        // path.
        String from = (String) form.getFormWidget(YardBizMetafield.FROM_VERTEX_ID).getValue();
        Assert.assertNotNull(from);
        BizResponse response = submit(form);
        Assert.assertFalse(String.valueOf(response), response.hasError());
        Assert.assertEquals(2, vertices().size());
        // a new start node named like an existing one: the user is asked whether to move that node
        Assert.assertTrue(submit(nodePath(point(0, 500), point(1000, 500)), YardBizMetafield.FROM_VERTEX_ID, from).hasError());
        Assert.assertNotNull(OptionDialog.getPendingQuestion());
        OptionDialog.answer(ButtonType.OK);
        // Three vertices remain: the reused start node moved to (0, 500), the first path's end at
        // (1000, 0), and the new end at (1000, 500).
        Assert.assertEquals(3, vertices().size());
        // The id from the form is converted to its stored form to look up the moved node's
        // location.
        Assert.assertEquals(point(0, 500), vertices().get(GraphVertexIdProcessor.formatAutoGenIdForDb(from)));
    }

    @Test
    public void testRowVerticesAndPathsForBlockBinPath() {
        // A block with three rows of sections; the vertex count checked at the end follows this
        // number.
        Serializable block = block(3);
        // This path runs from (-5000, -1000) to (5000, -1000), and its two end vertices become the
        // bin path's ingress and egress.
        FormController path = nodePath(point(-5000, -1000), point(5000, -1000));
        Object from = path.getFormWidget(YardBizMetafield.FROM_VERTEX_ID).getValue();
        Object to = path.getFormWidget(YardBizMetafield.TO_VERTEX_ID).getValue();
        Assert.assertFalse(submit(path).hasError());
        // The ids shown on the form are turned into vertex keys through vertex, which also checks
        // that they belong to this model.
        Serializable ingress = vertex(from);
        Serializable egress = vertex(to);
        // A bin path with index 0 owned by the block, entering at the path's start vertex and
        // leaving at its end vertex.
        BizResponse response = submit(open("FORM_YARD_BIN_PATH", "yardModelGkey", _model.getAbnGkey(), "masterRefFieldId", "bphOwnerBin",
                "masterRefFieldValue", block, "bphPathIndex", 0, "bphIngressVertex", ingress), YardField.BPH_EGRESS_VERTEX, egress);
        Assert.assertFalse(String.valueOf(response), response.hasError());
        List binPaths = find("YardBinPath", YardField.BPH_OWNER_BIN, block);
        Assert.assertEquals(1, binPaths.size());
        Serializable binPath = ((com.talbero.framework.persistence.HibernatingEntity) binPaths.get(0)).getPrimaryKey();
        // Section bin paths are created in bulk from this bin path, with the ingress at the low
        // end.
        response = submit(open("FORM_BULK_CREATE_SECTION_YARD_BIN_PATHS", "yardModelGkey", _model.getAbnGkey(), "yardBinPathGkey", binPath),
                YardField.BPH_INGRESS_IS_LOW_END, true);
        Assert.assertFalse(String.valueOf(response), response.hasError());
        // The two path ends plus three more vertices, matching the block's three rows.
        Assert.assertEquals(2 + 3, vertices().size());
    }

    @Test
    public void testBinCoordinateDetailFormTableAndDelete() throws Exception {
        // Two reference points at (0, 0) and (1000, 1000) with coordinates 4.00/52.00 and
        // 4.01/52.01; the latitude 52.005 and longitude 4.005 given to the detail below lie
        // between them.
        for (int i = 0; i < 2; i++) {
            Assert.assertFalse(submit(open("FORM_REFERENCE_POINT", "yardModelGkey", _model.getAbnGkey(), "x", 1000.0 * i, "y", 1000.0 * i),
                    YardField.YMRP_SPATIAL_X_COORD, 4.0 + i / 100.0, YardField.YMRP_SPATIAL_Y_COORD, 52.0 + i / 100.0).hasError());
        }
        // The track plan's polygon is a buffer of 100 around the origin, and its point count is
        // read before the detail is added.
        Assert.assertFalse(submit(open("FORM_TRACK_PLAN", "yardModelGkey", _model.getAbnGkey(), "abnPolygon", point(0, 0).buffer(100)), BinField.ABN_NAME, "TP1").hasError());
        AbstractBin plan = (AbstractBin) find("TrackPlan", BinField.ABN_PARENT_BIN, _model.getAbnGkey()).get(0);
        int points = plan.getAbnPolygon().getNumPoints();
        // The yard's model is set only for the detail's save and set back to null right after.
        ContextHelper.getThreadYard().setYrdBinModel(_model);
        Map<String, Object> child = Map.of("masterRefFieldId", "bcdOwnerBin", "masterRefFieldValue", plan.getAbnGkey());
        // Saving detail P1 at sequence 2 is expected to add exactly one point to the plan's
        // polygon, and the child table then has one row per polygon point.
        BizResponse response = submit(open("FORM_BIN_COORDINATE_DETAIL", "masterRefFieldId", "bcdOwnerBin", "masterRefFieldValue", plan.getAbnGkey()),
                BinField.BCD_ID, "P1", BinField.BCD_SEQUENCE, 2, YardBizMetafield.BCD_LATITUDE, 52.005, YardBizMetafield.BCD_LONGITUDE, 4.005);
        ContextHelper.getThreadYard().setYrdBinModel(null);
        Assert.assertFalse(String.valueOf(response), response.hasError());
        Assert.assertEquals(points + 1, plan.getAbnPolygon().getNumPoints());
        List<Object> ids = column("TABLE_CHILD_BIN_COORDINATE_DETAILS", BinField.BCD_ID, child);
        Assert.assertEquals(points + 1, ids.size());
        Assert.assertTrue(ids.contains("P1"));
        Serializable detail = ((com.talbero.framework.persistence.HibernatingEntity) find("BinCoordinateDetail", BinField.BCD_ID, "P1").get(0)).getPrimaryKey();
        // The delete command for the detail's key raises a question, and answering YES is followed
        // by P1 being gone from the table.
        new ShowBinCoordinateDetailDeleteFormCommand("FORM_BIN_COORDINATE_DETAIL").execute("BinCoordinateDetail", new Serializable[]{detail});
        OptionDialog.answer(ButtonType.YES);
        Assert.assertFalse(column("TABLE_CHILD_BIN_COORDINATE_DETAILS", BinField.BCD_ID, child).contains("P1"));
    }

    @Test
    public void testConvertTwoWayPathToOneWayInZk() throws Throwable {
        // A one-way path from V1 at (0, 0) to V2 at (1000, 0) is made straight through the facade,
        // and convertYardPathToTwoWayPath then returns the key of its reverse path.
        FieldChanges fc = new FieldChanges();
        fc.setFieldChange(YardBizMetafield.FROM_VERTEX_ID, "V1");
        fc.setFieldChange(GraphField.GRE_FROM_VERTEX, point(0, 0));
        fc.setFieldChange(YardBizMetafield.TO_VERTEX_ID, "V2");
        fc.setFieldChange(GraphField.GRE_TO_VERTEX, point(1000, 0));
        fc.setFieldChange(GraphField.GRE_PATH_SPACE, GF.createLineString(new Coordinate[]{new Coordinate(0, 0), new Coordinate(1000, 0)}));
        Serializable path = _facade.processYardNodePath(ContextHelper.getThreadUserContext(), MessageCollectorFactory.createMessageCollector(),
                _model.getAbnGkey(), fc, null, null, new ArrayList<>(), new ArrayList<>(), "YARD").get(0);
        Serializable other = _facade.convertYardPathToTwoWayPath(ContextHelper.getThreadUserContext(), MessageCollectorFactory.createMessageCollector(), path);
        inZk(() -> {
            FormController form = open("FORM_CONVERT_TWO_WAY_TO_ONE_WAY_PATH", "entityGkey", path, "greOtherPathGkey", other, "yardModelGkey", _model.getAbnGkey());
            // The form offers both directions by their vertex ids; choosing the reverse path's key
            // is followed, after the execution, by that path being deleted and the original kept.
            Assert.assertEquals(List.of("V1 -> V2", "V2 -> V1"), YardModelFormsTest.choices(form, YardBizMetafield.GRE_FORMATED_PATH));
            BizResponse response = submit(form, YardBizMetafield.GRE_FORMATED_PATH, other);
            Assert.assertFalse(String.valueOf(response), response.hasError());
        });
        Assert.assertTrue(find("GraphPath", GraphField.GRE_GKEY, other).isEmpty());
        Assert.assertEquals(1, find("GraphPath", GraphField.GRE_GKEY, path).size());
    }

    @Test
    public void testPrestageLocationFormInZk() throws Throwable {
        com.vividsolutions.jts.geom.LineString line = GF.createLineString(new Coordinate[]{new Coordinate(0, 0), new Coordinate(0, 100)});
        Assert.assertFalse(submit(open("FORM_TRACK_PLAN", "yardModelGkey", _model.getAbnGkey(), "abnPolygon", line.buffer(500)), BinField.ABN_NAME, "TP1").hasError());
        com.talbero.yard.business.model.TrackPlan plan = (com.talbero.yard.business.model.TrackPlan) find("TrackPlan", BinField.ABN_PARENT_BIN, _model.getAbnGkey()).get(0);
        // The prestage group is made directly on the entity and not through a form.
        Serializable group = com.talbero.yard.business.model.PrestageGroup.createPrestageGroup(plan, "G1").getPrimaryKey();
        Serializable block = block(1);
        inZk(() -> {
            // The model key is put on the request context for the forms opened in this execution.
            com.talbero.framework.presentation.context.PresentationContextUtils.getRequestContext().setAttribute("yardModelGkey", _model.getAbnGkey());
            VariformUiCommand table = new VariformUiCommand("TABLE_PRESTAGE_LOCATIONS");
            // Opening the table yields the controller that the location form receives as its
            // source table.
            table.execute(Map.of("masterRefFieldId", "pslPrestageGroup", "masterRefFieldValue", group));
            Object[] attrs = {"masterRefFieldValue", group, "sourceTableController", table.getAttribute("controller")};
            // no rail track in the group's track plan yet: the form does not open
            Assert.assertNull(open("FORM_PRESTAGE_LOCATION", attrs).getParentWindow());
            // Rail track R1 on the plan's line with spot length 10; after it exists, the location
            // form opens and saves with the block.
            Assert.assertFalse(submit(open("FORM_RAIL_TRACK", "trackPlanGkey", plan.getAbnGkey(), "abnCenterline", line),
                    BinField.ABN_NAME, "R1", YardBizMetafield.TPS_SPOT_LENGTH, 10.0).hasError());
            BizResponse response = submit(open("FORM_PRESTAGE_LOCATION", attrs), YardField.PSL_BLOCK, block);
            Assert.assertFalse(String.valueOf(response), response.hasError());
        });
        // Checked after the execution: the group has exactly one prestage location.
        Assert.assertEquals(1, find("PrestageLocation", YardField.PSL_PRESTAGE_GROUP, group).size());
    }

    /** The text of the labels in the view (and its children). */
    private static String text(org.zkoss.zk.ui.Component inView) {
        // Each label's value is followed by a newline, so a contains check can match a whole
        // report message.
        StringBuilder text = new StringBuilder();
        for (org.zkoss.zk.ui.Component label : org.zkoss.zk.ui.select.Selectors.find(inView, "label")) {
            text.append(((org.zkoss.zul.Label) label).getValue()).append('\n');
        }
        return text.toString();
    }

    /** A stack block of the model with two sections, its label schemes (host, UI) and row name table set. */
    private Serializable stackBlock(String inHostScheme, String inUiScheme, Object inRowNames) {
        // block(2) makes the block and its sections; the schemes and row name table are then set
        // directly through the facade rather than through a form.
        Serializable block = block(2);
        FieldChanges fc = new FieldChanges();
        fc.setFieldChange(com.talbero.spatial.BlockField.ABL_CONV_ID_ROW_STD, inRowNames);
        fc.setFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST, inHostScheme);
        fc.setFieldChange(YardField.AYBLK_LABEL_U_I_FULL_POSITION, inUiScheme);
        _facade.updateStackBlockBinNameTableReference(ContextHelper.getThreadUserContext(), MessageCollectorFactory.createMessageCollector(), block, fc);
        return block;
    }

    /** The report's text after the form inFormId, opened for inGkey from the report's table inTableId, saved the values. */
    static String fixInReport(Object inView, ValidateYardPanelController inPanel, String inTableId, String inFormId, Serializable inGkey, Object... inValues) {
        // The sub-panel's table command supplies the ui manager and controller, which are passed
        // to the form as its source table.
        VariformUiCommand table = inPanel.getCommandBelongingToSubPanel(inTableId);
        BizResponse response = submit(open(inFormId, "entityGkey", inGkey, "sourceTableSharedUiManager", table.getAttribute("uiManager"),
                "sourceTableController", table.getAttribute("controller")), inValues);
        Assert.assertFalse(String.valueOf(response), response.hasError());
        // The whole view's label text is returned after the save so the caller can check which
        // report messages remain.
        return text((org.zkoss.zk.ui.Component) inView);
    }

    @Test
    public void testValidateReportAndFixObsoleteNameTablesInZk() throws Throwable {
        List<com.talbero.spatial.business.model.BinNameTable> tables = new ArrayList<>();
        // Two name tables are made, OLD and then NEW; OLD is then referenced by the block and by
        // one section.
        for (String name : new String[]{"OLD", "NEW"}) {
            Assert.assertFalse(submit(open("FORM_BIN_NAME_TABLE", "masterRefFieldId", "bntOwningBin", "masterRefFieldValue", _model.getAbnGkey()),
                    BinField.BNT_TABLE_NAME, name).hasError());
            tables.add((com.talbero.spatial.business.model.BinNameTable) find("BinNameTable", BinField.BNT_TABLE_NAME, name).get(0));
        }
        Serializable block = stackBlock("B1C2", "B1C2", tables.get(0));
        Serializable section = ((AbstractBin) find("YardSection", BinField.ABN_PARENT_BIN, block).get(0)).getAbnGkey();
        FieldChanges fc = new FieldChanges();
        fc.setFieldChange(com.talbero.spatial.BlockField.ASN_CONV_ID_COL, tables.get(0));
        _facade.updateSectionBinNameTableReference(ContextHelper.getThreadUserContext(), MessageCollectorFactory.createMessageCollector(), section, fc);
        // OLD is marked obsolete only after both references are stored, so the report finds a
        // block and a section that refer to an obsolete table.
        tables.get(0).setLifeCycleState(com.talbero.framework.business.atoms.LifeCycleStateEnum.OBSOLETE);
        inZk(() -> {
            VariformUiCommand report = new VariformUiCommand("FORM_YARD_MODEL_REPORT");
            Object view = report.execute(Map.of("yardModelGkey", _model.getAbnGkey()));
            ValidateYardPanelController panel = (ValidateYardPanelController) report.getAttribute("controller");
            String blocks = FrameworkPresentationUtils.getTranslation(YardPropertyKeys.STACK_BLOCKS_REFERRING_TO_OBSOLETE_BIN_NAMES);
            String sections = FrameworkPresentationUtils.getTranslation(YardPropertyKeys.YARD_SECTIONS_REFERRING_TO_OBSOLETE_BIN_NAMES);
            // All three texts must appear before anything is mended: the translated block and
            // section messages and the section heading.
            Assert.assertTrue(text((org.zkoss.zk.ui.Component) view).contains(blocks));
            Assert.assertTrue(text((org.zkoss.zk.ui.Component) view).contains(sections));
            Assert.assertTrue(text((org.zkoss.zk.ui.Component) view).contains("Sections With Obsolete Name Tables"));
            // Setting the block's row table to NEW clears the block message while the section
            // message stays.
            String text = fixInReport(view, panel, "TABLE_STACK_BLOCK_NAME_TABLE", "FORM_UPDATE_STACK_BLOCK_NAME_TABLE", block,
                    com.talbero.spatial.BlockField.ABL_CONV_ID_ROW_STD, tables.get(1).getBntGkey());
            Assert.assertFalse(text, text.contains(blocks));
            Assert.assertTrue(text, text.contains(sections));
            // Both column fields of the section are set to NEW, after which the section message is
            // gone too.
            text = fixInReport(view, panel, "TABLE_YARD_SECTION_NAME_TABLE", "FORM_UPDATE_SECTION_NAME_TABLE", section,
                    com.talbero.spatial.BlockField.ASN_CONV_ID_COL, tables.get(1).getBntGkey(), YardField.YRDSCTN_CONV_ID_COL40, tables.get(1).getBntGkey());
            Assert.assertFalse(text, text.contains(sections));
        });
    }

    @Test
    public void testFixBlockNamingSchemeInZk() throws Throwable {
        // The host and UI schemes differ and no row name table is set, so the report shows the
        // mismatch message.
        Serializable block = stackBlock("B1C2", "B2C1", null);
        inZk(() -> {
            VariformUiCommand report = new VariformUiCommand("FORM_YARD_MODEL_REPORT");
            Object view = report.execute(Map.of("yardModelGkey", _model.getAbnGkey()));
            String mismatch = FrameworkPresentationUtils.getTranslation(YardPropertyKeys.BLOCK_NAME_SCHEMES_MISMATCH);
            Assert.assertTrue(text((org.zkoss.zk.ui.Component) view).contains(mismatch));
            // Setting the host scheme to B2C1, equal to the UI scheme, is followed by the mismatch
            // message disappearing.
            String text = fixInReport(view, (ValidateYardPanelController) report.getAttribute("controller"), "TABLE_STACK_BLOCK_NAMING_SCHEME",
                    "FORM_STACK_BLOCK_NAMING_SCHEME", block, YardField.AYBLK_LABEL_SCHEME_HOST, "B2C1");
            Assert.assertFalse(text, text.contains(mismatch));
        });
    }

    @Test
    public void testExpertDeckingStrategiesTableAndPenaltiesForm() throws Exception {
        Serializable yard = ContextHelper.getThreadYard().getYrdGkey();
        // Penalty maps are stored for two strategies under the keys EXPDCT and OTHER; only S1,
        // stored under EXPDCT, is expected in the expert table.
        com.talbero.yard.business.decking.DeckingPenaltyUtils.setDeckingPenaltyMap(yard, "EXPDCT", "S1", Map.of("20'", "5", "40'", "3"));
        com.talbero.yard.business.decking.DeckingPenaltyUtils.setDeckingPenaltyMap(yard, "OTHER", "S2", Map.of("20'", "1"));
        List<Object> names = column("TABLE_EXPERT_DECKING_STRATEGIES", YardGuiMetafield.ED_STRATEGY_NAME, Map.of());
        Assert.assertTrue(names.contains("S1"));
        Assert.assertFalse(names.contains("S2"));
        // A new table manager builds the same rows as the table; S1's index in the name column
        // picks its row, and that row's primary key opens the penalties form.
        com.talbero.framework.presentation.view.ISharedUiTableManager manager = new com.talbero.yard.presentation.view.ExpertDeckingStrategiesSharedUiTableManager();
        Object strategy = manager.createModel(Map.of()).get(names.indexOf("S1")).getEntityPrimaryKey();
        FormController form = open("FORM_ED_PENALTIES", "entityGkey", strategy);
        Assert.assertEquals("DEPART_TRUCK", form.getFormWidget(YardGuiMetafield.ED_STRATEGY_DEPART_MODE).getValue());
        // The penalties are listed one per line in the order 20' then 40', each as three spaces,
        // the size, a tab and the penalty.
        Assert.assertEquals("   20'\t5\n   40'\t3\n", form.getFormWidget(YardGuiMetafield.ED_FORMATTED_STRATEGY_PENALTIES).getValue());
    }
}
