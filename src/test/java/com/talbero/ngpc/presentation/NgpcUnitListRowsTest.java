package com.talbero.ngpc.presentation;

import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.ngpc.presentation.command.OpenYardUnitListInWindowCommand;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryFixture;
import com.talbero.yard.testharness.inventory.UfvBuilder;
import com.talbero.yard.zk.InZk;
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
import java.util.List;

/** N7: the live unit list shows each unit in the columns of its table variform (unit id first). */
public class NgpcUnitListRowsTest extends BaseN4Test {

    private YardModel _yard;
    private UfvBuilder _unit;

    @BeforeClass
    public static void startServer() throws Exception {
        InZk.start();
    }

    @Override
    protected Collection<TestFixture> getFixtures() {
        return Arrays.asList(YardFixture.INSTANCE, InventoryFixture.INSTANCE);
    }

    @Override
    public void setUpHarness() throws Exception {
        super.setUpHarness();
        _yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        _unit = NgpcViewJobsTest.writeUnitAndCache(this, _yard);
    }

    @Test
    public void liveUnitListShowsTheUnitsColumns() throws Throwable {
        List<String> firstCells = new ArrayList<>();
        InZk.get("index.zul", inExec -> {
            inExec.getSession().setAttribute(ZkRequestContextFactory.USER_CONTEXT_ATTR, harness().getUserForYard());
            session().openAndRun(new OpenYardUnitListInWindowCommand()::execute);
            for (Component table : Selectors.find(inExec.getDesktop().getFirstPage(), "listbox")) {
                ((Listbox) table).renderAll();
                ((Listbox) table).getItems().forEach(inItem -> firstCells.add(((Listcell) inItem.getFirstChild()).getLabel()));
            }
        });
        Assert.assertEquals(Arrays.asList(_unit.getUnitId()), firstCells);
    }
}
