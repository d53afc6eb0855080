/*
 * Tests adding, renaming and deleting RTG lanes on a copy of a yard model through the web UI. The
 * test seeds yard YRD_VW_ACTIVE, logs in, and opens the Yard Models list. It then removes any
 * YRD_CLONE row already in the list, clones model YRD_VW_TST into YRD_CLONE, and opens the clone's
 * RTG Lanes tab. There it adds lane XYX, renames it to XYZ, and deletes XYZ before closing the
 * form and logging out. Each lane step finds the lane left by the step before, so they only pass
 * in this order.
 */
package com.talbero.yard.zk;

import com.talbero.spatial.BinField;
import com.talbero.yard.business.model.BaseYardTestCase;

import org.apache.log4j.Logger;

public class YardModelZkWebTestSuite extends YardZkTestCase {
    public void testYardModelViewRtgLanes() {
        final YardModelViewRtgLanesTester invoker = new YardModelViewRtgLanesTester();
        invoker.invoke();
    }

    /**
     * Non-static so its steps can call the outer test's UI helpers and reach _byt, which setUp
     * must already have created.
     */
    private class YardModelViewRtgLanesTester {
        public static final String MY_YARD = "YRD_VW_ACTIVE";
        public static final String YARD_FILE = "testdata/yrd_vw_tst.nyd";
        public static final String YARD_MODEL_NAME = "YRD_VW_TST";
        public static final String CLONE_YARD_MODEL_NAME = "YRD_CLONE";

        /**
         * Each later step works on the lanes and models the earlier steps left on screen, so
         * reordering these calls breaks the lookups.
         */
        public void invoke() {
            _byt.initYardWithBinModel(MY_YARD, YARD_FILE, false, false, null);
            loginAsAdmin(MY_YARD, MY_YARD, MY_YARD, MY_YARD);

            launchYardModelsListView();
            // Clearing an earlier YRD_CLONE first means the clone step adds its model to a list
            // with no row of that name.
            deletePrevModelIfFound();
            cloneActiveYardModel();
            showCloneYardModelRtgLanesTab();
            assertRtgLaneAdd();
            assertRtgLaneEdit();
            assertRtgLaneDelete();
            closeYardModelForm();
            logout();
        }

        private void closeYardModelForm() {
            waitForSometime();
            clickOnButtonWithLabel("Close");
            waitForDialogClose("YardBinModel");
        }

        private void launchYardModelsListView() {
            clickOnMenuItem(MENU_MODELS, MENU_ITEM_YARD_MODELS);
            waitForTextPresent(MENU_ITEM_YARD_MODELS);
            clickOnRow("YRD_VW_TST", INTERNAL_TAB_ID_YARD_MODELS);
        }

        private void assertRtgLaneDelete() {
            // XYZ is the name assertRtgLaneEdit gave the lane, so this step only works after the
            // edit has passed.
            String rtgLaneXyzUuid = findPageElement("XYZ", LIST_CELL_TAG, null);
            contextMenu(rtgLaneXyzUuid);
            clickOnMenuItem(DELETE_MENU_ITEM_LABEL);
            clickOnButtonWithLabel(YES_BUTTON_LABEL);
            waitForSometime();
            // The second lookup runs after the confirmation and a wait; the check passes only if
            // it now returns null, meaning no XYZ cell remains.
            rtgLaneXyzUuid = findPageElement("XYZ", LIST_CELL_TAG, null);
            assertNull("assertRtgLaneDelete()", rtgLaneXyzUuid);
        }

        private void assertRtgLaneEdit() {
            // Targets the XYX lane created by assertRtgLaneAdd. It is clicked to select it before
            // the context menu is opened on it.
            String rtgLaneXyxUuid = findPageElement("XYX", LIST_CELL_TAG, null);
            click(rtgLaneXyxUuid);
            contextMenu(rtgLaneXyxUuid);
            clickOnMenuItem(EDIT_MENU_ITEM_LABEL);
            // Replaces the lane name with XYZ, so after saving the test expects an XYZ cell to
            // appear in place of XYX.
            typeText(BinField.BGP_NAME, "XYZ");
            waitForSometime();
            click(RTG_LANE_FORM_SAVE_ID);
            waitForSometime();
            String rtgLaneXyzUuid = findPageElement("XYZ", LIST_CELL_TAG, null);
            assertNotNull("assertRtgLaneEdit()", rtgLaneXyzUuid);
        }

        private void assertRtgLaneAdd() {
            // The right-click targets the RTG lanes table's empty area by a fixed id rather than a
            // row, so the Add menu opens even while the table holds no lanes.
            contextMenu(RTG_LANES_EMPTY_CELL_ID);
            clickOnMenuItem(ADD_MENU_ITEM_LABEL);
            waitForDialogPresent("Add RTG Lane");
            typeText(BinField.BGP_NAME, "XYX");
            waitForSometime();
            click(RTG_LANE_FORM_SAVE_ID);
            waitForSometime();
            String rtgLaneXyxUuid = findPageElement("XYX", LIST_CELL_TAG, null);
            assertNotNull("assertRtgLaneAdd()", rtgLaneXyxUuid);
        }

        private void showCloneYardModelRtgLanesTab() {
            String cloneModelUuid = findPageElement(CLONE_YARD_MODEL_NAME, LIST_CELL_TAG, null);
            contextMenu(cloneModelUuid);
            clickOnMenuItem(EDIT_MENU_ITEM_LABEL);
            waitForDialogPresent("Edit Yard Model");
            // A fixed wait of 5 follows the tab switch, giving the lanes table time to render
            // before assertRtgLaneAdd right-clicks it.
            clickOnDialogTab("RTG Lanes");
            waitForSometime(5);
        }

        private void cloneActiveYardModel() {
            String activeModelUuid = findPageElement(YARD_MODEL_NAME, LIST_CELL_TAG, null);
            click(activeModelUuid);
            contextMenu(activeModelUuid);
            // Cloning opens an "Add Yard Model" dialog, and the new model takes its name from the
            // ABN_NAME field typed below.
            clickOnMenuItem(CLONE_MENU_ITEM_LABEL);
            waitForDialogPresent("Add Yard Model");
            typeText(BinField.ABN_NAME, CLONE_YARD_MODEL_NAME);
            waitForSometime(2);
            click(YBM_MODEL_SAVE_BUTTON_ID);
            // After the longest wait in this test, the list is refreshed so that
            // showCloneYardModelRtgLanesTab can find the YRD_CLONE row.
            waitForSometime(30);
            click(YBM_REFRESH_BUTTON_ID);
            waitForSometime();
        }

        private void deletePrevModelIfFound() {
            String cloneModelUuid = findPageElement(CLONE_YARD_MODEL_NAME, LIST_CELL_TAG, null);
            // A null id means no leftover clone exists, and the step does nothing.
            if (cloneModelUuid != null) {
                click(cloneModelUuid);
                contextMenu(cloneModelUuid);
                clickOnMenuItem(DELETE_MENU_ITEM_LABEL);
                clickOnButtonWithLabel(YES_BUTTON_LABEL);
            }
        }
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();
        _byt = new BaseYardTestCase(this.getName());
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
        _byt = null;
    }

    private static final String RTG_LANE_ADD_BUTTON_ID = "zb_pageHome_Button_CREATE_TABLE_CHILD_RTG_LANES";
    private static final String RTG_LANES_EMPTY_CELL_ID = "zb_pageHome_ArgoZTable_TABLE_CHILD_RTG_LANES-a";
    private static final String RTG_LANE_FORM_SAVE_ID = "zb_pageHome_edit_FORM_UPDATE_RTG_LANE_TABLE_ZButton_1";
    /**
     * The Yes click below answers the confirmation that follows Delete, as it also does in
     * assertRtgLaneDelete.
     */
    private static final String YBM_FORM_CLOSE_ID = "zb_pageHome_YardModels_Win_Window_dialog_FORM_YARD_MODEL_YardBinModel-close";
    private static final String YBM_REFRESH_BUTTON_ID = "zb_pageHome_Button_REFRESH_TABLE_YARD_MODELS";
    private static final String YBM_MODEL_SAVE_BUTTON_ID = "zb_pageHome_edit_FORM_YARD_MODEL_ZButton_1";
    private static final String LIST_CELL_TAG = "Listcell";
    private static final String YES_BUTTON_LABEL = "Yes";
    private static final String DELETE_MENU_ITEM_LABEL = "Delete";
    private static final String ADD_MENU_ITEM_LABEL = "Add";
    private static final String EDIT_MENU_ITEM_LABEL = "Edit";
    private static final String CLONE_MENU_ITEM_LABEL = "Clone";

    private BaseYardTestCase _byt;
    private static final Logger LOGGER = Logger.getLogger(YardModelZkWebTestSuite.class);
}
