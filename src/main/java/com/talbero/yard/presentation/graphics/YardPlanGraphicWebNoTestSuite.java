/*
 * Runs browser tests against the yard plan graphic, which is an SVG whose blocks are polygons with
 * element ids. setUp loads the settings for one yard, logs in with them, accepts the site and
 * switches to the Operations business unit. Each test then opens Yard Plan from the menu and waits
 * for the dialog titled with the configured plan name. It clicks, double-clicks, right-clicks or
 * Ctrl-clicks block polygons by id, then checks the result through getSelectedBlocks or the page
 * text. The class-level @Ignore makes JUnit skip every test here.
 */
package com.talbero.yard.presentation.graphics;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.junit.Ignore;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.internal.WrapsDriver;

@Ignore
public class YardPlanGraphicWebNoTestSuite extends YardViewGraphicZkTestCase{

    /**
     * Key into the base class's settings map; it must be "rwg" or "custom", since any other key
     * gives null settings and setUp fails on the first lookup.
     */
    private static final String yard = "rwg" ;

    /**
     * Filled in setUp before login, because the credentials and the expected plan name are read
     * from it.
     */
    private Map<String, String> testValues;

    private static final Logger LOGGER = Logger.getLogger(YardPlanGraphicWebNoTestSuite.class);


    @Override
    public void setUp() throws Exception {
        super.setUp();
        testValues = getValuesForTest(yard);
        // The custom hook runs before login so that any yard it prepares exists by the time the
        // user signs in.
        if ("custom".equalsIgnoreCase(yard)) {
            setupCustomYard();
        }
        loginUser(testValues.get("username"), testValues.get("password"));
        siteSelection();
        clickOnBizUnit("Operations");
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }

    @Test
    public void testOpenYardPlanByMenu() throws Exception {   // Open YardPlan by menu
        clickOnMenuItem(underlined("Yard"), underlined("Yard Plan"));

        waitForSometime(3);
        assertTextPresent("Yard Plan " + testValues.get("yardPlanName"));
    }

    @Test
    public void testClickYardPlanNoBlocks() throws Exception {     // Click Yard Plan - no blocks are picked
        clickOnMenuItem(underlined("Yard"), underlined("Yard Plan"));

        waitForSometime(3);
        // Waiting for the titled dialog ensures the SVG exists before getSelectedBlocks looks it
        // up by id.
        waitForDialogPresent("Yard Plan " + testValues.get("yardPlanName"));

        // Clicks 225 by 236 pixels past the SVG's location, a point where no block is expected, so
        // the selection must stay empty.
        click("yard-plan-svg", 225, 236);

        assertTrue(getSelectedBlocks("yard-plan-svg").isEmpty());

    }

    @Test
    public void testClickYardPlanBlockById() throws Exception {     // Click Yard Plan by block id
        clickOnMenuItem(underlined("Yard"), underlined("Yard Plan"));

        waitForSometime(3);
        waitForDialogPresent("Yard Plan " + testValues.get("yardPlanName"));
        // Clicking the polygon element itself should leave at least one polygon marked
        // block-selected.
        click("block-239658");
        waitForSometime();

        assertTrue(!getSelectedBlocks("yard-plan-svg").isEmpty());

    }

    @Ignore
    public void testClickYardPlanBlockByCoordinate() throws Exception {     // Click Yard Plan on a certain block
        clickOnMenuItem(underlined("Yard"), underlined("Yard Plan"));

        waitForSometime(3);
        waitForDialogPresent("Yard Plan " + testValues.get("yardPlanName"));
        // Offsets of 5 by 5 land just inside the block's top-left corner, and the first selected
        // polygon must be that block.
        click("block-239658", 5, 5);
        waitForSometime();
        List<WebElement> selectedBlocks = getSelectedBlocks("yard-plan-svg");
        assertTrue(!selectedBlocks.isEmpty());
        assertTrue("block-239658".equals(selectedBlocks.get(0).getAttribute("id")));

    }

    @Test
    public void testDoubleClickYardPlanBlockById() throws Exception {     // Double Click Yard Plan by block id
        clickOnMenuItem(underlined("Yard"), underlined("Yard Plan"));

        waitForSometime(3);
        waitForDialogPresent("Yard Plan " + testValues.get("yardPlanName"));
        doubleClick("block-237858");
        waitForSometime();

        List<WebElement> selectedBlocks = getSelectedBlocks("yard-plan-svg");
        assertTrue(!selectedBlocks.isEmpty());
        // A double-click opens the block, whose dialog title is "Yard Block " followed by the
        // selected polygon's block-name attribute.
        assertTextPresent("Yard Block " + selectedBlocks.get(0).getAttribute("block-name"));

    }

    @Test
    public void testRightClickYardPlanOpensMenu() throws Exception {     // Right Click Yard Plan on a block and present an action menu
        clickOnMenuItem(underlined("Yard"), underlined("Yard Plan"));

        waitForSometime(3);
        waitForDialogPresent("Yard Plan " + testValues.get("yardPlanName"));

        rightClick("block-237858");
        waitForSometime();
        List<WebElement> selectedBlocks = getSelectedBlocks("yard-plan-svg");
        assertTrue(!selectedBlocks.isEmpty());

        // The context menu is only checked for its "Open Block Plan" entry; nothing is chosen from
        // it.
        assertTextPresent("Open Block Plan");

    }


    @Test
    public void testRightClickYardPlanOpensMenuAndOpenBlock() throws Exception {     // Right Click Yard Plan on a block and open the block from the action menu
        clickOnMenuItem(underlined("Yard"), underlined("Yard Plan"));

        waitForSometime(3);
        waitForDialogPresent("Yard Plan " + testValues.get("yardPlanName"));
        // Moves one entry down the context menu and presses Enter, which must open the same "Yard
        // Block" dialog as a double-click.
        rightClickForMenu("block-237858", 1);
        waitForSometime();
        List<WebElement> selectedBlocks = getSelectedBlocks("yard-plan-svg");
        assertTrue(!selectedBlocks.isEmpty());
        assertTextPresent("Yard Block " + selectedBlocks.get(0).getAttribute("block-name"));

    }

    @Test
    public void testCtrlClickYardPlan() throws Exception {     // Ctrl Click Yard Plan on two blocks
        clickOnMenuItem(underlined("Yard"), underlined("Yard Plan"));

        waitForSometime(3);
        waitForDialogPresent("Yard Plan " + testValues.get("yardPlanName"));
        String[] selectedIds = {"block-239658", "block-237858"};
        // Control stays held across both clicks, so the second block is added to the selection
        // instead of replacing the first.
        ctrlClick(selectedIds);
        waitForSometime();

        List<WebElement> selectedBlocks = getSelectedBlocks("yard-plan-svg");
        // Exactly two polygons must be selected; their order isn't assumed, so the ids are checked
        // with contains.
        assertTrue(selectedBlocks.size() == 2);

        List<String> ids = selectedBlocks.stream().map(block -> block.getAttribute("id")).collect(Collectors.toList());
        assertTrue(ids.contains("block-239658"));
        assertTrue(ids.contains("block-237858"));
    }

    /**
     * Takes the first element with the given id and returns its polygon descendants whose
     * block-selected attribute is "true"; the result is empty when nothing is selected, and get(0)
     * throws if no element has that id.
     */
    private List<WebElement> getSelectedBlocks(String idToLocate) {
        WebDriver driver = ((WrapsDriver) selenium).getWrappedDriver();
        List<WebElement> elements = driver.findElements(By.id(idToLocate));
        WebElement elem = elements.get(0);
        return elem.findElements(By.cssSelector("polygon[block-selected='true']"));
    }
}
