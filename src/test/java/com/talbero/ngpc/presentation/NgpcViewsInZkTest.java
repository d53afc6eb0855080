/*
 * Checks that each front-page command opens the expected windows, run inside a live ZK execution
 * of index.zul. Most tests hand a command to windowsOpenedBy, which signs the session in at the
 * test's yard and runs the command. It then reports the title of each window that appeared,
 * followed by the primary keys of that window's table rows. Some tests pass an anonymous command
 * instead, whose body drives view controllers directly (inbound messages, context-menu clicks,
 * list choices) and records what the views produced. The server starts once per class, and each
 * test gets a fresh small transtainer yard with one unit written into it.
 */
package com.talbero.ngpc.presentation;

import org.zkoss.zul.Listcell;
import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Menupopup;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Events;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.presentation.ui.CarinaWidget;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.panel.DefaultCarinaPanelController;
import com.talbero.framework.zk.view.ZPopupLov;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.ngpc.presentation.command.OpenYardBlockInWindowCommand;
import com.talbero.ngpc.presentation.command.OpenYardSectionInWindowCommand;
import com.talbero.yard.web.YardGuiMetafield;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.ngpc.presentation.command.OpenBlockUnitListInWindowCommand;
import com.talbero.ngpc.presentation.command.OpenMultipleBlockViewsCommand;
import com.talbero.ngpc.presentation.command.OpenMultipleSectionViewsCommand;
import com.talbero.ngpc.presentation.command.OpenSectionUnitListInWindowCommand;
import com.talbero.ngpc.presentation.command.OpenUnitsYardPositionScanCommand;
import com.talbero.ngpc.presentation.command.OpenYardSectionScanInWindowCommand;
import com.talbero.ngpc.presentation.command.OpenYardUnitListInWindowCommand;
import com.talbero.ngpc.presentation.command.OpenYardPlanInWindowCommand;
import com.talbero.ngpc.presentation.controller.YardPlanViewController;
import com.talbero.ngpc.presentation.view.YardPlanViewModel;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.talbero.ngpc.presentation.view.YardBlockViewModel;
import com.talbero.framework.presentation.graphic.AbstractGraphicWsController;
import com.talbero.framework.presentation.graphic.GraphicWsView;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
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
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.Button;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Window;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** The views that open in windows of the page (section scans, several views, unit lists), opened from the front page. */
public class NgpcViewsInZkTest extends BaseN4Test {

    /**
     * Rebuilt for each test in setUpHarness; the tests look up block and section gkeys from it by
     * name and index, such as block "A" and section index 2.
     */
    private YardModel _yard;
    /**
     * The only unit written for the test, so unit lists are expected to hold exactly its ufv gkey
     * as a row key.
     */
    private UfvBuilder _unit;

    /**
     * Runs once before any test of the class, since every test reaches the server through
     * InZk.get.
     */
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
        // The superclass runs first so the harness is ready before the yard and the unit are
        // written.
        super.setUpHarness();
        // The assertions below assume this model's block names A and T and its section naming,
        // where section index 2 is titled A003 and index 3 is titled A005.
        _yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        // The unit lies in the section at index 2: that section's unit list lists it, and the list
        // for index 3 lists nothing.
        _unit = NgpcViewJobsTest.writeUnitAndCache(this, _yard);
    }

    /** The titles of the windows that inCommand (with sources inGkeys) opens on the front page, each followed by the keys of its table's rows. */
    private List<String> windowsOpenedBy(AbstractBaseCommand inCommand, Serializable... inGkeys) throws Throwable {
        // Holds titles and row keys in the order found, for example ["Live Units", "<ufv gkey>"]
        // when one window with one row opens.
        List<String> titles = new ArrayList<>();
        // The execution gives a desktop whose first page receives any window the command opens as
        // a new root.
        InZk.get("index.zul", (Execution inExec) -> {
            // signed in at the test's yard
            inExec.getSession().setAttribute(ZkRequestContextFactory.USER_CONTEXT_ATTR, harness().getUserForYard());
            // A mutable copy of the gkeys; with no gkeys the source is an empty list, which the
            // live unit list tests use to cover the whole yard.
            inCommand.setSource(new ArrayList<>(Arrays.asList(inGkeys)));
            // Snapshot of the page's roots before running, so the front page's own roots are never
            // reported.
            List<Component> before = new ArrayList<>(inExec.getDesktop().getFirstPage().getRoots());
            // Runs the command within the harness session, inside the ZK execution, so the windows
            // it creates land on this desktop.
            session().openAndRun(inCommand::execute);
            for (Component root : inExec.getDesktop().getFirstPage().getRoots()) {
                // Only new Window roots count; a new Menupopup root, for example, is skipped.
                if (root instanceof Window && !before.contains(root)) {
                    titles.add(((Window) root).getTitle());
                    for (Component table : Selectors.find(root, "listbox")) {
                        // Rows are read from the model rather than from rendered items, so no
                        // rendering is needed to see every row.
                        ListModel<?> rows = ((Listbox) table).getModel();
                        for (int i = 0; i < rows.getSize(); i++) {
                            // Each row is expected to be a ValueHolder; its primary key is added
                            // as text right after the window's title.
                            titles.add(String.valueOf(((ValueHolder) rows.getElementAt(i)).getEntityPrimaryKey()));
                        }
                    }
                }
            }
        });
        return titles;
    }

    /** The scan of the chosen sections of a block opens, titled with the block and the first and last section. */
    @Test
    public void sectionScanOpens() throws Throwable {
        OpenYardSectionScanInWindowCommand command = new OpenYardSectionScanInWindowCommand();
        // The block travels as an attribute, while the command's sources are the chosen sections.
        command.setAttribute("blockGkey", _yard.getBlockGkey("A"));
        // Sections at indexes 2 and 3 are titled A003 and A005, so the single window is titled
        // with the block and the first and last section: "A | A003:A005".
        Assert.assertEquals(Arrays.asList("A | A003:A005"), windowsOpenedBy(command, _yard.getSectionGkey("A", 2), _yard.getSectionGkey("A", 3)));
    }

    /** The plan view of each chosen block opens. */
    @Test
    public void multipleBlockViewsOpen() throws Throwable {
        OpenMultipleBlockViewsCommand command = new OpenMultipleBlockViewsCommand();
        command.setViewType(OpenMultipleBlockViewsCommand.PLAN);
        // One window per source block, in source order: A, then T.
        Assert.assertEquals(Arrays.asList("Yard Block A", "Yard Block T"), windowsOpenedBy(command, _yard.getBlockGkey("A"), _yard.getBlockGkey("T")));
    }

    /** A section view opens for each chosen section. */
    @Test
    public void multipleSectionViewsOpen() throws Throwable {
        Assert.assertEquals(Arrays.asList("Yard Section A003", "Yard Section A005"),
                windowsOpenedBy(new OpenMultipleSectionViewsCommand(), _yard.getSectionGkey("A", 2), _yard.getSectionGkey("A", 3)));
    }

    /** The live unit list lists the yard's unit. */
    @Test
    public void liveUnitListListsTheUnit() throws Throwable {
        // With no sources the list covers the whole yard; exactly one row key follows the title
        // because only one unit was written.
        Assert.assertEquals(Arrays.asList("Live Units", String.valueOf(_unit.getUfvGkey())), windowsOpenedBy(new OpenYardUnitListInWindowCommand()));
    }

    /** The live unit list shows each unit in the columns of its table variform (unit id first). */
    @Test
    public void liveUnitListShowsTheUnitsColumns() throws Throwable {
        List<String> firstCells = new ArrayList<>();
        InZk.get("index.zul", inExec -> {
            inExec.getSession().setAttribute(ZkRequestContextFactory.USER_CONTEXT_ATTR, harness().getUserForYard());
            session().openAndRun(new OpenYardUnitListInWindowCommand()::execute);
            // Searches the whole first page, not just the new window, so the front page must hold
            // no other listbox with items.
            for (Component table : Selectors.find(inExec.getDesktop().getFirstPage(), "listbox")) {
                ((Listbox) table).renderAll();
                ((Listbox) table).getItems().forEach(inItem -> firstCells.add(((Listcell) inItem.getFirstChild()).getLabel()));
            }
        });
        // Exactly one label is expected: the unit id in the first cell of the single row.
        Assert.assertEquals(Arrays.asList(_unit.getUnitId()), firstCells);
    }

    /** The live unit list shows the unit's position. */
    @Test
    public void liveUnitListShowsThePosition() throws Throwable {
        List<String> cells = new ArrayList<>();
        InZk.get("index.zul", inExec -> {
            inExec.getSession().setAttribute(ZkRequestContextFactory.USER_CONTEXT_ATTR, harness().getUserForYard());
            session().openAndRun(new OpenYardUnitListInWindowCommand()::execute);
            for (Component table : Selectors.find(inExec.getDesktop().getFirstPage(), "listbox")) {
                ((Listbox) table).renderAll();
                ((Listbox) table).getItems().forEach(inItem -> cells.add(((Listcell) inItem.getChildren().get(1)).getLabel()));
            }
        });
        // The expected position is read from the stored unit visit in a separate session, after
        // the ZK execution has finished.
        String position = session().openAndGet(() -> HibernateApi.getInstance().load(UnitFacilityVisit.class, _unit.getUfvGkey()).getUfvLastKnownPosition().getPosName());
        Assert.assertEquals(Arrays.asList(position), cells);
    }

    /** The unit lists of the unit's block and of its section list it; another section lists nothing. */
    @Test
    public void blockAndSectionUnitListsListTheUnit() throws Throwable {
        String unit = String.valueOf(_unit.getUfvGkey());
        // The block unit list's title carries the block name in brackets.
        Assert.assertEquals(Arrays.asList("Units in Block[A]", unit), windowsOpenedBy(new OpenBlockUnitListInWindowCommand(), _yard.getBlockGkey("A")));
        // The section at index 2 is titled A003/A004, so one section spans two of the names seen
        // in the section views.
        Assert.assertEquals(Arrays.asList("Units in Section[A003/A004]", unit), windowsOpenedBy(new OpenSectionUnitListInWindowCommand(), _yard.getSectionGkey("A", 2)));
        // A size of 1 means only the window title was collected and no row, so the unit is not in
        // the section at index 3.
        Assert.assertEquals(1, windowsOpenedBy(new OpenSectionUnitListInWindowCommand(), _yard.getSectionGkey("A", 3)).size());
    }

    /** The unit list of a block that the yard store does not hold (a logical block named "1") lists no unit of another block whose slot holds a 1. */
    @Test
    public void logicalBlockUnitListListsNoOtherBlocksUnit() throws Throwable {
        // The logical block is found or created inside its own session, and its gkey becomes the
        // command's source.
        Long block = session().openAndGet(() -> (Long) YardTestUtils.findOrCreateLogicalBlock("1", YardBlockPurposeEnum.COMM).getAbnGkey());
        Assert.assertEquals(Arrays.asList("Units in Block[1]"), windowsOpenedBy(new OpenBlockUnitListInWindowCommand(), block));
    }

    /** The section holding the chosen unit opens. */
    @Test
    public void unitsYardPositionScanOpensTheirSection() throws Throwable {
        // The source is the unit's ufv gkey, not a section; the section holding the unit (A003) is
        // the one that opens.
        Assert.assertEquals(Arrays.asList("Yard Section A003"), windowsOpenedBy(new OpenUnitsYardPositionScanCommand(), _unit.getUfvGkey()));
    }

    /** From the plan, a specific-position block opens its block view, another its unit list; the context menu groups the blocks by kind. */
    @Test
    public void planOpensBlocksByKind() throws Throwable {
        // Captures the context-menu data inside the execution so it can be asserted after
        // windowsOpenedBy returns.
        List<Object> menu = new ArrayList<>();
        OpenYardPlanInWindowCommand plan = new OpenYardPlanInWindowCommand();
        // The body runs when windowsOpenedBy executes this command, so the plan and every window
        // it opens are created in the signed-in execution and collected afterwards.
        List<String> titles = windowsOpenedBy(new AbstractBaseCommand() {
            @Override
            public Object createComponents(java.util.Map<String, Object> inArguments) {
                plan.execute();
                // The plan command leaves its graphic controller in the "controller" attribute
                // once it has run.
                AbstractGraphicWsController controller = (AbstractGraphicWsController) plan.getAttribute("controller");
                for (YardBlockViewModel block : ((YardPlanViewController) controller).getYardPlanViewModel().getBlocks()) {
                    // Every block except T is asked to open; A is expected to open its block view
                    // and FLD to open a unit list.
                    if (!"T".equals(block.getName())) {
                        controller.onInboundMessage("OPEN_YARD_BLOCK", String.valueOf(block.getId()));
                    }
                }
                // The payload pairs an id with a block kind; the expected grouping puts
                // TRANSTAINER ids 1 and 3 under SpecificPosBlock and HEAP id 2 under
                // NonSpecificPosBlock, while id 4 carries no kind and appears in neither group.
                controller.onInboundMessage("SHOW_CONTEXT_MENU", Arrays.asList(Arrays.asList("1", "TRANSTAINER"), Arrays.asList("2", "HEAP"),
                        Arrays.asList("3", "TRANSTAINER"), Arrays.asList("4")));
                menu.add(((GraphicWsView) controller.getView()).getContextMenuData());
                return null;
            }
        });
        // containsAll is used because the plan window and the other blocks' windows are collected
        // too.
        Assert.assertTrue(titles.toString(), titles.containsAll(Arrays.asList("Yard Block A", "Units in Block[FLD]")));
        Assert.assertEquals("{SpecificPosBlock=[1, 3], NonSpecificPosBlock=[2]}", menu.get(0).toString());
    }
    /** The plan reaches the client with a logical block, which has no polygon, among its blocks. */
    @Test
    public void planWithALogicalBlockIsSent() throws Throwable {
        List<String> names = new ArrayList<>();
        windowsOpenedBy(new AbstractBaseCommand() {
            @Override
            public Object createComponents(java.util.Map<String, Object> inArguments) {
                // Creates the logical block inside the execution, before the plan is built, so the
                // plan can include it.
                YardTestUtils.findOrCreateLogicalBlock("COM", YardBlockPurposeEnum.COMM);
                OpenYardPlanInWindowCommand plan = new OpenYardPlanInWindowCommand();
                plan.execute();
                GraphicWsView view = (GraphicWsView) ((AbstractGraphicWsController) plan.getAttribute("controller")).getView();
                // The view is realized before the test reads what it sent under INIT_YARD_PLAN.
                view.realized();
                for (YardBlockViewModel block : ((YardPlanViewModel) view.getSentData("INIT_YARD_PLAN")).getBlocks()) {
                    names.add(block.getName());
                }
                return null;
            }
        });
        Assert.assertTrue(names.toString(), names.contains("COM"));
    }

    /** The block view's context menu on a chosen section shows at the pointer; its "Section Views" item opens the section's view. */
    @Test
    public void blockViewContextMenuRunsItsItem() throws Throwable {
        Long block = _yard.getBlockGkey("A");
        List<String> titles = windowsOpenedBy(new AbstractBaseCommand() {
            @Override
            public Object createComponents(java.util.Map<String, Object> inArguments) {
                OpenYardBlockInWindowCommand command = new OpenYardBlockInWindowCommand();
                command.setSource(new ArrayList<>(Arrays.asList(block)));
                command.execute();
                // A second snapshot of the roots, taken after the block view has opened, so only
                // the popup raised by the context-menu message is searched.
                List<Component> before = new ArrayList<>(Executions.getCurrent().getDesktop().getFirstPage().getRoots());
                ((AbstractGraphicWsController) ((DefaultCarinaPanelController) command.getAttribute("controller")).getCommandBelongingToSubPanel("YARD_BLOCK_GRAPHIC")
                        .getAttribute("controller")).onInboundMessage("SHOW_CONTEXT_MENU", Arrays.asList(block, _yard.getSectionGkey("A", 2)));
                for (Component root : Executions.getCurrent().getDesktop().getFirstPage().getRoots()) {
                    if (root instanceof Menupopup && !before.contains(root)) {
                        // Every child of the new popup is cast to Menuitem; the one labelled
                        // "Section Views" is clicked with a synchronous ON_CLICK.
                        root.getChildren().stream().filter(inItem -> "Section Views".equals(((Menuitem) inItem).getLabel()))
                                .forEach(inItem -> Events.sendEvent(Events.ON_CLICK, inItem, null));
                    }
                }
                return null;
            }
        });
        // An exact list: the block window, then the section window opened from the menu; the popup
        // is not a Window, so it is absent.
        Assert.assertEquals(Arrays.asList("Yard Block A", "Yard Section A003"), titles);
    }

    /** The section view's controls: a chosen icon format and time frame change the section graphic. */
    @Test
    public void sectionControlsChangeTheView() throws Throwable {
        // Slot 0 receives the icon format the view sent, and slot 1 receives the positionables it
        // sent.
        Object[] sent = new Object[2];
        windowsOpenedBy(new AbstractBaseCommand() {
            @Override
            public Object createComponents(java.util.Map<String, Object> inArguments) {
                OpenYardSectionInWindowCommand command = new OpenYardSectionInWindowCommand();
                command.setSource(new ArrayList<>(Arrays.asList(_yard.getSectionGkey("A", 2))));
                command.execute();
                DefaultCarinaPanelController panel = (DefaultCarinaPanelController) command.getAttribute("controller");
                GraphicWsView view = (GraphicWsView) ((AbstractGraphicWsController) panel.getCommandBelongingToSubPanel("YARD_SECTION_GRAPHIC").getAttribute("controller")).getView();
                // The view is realized before the choices are made, so the test can read what the
                // view sends afterwards.
                view.realized();
                FormController controls = (FormController) panel.getCommandBelongingToSubPanel("YARD_SECTION_CONTROLS").getAttribute("controller");
                // choose selects the list entries by their labels, STANDARD and then FUTURE, as a
                // user would pick them.
                choose(controls, YardGuiMetafield.UFV_ICON_FORMAT_LOV, "STANDARD");
                choose(controls, YardGuiMetafield.TIMEFRAME_LOV, "FUTURE");
                sent[0] = view.getSentData("SET_UFV_ICON_FORMAT");
                sent[1] = view.getSentData("SET_YARD_SECTION_VIEW_POSITIONABLES");
                return null;
            }
        });
        Assert.assertEquals("STANDARD", sent[0]);
        // Only presence is checked for the positionables; their content is not compared.
        Assert.assertNotNull(sent[1]);
    }

    /** The block view's controls apply each choice as it is picked: they show no OK, Cancel or close; an ordinary form keeps its OK and Cancel. */
    @Test
    public void blockControlsHaveNoFormButtons() throws Throwable {
        List<String> seen = new ArrayList<>();
        windowsOpenedBy(new AbstractBaseCommand() {
            @Override
            public Object createComponents(java.util.Map<String, Object> inArguments) {
                OpenYardBlockInWindowCommand command = new OpenYardBlockInWindowCommand();
                command.setSource(new ArrayList<>(Arrays.asList(_yard.getBlockGkey("A"))));
                command.execute();
                // An ordinary variform, executed alongside the block controls for comparison.
                VariformUiCommand form = new VariformUiCommand("FORM_YARD_MODEL");
                form.execute();
                for (Object controller : Arrays.asList(((DefaultCarinaPanelController) command.getAttribute("controller"))
                        .getCommandBelongingToSubPanel("YARD_BLOCK_CONTROLS").getAttribute("controller"), form.getAttribute("controller"))) {
                    Window window = ((FormController) controller).getParentWindow();
                    // Each entry reads "<closable> [<button labels>]"; for example the block
                    // controls give "false []" and the form gives "true [OK, Cancel]".
                    seen.add(window.isClosable() + " " + Selectors.find(window, "button").stream().map(inButton -> ((Button) inButton).getLabel()).toList());
                }
                return null;
            }
        });
        // The order follows the list above: block controls first, then the ordinary form.
        Assert.assertEquals(Arrays.asList("false []", "true [OK, Cancel]"), seen);
    }

    /** Picks the entry labelled inLabel in the list of the form's field inField, as a user does. */
    private static void choose(FormController inForm, MetafieldId inField, String inLabel) {
        // The field's widget must wrap a ZPopupLov; any other component type fails this cast.
        ZPopupLov list = (ZPopupLov) ((CarinaWidget) inForm.getFormWidget(inField)).getComponent();
        // Each item whose label matches is selected and announced in turn; if no label matches,
        // nothing changes and no event is sent.
        list.getItems().stream().filter(inItem -> inLabel.equals(inItem.getLabel())).forEach(inItem -> {
            list.setSelectedItem(inItem);
            // Events.sendEvent delivers ON_CHANGE at once, so the form has reacted to the choice
            // before choose returns.
            Events.sendEvent(Events.ON_CHANGE, list, null);
        });
    }
}
