/* Stand-in for the platform's com.talbero.argo.web.zk.DefaultArgoZkTestCase, which is not in this tree. */
package com.talbero.argo.web.zk;

import java.util.List;
import java.util.concurrent.TimeUnit;

import com.talbero.framework.metafields.MetafieldId;

import junit.framework.TestCase;
import org.apache.log4j.Logger;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Base of the browser tests of the ZK pages (JUnit 3 style), driving a browser through Selenium WebDriver. The
 * browser ("firefox" or "chrome") and the server URL come from the system properties argo.test.browser and
 * argo.test.baseUrl (default http://localhost:8080). ZK widgets are found by id or by their visible text.
 */
public class DefaultArgoZkTestCase extends TestCase {
    private static final Logger LOGGER = Logger.getLogger(DefaultArgoZkTestCase.class);
    private static final int WAIT_SECONDS = 30;

    protected Browser selenium;

    public DefaultArgoZkTestCase() {
    }

    public DefaultArgoZkTestCase(String inName) {
        super(inName);
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();
        String browser = System.getProperty("argo.test.browser", "firefox");
        WebDriver driver = "chrome".equalsIgnoreCase(browser) ? new ChromeDriver() : new FirefoxDriver();
        selenium = new Browser(driver, System.getProperty("argo.test.baseUrl", "http://localhost:8080"));
    }

    @Override
    public void tearDown() throws Exception {
        if (selenium != null) {
            selenium.quit();
            selenium = null;
        }
        super.tearDown();
    }

    private WebDriver driver() {
        return selenium._driver;
    }

    private static String byText(String inText) {
        return "//*[normalize-space(text())=" + literal(inText) + "]";
    }

    private static String literal(String inText) {
        return inText.contains("'") ? "\"" + inText + "\"" : "'" + inText + "'";
    }

    private WebElement waitFor(By inBy) {
        return new WebDriverWait(driver(), WAIT_SECONDS).until(d -> {
            List<WebElement> found = d.findElements(inBy);
            for (WebElement e : found) {
                if (e.isDisplayed()) {
                    return e;
                }
            }
            return null;
        });
    }

    public void click(String inId) {
        selenium.click(inId);
    }

    public void clickOnButton(String inId) {
        waitFor(By.id(inId)).click();
    }

    public void clickOnButtonWithLabel(String inLabel) {
        waitFor(By.xpath("//button[normalize-space(.)=" + literal(inLabel) + "] | " + byText(inLabel) + "[contains(@class,'z-button')]")).click();
    }

    public void clickOnBizUnit(String inName) {
        waitFor(By.xpath(byText(inName))).click();
    }

    public void clickOnMenuItem(String inItem) {
        waitFor(By.xpath(byText(inItem))).click();
    }

    public void clickOnMenuItem(String inMenu, String inItem) {
        clickOnMenuItem(inMenu);
        clickOnMenuItem(inItem);
    }

    /** Clicks the button inButtonId, then each item of the menu path. */
    public void clickOnMenuItem(String inButtonId, List<String> inMenuPath) {
        clickOnButton(inButtonId);
        for (String item : inMenuPath) {
            clickOnMenuItem(item);
        }
    }

    /** Clicks the row of table inTableId that shows inCellText. */
    public void clickOnRow(String inTableId, String inCellText) {
        waitFor(By.xpath("//*[@id=" + literal(inTableId) + "]//tr[.//*[normalize-space(text())=" + literal(inCellText) + "]]")).click();
    }

    public void contextMenu(String inId) {
        new Actions(driver()).contextClick(waitFor(By.id(inId))).perform();
    }

    /** The id of the element showing inText inside the element inContainerId (of ZK widget type inType, if given), or null. */
    public String findPageElement(String inText, String inContainerId, String inType) {
        String xpath = "//*[contains(@id," + literal(inContainerId) + ")]//*[contains(normalize-space(.)," + literal(inText) + ") and @id"
                + (inType == null ? "" : " and contains(@class,'z-" + inType.toLowerCase() + "')") + "]";
        List<WebElement> found = driver().findElements(By.xpath(xpath));
        return found.isEmpty() ? null : found.get(found.size() - 1).getAttribute("id");
    }

    public void typeText(String inId, String inText) {
        WebElement element = waitFor(By.xpath("//*[@id=" + literal(inId) + " or contains(@id," + literal(inId) + ")]"));
        element.clear();
        element.sendKeys(inText);
    }

    /** Types into the field of the metafield (its element id contains the field id). */
    public void typeText(MetafieldId inFieldId, String inText) {
        typeText(inFieldId.getFieldId(), inText);
    }

    /** Picks operator, complex, facility and yard in the scope selection. */
    public void siteSelection(String inOperatorId, String inComplexId, String inFacilityId, String inYardId) {
        for (String id : new String[]{inOperatorId, inComplexId, inFacilityId, inYardId}) {
            waitFor(By.xpath(byText(id))).click();
        }
    }

    public void logout() {
        clickOnButton("zb_pageHome_ZPopupMenuButton_app_header_user_button");
        clickOnMenuItem("Logout");
    }

    public void waitForDialogPresent(String inTitle) {
        waitFor(By.xpath("//*[contains(@class,'z-window')]//*[normalize-space(text())=" + literal(inTitle) + "]"));
    }

    /** Waits until no window titled inTitle is shown any more. */
    public void waitForDialogClose(String inTitle) {
        new WebDriverWait(driver(), WAIT_SECONDS).until(d -> d.findElements(
                By.xpath("//*[contains(@class,'z-window')]//*[normalize-space(text())=" + literal(inTitle) + "]")).isEmpty());
    }

    /** Clicks the tab labelled inLabel in the open dialog. */
    public void clickOnDialogTab(String inLabel) {
        waitFor(By.xpath("//*[contains(@class,'z-window')]//*[contains(@class,'z-tab')][normalize-space(.)=" + literal(inLabel) + "]")).click();
    }

    public void waitForTextPresent(String inText) {
        new WebDriverWait(driver(), WAIT_SECONDS).until(d -> d.getPageSource().contains(inText));
    }

    public void assertTextPresent(String inText) {
        assertTrue("text not on the page: " + inText, driver().getPageSource().contains(inText));
    }

    public void waitForSometime() {
        waitForSometime(1);
    }

    public void waitForSometime(int inSeconds) {
        try {
            TimeUnit.SECONDS.sleep(inSeconds);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The browser, with the page operations the tests use (ids are element ids). */
    public static class Browser {
        private final WebDriver _driver;
        private final String _baseUrl;

        Browser(WebDriver inDriver, String inBaseUrl) {
            _driver = inDriver;
            _baseUrl = inBaseUrl;
        }

        public void open(String inPath) {
            LOGGER.info("opening " + _baseUrl + inPath);
            _driver.get(_baseUrl + inPath);
        }

        public void windowMaximize() {
            _driver.manage().window().maximize();
        }

        public void click(String inId) {
            _driver.findElement(By.id(inId)).click();
        }

        public boolean isElementPresent(String inId) {
            return !_driver.findElements(By.id(inId)).isEmpty();
        }

        /** Waits (up to inMillis ms) until the page has loaded. */
        public void waitForPageToLoad(String inMillis) {
            long seconds = Math.max(1, Long.parseLong(inMillis) / 1000);
            new WebDriverWait(_driver, seconds).until(
                    d -> "complete".equals(((JavascriptExecutor) d).executeScript("return document.readyState")));
        }

        void quit() {
            _driver.quit();
        }
    }
}
