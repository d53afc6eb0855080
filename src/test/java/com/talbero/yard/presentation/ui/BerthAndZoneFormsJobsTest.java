/*
 * Drives the berth marker, prestage group, transfer-zone association, berth model and bin
 * coordinate forms and tables on a bin model made fresh for each test. Some tests open and submit
 * a form through the YardFormsTest helpers and then look up the stored entities; others run inside
 * a ZK request on index.zul, open a table by command, select a row and press its buttons through
 * the YardTablesTest helpers. Tests that need the thread yard to use the model set it before their
 * checks and set it back to null in a finally block.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.zk.controller.DefaultTableController;
import com.talbero.framework.zk.util.ZFrameworkUtils;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.business.YardBizFacadeTest;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.atoms.BerthMarkerTypeEnum;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.model.Berth;
import com.talbero.yard.business.model.BerthMarker;
import com.talbero.yard.business.model.PrestageGroup;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.TransferZoneAssociation;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.spatial.business.model.BinCoordinateDetail;
import com.vividsolutions.jts.geom.Geometry;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.zk.InZk;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.talbero.yard.presentation.ui.YardFormsTest.find;
import static com.talbero.yard.presentation.ui.YardFormsTest.open;
import static com.talbero.yard.presentation.ui.YardFormsTest.submit;
import static com.talbero.yard.presentation.ui.YardTablesTest.enter;
import static com.talbero.yard.presentation.ui.YardTablesTest.form;
import static com.talbero.yard.presentation.ui.YardTablesTest.press;
import static com.talbero.yard.presentation.ui.YardTablesTest.rows;
import static com.talbero.yard.presentation.ui.YardTablesTest.select;
import static com.talbero.yard.presentation.ui.YardTablesTest.table;

/** The berth, prestage, transfer-zone and coordinate forms, from their tables. */
public class BerthAndZoneFormsJobsTest {

    /**
     * Made in setUp with a nanoTime name, so each test starts from its own empty model.
     */
    private YardBinModel _model;

    @BeforeClass
    public static void startServer() throws Exception {
        InZk.start();
    }

    /**
     * Runs before every test; the platform start and the model creation happen each time.
     */
    @Before
    public void setUp() {
        YardPlatform.start();
        OptionDialog.answer(null);
        _model = YardBinModel.findOrCreateYardBinModel("BZ" + System.nanoTime(), ContextHelper.getThreadYard());
    }

    /**
     * Created through the yardManager bean at origin 0,0 with the changes
     * YardBizFacadeTest.blockChanges gives for the name.
     */
    private StackBlock block(String inName) {
        return ((IYardManager) Roastery.getBean("yardManager")).createStackBlock(_model, YardBizFacadeTest.blockChanges(inName), 0.0, 0.0);
    }

    /**
     * Two reference points: i of 0 gives x, y 0.0 and coordinates 4.0, 52.0; i of 1 gives x, y
     * 1000.0 and 4.01, 52.01, since i / 100.0 is a double division. The coordinate tests call this
     * before creating details.
     */
    private void referencePoints() {
        for (int i = 0; i < 2; i++) {
            Assert.assertFalse(submit(open("FORM_REFERENCE_POINT", "yardModelGkey", _model.getAbnGkey(), "x", 1000.0 * i, "y", 1000.0 * i),
                    YardField.YMRP_SPATIAL_X_COORD, 4.0 + i / 100.0, YardField.YMRP_SPATIAL_Y_COORD, 52.0 + i / 100.0).hasError());
        }
    }

    /** The form takes the association's block end (tzaLocation), which the facade's create reads. */
    @Test
    public void testTzAssociationFormTakesItsLocation() {
        Serializable stowage = block("S1").getAbnGkey();
        // The model and both bins are passed when the form opens, so only the location has to be
        // submitted.
        FormController form = open("FORM_TZ_ASSOCIATION", "masterRefFieldValue", _model.getAbnGkey(),
                YardField.TZA_STOWAGE_BIN.getFieldId(), stowage, YardField.TZA_TRANSFER_ZONE_BIN.getFieldId(), block("TZ1").getAbnGkey());
        Assert.assertFalse(submit(form, YardBizMetafield.TZA_LOCATION, TZBlockAssociationEnum.ROWLOW).hasError());
        // Found by the stowage block's gkey, which is unique to this test's new block.
        TransferZoneAssociation tza = (TransferZoneAssociation) find("TransferZoneAssociation", YardField.TZA_STOWAGE_BIN, stowage).get(0);
        Assert.assertEquals(TZBlockAssociationEnum.ROWLOW, tza.getTzaLocation());
    }

    /** A yard model's associations list from its row, with the blocks' names. */
    @Test
    public void testTzAssociationsOfAModelListWithBlockNames() throws Throwable {
        // Stored directly, so the table only has to list it: group G1, blocks S1 and TZ1, location
        // COLHIGH.
        TransferZoneAssociation.createTransferZoneAssociation(_model, block("S1"), block("TZ1"), "G1", TZBlockAssociationEnum.COLHIGH, 0L, 0L);
        InZk.get("index.zul", inExec -> {
            ZFrameworkUtils.executeCommand("openYardModelsTableCommand", new HashMap<>());
            DefaultTableController models = table("TABLE_YARD_MODELS");
            select(models, _model.getAbnName());
            press(models, "TZ Associations");
            Assert.assertEquals(List.of(List.of("G1", "S1", "TZ1", "COLHIGH")), rows(table("TABLE_TRANSFER_ZONE_ASSOCIATION")));
        });
    }

    /** A berth marker cloned without a name is refused and no copy is saved. */
    @Test
    public void testBerthMarkerClonedWithoutNameSavesNothing() {
        // The berth's only marker, which the clone command is pointed at.
        Berth berth = Berth.findOrCreateBerth(_model, "BE1");
        Serializable marker = BerthMarker.createBerthMarker(berth, "B01", BerthMarkerTypeEnum.BOLLARD).getPrimaryKey();
        VariformUiCommand clone = (VariformUiCommand) PortalApplicationContext.getBean("showBerthMarkerCloneFormCommand");
        clone.setSource(List.of(marker));
        // The marker and model gkeys are passed as the command's parameters; the controller it
        // opens is read back from its attributes.
        clone.execute(new HashMap<>(Map.of("entityGkey", marker, "yardModelGkey", _model.getAbnGkey())));
        // Submitting with no name entered gives null, and the check after it shows the berth still
        // has one marker only.
        Assert.assertNull(((FormController) clone.getAttribute("controller")).submit());
        Assert.assertEquals(1, find("BerthMarker", YardField.BHM_OWNING_BERTH, berth.getAbnGkey()).size());
    }

    /** A berth model's user ranges open from its row and are made there. */
    @Test
    public void testBerthUserRangesMadeFromTheirModel() throws Throwable {
        // A unique name so select finds this test's berth model and not one stored earlier.
        String name = "BM" + System.nanoTime();
        InZk.get("index.zul", inExec -> {
            ZFrameworkUtils.executeCommand("openBerthModelsTableCommand", new HashMap<>());
            DefaultTableController models = table("TABLE_BERTH_MODELS");
            press(models, "Create");
            enter(form("Berth Model"), "Name", name);
            press(form("Berth Model"), "OK");
            select(models, name);
            press(models, "User Ranges");
            DefaultTableController ranges = table("TABLE_CHILD_BERTH_USER_RANGES");
            press(ranges, "Create");
            enter(form("Berth User Range"), "Name", "UR1");
            press(form("Berth User Range"), "OK");
            // The new range is the first row of the child table opened from the berth model.
            Assert.assertEquals("UR1", rows(ranges).get(0).get(0));
        });
    }

    /** Prestage groups open from the navigation and belong to the track plan entered on their form. */
    @Test
    public void testPrestageGroupMadeOnATrackPlan() throws Throwable {
        TrackPlan plan = TrackPlan.findOrCreateTrackPlan(_model, "TP1");
        String group = "G" + System.nanoTime();
        // The track plan is given by its gkey; the lookup after it checks the stored group refers
        // to that same plan.
        Assert.assertFalse(submit(open("FORM_PRESTAGE_GROUPS"), YardField.PSG_NAME, group, YardField.PSG_TRACK_PLAN, plan.getAbnGkey()).hasError());
        Assert.assertEquals(plan.getAbnGkey(), ((PrestageGroup) find("PrestageGroup", YardField.PSG_NAME, group).get(0)).getPsgTrackPlan().getAbnGkey());
        InZk.get("index.zul", inExec -> {
            ZFrameworkUtils.executeCommand("openPrestageGroupsTableCommand", new HashMap<>());
            // The table's row shows the group's name with its track plan's name.
            Assert.assertTrue(rows(table("TABLE_PRESTAGE_GROUPS")).contains(List.of(group, "TP1")));
        });
    }

    /** A block's coordinate details open from the yard's blocks, and their table creates through its form. */
    @Test
    public void testCoordinateDetailFormOpensFromTheBlocksCoordinates() throws Throwable {
        block("C1");
        // The blocks table is read from the thread yard's model, so it is set to this test's model
        // and reset in the finally block.
        ContextHelper.getThreadYard().setYrdBinModel(_model);
        try {
            InZk.get("index.zul", inExec -> {
                ZFrameworkUtils.executeCommand("openYardBlocksTableCommand", new HashMap<>());
                DefaultTableController blocks = table("TABLE_YARD_BLOCKS");
                select(blocks, "C1");
                press(blocks, "Coordinates");
                press(table("TABLE_CHILD_BIN_COORDINATE_DETAILS"), "Create");
                Assert.assertNotNull(form("Bin Coordinate Detail"));
            });
        } finally {
            ContextHelper.getThreadYard().setYrdBinModel(null);
        }
    }

    /** A block's coordinate detail given a new longitude moves the block's vertex. */
    @Test
    public void testBlockCoordinateMovedByItsLongitude() {
        referencePoints();
        StackBlock block = block("C2");
        ContextHelper.getThreadYard().setYrdBinModel(_model);
        try {
            // One detail per polygon vertex; index 1 is the second vertex.
            List details = BinCoordinateDetail.findOrCreateCoordinateDetails(block.getAbnPolygon(), block);
            BinCoordinateDetail second = (BinCoordinateDetail) details.get(1);
            Geometry before = block.getAbnPolygon();
            // A longitude of 4.003 lies between the two reference points' 4.0 and 4.01, so the
            // vertex is expected to move.
            BizResponse response = submit(open("FORM_BIN_COORDINATE_DETAIL", "entityGkey", second.getBcdGkey()), YardBizMetafield.BCD_LONGITUDE, 4.003);
            Assert.assertFalse(String.valueOf(response), response.hasError());
            // The block is reloaded from the store, so the comparison sees the saved polygon, not
            // the object held in memory.
            Assert.assertFalse(before.equalsExact(HibernateApi.getInstance().load(AbstractBin.class, block.getAbnGkey()).getAbnPolygon()));
        } finally {
            ContextHelper.getThreadYard().setYrdBinModel(null);
        }
    }

    /** Each coordinate of a block shows its own vertex's latitude (the closing vertex the first one's). */
    @Test
    public void testBlockCoordinatesShowTheirVertexLatitude() throws Exception {
        referencePoints();
        StackBlock block = block("C3");
        ContextHelper.getThreadYard().setYrdBinModel(_model);
        try {
            BinCoordinateDetail.findOrCreateCoordinateDetails(block.getAbnPolygon(), block);
            // Read through the child table filtered on the block as master, so the values are
            // those the table shows.
            List<Object> latitudes = YardModelFormsTest.column("TABLE_CHILD_BIN_COORDINATE_DETAILS", YardBizMetafield.BCD_LATITUDE,
                    Map.of("masterRefFieldId", "bcdOwnerBin", "masterRefFieldValue", block.getAbnGkey()));
            // The polygon's ring closes on its first vertex, so the first and last latitudes are
            // equal.
            Assert.assertEquals(latitudes.get(0), latitudes.get(latitudes.size() - 1));
            Assert.assertNotEquals(latitudes.get(0), latitudes.get(1));
        } finally {
            ContextHelper.getThreadYard().setYrdBinModel(null);
        }
    }
}
