package com.talbero.yard.upgrade;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The code-extension upgrade actions (U5), run as the upgrade runner runs them, against the platform database. */
public class YardUpgradeActionTest {

    private static JdbcTemplate _jt;

    @BeforeClass
    public static void startPlatform() {
        YardPlatform.start();
        _jt = new JdbcTemplate(((DatabaseHelper) Roastery.getBean("dbHelper")).getDataSource());
    }

    @Before
    public void clearTables() {
        _jt.update("DELETE FROM opt_problem_solution");
        _jt.update("DELETE FROM opt_probtype_ext");
        _jt.update("DELETE FROM frm_extension");
    }

    private static void extension(long inGkey, String inName, String inType, long inScopeLevel, String inScopeGkey) {
        _jt.update("INSERT INTO frm_extension (ext_gkey, ext_name, ext_type, ext_scope_level, ext_scope_gkey) VALUES (?, ?, ?, ?, ?)",
                inGkey, inName, inType, inScopeLevel, inScopeGkey);
    }

    private static void run(AbstractUpgradeAction inAction, int inBuild) {
        assertEquals(Integer.valueOf(inBuild), inAction.getBuildNumber());
        MessageCollector mc = inAction.upgradeTask();
        assertFalse(mc.hasError());
    }

    private static List<String> names() {
        return _jt.queryForList("SELECT ext_name || ':' || ext_type FROM frm_extension ORDER BY ext_gkey", String.class);
    }

    @Test
    public void deckerExtensionsOfScopeLevelOneBecomePrototypeBeans() {
        extension(1, "BaseBlockDecker", "GROOVY", 1, null);
        extension(2, "BaseTZDeckerTPScoreProvider", "GROOVY", 1, null);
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
        run(new YardUpgradeAction380001(), 380001);
    }

    @Test
    public void solveStrategiesAreDeletedWithTheirSolutionsAndProblemTypes() {
        extension(1, "IntraBlockDecker34SolveStrategy", "GROOVY", 1, null);
        extension(2, "KeptStrategy", "GROOVY", 1, null);
        _jt.update("INSERT INTO opt_problem_solution VALUES (10, 1), (11, 2)");
        _jt.update("INSERT INTO opt_probtype_ext VALUES (20, 1), (21, 2)");
        run(new YardUpgradeAction380002(), 380002);
        assertEquals(List.of("KeptStrategy:GROOVY"), names());
        assertEquals(List.of(11L), _jt.queryForList("SELECT gkey FROM opt_problem_solution", Long.class));
        assertEquals(List.of(21L), _jt.queryForList("SELECT gkey FROM opt_probtype_ext", Long.class));
    }
}
