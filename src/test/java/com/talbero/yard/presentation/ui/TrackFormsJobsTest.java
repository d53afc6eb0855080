/*
 * Builds a track plan and rail track per test through their forms, then checks the track forms and
 * commands the yard editor uses. The tests cover field enabling, create-versus-edit after an edit
 * command, a clone without a name, track position validation and hidden create-only rows. setUp
 * chains the calls: the plan is created on the model and found by parent, and the rail track is
 * created on that plan and found the same way.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.portal.IArgoYardBizFacade;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.ui.CarinaWidget;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.business.model.RailTrack;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.TrackSpot;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.presentation.ui.command.ShowCloneFormCommand;
import com.talbero.yard.zk.InZk;
import com.talbero.yard.zk.server.application.controller.YardEditorCommandManager;
import com.talbero.yard.zk.server.application.controller.YardEditorViewController;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Textbox;

import java.util.List;
import java.util.Map;

import static com.talbero.yard.presentation.ui.YardFormsTest.find;
import static com.talbero.yard.presentation.ui.YardFormsTest.open;
import static com.talbero.yard.presentation.ui.YardFormsTest.submit;

/** The track plan, rail track and crane track forms as the yard editor opens them. */
public class TrackFormsJobsTest {

    private static final LineString LINE = new GeometryFactory().createLineString(new Coordinate[]{new Coordinate(0, 0), new Coordinate(0, 100)});
    private YardBinModel _model;
    private TrackPlan _plan;
    private AbstractBin _rail;

    @BeforeClass
    public static void startServer() throws Exception {
        InZk.start();
    }

    @Before
    public void setUp() {
        _model = YardBinModel.findOrCreateYardBinModel("TF" + System.nanoTime(), ContextHelper.getThreadYard());
        // The track plan form is opened with a polygon around LINE and submitted with only a name;
        // an error fails setup before any test runs.
        Assert.assertFalse(submit(open("FORM_TRACK_PLAN", "yardModelGkey", _model.getAbnGkey(), "abnPolygon", LINE.buffer(500)),
                BinField.ABN_NAME, "TP1").hasError());
        _plan = (TrackPlan) find("TrackPlan", BinField.ABN_PARENT_BIN, _model.getAbnGkey()).get(0);
        // Creating the rail needs the plan's key, so it follows the plan lookup. The spot length
        // is given as 10.0.
        Assert.assertFalse(submit(open("FORM_RAIL_TRACK", "trackPlanGkey", _plan.getAbnGkey(), "abnCenterline", LINE),
                BinField.ABN_NAME, "R1", YardBizMetafield.TPS_SPOT_LENGTH, 10.0).hasError());
        _rail = (AbstractBin) find("RailTrack", BinField.ABN_PARENT_BIN, _plan.getAbnGkey()).get(0);
    }

    private static void type(FormController inForm, MetafieldId inField, String inText) {
        Textbox box = (Textbox) ((CarinaWidget) inForm.getFormWidget(inField)).getComponent();
        box.setValue(inText);
        // The event is sent explicitly because setValue does not fire onChange, and the
        // spots-relative listener in the form depends on it.
        Events.sendEvent(Events.ON_CHANGE, box, null);
    }

    /** Clearing "Spots Are Relative" again offers the sub-spot name tables. */
    @Test
    public void testSpotsAreRelativeCleared() throws Throwable {
        InZk.get("index.zul", inExec -> {
            FormController form = open("FORM_TRACK_PLAN", "yardModelGkey", _model.getAbnGkey());
            type(form, YardField.TPP_SPOTS_ARE_RELATIVE, "true");
            Combobox subSpots = (Combobox) ((CarinaWidget) form.getFormWidget(YardField.TPP_SUB_SPOT_NAME_TABLE)).getComponent();
            Assert.assertTrue(subSpots.isDisabled());
            // Typing an empty value clears the flag; the same combobox object is checked again
            // without reopening the form.
            type(form, YardField.TPP_SPOTS_ARE_RELATIVE, "");
            Assert.assertFalse(subSpots.isDisabled());
        });
    }

    /** "Add Rail Track" on the map after "Edit Rail Track" opens a form for a new track, not the one edited. */
    @Test
    public void testNewRailTrackAfterEdit() throws Throwable {
        InZk.get("redirect.zul?page=yardEditor.zul&entityGkey=" + _model.getAbnGkey(), inExec -> {
            YardEditorCommandManager commands = new YardEditorCommandManager(InZk.composer(inExec, YardEditorViewController.class));
            // The same command id is built twice. The edit gets the rail's key as source and
            // entityGkey; the add gets only the plan key and a centerline.
            IBaseCommand edit = commands.buildCommand("openRailTrackCommand");
            edit.setSource(List.of(_rail.getAbnGkey()));
            commands.executeCommand(edit, Map.of("entityGkey", _rail.getAbnGkey()));
            IBaseCommand add = commands.buildCommand("openRailTrackCommand");
            commands.executeCommand(add, Map.of("trackPlanGkey", _plan.getAbnGkey(), BinField.ABN_CENTERLINE.getFieldId(), LINE));
            // The add command's own controller must be in CREATE, showing that the edit command's
            // entity did not carry over.
            Assert.assertEquals(FormAction.CREATE, ((FormController) add.getAttribute("controller")).getFormAction());
        });
    }

    /** A clone left without a name is refused and makes no track. */
    @Test
    public void testCloneWithoutNameRefused() throws Throwable {
        InZk.get("index.zul", inExec -> {
            ShowCloneFormCommand clone = new ShowCloneFormCommand("FORM_CLONE_RAIL_TRACK");
            clone.setSource(List.of(_rail.getAbnGkey()));
            clone.execute(Map.of("entityId", "RailTrack", "entityGkey", _rail.getAbnGkey()));
            // A null submit result means the form refused to save.
            Assert.assertNull(((FormController) clone.getAttribute("controller")).submit());
        });
        // Counted after the ZK body ends, so only the rail made in setUp exists under the plan.
        Assert.assertEquals(1, find("RailTrack", BinField.ABN_PARENT_BIN, _plan.getAbnGkey()).size());
    }

    /** A spot of a track with an alphanumeric name is a valid track position. */
    @Test
    public void testAlphanumericSpotIsValidPosition() {
        // The yard must point at this model, so "R1" is looked up among this model's tracks.
        ContextHelper.getThreadYard().setYrdBinModel(_model);
        TrackSpot.findOrCreateTrackSpot((RailTrack) _rail, "A1");
        IArgoYardBizFacade facade = (IArgoYardBizFacade) Roastery.getBean("argoYardBizFacade");
        Assert.assertTrue(facade.isValidTrackPosition(ContextHelper.getThreadUserContext(), MessageCollectorFactory.createMessageCollector(), "R1", "A1"));
    }

    /** A rail track's form hides the rows of the fields entered only when the track is made. */
    @Test
    public void testCreateOnlyRowsHidden() throws Throwable {
        InZk.get("index.zul", inExec -> {
            // Opened with the rail's key, so the form edits an existing track; the track width row
            // belongs to the fields entered only when a track is made.
            FormController form = open("FORM_RAIL_TRACK", "entityGkey", _rail.getAbnGkey(), "trackPlanGkey", _plan.getAbnGkey());
            // The check is on the widget's parent, the row, because the row is what the form
            // hides.
            Assert.assertFalse(((CarinaWidget) form.getFormWidget(YardBizMetafield.TPT_TRACK_WIDTH)).getComponent().getParent().isVisible());
        });
    }
}
