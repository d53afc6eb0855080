package com.talbero.yard.presentation.models;

import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.argo.web.zk.DefaultArgoZkTestCase;
import com.talbero.framework.FrameworkConfig;
import com.talbero.framework.portal.FrameworkTestUtils;

import java.util.Arrays;

import org.apache.log4j.Logger;

public class LiveListViewZkWebTestSuite extends DefaultArgoZkTestCase {

    final BaseArgoTestCase _baseArgoTestCase = new BaseArgoTestCase("baseTest");


    @Override
    public void setUp() throws Exception {
        super.setUp();
        // Turns caching on before each test, so later steps work against the live data caches.
        FrameworkTestUtils.updateGlobalConfigSetting(FrameworkConfig.ENABLE_LIVE_DATA_CACHING, Boolean.TRUE);
    }

    @Override
    public void tearDown() throws Exception {
         super.tearDown();
    }

     public void testDummy () {
		assertTrue(true);
	}

    public void fixMeTestLoginAndNavigateToMenu() {
        clickOnMenuItem("Unit", "Find One Unit");
        waitForDialogPresent("Inspector Launcher");
        // Formats the first test unit id, e.g. 1 becomes "TEST0000001" (seven zero-padded digits).
        String firstEqid = String.format(EQID_PATTERN, 1);
        typeText("fullNumOfDigits", firstEqid);
        waitForSometime(1);
        clickOnButtonWithLabel("OK");
        waitForDialogPresent("Unit Inspector");
        waitForSometime(2);
        clickOnBizUnit("Administration");
        clickOnMenuItem("Debug", "Live Data Caches");
        clickOnButtonWithLabel("Actions");
        clickOnMenuItem("Reset All Caches for all Yards");
        waitForSometime(1);
        // Confirms the cache reset dialog before Live Units is opened.
        clickOnButtonWithLabel("Yes");
        waitForSometime(1);
        clickOnButtonWithLabel("Actions");
        clickOnMenuItem("Open Live Units");
        // The wildcard search "TEST*" matches ids built from EQID_PATTERN.
        typeText("zb_pageHome_Textbox_QUICK_SEARCH_TABLE_LIVE_UNITS", "TEST*");
        waitForSometime(2);
        // Expects the text "0:6" built from NUMBER_UFVS after the filter.
        assertTextPresent("0:" + NUMBER_UFVS);
        waitForSometime(2);
        clickOnMenuItem("zb_pageHome_Button_ACTIONS_INSPECTOR_UNIT", Arrays.asList("Update", "Routing"));
        waitForDialogPresent("Routing");
        clickOnButton("unitCategory_1-real");
        clickOnButton("unitCategory_1-btn");
        // Picks a combo item by its element id after opening the unit category dropdown.
        clickOnButton("zb_pageHome_edit_INV016_Comboitem_7");
        clickOnButtonWithLabel("Save");
        clickOnButton("zb_pageHome_ZButton_CANCEL_INSPECTOR_UNIT");
        assertTextPresent("Export");
    }



    /**
     * Expected count shown after the quick search, used only in the "0:" text check.
     */
    private static final int NUMBER_UFVS = 6;

    private static final String EQID_PATTERN = "TEST%07d";

    private static final Logger LOGGER = Logger.getLogger(LiveListViewZkWebTestSuite.class);

}
