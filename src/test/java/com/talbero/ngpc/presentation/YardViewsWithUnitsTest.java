package com.talbero.ngpc.presentation;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.testharness.BaseN4Test;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.portal.cache.IEntityCache;
import com.talbero.framework.zk.model.LiveStreamingTableModel;
import com.talbero.framework.zk.model.Modification;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.yard.presentation.YardPresentationUtils;
import com.talbero.framework.zk.view.ZTable;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.framework.presentation.graphic.AbstractGraphicWsController;
import com.talbero.framework.presentation.graphic.GraphicWsView;
import com.talbero.framework.presentation.ui.panel.DefaultCarinaPanelController;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.yard.zk.InZk;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.presentation.context.IRichUiRequestContext;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.presentation.PositionableSelectionModel;
import com.talbero.inventory.presentation.SlotSelectionModel;
import com.talbero.ngpc.presentation.command.CreateWorkInstructionsCommand;
import com.talbero.ngpc.presentation.command.OpenBlockUnitListInWindowCommand;
import com.talbero.ngpc.presentation.command.OpenSectionUnitListInWindowCommand;
import com.talbero.ngpc.presentation.command.OpenYardBlockInWindowCommand;
import com.talbero.ngpc.presentation.command.OpenYardUnitListInWindowCommand;
import com.talbero.ngpc.presentation.command.RevertWorkInstructionsCommand;
import com.talbero.ngpc.presentation.view.YardBlockViewModel;
import com.talbero.yard.portal.IYardInventoryMapProvider;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.yard.data.access.IYardDeckingDataAccessor;
import com.talbero.yard.business.IYardDeckingDataAccessorProvider;
import com.talbero.yard.deckingengine.model.DeckingContainer;
import com.talbero.yard.testharness.LiveDataCacheMixin;
import com.talbero.yard.testharness.YardFixture;
import com.talbero.yard.testharness.YardModel;
import com.talbero.yard.testharness.YardModelFactory;
import com.talbero.yard.testharness.inventory.InventoryFixture;
import com.talbero.yard.testharness.inventory.InventoryModel;
import com.talbero.yard.testharness.inventory.UfvBuilder;
import com.talbero.framework.business.Roastery;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import com.talbero.framework.zk.view.canvas.IZCanvasElement;
import com.talbero.framework.zk.view.canvas.ZCanvas;
import com.talbero.framework.zk.view.canvas.ZMultiElement;
import com.talbero.framework.zk.view.canvas.ZShape;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.select.Selectors;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.ListModelList;
import org.zkoss.zk.ui.sys.WebAppCtrl;

import java.awt.Rectangle;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

/**
 * The legacy section views and the NGPC block view on a yard with a unit, served as the browser gets
 * them; the browser's requests (its server-push polls, the view's messages) are sent as ZK's client sends them.
 */
public class YardViewsWithUnitsTest extends BaseN4Test implements LiveDataCacheMixin {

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
        // a session of its own (its cookie kept for the client's requests)
        CookieHandler.setDefault(new CookieManager());
        _yard = YardModelFactory.smallTranstainerBlock().useUniqueBinCodeForThisTest();
        _unit = NgpcViewJobsTest.writeUnitAndCache(this, _yard);
        session().openAndRun(() -> ((IYardInventoryMapProvider) Roastery.getBean(IYardInventoryMapProvider.BEAN_ID)).getMap(ContextHelper.getThreadYardKey()));
    }

    /** Signs the session in at the test's yard, so that the pages it opens next show that yard. */
    private void signIn() throws Throwable {
        open("index.zul", null);
    }

    /** The page opened in a desktop, the session signed in at the test's yard; answers the desktop id. */
    private String open(String inPage, java.util.function.Consumer<Execution> inBody) throws Throwable {
        String[] desktop = new String[1];
        InZk.get(inPage, (Execution inExec) -> {
            inExec.getSession().setAttribute(ZkRequestContextFactory.USER_CONTEXT_ATTR, harness().getUserForYard());
            desktop[0] = inExec.getDesktop().getId();
            if (inBody != null) {
                inBody.accept(inExec);
            }
        });
        return desktop[0];
    }

    /** Sends one command to the desktop as ZK's client does (a request to the update servlet); answers the response. */
    private static String au(String inDesktop, String inCommand, String inUuid, String inData) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(InZk.url("zkau")).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        String body = "dtid=" + inDesktop + "&cmd_0=" + inCommand + (inUuid == null ? "" : "&uuid_0=" + inUuid)
                + (inData == null ? "" : "&data_0=" + URLEncoder.encode(inData, "UTF-8"));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void moveUnitTo(String inSlot) {
        moveUnitTo(_unit, inSlot);
    }

    private void moveUnitTo(UfvBuilder inUnit, String inSlot) {
        session().openAndRun(() -> HibernateApi.getInstance().load(UnitFacilityVisit.class, inUnit.getUfvGkey())
                .correctPosition(LocPosition.createYardPosition(ContextHelper.getThreadYard(), inSlot, null, null, false), false));
    }

    /** The response to the client's server-push polls, until it holds inText (at most 10 s). */
    private static String pollUntil(String inDesktop, String inText) throws Exception {
        String response = "";
        for (int i = 0; i < 20 && !response.contains(inText); i++) {
            Thread.sleep(500);
            response = au(inDesktop, "dummy", null, null);
        }
        return response;
    }

    @Test
    public void sectionViewsDrawTheUnit() throws Throwable {
        String section = InZk.get("redirect.zul?page=sectionView.zul&entityGkey=" + _yard.getSectionGkey("A", 2), null);
        Assert.assertTrue(section, section.startsWith("200") && section.contains(_unit.getUnitId().substring(4)));
        String scan = InZk.get("redirect.zul?page=yardMultiSectionView.zul&entityPrimaryKeys=[" + _yard.getSectionGkey("A", 2) + "]", null);
        Assert.assertTrue(scan, scan.startsWith("200") && scan.contains(_unit.getUnitId().substring(4)));
    }

    /** Moving the unit (as the inventory module does) redraws the open section view at the unit's new slot. */
    @Test
    public void sectionViewFollowsAMove() throws Throwable {
        signIn();
        String desktop = open("redirect.zul?page=sectionView.zul&entityGkey=" + _yard.getSectionGkey("A", 2), null);
        String slot = slotOfUnit();
        String newSlot = slot.replace("A.", "B.");
        moveUnitTo(newSlot);
        Assert.assertTrue(pollUntil(desktop, newSlot).contains(newSlot));
    }

    /** Moving the unit to another stack redraws the open block plan with the unit in that stack. */
    @Test
    public void blockPlanFollowsAMove() throws Throwable {
        signIn();
        String desktop = open("redirect.zul?page=blockPlan.zul&entityGkey=" + _yard.getBlockGkey("A"), null);
        moveUnitTo("A007B.1");
        Assert.assertTrue(pollUntil(desktop, "A007B").contains("A007B"));
    }

    private String slotOfUnit() {
        return session().openAndGet(() -> HibernateApi.getInstance().load(UnitFacilityVisit.class, _unit.getUfvGkey()).getUfvLastKnownPosition().getPosSlot());
    }

    /**
     * Opens inPage signed in; answers {desktop id, uuid of the page's canvas, then for each unit its element's bounds as
     * the client's JSON fields x, y, width, height and its posSlot attribute}.
     */
    private String[] openAtUnit(String inPage) throws Throwable {
        signIn();
        List<String> unit = new ArrayList<>(Arrays.asList(null, null));
        unit.set(0, open(inPage, inExec -> {
            for (Component component : inExec.getDesktop().getComponents()) {
                if (component instanceof ZCanvas) {
                    unit.set(1, component.getUuid());
                    for (IZCanvasElement element : ((ZCanvas) component).getElements()) {
                        IZCanvasElement shape = element instanceof ZMultiElement ? ((ZMultiElement) element).getElements().get(0) : element;
                        if (shape.getId().endsWith("_shp") && !shape.getId().startsWith("S")) {
                            Rectangle r = ((ZShape) shape).getPath().getBounds();
                            unit.add("\"x\":" + r.x + ",\"y\":" + r.y + ",\"width\":" + r.width + ",\"height\":" + r.height);
                            unit.add((String) element.getAttribute("posSlot"));
                        }
                    }
                }
            }
        }));
        return unit.toArray(new String[0]);
    }

    /** Clicks the middle of the unit on the page opened by openAtUnit, as the canvas's click script sends it; answers the response. */
    private static String clickUnit(String[] inPage, boolean inRight) throws Exception {
        return clickUnit(inPage, 0, false, inRight);
    }

    /** Clicks the middle of the inUnit-th unit (shift held if inExtend) on the page opened by openAtUnit; answers the response. */
    private static String clickUnit(String[] inPage, int inUnit, boolean inExtend, boolean inRight) throws Exception {
        String[] bounds = inPage[2 + 2 * inUnit].replaceAll("\"\\w+\":", "").split(",");
        return au(inPage[0], "onCanvasClick", inPage[1], "{\"cx\":" + (Integer.parseInt(bounds[0]) + Integer.parseInt(bounds[2]) / 2)
                + ",\"cy\":" + (Integer.parseInt(bounds[1]) + Integer.parseInt(bounds[3]) / 2)
                + ",\"extendSelection\":" + inExtend + ",\"isRightClick\":" + inRight + ",\"x\":50,\"y\":60}");
    }

    /** A click on the unit's stack in the block plan (which hits the stack and the unit on it) opens the stack's section view. */
    @Test
    public void blockPlanClickOpensTheSection() throws Throwable {
        String response = clickUnit(openAtUnit("redirect.zul?page=blockPlan.zul&entityGkey=" + _yard.getBlockGkey("A")), false);
        Assert.assertTrue(response, response.contains("A003") && !response.contains("Cannot find"));
    }

    /** The section view's unit element names the unit's slot, which a click on it reads. */
    @Test
    public void sectionViewUnitNamesItsSlot() throws Throwable {
        Assert.assertEquals(slotOfUnit(), openAtUnit("redirect.zul?page=sectionView.zul&entityGkey=" + _yard.getSectionGkey("A", 2))[3]);
    }

    /** With the unit selected (a rectangle drawn around it), a right-click on it opens the unit actions menu on it. */
    @Test
    public void sectionViewRightClickOpensTheUnitActions() throws Throwable {
        String[] page = openAtUnit("redirect.zul?page=sectionView.zul&entityGkey=" + _yard.getSectionGkey("A", 2));
        au(page[0], "onSelect", page[1], "{\"targetElement\":{\"position\":{\"x\":0,\"y\":0}},\"selectRect\":{" + page[2]
                + "},\"selectInfo\":{\"extendSelection\":false}}");
        String response = clickUnit(page, true);
        Assert.assertTrue(response, response.contains("zul.menu.Menupopup") && response.contains(String.valueOf(_unit.getUfvGkey())));
    }

    /** Writes a second unit, beside the first in block A, and rebuilds the live cache; answers it. */
    private UfvBuilder writeSecondUnit() {
        InventoryModel inv = new InventoryModel(_yard);
        UfvBuilder second = inv.createContainer().withLength20().withCurrentPosition(_yard.coordinate("A", 2, 2, 1));
        harness().writeModels(inv);
        rebuildLiveDataCache();
        return second;
    }

    /** A unit of five hazard classes shows two hazard class icons in the section view. */
    @Test
    public void sectionViewShowsTheHazardIcons() throws Throwable {
        InventoryModel inv = new InventoryModel(_yard);
        inv.createContainer().withLength20().withHazards(ImdgClass.IMDG_21, ImdgClass.IMDG_3, ImdgClass.IMDG_41,
                ImdgClass.IMDG_61, ImdgClass.IMDG_8).withCurrentPosition(_yard.coordinate("A", 2, 2, 1));
        harness().writeModels(inv);
        rebuildLiveDataCache();
        String section = InZk.get("redirect.zul?page=sectionView.zul&entityGkey=" + _yard.getSectionGkey("A", 2), null);
        Assert.assertEquals(3, section.split("images/placard/").length);
    }

    /** In a section view, a click on one unit and a shift-click on another leave both selected (the desktop's unit selection). */
    @Test
    public void sectionViewClickAndShiftClickSelectUnits() throws Throwable {
        UfvBuilder second = writeSecondUnit();
        String[] page = openAtUnit("redirect.zul?page=sectionView.zul&entityGkey=" + _yard.getSectionGkey("A", 2));
        clickUnit(page, 0, false, false);
        clickUnit(page, 1, true, false);
        Object[] selected = new Object[1];
        InZk.get("index.zul", inExec -> selected[0] = ((WebAppCtrl) inExec.getDesktop().getWebApp())
                .getDesktopCache(inExec.getSession()).getDesktop(page[0]).getAttribute("ufvSelector"));
        Assert.assertEquals(new HashSet<>(Arrays.asList(_unit.getUfvGkey(), second.getUfvGkey())), selected[0]);
    }

    /** Opens the block view of block A; answers the view of its graphic. */
    private GraphicWsView blockView() {
        OpenYardBlockInWindowCommand command = new OpenYardBlockInWindowCommand();
        command.setSource(new ArrayList<>(Collections.singletonList(_yard.getBlockGkey("A"))));
        command.execute();
        Object controller = ((DefaultCarinaPanelController) command.getAttribute("controller"))
                .getCommandBelongingToSubPanel("YARD_BLOCK_GRAPHIC").getAttribute("controller");
        return (GraphicWsView) ((AbstractGraphicWsController) controller).getView();
    }

    /** The block view shows a unit's weight, formatted as the metafield dictionary measures it. */
    @Test
    public void blockViewShowsTheWeight() {
        session().openAndRun(() -> HibernateApi.getInstance().load(UnitFacilityVisit.class, _unit.getUfvGkey()).getUfvUnit().updateGoodsAndCtrWtKg(12345.5));
        rebuildLiveDataCache();
        session().openAndRun(() -> {
            YardBlockViewModel block = (YardBlockViewModel) blockView().getSentData("INIT_YARD_BLOCK");
            Assert.assertEquals("12,345.5", block.getPositionables().get(0).getGrossWeight());
        });
    }

    /** Opens the block view of block A on the front page; answers the desktop id and the uuid of the block graphic's view. */
    private String[] openBlockView() throws Throwable {
        String[] uuid = new String[1];
        String desktop = open("index.zul", inExec -> session().openAndRun(() -> uuid[0] = blockView().getView().getUuid()));
        au(desktop, "onRealized", uuid[0], null);
        return new String[]{desktop, uuid[0]};
    }

    /** A move of the unit, which the live cache passes on from its own threads, reaches the open block view. */
    @Test
    public void blockViewFollowsAMove() throws Throwable {
        String[] view = openBlockView();
        moveUnitTo("A007A.1");
        String response = pollUntil(view[0], "UPDATE_YARD_BLOCK_VIEW_POSITIONABLES");
        Assert.assertTrue(response, response.contains("A007A.1"));
    }

    /** The block view's message to open its chosen sections (gkeys as the client's JSON numbers) opens their section views. */
    @Test
    public void blockViewOpensSections() throws Throwable {
        String[] view = openBlockView();
        String response = au(view[0], "onMessage", view[1], "{\"type\":\"OPEN_YARD_SECTION\",\"payload\":[" + _yard.getSectionGkey("A", 2) + "]}");
        Assert.assertTrue(response, response.contains("Yard Section A003"));
    }

    /** The decking's data accessor reads the unit's equipment (nominal length, height) through its unit visit. */
    @Test
    public void deckingReadsTheUnitsEquipment() {
        session().openAndRun(() -> {
            IYardDeckingDataAccessor accessor = ((IYardDeckingDataAccessorProvider) Roastery.getBean("yardDeckingDataAccessorProvider")).getYardDeckingDataAccessor();
            DeckingContainer container = new DeckingContainer(accessor.getPositionables(
                    new ArrayList<>(Collections.singletonList(_yard.getStackGkey("A", 2, 1))), TimeFrame.CURRENT).iterator().next());
            Assert.assertEquals(EquipNominalLengthEnum.NOM20, container.getNomLength());
            Assert.assertTrue(container.getHeightCm() > 0);
        });
    }

    /** Opens the unit list that inCommand opens for inGkeys on the front page, its first row selected; answers the desktop id, the uuid of its window and its table. */
    private Object[] openUnitList(AbstractBaseCommand inCommand, Serializable... inGkeys) throws Throwable {
        signIn();
        Object[] list = new Object[3];
        list[0] = open("index.zul", inExec -> {
            List<Component> before = new ArrayList<>(inExec.getDesktop().getFirstPage().getRoots());
            inCommand.setSource(new ArrayList<>(Arrays.asList(inGkeys)));
            session().openAndRun(inCommand::execute);
            for (Component root : inExec.getDesktop().getFirstPage().getRoots()) {
                if (!before.contains(root)) {
                    list[1] = root.getUuid();
                    list[2] = Selectors.find(root, "listbox").stream().filter(ZTable.class::isInstance).findFirst().get();
                    ListModelList<Object> rows = (ListModelList<Object>) ((ZTable) list[2]).getModel();
                    rows.addToSelection(rows.get(0));
                }
            }
        });
        return list;
    }

    /** The rows (unit id and position) of the list opened by openUnitList, after the client's server-push polls until inDone holds for them (at most 10 s). */
    private static List<String> rowsUntil(Object[] inList, Predicate<List<String>> inDone) throws Exception {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 20 && (i == 0 || !inDone.test(rows)); i++) {
            Thread.sleep(500);
            au((String) inList[0], "dummy", null, null);
            rows.clear();
            ListModel<?> model = ((ZTable) inList[2]).getModel();
            for (int row = 0; row < model.getSize(); row++) {
                ValueHolder unit = (ValueHolder) model.getElementAt(row);
                rows.add(unit.getFieldValue(UnitField.UFV_UNIT_ID) + " " + unit.getFieldValue(UnitField.UFV_POS_NAME));
            }
        }
        return rows;
    }

    /** The open live unit list follows a move of the unit (the live cache's entity streams), without reopening; its row stays selected. */
    @Test
    public void liveUnitListFollowsAMove() throws Throwable {
        Object[] list = openUnitList(new OpenYardUnitListInWindowCommand());
        ListModelList<?> model = (ListModelList<?>) ((ZTable) list[2]).getModel();
        String newSlot = slotOfUnit().replace("A.", "B.");
        moveUnitTo(newSlot);
        List<String> rows = rowsUntil(list, inRows -> inRows.toString().contains(newSlot));
        Assert.assertEquals(rows.toString(), 1, rows.size());
        Assert.assertTrue(rows.toString(), rows.get(0).startsWith(_unit.getUnitId() + " ") && rows.get(0).endsWith(newSlot));
        Assert.assertTrue("the moved row stays selected", model.isSelected(model.get(0)));
    }

    /** The open unit list of the unit's block drops the unit when it leaves the yard (the live cache's spatial streams). */
    @Test
    public void blockUnitListDropsAUnitThatLeft() throws Throwable {
        Object[] list = openUnitList(new OpenBlockUnitListInWindowCommand(), _yard.getBlockGkey("A"));
        Assert.assertEquals(1, rowsUntil(list, inRows -> true).size());
        session().openAndRun(() -> HibernateApi.getInstance().delete(HibernateApi.getInstance().load(UnitFacilityVisit.class, _unit.getUfvGkey())));
        Assert.assertEquals(Collections.emptyList(), rowsUntil(list, List::isEmpty));
    }

    /** Closing a section's unit list ends its subscriptions: after following one move, it keeps its rows through the next. */
    @Test
    public void closedUnitListFollowsNoMore() throws Throwable {
        Object[] list = openUnitList(new OpenSectionUnitListInWindowCommand(), _yard.getSectionGkey("A", 2));
        String slot = slotOfUnit();
        String newSlot = slot.replace("A.", "B.");
        moveUnitTo(newSlot);
        Assert.assertTrue(rowsUntil(list, inRows -> inRows.toString().contains(newSlot)).toString().contains(newSlot));
        au((String) list[0], "onClose", (String) list[1], null);
        moveUnitTo(slot);
        Assert.assertTrue(rowsUntil(list, inRows -> !inRows.toString().contains(newSlot)).toString().contains(newSlot));
    }

    /** Leaving a page (its desktop removed, as ZK's client does on reload) ends its unit list's subscriptions: the list keeps its rows through a move that the new page's list follows. */
    @Test
    public void leftPageUnitListFollowsNoMore() throws Throwable {
        Object[] left = openUnitList(new OpenSectionUnitListInWindowCommand(), _yard.getSectionGkey("A", 2));
        List<String> rows = rowsUntil(left, inRows -> true);
        au((String) left[0], "rmDesktop", null, null);
        Object[] list = openUnitList(new OpenSectionUnitListInWindowCommand(), _yard.getSectionGkey("A", 2));
        String newSlot = slotOfUnit().replace("A.", "B.");
        moveUnitTo(newSlot);
        rowsUntil(list, inRows -> inRows.toString().contains(newSlot));
        Assert.assertEquals(rows, rowsUntil(new Object[]{list[0], null, left[2]}, inRows -> true));
    }

    /** The session's unit selection, as the section menu's work instruction commands read it. */
    private static PositionableSelectionModel selectedUnits() {
        return (PositionableSelectionModel) ((IRichUiRequestContext) PresentationContextUtils.getRequestContext()).getSessionLocalBean("positionableSelectionModel");
    }

    /** Plans the unit's move to inSlot as the section menu's Create Work Instructions does (the unit and the slot selected); answers the move's gkey. */
    private Long planMove(String inSlot) {
        return session().openAndGet(() -> {
            selectedUnits().replaceAllPositionables(Collections.singletonList(_unit.getUfvGkey()), Collections.emptySet(), Collections.emptySet());
            ((SlotSelectionModel) ((IRichUiRequestContext) PresentationContextUtils.getRequestContext()).getSessionLocalBean("slotSelectionModel"))
                    .replaceAll(Collections.singletonList(inSlot));
            new CreateWorkInstructionsCommand().execute(null);
            return ((WorkInstruction) HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("WorkInstruction")).get(0)).getWiGkey();
        });
    }

    /** A reverted move leaves the open block list, also after a unit visit with the move's gkey (the two are numbered apart) left its slot in the block. */
    @Test
    public void revertedMoveLeavesTheBlockUnitList() throws Throwable {
        UfvBuilder other = writeSecondUnit();
        // each plan replaces the unit's move with a new one: plan until the move has the other unit visit's gkey
        Long wi = planMove("A007A.1");
        while (wi < other.getUfvGkey()) {
            wi = planMove("A007A.1");
        }
        Assert.assertEquals(other.getUfvGkey(), wi);
        Object[] list = openUnitList(new OpenBlockUnitListInWindowCommand(), _yard.getBlockGkey("A"));
        moveUnitTo(other, "A007B.1");
        rowsUntil(list, inRows -> inRows.toString().contains("A007B.1"));
        session().openAndRun(() -> {
            selectedUnits().addWiKeysToSelection(Collections.singletonList(other.getUfvGkey())); // the move's gkey
            new RevertWorkInstructionsCommand().execute(null);
        });
        List<String> rows = rowsUntil(list, inRows -> inRows.size() == 2 && !inRows.toString().contains("null"));
        List<String> fresh = rowsUntil(openUnitList(new OpenBlockUnitListInWindowCommand(), _yard.getBlockGkey("A")), inRows -> true);
        rows.sort(null);
        fresh.sort(null);
        Assert.assertEquals(fresh, rows);
    }

    /** A completed move's unit row takes the place of the move's row in the open block list, the other unit's row kept. */
    @Test
    public void completedMoveRowReplacesTheMoveRow() throws Throwable {
        writeSecondUnit();
        Long wi = planMove("A007A.1");
        Object[] list = openUnitList(new OpenBlockUnitListInWindowCommand(), _yard.getBlockGkey("A"));
        Assert.assertEquals(2, rowsUntil(list, inRows -> inRows.size() == 2).size());
        ValueObject move = new ValueObject("WorkInstruction");
        move.setEntityPrimaryKey(wi);
        move.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE);
        ValueObject unit = new ValueObject("UnitFacilityVisit");
        unit.setEntityPrimaryKey(_unit.getUfvGkey());
        unit.setFieldValue(UnitField.UFV_UNIT_ID, _unit.getUnitId());
        unit.setFieldValue(UnitField.UFV_POS_NAME, "A007A.1");
        unit.setFieldValue(IEntityCache.MOST_RECENT_UPDATE_FOR_CACHED_ENTITY, move);
        // the unit's row comes as an addition while the move's row is still shown
        ((LiveStreamingTableModel) ((ZTable) list[2]).getModel()).streamingAddOrUpdate(Collections.singletonList(unit), (inVh, inRows) -> Modification.added(inVh));
        List<String> rows = rowsUntil(list, inRows -> inRows.toString().contains("A007A.1"));
        Assert.assertEquals(rows.toString(), 2, rows.size());
        Assert.assertTrue(rows.toString(), rows.contains(_unit.getUnitId() + " A007A.1"));
    }

    /** A 40ft unit in the previous row's stack hangs into a stack's tier; the 20ft unit does not. */
    @Test
    public void fortyHangsIntoTheNextRowsStack() throws Throwable {
        InventoryModel inv = new InventoryModel(_yard);
        UfvBuilder forty = inv.createContainer().withLength40().withCurrentPosition(_yard.coordinate("A", 2, 2, 1));
        harness().writeModels(inv);
        rebuildLiveDataCache();
        signIn();
        List<Object> hangers = new ArrayList<>();
        open("index.zul", inExec -> session().openAndRun(() -> {
            for (int column = 1; column <= 2; column++) {
                IPositionable hanger = YardPresentationUtils.getPositionableHangingIntoStackTier(TimeFrame.CURRENT, _yard.getStackGkey("A", 3, column), ".1");
                hangers.add(hanger == null ? null : hanger.getUfvGkey());
            }
        }));
        Assert.assertEquals(Arrays.asList(null, forty.getUfvGkey()), hangers);
    }
}
