/*
 * Tests the create, complete and revert work-instruction commands and the live yard unit list
 * against a small yard holding two 20-foot containers, which each test writes first. Inside a
 * session, each test fills the session-local unit and slot selection models and runs a command
 * with a null argument. It then checks the stored WorkInstruction entities and the unit's last
 * known slot. The helpers reach those beans and queries through the current request context, so
 * they are called only inside session().openAndRun. The last test polls the rendered listboxes of
 * index.zul until the expected row shows up.
 */
package com.talbero.ngpc.presentation.command;

import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.argo.ContextHelper;
import com.talbero.framework.FrameworkConfig;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.presentation.context.IRichUiRequestContext;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.presentation.PositionableSelectionModel;
import com.talbero.inventory.presentation.SlotSelectionModel;
import com.talbero.yard.portal.cache.IYardCacheProvider;
import com.talbero.yard.zk.InZk;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryFixture;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listcell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Yard moves planned, completed and reverted for the units and slots selected in the session. */
public class WorkInstructionsCommandsTest extends BaseN4Test {

    /**
     * Builders for the two units, set by writeTwoUnits at the start of each test; their ufv gkeys
     * are used both to select the units and to rehydrate them.
     */
    private UfvBuilder _unit1;
    private UfvBuilder _unit2;

    @BeforeClass
    public static void startPlatform() throws Exception {
        // The ZK server is started once for the class, because the live-list test renders
        // index.zul through InZk.get.
        InZk.start();
    }

    @Override
    protected Collection<TestFixture> getFixtures() {
        return Arrays.asList(YardFixture.INSTANCE, InventoryFixture.INSTANCE);
    }

    private void writeTwoUnits() {
        YardModel yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        InventoryModel inv = new InventoryModel(yard);
        // The two units get different coordinates in block A, so unit2's slot is a target distinct
        // from unit1's home slot.
        _unit1 = inv.createContainer().withLength20().withCurrentPosition(yard.coordinate("A", 2, 1, 1));
        _unit2 = inv.createContainer().withLength20().withCurrentPosition(yard.coordinate("A", 3, 2, 1));
        harness().writeModels(inv);
    }

    private static PositionableSelectionModel units() {
        // The bean is looked up by name in the current request context, so this cast only works
        // while a session is open.
        return (PositionableSelectionModel) ((IRichUiRequestContext) PresentationContextUtils.getRequestContext()).getSessionLocalBean("positionableSelectionModel");
    }

    private static SlotSelectionModel slots() {
        return (SlotSelectionModel) ((IRichUiRequestContext) PresentationContextUtils.getRequestContext()).getSessionLocalBean("slotSelectionModel");
    }

    private static List<WorkInstruction> storedWis() {
        // Returns every stored WorkInstruction with no filter, so the get(0) calls below assume
        // there is at most one planned move.
        return HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("WorkInstruction"));
    }

    private static String slotOf(UfvBuilder inUnit) {
        // Hydrates the visit anew on each call, so the slot reflects moves made by a command
        // rather than the builder's starting position.
        return UnitFacilityVisit.hydrate(inUnit.getUfvGkey()).getUfvLastKnownPosition().getPosSlot();
    }

    private void planUnit1To(String inSlot) {
        // Both selections are replaced, not added to, so exactly one unit and one slot are
        // selected and earlier selections (such as the two units in the coverage test) do not
        // carry over.
        units().replaceAllPositionables(Collections.singletonList(_unit1.getUfvGkey()), Collections.emptySet(), Collections.emptySet());
        slots().replaceAll(Collections.singletonList(inSlot));
        new CreateWorkInstructionsCommand().execute(null);
    }

    /** A planned yard move (queue NGPC, point of work YARD) to the selected slot; completing it moves the unit. */
    @Test
    public void plannedMoveIsStoredAndCompleted() {
        writeTwoUnits();
        session().openAndRun(() -> {
            String target = slotOf(_unit2);
            planUnit1To(target);
            WorkInstruction wi = storedWis().get(0);
            Assert.assertEquals("NGPC", wi.getWiWorkQueue().getWqName());
            Assert.assertEquals("YARD", wi.getWiWorkQueue().getWqPow().getPointofworkName());
            Assert.assertEquals(target, wi.getWiPosition().getPosSlot());
            Assert.assertFalse(wi.isWiMoveComplete());
            // A successful create clears the slot selection; compare the failed create below,
            // which keeps it.
            Assert.assertTrue(slots().get().isEmpty());

            // Completion acts on the selected work-instruction keys, not on the unit selection
            // left by planUnit1To.
            units().addWiKeysToSelection(Collections.singletonList(wi.getWiGkey()));
            new CompleteWorkInstructionsCommand().execute(null);
            Assert.assertTrue(WorkInstruction.hydrate(wi.getWiGkey()).isWiMoveComplete());
            // After completion, unit1's last known slot equals the planned target.
            Assert.assertEquals(target, slotOf(_unit1));
        });
    }

    /** Reverting the selected planned move removes it; the unit stays. */
    @Test
    public void revertedMoveIsRemoved() {
        writeTwoUnits();
        session().openAndRun(() -> {
            String home = slotOf(_unit1);
            planUnit1To(slotOf(_unit2));
            units().addWiKeysToSelection(Collections.singletonList(storedWis().get(0).getWiGkey()));
            new RevertWorkInstructionsCommand().execute(null);
            // The table is empty after the revert, so the instruction is deleted rather than
            // merely marked.
            Assert.assertTrue(storedWis().isEmpty());
            Assert.assertEquals(home, slotOf(_unit1));
        });
    }

    /** More units than slots plans nothing and keeps the slots; planning a unit again replaces its move. */
    @Test
    public void slotsMustCoverTheUnitsAndReplanningReplaces() {
        writeTwoUnits();
        session().openAndRun(() -> {
            // Two units but one slot: the create stores nothing and leaves the single slot
            // selected.
            units().replaceAllPositionables(Arrays.asList(_unit1.getUfvGkey(), _unit2.getUfvGkey()), Collections.emptySet(), Collections.emptySet());
            slots().replaceAll(Collections.singletonList(slotOf(_unit2)));
            new CreateWorkInstructionsCommand().execute(null);
            Assert.assertTrue(storedWis().isEmpty());
            Assert.assertEquals(1, slots().get().size());

            planUnit1To(slotOf(_unit2));
            // Planning unit1 a second time, to its own slot, leaves one instruction holding the
            // newer slot, so a re-plan replaces the unit's earlier move.
            planUnit1To(slotOf(_unit1));
            Assert.assertEquals(1, storedWis().size());
            Assert.assertEquals(slotOf(_unit1), storedWis().get(0).getWiPosition().getPosSlot());
        });
    }

    /** The live unit list shows a unit with a planned move by the unit's id, position and T-state (the row holds the move). */
    @Test
    public void liveUnitListShowsAUnitWithAMove() throws Throwable {
        writeTwoUnits();
        // Live data caching is switched on and the live positionable cache for the thread's yard
        // is built before the move is planned.
        session().openAndRun(() -> {
            ((ConfigProvider) Roastery.getBean("configProvider")).persistConfigSetting(ContextHelper.getThreadUserContext(),
                    FrameworkConfig.ENABLE_LIVE_DATA_CACHING, true, 1, null);
            ((IYardCacheProvider) Roastery.getBean(IYardCacheProvider.BEAN_ID)).getLivePositionableCache(ContextHelper.getThreadYard().getYrdGkey(), true);
            planUnit1To(slotOf(_unit2));
        });
        // The expected row is built in a new session from the freshly hydrated visit: unit id,
        // position name and transit state, joined by spaces like the row text collected below.
        String expected = session().openAndGet(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(_unit1.getUfvGkey());
            return _unit1.getUnitId() + " " + ufv.getUfvLastKnownPosition().getPosName() + " " + ufv.getUfvTransitState();
        });
        List<String> rows = new ArrayList<>();
        // Up to 20 tries 200 ms apart (about 4 seconds), stopping as soon as a row matches, since
        // the row may not appear at once.
        for (int i = 0; i < 20 && !rows.contains(expected); i++) {
            Thread.sleep(200);
            // The rows are cleared on each try, so the failure message shows only the last render.
            rows.clear();
            InZk.get("index.zul", inExec -> {
                // The yard user is put into the ZK session before the command runs, so its request
                // context has a user.
                inExec.getSession().setAttribute(ZkRequestContextFactory.USER_CONTEXT_ATTR, harness().getUserForYard());
                session().openAndRun(new OpenYardUnitListInWindowCommand()::execute);
                // Each listbox is fully rendered before its items are read, and each row is the
                // labels of cells 0, 1 and 2 joined by spaces.
                for (Component table : Selectors.find(inExec.getDesktop().getFirstPage(), "listbox")) {
                    ((Listbox) table).renderAll();
                    ((Listbox) table).getItems().forEach(inItem -> rows.add(((Listcell) inItem.getChildren().get(0)).getLabel() + " "
                            + ((Listcell) inItem.getChildren().get(1)).getLabel() + " " + ((Listcell) inItem.getChildren().get(2)).getLabel()));
                }
            });
        }
        // The collected rows are the failure message.
        Assert.assertTrue(rows.toString(), rows.contains(expected));
    }
}
