/*
 * Supplies the shared helpers for yard graphic browser tests on top of BaseZkTestCase. A subclass
 * calls getValuesForTest for a yard key, logs in with loginUser, then calls siteSelection and
 * clickOnBizUnit. After that it uses the mouse and keyboard helpers here, which all reach the
 * WebDriver wrapped by the selenium instance and use Selenium's Actions API. Per-yard settings are
 * plain string maps built once per instance in an initializer block.
 */
package com.talbero.yard.presentation.graphics;

import com.google.common.collect.Maps;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.test.zk.BaseZkTestCase;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.internal.WrapsDriver;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public abstract class YardViewGraphicZkTestCase extends BaseZkTestCase {
    /**
     * Maps a yard key to its settings map, whose keys are username, password, operationId,
     * complexId, facilityId, yardId and yardPlanName.
     */
    private Map<String, Map<String, String>> webTestValuesByYard;

    {
        webTestValuesByYard = initValues();
    }

    protected String getUrl() {
        // Builds the page path from the context, e.g. "/" + "apex" + "/" + "n4.zul" gives
        // "/apex/n4.zul".
        return "/" + getContext() + BACK_SLASH + "n4.zul";
    }

    public String getContext() {
        return APEX;
    }

    public void loginUser(String inUserId, String inPassword) {
        LOGGER.info("login User: " + inUserId);
        openSelenium();
        WebDriver driver = ((WrapsDriver)selenium).getWrappedDriver();
        // Waits up to 30 seconds for the login button to be visible and throws a timeout exception
        // if it never appears, so typing never starts on a half-loaded page.
        WebDriverWait wait = new WebDriverWait(driver, 30);
        wait.until(ExpectedConditions.visibilityOfElementLocated(By.id("zb_indexZul_loginWindow_Button_login")));
        typeText("zb_indexZul_loginWindow_ZTextbox_userId", inUserId);
        typeText("zb_indexZul_loginWindow_ZTextbox_userPassword", inPassword);
        clickOnButton("zb_indexZul_loginWindow_Button_login");
        waitForSometime();
    }

    protected void siteSelection() {
        waitForDialogPresent("Site Selection");
        // Accepts the site already chosen in the Site Selection dialog by pressing its OK button.
        selenium.click("zb_indexZul_siteSelectionWindow_Button_Ok");
        waitForSometime();
    }


    public void clickOnBizUnit(String inBizUnitLabel) {
        // Opens the top-level menu first, then picks the business unit by its underlined label;
        // each 2-second pause lets the menu render before the next step.
        click("zb_pageHome_Menu_TOP1_OPERATIONS-a");
        waitForSometime(2); // Wait before checking
        clickOnMenuItem(underlined(inBizUnitLabel));
        waitForSometime(2); // Wait before checking
    }


    protected void selectBizUnitOperations() {
        clickOnBizUnit(BIZ_UNIT_OPERATIONS);
    }


    protected void click(String inLocatorId, int inOffsetX, int inOffsetY) {
        WebDriver driver = ((WrapsDriver)selenium).getWrappedDriver();

        // get(0) throws IndexOutOfBoundsException when no element has this id.
        List<WebElement> elements = driver.findElements(By.id(inLocatorId));
        WebElement elem = elements.get(0);
        Point point = elem.getLocation();
        // moveByOffset moves the pointer by the element's page position plus the offsets, then
        // clicks wherever the pointer ends up.
        new Actions(driver)
                .moveByOffset(point.getX() + inOffsetX, point.getY() + inOffsetY)
                .click()
                .build().perform();
        waitForSometime(1);

    }

    protected void rightClick(String inLocatorId) {
        WebDriver driver = ((WrapsDriver)selenium).getWrappedDriver();

        List<WebElement> elements = driver.findElements(By.id(inLocatorId));
        WebElement elem = elements.get(0);
        new Actions(driver)
                .contextClick(elem)
                .build().perform();

        waitForSometime(1);
    }


    protected void rightClickForMenu(String inLocatorId, int numberOfDownMovements) {
        WebDriver driver = ((WrapsDriver)selenium).getWrappedDriver();

        List<WebElement> elements = driver.findElements(By.id(inLocatorId));
        WebElement elem = elements.get(0);
        new Actions(driver)
                .contextClick(elem)
                .build().perform();

        // The 3-second pause gives the context menu time to open; the key presses are sent in a
        // second chain.
        waitForSometime(3);
        Actions actions = new Actions(driver);
        // Each ARROW_DOWN moves one menu entry, so 1 down and then RETURN picks the entry below
        // the first; zero presses RETURN on the starting entry.
        for (int i = 0; i < numberOfDownMovements; i++) {
            actions.sendKeys(Keys.ARROW_DOWN);
        }
        actions.sendKeys(Keys.RETURN).build().perform();


        waitForSometime(1);
    }

    protected void ctrlClick(String ... inLocatorIds) {
        WebDriver driver = ((WrapsDriver)selenium).getWrappedDriver();
        // CONTROL is pressed once and released only after every click, so all listed elements are
        // clicked with Control held; an empty list only presses and releases it.
        Actions actions =   new Actions(driver).keyDown(Keys.CONTROL);

        for (String id: inLocatorIds) {
            // findElement throws NoSuchElementException for an unknown id before anything is
            // performed.
            actions.click(driver.findElement(By.id(id)));
        }

        actions.keyUp(Keys.CONTROL).build().perform();
        waitForSometime(1);

    }

    private static Map<String, Map<String, String>> initValues() {
        Map<String, Map<String, String>> values = Maps.newHashMap();
        values.put("custom",
                buildValuesMap("admin", "admin", "OPR1", "CPX11", "YRD111", "FCY111", null ));
        values.put("rwg",
                buildValuesMap("admin", "please", "DPW", "DPWR", "RWG", "RWG", "RWG 7S" ));


        return values;
    }

    /**
     * Each argument is stored under a fixed key; inOperatorId goes under "operationId".
     */
    private static Map<String, String> buildValuesMap(String username, String password, String inOperatorId, String inComplexId, String inFacilityId, String inYardId, String inYardPlanName) {
        Map<String, String> values = Maps.newHashMap();
        values.put("username", username);
        values.put("password", password);
        values.put("operationId", inOperatorId);
        values.put("complexId", inComplexId);
        values.put("facilityId", inFacilityId);
        values.put("yardId", inYardId);
        values.put("yardPlanName", inYardPlanName);

        return values;
    }

    protected Map<String, String> getValuesForTest(String yard) {
        // Rebuilds the map if it is null; an unknown yard key still returns null.
        if (webTestValuesByYard == null) {
            webTestValuesByYard = initValues();
        }
        return webTestValuesByYard.get(yard);
    }

    protected String underlined(String menu) {
        return (String) TestUtils.getUnderlinedLabelMenusLookup().get(menu);
    }

    /**
     * Empty hook that subclasses can override; YardPlanGraphicWebNoTestSuite calls it only for the
     * "custom" yard.
     */
    protected void setupCustomYard() {

    }


    private static final String BACK_SLASH = "/";
    public static final String BIZ_UNIT_OPERATIONS = "Operations";
    public static final String ELEMENT_TYPE_LABEL = "Label";
    public static final String FIRST_CANVAS_ID = "zb_pageHome_ZCanvas_1-cnt";
    public static final String SECOND_CANVAS_ID = "zb_pageHome_ZCanvas_2-cnt";
    private static final String APEX = "apex";

    private static final Logger LOGGER = Logger.getLogger(YardViewGraphicZkTestCase.class);

}
