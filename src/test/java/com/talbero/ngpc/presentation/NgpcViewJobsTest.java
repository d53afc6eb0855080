/*
 * Integration tests that store a small yard with one container, turn on live data caching and
 * rebuild the yard's live cache. They then run the NGPC open commands and read the data each
 * graphic view sent to its client. writeYardWithUnit fills the _yard and _unit fields that the
 * view tests compare against. source gives a command its single gkey, and view walks from a
 * command's controller to the graphic's view. The last two tests check the colour helpers against
 * the palette bean and show that the commands build nothing once the cache is cleared.
 */
package com.talbero.ngpc.presentation;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.FrameworkConfig;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.graphic.AbstractGraphicWsController;
import com.talbero.framework.presentation.graphic.GraphicWsView;
import com.talbero.framework.presentation.ui.panel.DefaultCarinaPanelController;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.ngpc.presentation.command.OpenYardBlockInWindowCommand;
import com.talbero.ngpc.presentation.command.OpenYardPlanInWindowCommand;
import com.talbero.ngpc.presentation.command.OpenYardSectionInWindowCommand;
import com.talbero.ngpc.presentation.view.YardBlockViewModel;
import com.talbero.ngpc.presentation.view.YardPlanViewModel;
import com.talbero.ngpc.presentation.view.YardSectionViewModel;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.ngpc.presentation.util.ContainerColorByPalette;
import com.talbero.ngpc.presentation.util.ContainerColorByUtils;
import com.talbero.yard.business.model.YardBinTestUtils;
import com.talbero.yard.portal.cache.IYardCacheProvider;
import com.talbero.yard.presentation.view.model.PositionableViewModel;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryFixture;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.yard.zk.InZk;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Menupopup;
import org.zkoss.zul.Window;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

/** The NGPC views opened by their commands on a stored yard with a unit, fed from the yard store and live cache. */
public class NgpcViewJobsTest extends BaseN4Test {

    /**
     * Set by writeYardWithUnit at the start of each test that needs a yard; colourRules leaves
     * them unset.
     */
    private YardModel _yard;
    private UfvBuilder _unit;

    @BeforeClass
    public static void startPlatform() {
        YardPlatform.start();
    }

    @Override
    protected Collection<TestFixture> getFixtures() {
        return Arrays.asList(YardFixture.INSTANCE, InventoryFixture.INSTANCE);
    }

    /** A yard with a unit in block A, drawn on the map, with live data caching on and the yard's live cache built. */
    private void writeYardWithUnit() {
        _yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        _unit = writeUnitAndCache(this, _yard);
    }

    /**
     * Shared with YardViewsWithUnitsTest. It writes a 20ft container at coordinate (A, 2, 1, 1),
     * then, in one session, gives the yard fake bin polygons, persists live data caching as on and
     * rebuilds the live cache. It answers the unit's builder so that tests can read its gkeys and
     * unit id.
     */
    static UfvBuilder writeUnitAndCache(BaseN4Test inTest, YardModel inYard) {
        InventoryModel inv = new InventoryModel(inYard);
        UfvBuilder unit = inv.createContainer().withLength20().withCurrentPosition(inYard.coordinate("A", 2, 1, 1));
        // The inventory is written first, so the unit is already stored when the live cache is
        // built below.
        inTest.harness().writeModels(inv);
        inTest.session().openAndRun(() -> {
            YardBinTestUtils.setupFakeBinPolygons(ContextHelper.getThreadUserContext(), MessageCollectorFactory.createMessageCollector(),
                    ContextHelper.getThreadYard().getYrdId());
            ((ConfigProvider) Roastery.getBean("configProvider")).persistConfigSetting(ContextHelper.getThreadUserContext(),
                    FrameworkConfig.ENABLE_LIVE_DATA_CACHING, true, 1, null);
            // Clears every yard's caches and then asks for this yard's live positionable cache.
            // The cache the views read is therefore built after caching was switched on and after
            // the unit was written.
            IYardCacheProvider provider = (IYardCacheProvider) Roastery.getBean(IYardCacheProvider.BEAN_ID);
            provider.clearCachesForAllYards();
            provider.getLivePositionableCache(ContextHelper.getThreadYard().getYrdGkey(), true);
        });
        return unit;
    }

    /**
     * Gives the command a one-element mutable source list holding inGkey and returns the same
     * command with its own type, so it can be created and sourced in one expression.
     */
    private static <T> T source(T inCommand, Serializable inGkey) {
        ((VariformUiCommand) inCommand).setSource(new ArrayList<>(Collections.singletonList(inGkey)));
        return inCommand;
    }

    /** The view of the graphic inVariformId of the panel opened by inCommand (or of the graphic it opened). */
    private static GraphicWsView view(VariformUiCommand inCommand, String inVariformId) {
        // If the command's controller is a panel controller, the graphic's controller is taken
        // from its sub-panel named inVariformId. Otherwise the command's own controller is used,
        // which is why yardPlanShowsTheBlocks can pass null.
        Object controller = inCommand.getAttribute("controller");
        if (controller instanceof DefaultCarinaPanelController) {
            controller = ((DefaultCarinaPanelController) controller).getCommandBelongingToSubPanel(inVariformId).getAttribute("controller");
        }
        return (GraphicWsView) ((AbstractGraphicWsController) controller).getView();
    }

    /**
     * Keeps the order of the positionables, so a list with a single unit compares equal to a
     * singleton list of that unit's gkey.
     */
    private static List<Long> ufvKeys(List<PositionableViewModel> inPositionables) {
        return inPositionables.stream().map(PositionableViewModel::getUfvGkey).collect(Collectors.toList());
    }

    /** The yard plan of the active yard shows its blocks. */
    @Test
    public void yardPlanShowsTheBlocks() {
        writeYardWithUnit();
        session().openAndRun(() -> {
            OpenYardPlanInWindowCommand command = new OpenYardPlanInWindowCommand();
            command.execute(null);
            YardPlanViewModel plan = (YardPlanViewModel) view(command, null).getSentData("INIT_YARD_PLAN");
            List<String> names = plan.getBlocks().stream().map(YardBlockViewModel::getName).collect(Collectors.toList());
            Assert.assertTrue(names.containsAll(Arrays.asList("A", "T")));
        });
    }

    /** The block view shows the block's slots and the unit stacked in it, coloured by its length from the palette bean; its context menu holds the block and the chosen sections. */
    @Test
    public void blockViewShowsSlotsAndUnit() {
        writeYardWithUnit();
        session().openAndRun(() -> {
            OpenYardBlockInWindowCommand command = source(new OpenYardBlockInWindowCommand(), _yard.getBlockGkey("A"));
            command.execute(null);
            YardBlockViewModel block = (YardBlockViewModel) view(command, "YARD_BLOCK_GRAPHIC").getSentData("INIT_YARD_BLOCK");
            Assert.assertEquals("A", block.getName());
            // The expected slot count for block A is 5 × 2 × 5 = 50.
            Assert.assertEquals(5 * 2 * 5, block.getSlots().size());
            Assert.assertEquals(Collections.singletonList(_unit.getUfvGkey()), ufvKeys(block.getPositionables()));
            // The unit is 20ft long, and its length colour is expected to be the palette's fifth
            // entry (index 4).
            Assert.assertEquals(palette().get(4), block.getPositionables().get(0).getDisplayColorEquipmentLength());
            GraphicWsView view = view(command, "YARD_BLOCK_GRAPHIC");
            // The payload lists the block gkey, then two section keys, 7 and 8; the expected menu
            // data groups them under AbstractBin and PosSection.
            view.getController().onInboundMessage("SHOW_CONTEXT_MENU", Arrays.asList(_yard.getBlockGkey("A"), 7L, 8L));
            // Copied into a TreeMap so the keys print in sorted order (AbstractBin before
            // PosSection), whatever map the view returns.
            Assert.assertEquals("{AbstractBin=[" + _yard.getBlockGkey("A") + "], PosSection=[7, 8]}", new TreeMap<>(view.getContextMenuData()).toString());
        });
    }

    /** The section view shows the unit in its section. */
    @Test
    public void sectionViewShowsUnit() {
        writeYardWithUnit();
        session().openAndRun(() -> {
            OpenYardSectionInWindowCommand command = source(new OpenYardSectionInWindowCommand(), _yard.getSectionGkey("A", 2));
            command.execute(null);
            YardSectionViewModel section = (YardSectionViewModel) view(command, "YARD_SECTION_GRAPHIC").getSentData("INIT_YARD_SECTION");
            Assert.assertEquals(Collections.singletonList(_unit.getUfvGkey()), ufvKeys(section.getPositionables()));
        });
    }

    /** The section view's context menu on the unit runs each of its items; Section Scan opens the scan of the section's block. */
    @Test
    public void sectionViewContextMenuRunsEachItem() throws Throwable {
        writeYardWithUnit();
        // This test needs a ZK execution, so the embedded ZK server is started and the command
        // runs inside a request for index.zul.
        InZk.start();
        List<String> titles = new ArrayList<>();
        InZk.get("index.zul", (Execution inExec) -> {
            inExec.getSession().setAttribute(ZkRequestContextFactory.USER_CONTEXT_ATTR, harness().getUserForYard());
            session().openAndRun(() -> {
                OpenYardSectionInWindowCommand command = source(new OpenYardSectionInWindowCommand(), _yard.getSectionGkey("A", 2));
                command.execute(null);
                // Records the roots present before the menu is shown, so any Window root missing
                // from this copy afterwards was opened by a menu item.
                List<Component> before = new ArrayList<>(inExec.getDesktop().getFirstPage().getRoots());
                view(command, "YARD_SECTION_GRAPHIC").getController().onInboundMessage("SHOW_CONTEXT_MENU", Collections.singletonMap("ufvGkey", _unit.getUfvGkey()));
                Component menu = inExec.getDesktop().getFirstPage().getRoots().stream().filter(inRoot -> inRoot instanceof Menupopup).findFirst().get();
                // Iterates over a copy of the menu's children, so the loop does not walk a list
                // that the clicks may alter.
                new ArrayList<>(menu.<Component>getChildren()).forEach(inItem -> Events.sendEvent(Events.ON_CLICK, inItem, null));
                inExec.getDesktop().getFirstPage().getRoots().stream().filter(inRoot -> inRoot instanceof Window && !before.contains(inRoot))
                        .forEach(inRoot -> titles.add(((Window) inRoot).getTitle()));
            });
        });
        // Sorted in natural order, so the comparison does not depend on the order in which the
        // items opened their windows.
        titles.sort(null);
        Assert.assertEquals(Arrays.asList("A | A003", "Units in Section[A003/A004]", "Yard Section A003"), titles);
    }

    private static List<String> palette() {
        return ((ContainerColorByPalette) Roastery.getBean(ContainerColorByPalette.BEAN_ID)).getHexColors();
    }

    /** Colour rules: a new POD takes the next palette colour and keeps it; restows of through units have their own colour; unknowns are grey. */
    @Test
    public void colourRules() {
        session().openAndRun(() -> {
            List<String> palette = palette();
            // The POD code is made unique with nanoTime, so it has no colour yet and takes the
            // next palette colour when it is first asked for.
            String pod = "P" + System.nanoTime();
            String first = ContainerColorByUtils.getPodColor(pod);
            // A second new POD takes the colour after the first, wrapping at the end; with a
            // 32-colour palette, a first colour at index 31 means the next one is index 0.
            Assert.assertEquals(palette.get((palette.indexOf(first) + 1) % palette.size()), ContainerColorByUtils.getPodColor(pod + "X"));
            // Asking again for the first POD returns the colour it kept, not a new one.
            Assert.assertEquals(first, ContainerColorByUtils.getPodColor(pod));
            // A null POD, like an IMPORT unit with no restow type below, gets the fixed grey
            // #666666 rather than a palette colour.
            Assert.assertEquals("#666666", ContainerColorByUtils.getPodColor(null));
            // THROUGH with RESTOW and THROUGH with NONE get different fixed palette entries (6 and
            // 31), and IMPORT with RESTOW gets entry 19.
            Assert.assertEquals(palette.get(6), ContainerColorByUtils.getCategoryColor(UnitCategoryEnum.THROUGH, RestowTypeEnum.RESTOW));
            Assert.assertEquals(palette.get(31), ContainerColorByUtils.getCategoryColor(UnitCategoryEnum.THROUGH, RestowTypeEnum.NONE));
            Assert.assertEquals(palette.get(19), ContainerColorByUtils.getCategoryColor(UnitCategoryEnum.IMPORT, RestowTypeEnum.RESTOW));
            Assert.assertEquals("#666666", ContainerColorByUtils.getCategoryColor(UnitCategoryEnum.IMPORT, null));
        });
    }

    /** The views open only once the yard's live cache is ready: before, their commands build nothing. */
    @Test
    public void viewsWaitForTheLiveCache() {
        writeYardWithUnit();
        session().openAndRun(() -> {
            ((IYardCacheProvider) Roastery.getBean(IYardCacheProvider.BEAN_ID)).clearCachesForAllYards();
            Assert.assertNull(new OpenYardPlanInWindowCommand().execute(null));
            Assert.assertNull(source(new OpenYardBlockInWindowCommand(), _yard.getBlockGkey("A")).execute(null));
            Assert.assertNull(source(new OpenYardSectionInWindowCommand(), _yard.getSectionGkey("A", 2)).execute(null));
        });
    }
}
