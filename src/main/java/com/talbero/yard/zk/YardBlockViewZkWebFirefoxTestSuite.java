/*
 * Seeds a yard from a test data file, logs in as admin with that yard's name for every site level,
 * opens the Yard Blocks list, and opens block "A"'s view dialog from its context menu. The test
 * then confirms the dialog has a Close button, clicks it, and logs out. setUp builds the seeding
 * helper before each test and tearDown drops it.
 */
package com.talbero.yard.zk;

import com.talbero.yard.business.model.BaseYardTestCase;

import org.apache.log4j.Logger;

public class YardBlockViewZkWebFirefoxTestSuite extends YardZkTestCase {
   public void testPlaceholder() {
       
   }
   public void testYardBlockView() {
       final String myYard = "YRD_VW_TST";
       final String yardFile = "testdata/yrd_vw_tst.nyd";
       String stackBlockCode = "A";
       _byt.initYardWithBinModel(myYard, yardFile, false, false, null);
       loginAsAdmin(myYard, myYard, myYard, myYard);
       clickOnMenuItem("Yard", "Yard Blocks");
       waitForTextPresent("Yard Blocks");
       clickOnRow(stackBlockCode, "YardBlocks");
       // The lookup matches the visible text "A" within list cells and returns an element id,
       // which then targets the right-click that opens the row's menu.
       String displayUuid = findPageElement(stackBlockCode, "Listcell", null);
       contextMenu(displayUuid);
       clickOnMenuItem(CONTEXT_MENU_ITEM_VIEW_BLOCK_PLAN);
       waitForDialogPresent("Edit Yard Block");
       String closeButtonUuid = findPageElement("Close", "Button", null);
       assertNotNull(closeButtonUuid);
       
       //first test don't press OK.
       click(closeButtonUuid);

       logout();
   }

   @Override
   public void setUp() throws Exception {
       super.setUp();

       // Built after the base setup and named after the running test, so each test method gets its
       // own helper.
       _byt = new BaseYardTestCase(this.getName());
   }

   @Override
   public void tearDown() throws Exception {
       super.tearDown();

       _byt = null;
   }

   private static final Logger LOGGER = Logger.getLogger(YardBlockViewZkWebFirefoxTestSuite.class);

   private BaseYardTestCase _byt;
}
