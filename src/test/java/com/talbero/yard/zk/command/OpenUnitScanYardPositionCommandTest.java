/*
 * Places a 20-foot container at block A, row 2, column 1, tier 1 through the harness and looks up
 * the key of row 2's section inside a session. Inside a yard.zul execution it runs
 * openUnitScanYardPositionCommand with the unit's visit key as source. It expects the opened
 * window's grid to list that section first, showing that the command goes from the unit's position
 * to the section holding it.
 */
package com.talbero.yard.zk.command;

import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.zk.util.ZFrameworkUtils;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryFixture;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;
import com.talbero.yard.zk.InZk;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Window;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

/** A unit's yard position opens in the scan view on the section the unit stands in. */
public class OpenUnitScanYardPositionCommandTest extends BaseN4Test {

    /**
     * InZk.start also starts the platform and returns at once if its server is already running.
     */
    @BeforeClass
    public static void startPlatform() throws Exception {
        InZk.start();
    }

    @Override
    protected Collection<TestFixture> getFixtures() {
        return Arrays.asList(YardFixture.INSTANCE, InventoryFixture.INSTANCE);
    }

    @Test
    public void testUnitPositionOpensItsSection() throws Throwable {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        InventoryModel inv = new InventoryModel(yard);
        UfvBuilder unit = inv.createContainer().withLength20().withCurrentPosition(yard.coordinate("A", 2, 1, 1));
        harness().writeModels(inv);
        // A one-element array lets the lambda hand the looked-up key back out.
        Serializable[] section = new Serializable[1];
        // The lookup runs in a session; the key is kept so that it can be compared inside the ZK
        // execution later.
        session().openAndRun(() -> section[0] = YardSection.findYardSectionFromBlockGkeyAndRowIndex(StackBlock.findStackBlock("A").getAbnGkey(), 2).getAbnGkey());
        InZk.get("yard.zul", inExec -> {
            IBaseCommand scan = (IBaseCommand) Roastery.getBean("openUnitScanYardPositionCommand");
            scan.setSource(Collections.singletonList(unit.getUfvGkey()));
            // The command is run through the framework helper, as a menu would run it, and returns
            // the window it opened.
            Window view = (Window) ZFrameworkUtils.executeCommand(scan, new HashMap<>());
            // Each grid row is a Serializable array of section keys; the first entry of the first
            // row must be the unit's section.
            Assert.assertEquals(section[0], ((Serializable[]) ((Grid) view.query("grid")).getModel().getElementAt(0))[0]);
        });
    }
}
