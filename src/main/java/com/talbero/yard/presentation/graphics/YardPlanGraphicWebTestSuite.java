/*
 * Drives the yard plan SVG in a browser through inherited web-test helpers. Each test opens the
 * plan from the menu and checks which blocks become selected after a click, coordinate click,
 * double click, right click or ctrl-click. Every test repeats the same open-and-wait steps, then
 * reads the selection back from the DOM with getSelectedBlocks, which collects polygons flagged
 * block-selected. Login data and the plan name come from the value map loaded in setUp. The
 * class-level Ignore stops JUnit from running any of these tests.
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
public class YardPlanGraphicWebTestSuite extends YardViewGraphicZkTestCase {

	/**
	 * This is the key passed to getValuesForTest; with this value, setUp skips the custom-yard
	 * setup branch.
	 */
	private static final String yard = "rwg";

	private Map<String, String> testValues;

	private static final Logger LOGGER = Logger.getLogger(YardPlanGraphicWebTestSuite.class);

	@Override
	public void setUp() throws Exception {
		super.setUp();
		// This must run before login, because the credentials and the expected dialog title are
		// read from this map.
		testValues = getValuesForTest(yard);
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
	public void testOpenYardPlanByMenu() throws Exception {
		clickOnMenuItem(underlined("Yard"), underlined("Yard Plan"));
		waitForSometime(3);
		assertTextPresent("Yard Plan " + testValues.get("yardPlanName"));
	}

	@Test
	public void testClickYardPlanNoBlocks() throws Exception {
		clickOnMenuItem(underlined("Yard"), underlined("Yard Plan"));
		waitForSometime(3);
		waitForDialogPresent("Yard Plan " + testValues.get("yardPlanName"));
		// The click lands at a fixed offset on the SVG, and the test expects it to select nothing.
		click("yard-plan-svg", 225, 236);
		assertTrue(getSelectedBlocks("yard-plan-svg").isEmpty());

	}

	@Test
	public void testClickYardPlanBlockById() throws Exception {
		clickOnMenuItem(underlined("Yard"), underlined("Yard Plan"));
		waitForSometime(3);
		waitForDialogPresent("Yard Plan " + testValues.get("yardPlanName"));
		click("block-239658");
		waitForSometime();
		assertTrue(!getSelectedBlocks("yard-plan-svg").isEmpty());
	}

	@Ignore
	public void testClickYardPlanBlockByCoordinate() throws Exception {
		clickOnMenuItem(underlined("Yard"), underlined("Yard Plan"));
		waitForSometime(3);
		waitForDialogPresent("Yard Plan " + testValues.get("yardPlanName"));
		click("block-239658", 5, 5);
		waitForSometime();
		List<WebElement> selectedBlocks = getSelectedBlocks("yard-plan-svg");
		assertTrue(!selectedBlocks.isEmpty());
		assertTrue("block-239658".equals(selectedBlocks.get(0).getAttribute("id")));
	}

	@Test
	public void testDoubleClickYardPlanBlockById() throws Exception {
		clickOnMenuItem(underlined("Yard"), underlined("Yard Plan"));
		waitForSometime(3);
		waitForDialogPresent("Yard Plan " + testValues.get("yardPlanName"));
		// The expected dialog title is built from the selected polygon's block-name attribute. So
		// the test passes only if the double click both selected the block and opened its dialog.
		doubleClick("block-237858");
		waitForSometime();
		List<WebElement> selectedBlocks = getSelectedBlocks("yard-plan-svg");
		assertTrue(!selectedBlocks.isEmpty());
		assertTextPresent("Yard Block " + selectedBlocks.get(0).getAttribute("block-name"));
	}

	@Test
	public void testRightClickYardPlanOpensMenu() throws Exception {
		clickOnMenuItem(underlined("Yard"), underlined("Yard Plan"));
		waitForSometime(3);
		waitForDialogPresent("Yard Plan " + testValues.get("yardPlanName"));
		rightClick("block-237858");
		waitForSometime();
		List<WebElement> selectedBlocks = getSelectedBlocks("yard-plan-svg");
		assertTrue(!selectedBlocks.isEmpty());
		assertTextPresent("Open Block Plan");
	}

	@Test
	public void testRightClickYardPlanOpensMenuAndOpenBlock() throws Exception {
		clickOnMenuItem(underlined("Yard"), underlined("Yard Plan"));
		waitForSometime(3);
		waitForDialogPresent("Yard Plan " + testValues.get("yardPlanName"));
		// After this call, the test expects the block to be selected and a Yard Block dialog named
		// after it to appear.
		rightClickForMenu("block-237858", 1);
		waitForSometime();
		List<WebElement> selectedBlocks = getSelectedBlocks("yard-plan-svg");
		assertTrue(!selectedBlocks.isEmpty());
		assertTextPresent("Yard Block " + selectedBlocks.get(0).getAttribute("block-name"));
	}

	@Test
	public void testCtrlClickYardPlan() throws Exception {
		clickOnMenuItem(underlined("Yard"), underlined("Yard Plan"));
		waitForSometime(3);
		waitForDialogPresent("Yard Plan " + testValues.get("yardPlanName"));
		String[] selectedIds = new String[] { "block-239658", "block-237858" };
		ctrlClick(selectedIds);
		waitForSometime();
		List<WebElement> selectedBlocks = getSelectedBlocks("yard-plan-svg");
		assertTrue(selectedBlocks.size() == 2);
		// The ids are checked by membership, so the order of the selected polygons does not
		// matter.
		List<String> ids = selectedBlocks.stream()
				.map(block -> block.getAttribute("id"))
				.collect(Collectors.toList());
		assertTrue(ids.contains("block-239658"));
		assertTrue(ids.contains("block-237858"));
	}

	private List<WebElement> getSelectedBlocks(String inS) {
		// The inherited selenium object is unwrapped to reach the WebDriver; get(0) throws if no
		// element has the given id.
		WebDriver driver = ((WrapsDriver) selenium).getWrappedDriver();
		WebElement elem = driver.findElements(By.id(inS)).get(0);

		// Only descendants of that element whose block-selected attribute is true count as
		// selected.
		return (elem.findElements(By.cssSelector("polygon[block-selected='true']")));
	}

}
