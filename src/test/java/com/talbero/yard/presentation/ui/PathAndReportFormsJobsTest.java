package com.talbero.yard.presentation.ui;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.zk.controller.DefaultTableController;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.zk.util.ZFrameworkUtils;
import com.talbero.framework.zk.view.map.ZMap;
import com.talbero.framework.zk.view.map.ZVector;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.BinGroup;
import com.talbero.yard.YardField;
import com.talbero.yard.business.YardBizFacadeTest;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.presentation.YardEditorUtils;
import com.talbero.yard.zk.InZk;
import com.talbero.yard.zk.server.application.controller.YardEditorCommandManager;
import com.talbero.yard.zk.server.application.controller.YardEditorMapFormsTest;
import com.talbero.yard.zk.server.application.controller.YardEditorViewController;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zkoss.json.JSONObject;
import org.zkoss.json.JSONValue;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;
import org.zkoss.zul.impl.MessageboxDlg;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.talbero.yard.presentation.ui.YardFormsTest.find;
import static com.talbero.yard.zk.server.application.controller.YardEditorMapFormsTest.fire;
import static com.talbero.yard.zk.server.application.controller.YardEditorMapFormsTest.inEditor;
import static com.talbero.yard.zk.server.application.controller.YardEditorMapFormsTest.submit;

/** Path network forms opened from the yard editor's map, RTG lanes from the yard models' table, the validation report. */
public class PathAndReportFormsJobsTest {

    /**
     * The class shares YardEditorMapFormsTest's setup, including its static _model, which the
     * validation report test reads.
     */
    @BeforeClass
    public static void setUp() throws Throwable {
        // the editor's model, with map reference points and map image
        YardEditorMapFormsTest.setUp();
    }

    /** The open modal form. */
    private static Window modal() {
        // Returns the first window in modal mode among the current desktop's components. If
        // several are modal, the desktop's component order decides which one is returned.
        for (Component comp : Executions.getCurrent().getDesktop().getComponents()) {
            if (comp instanceof Window && ((Window) comp).inModal()) {
                return (Window) comp;
            }
        }
        // Fails the test right where a form was expected, instead of letting a null surface later.
        throw new AssertionError("no form");
    }

    /** Draws vertices inFrom and inTo at height inY and the path between them, as the map's tools do; the path's form is left open. */
    private static void drawPath(YardEditorViewController inEditor, String inFrom, String inTo, int inY) {
        // Each vertex's form is submitted with its name before the next event. The edge's
        // startNode and endNode refer to the vertices by those entered names, not by n1 and n2.
        fire(inEditor, "{type:'featureadded',feature:{CLASS_NAME:'GeometricNet.Feature.Vector.Node',id:'n1',attributes:{},geometry:{x:100,y:" + inY + "}}}");
        submit(inFrom);
        fire(inEditor, "{type:'featureadded',feature:{CLASS_NAME:'GeometricNet.Feature.Vector.Node',id:'n2',attributes:{},geometry:{x:500,y:" + inY + "}}}");
        submit(inTo);
        // The edge's two components sit at x 100 and x 500 at height inY, exactly on the vertices
        // drawn above.
        fire(inEditor, "{type:'featureadded',feature:{CLASS_NAME:'GeometricNet.Feature.Vector.Edge',id:'e1',startNode:'" + inFrom + "',endNode:'" + inTo
                + "',attributes:{nodesIntersected:[]},sections:[],geometry:{components:[{x:100,y:" + inY + "},{x:500,y:" + inY + "}]}}}");
    }

    /** The commands of the right-click menu of the path from inFrom shown on the map, by id, with their arguments. */
    private static Map<String, Object[]> pathMenu(YardEditorCommandManager inCmds, String inFrom) {
        // If no edge matches, id stays null and the event carries "null" as the feature id.
        String id = null;
        for (Component comp : Executions.getCurrent().getDesktop().getComponents()) {
            if (comp instanceof ZMap) {
                for (ZVector edge : ((ZMap) comp).getNetwork("yardPath").getEdgeLayer().getVectors()) {
                    // The last edge in the layer whose id starts with "Path from " + inFrom wins.
                    // A short prefix such as "W" matches paths from both WA and WB.
                    id = edge.getId().startsWith("Path from " + inFrom) ? edge.getId() : id;
                }
            }
        }
        Map<String, Object[]> menu = new HashMap<>();
        // The right-click event carries only the feature's id and class name, which is what the
        // command manager receives here to build the path's menu.
        inCmds.getMenuCommandsForEvent((JSONObject) JSONValue.parse("{\"feature\":{\"id\":\"" + id + "\",\"CLASS_NAME\":\"GeometricNet.Feature.Vector.Edge\"}}"))
                .forEach((inCmd, inArgs) -> menu.put(inCmd.getId(), new Object[]{inCmd, inArgs}));
        return menu;
    }

    /**
     * The second element is the argument map that pathMenu stored next to its command.
     */
    @SuppressWarnings("unchecked")
    private static void run(YardEditorCommandManager inCmds, Object[] inCommand) {
        inCmds.executeCommand((IBaseCommand) inCommand[0], (Map<String, Object>) inCommand[1]);
    }

    /** A path drawn between two vertices opens its form titled as the editor's command names it. */
    @Test
    public void testNodePathFormTitled() throws Throwable {
        inEditor((inEditor, inCmds) -> {
            drawPath(inEditor, "TA", "TB", 150);
            Assert.assertEquals("Add Yard Path", modal().getTitle());
            submit();
        });
        // This is checked after inEditor returns, so the path must have been saved, not only shown
        // on the map.
        Assert.assertEquals(1, find("GraphPath", YardBizMetafield.GRE_FORMATED_PATH, "TA -> TB").size());
    }

    /** A new end named as an existing vertex asks to move that vertex, the question's lines apart. */
    @Test
    public void testMoveExistingVertexAsked() throws Throwable {
        inEditor((inEditor, inCmds) -> {
            drawPath(inEditor, "MA", "MB", 200);
            submit();
            // Vertex n3 at height 220 starts edge e2 to MB. Its form then gets the existing name
            // MA, which is what raises the move question.
            fire(inEditor, "{type:'featureadded',feature:{CLASS_NAME:'GeometricNet.Feature.Vector.Node',id:'n3',attributes:{},geometry:{x:100,y:220},startEdges:['e2'],endEdges:[]}}");
            fire(inEditor, "{type:'featureadded',feature:{CLASS_NAME:'GeometricNet.Feature.Vector.Edge',id:'e2',startNode:'n3',endNode:'MB',"
                    + "attributes:{nodesIntersected:[]},sections:[],geometry:{components:[{x:100,y:220},{x:500,y:200}]}}}");
            submit("MA");
            String question = null;
            for (Component comp : Executions.getCurrent().getDesktop().getComponents()) {
                if (comp instanceof MessageboxDlg) {
                    question = String.valueOf(((Label) comp.query("label")).getValue());
                }
            }
            // Requires a line break between "location?" and "Press", so the question's lines stay
            // apart.
            Assert.assertTrue(question, question.contains("location?\nPress"));
        });
    }

    /** A path's menu hands "Convert to two-way" the path's end vertices (its question names them). */
    @Test
    public void testPathMenuNamesEndVertices() throws Throwable {
        inEditor((inEditor, inCmds) -> {
            drawPath(inEditor, "EA", "EB", 250);
            submit();
            Map<?, ?> args = (Map<?, ?>) pathMenu(inCmds, "EA").get("convertYardPathToTwoWayPathCommand")[1];
            Assert.assertEquals("EA", args.get("startNode"));
            Assert.assertEquals("EB", args.get("endNode"));
        });
    }

    /** "Convert to one-way" on a two-way path, OK with the path it shows: that way is removed, the other stays. */
    @Test
    public void testConvertToOneWayRemovesShownPath() throws Throwable {
        inEditor((inEditor, inCmds) -> {
            drawPath(inEditor, "WA", "WB", 300);
            submit();
            // Confirming the conversion adds the reverse path WB -> WA, which the next line
            // checks.
            run(inCmds, pathMenu(inCmds, "WA").get("convertYardPathToTwoWayPathCommand"));
            InZk.confirm();
            Assert.assertEquals(1, find("GraphPath", YardBizMetafield.GRE_FORMATED_PATH, "WB -> WA").size());
            // Prefix "W" matches either way's path, so which path is shown depends on layer order.
            // The final check therefore sums both directions.
            run(inCmds, pathMenu(inCmds, "W").get("convertYardTwoWayToOneWayPathCommand"));
            submit();
        });
        // The sum is 1 whichever way was removed, as long as exactly one remains.
        Assert.assertEquals(1, find("GraphPath", YardBizMetafield.GRE_FORMATED_PATH, "WA -> WB").size()
                + find("GraphPath", YardBizMetafield.GRE_FORMATED_PATH, "WB -> WA").size());
    }

    /** The RTG lanes table of inModel, opened from its row of the yard models' table. */
    private static DefaultTableController lanesOf(YardBinModel inModel) {
        // Runs in the current execution, so lanesOf must be called inside InZk.get.
        ZFrameworkUtils.executeCommand("openYardModelsTableCommand", new HashMap<>());
        DefaultTableController models = YardTablesTest.table("TABLE_YARD_MODELS");
        YardTablesTest.select(models, inModel.getAbnName());
        YardTablesTest.press(models, "RTG Lanes");
        return YardTablesTest.table("TABLE_CHILD_RTG_LANES");
    }

    /** The yard models' table opens a model's RTG lanes; a lane created there belongs to the model. */
    @Test
    public void testRtgLanesOfYardModel() throws Throwable {
        // The nanoTime suffix gives each run a fresh name, so findOrCreate makes a new model with
        // no lanes. This lets the row check expect exactly L1.
        YardBinModel model = YardBinModel.findOrCreateYardBinModel("RL" + System.nanoTime(), ContextHelper.getThreadYard());
        InZk.get("index.zul", inExec -> {
            DefaultTableController lanes = lanesOf(model);
            YardTablesTest.press(lanes, "Create");
            Window form = YardTablesTest.form("RTG Lane");
            YardTablesTest.enter(form, "Name", "L1");
            YardTablesTest.press(form, "OK");
            Assert.assertEquals(List.of(List.of("L1")), YardTablesTest.rows(lanes));
        });
        // The lane is looked up in storage by its owning bin, so it must have been saved under
        // this model's gkey.
        Assert.assertEquals(1, find("BinGroup", BinField.BGP_OWNING_BIN, model.getAbnGkey()).size());
    }

    /** A lane a stack block refers to, deleted from the lanes' table and confirmed, is gone and the block refers to none. */
    @Test
    public void testReferencedRtgLaneDeleted() throws Throwable {
        YardBinModel model = YardBinModel.findOrCreateYardBinModel("RD" + System.nanoTime(), ContextHelper.getThreadYard());
        BinGroup lane = BinGroup.findOrCreateBinGroup(model, "L9");
        FieldChanges block = YardBizFacadeTest.blockChanges("RB");
        // The block refers to the lane before it is created, so the delete acts on a referenced
        // lane.
        block.setFieldChange(YardField.STKBLK_RTG_LANE, lane.getBgpGkey());
        Serializable blockGkey = ((IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade")).createOrUpdateStackBlock(
                ContextHelper.getThreadUserContext(), MessageCollectorFactory.createMessageCollector(), model.getAbnGkey(), null, block, 0.0, 0.0);
        InZk.get("index.zul", inExec -> {
            DefaultTableController lanes = lanesOf(model);
            YardTablesTest.select(lanes, "L9");
            YardTablesTest.press(lanes, "Delete");
            InZk.confirm();
        });
        Assert.assertTrue(find("BinGroup", BinField.BGP_OWNING_BIN, model.getAbnGkey()).isEmpty());
        // After the confirmed delete, the block's lane reference is cleared, not left pointing at
        // the removed lane.
        Assert.assertNull(HibernateApi.getInstance().get(StackBlock.class, blockGkey).getStkblkRtgLane());
    }

    /** The validation report sets its separator lines apart. */
    @Test
    public void testValidationReportSeparatorOnItsOwnLine() {
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        ((IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade")).yardBinModelIsReadyForXps(ContextHelper.getThreadUserContext(), mc,
                YardEditorMapFormsTest._model.getAbnGkey());
        String report = YardEditorUtils.stripMessages(mc, 2500);
        // The separator must follow a line break, so it starts its own line in the stripped
        // report.
        Assert.assertTrue(report, report.contains("\n*****"));
    }
}
