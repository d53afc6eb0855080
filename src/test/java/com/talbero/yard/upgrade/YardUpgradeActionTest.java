/*
 * Runs yard upgrade actions against the platform database. A JdbcTemplate over the dbHelper data
 * source seeds rows and reads results back, and yard entities come from the yard manager and
 * domain lookups. run checks that an action reports the build number the test expects before
 * calling upgradeTask, and it requires that the returned collector has no error. The extension,
 * solution and problem-type tables are emptied before each test, so names() sees only the rows
 * that test inserted. Other tables are cleared by the tests that use them.
 */
package com.talbero.yard.upgrade;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The upgrade actions, run as the upgrade runner runs them, against the platform database. */
public class YardUpgradeActionTest {

    /**
     * Static and set once for the class, so every test shares one template.
     */
    private static JdbcTemplate _jt;

    @BeforeClass
    public static void startPlatform() {
        YardPlatform.start();
        // Built on the same data source as the platform, so rows written here are visible to the
        // actions.
        _jt = new JdbcTemplate(((DatabaseHelper) Roastery.getBean("dbHelper")).getDataSource());
    }

    @Before
    public void clearTables() {
        // The solution and problem-type rows, which hold extension gkeys in the solve-strategy
        // test, go before the extensions they point at.
        _jt.update("DELETE FROM opt_problem_solution");
        _jt.update("DELETE FROM opt_probtype_ext");
        _jt.update("DELETE FROM frm_extension");
    }

    /**
     * A null inScopeGkey stands for the system-scope rows at scope level 1 in these tests.
     */
    private static void extension(long inGkey, String inName, String inType, long inScopeLevel, String inScopeGkey) {
        _jt.update("INSERT INTO frm_extension (ext_gkey, ext_name, ext_type, ext_scope_level, ext_scope_gkey) VALUES (?, ?, ?, ?, ?)",
                inGkey, inName, inType, inScopeLevel, inScopeGkey);
    }

    /**
     * The build-number check catches a test that runs a different action from the one its build
     * names.
     */
    private static void run(AbstractUpgradeAction inAction, int inBuild) {
        assertEquals(Integer.valueOf(inBuild), inAction.getBuildNumber());
        MessageCollector mc = inAction.upgradeTask();
        assertFalse(mc.hasError());
    }

    private static List<String> names() {
        // One "name:type" string per row in gkey order, e.g. "BaseBlockDecker:GROOVY", so a list
        // comparison checks both the rows kept and their order.
        return _jt.queryForList("SELECT ext_name || ':' || ext_type FROM frm_extension ORDER BY ext_gkey", String.class);
    }

    @Test
    public void deckerExtensionsOfScopeLevelOneBecomePrototypeBeans() {
        extension(1, "BaseBlockDecker", "GROOVY", 1, null);
        extension(2, "BaseTZDeckerTPScoreProvider", "GROOVY", 1, null);
        // The same name at scope level 2 must stay GROOVY, as must a decker not in the action's
        // list (gkey 4).
        extension(3, "BaseBlockDecker", "GROOVY", 2, "7");
        extension(4, "OtherDecker", "GROOVY", 1, null);
        run(new YardUpgradeAction302001(), 302001);
        assertEquals(List.of("BaseBlockDecker:BEAN_PROTOTYPE", "BaseTZDeckerTPScoreProvider:BEAN_PROTOTYPE", "BaseBlockDecker:GROOVY",
                "OtherDecker:GROOVY"), names());
    }

    @Test
    public void healthLoggerIsDeletedOnlyAtSystemScope() {
        extension(1, "YardHealthLogger", "GROOVY", 1, null);
        extension(2, "YardHealthLogger", "GROOVY", 4, "9");
        run(new YardUpgradeAction380001(), 380001);
        assertEquals(List.of("YardHealthLogger:GROOVY"), names());
        // A second run on a table already cleaned must still finish without error.
        run(new YardUpgradeAction380001(), 380001);
    }

    @Test
    public void solveStrategiesAreDeletedWithTheirSolutionsAndProblemTypes() {
        extension(1, "IntraBlockDecker34SolveStrategy", "GROOVY", 1, null);
        extension(2, "KeptStrategy", "GROOVY", 1, null);
        // The second value is the extension gkey: rows for extension 1 must go with it, and rows
        // for extension 2 must stay.
        _jt.update("INSERT INTO opt_problem_solution VALUES (10, 1), (11, 2)");
        _jt.update("INSERT INTO opt_probtype_ext VALUES (20, 1), (21, 2)");
        run(new YardUpgradeAction380002(), 380002);
        assertEquals(List.of("KeptStrategy:GROOVY"), names());
        assertEquals(List.of(11L), _jt.queryForList("SELECT gkey FROM opt_problem_solution", Long.class));
        assertEquals(List.of(21L), _jt.queryForList("SELECT gkey FROM opt_probtype_ext", Long.class));
    }

    private static Long columnLength(String inTable, String inColumn) {
        // Names are compared as passed, so callers give them in upper case.
        return _jt.queryForObject("SELECT CHARACTER_MAXIMUM_LENGTH FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ? AND COLUMN_NAME = ?",
                Long.class, inTable, inColumn);
    }

    /** A yard model of the thread's yard with stack block A1. */
    private static StackBlock modelWithBlock() {
        YardBinModel model = YardBinModel.findOrCreateYardBinModel("UP" + System.nanoTime(), ContextHelper.getThreadYard());
        FieldChanges fc = new FieldChanges();
        fc.setFieldChange(BinField.ABN_NAME, "A1");
        fc.setFieldChange(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.TRANSTAINER);
        // Created through the yardManager bean at (0.0, 0.0), so the block's parent bin is the new
        // model.
        return ((IYardManager) Roastery.getBean("yardManager")).createStackBlock(model, fc, 0.0, 0.0);
    }

    /** Spatial columns widened and ancestor indexes added; swap history position columns widened. */
    @Test
    public void spatialSchemaIsWidenedAndIndexed() {
        run(new YardUpgradeAction201014(), 201014);
        assertEquals(Long.valueOf(255), columnLength("SPATIAL_BINS", "DIRECTION"));
        assertNotNull(((DatabaseHelper) Roastery.getBean("dbHelper")).indexExists("SPATIAL_BIN_ANCESTORS", new String[]{"BIN_GKEY"}));
        run(new YardUpgradeAction380006(), 380006);
        assertEquals(Long.valueOf(20), columnLength("YARD_SWAP_HISTORY", "SRC_PLAN_POS_LOCID"));
        assertEquals(Long.valueOf(46), columnLength("YARD_SWAP_HISTORY", "TRGT_LAST_KNOWN_POS_NAME"));
    }

    /** A column alter that fails (a longer name already held) is returned as an error. */
    @Test
    public void failedColumnAlterIsReported() {
        // Widened to 60 so that a 50-character name can be stored; the action's alter of this
        // column must then fail on it.
        _jt.update("ALTER TABLE yard_swap_history ALTER COLUMN src_plan_pos_name SET DATA TYPE VARCHAR(60)");
        _jt.update("INSERT INTO yard_swap_history (gkey, src_plan_pos_name) VALUES (1, ?)", "N".repeat(50));
        try {
            assertTrue(new YardUpgradeAction380006().upgradeTask().hasError());
        } finally {
            // Removes the long row even when the assertion fails, so other tests do not hit it.
            _jt.update("DELETE FROM yard_swap_history");
        }
    }

    /** Transfer-zone bins become stack blocks, obsolete ancestor rows go, RTG lane names become lane bin groups. */
    @Test
    public void binDataIsRepaired() {
        StackBlock block = modelWithBlock();
        // All bins and ancestors are removed, then one bin row reuses the block's gkey, with
        // subclass TZB and lane name LANE1.
        _jt.update("DELETE FROM spatial_bins");
        _jt.update("DELETE FROM spatial_bin_ancestors");
        _jt.update("INSERT INTO spatial_bins (gkey, parent_bin_gkey, bin_subclass, rtg_lane_name) VALUES (?, ?, 'TZB', 'LANE1')",
                block.getAbnGkey(), block.getAbnParentBin().getAbnGkey());
        // Only the ancestor row in state OBS should be removed; gkey 2 must remain.
        _jt.update("INSERT INTO spatial_bin_ancestors (gkey, life_cycle_state) VALUES (1, 'OBS'), (2, 'ACT')");
        // The three actions run in build order: one for the subclass, one for the ancestors, one
        // for the lanes.
        run(new YardUpgradeAction203023(), 203023);
        run(new YardUpgradeAction310001(), 310001);
        run(new YardUpgradeAction350001(), 350001);
        assertEquals(List.of("SBL"), _jt.queryForList("SELECT bin_subclass FROM spatial_bins", String.class));
        assertEquals(List.of(2L), _jt.queryForList("SELECT gkey FROM spatial_bin_ancestors", Long.class));
        // The lane is read through the block entity rather than by SQL.
        assertEquals("LANE1", block.getStkblkRtgLane().getBgpName());
    }

    /** Each yard model gets one CITC logical block, however often the action runs. */
    @Test
    public void eachYardModelGetsOneCitcLogicalBlock() {
        YardBinModel model = (YardBinModel) modelWithBlock().getAbnParentBin();
        run(new YardUpgradeAction310002(), 310002);
        AbstractYardBlock citc = AbstractYardBlock.findAbstractYardBlock(model, "CITC");
        assertNotNull(citc);
        // A second run must find the existing block and add none, so the same instance comes back.
        run(new YardUpgradeAction310002(), 310002);
        assertSame(citc, AbstractYardBlock.findAbstractYardBlock(model, "CITC"));
    }
}
