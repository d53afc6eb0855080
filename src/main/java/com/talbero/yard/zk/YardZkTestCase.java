/*
 * Base for the yard web UI tests, holding the application address, menu labels, element ids and
 * the admin login sequence. loginAsAdmin drives the browser through Selenium. It opens the yard
 * page, logs in with the admin credentials, then chooses operator, complex, facility and yard in
 * site selection. Finally it confirms, and asserts that the home page's user button is present.
 * loginAdminUser runs the same sequence with the OPR1, CPX11, FCY111 and YRD1111 site ids.
 */
package com.talbero.yard.zk;

import com.talbero.argo.web.zk.DefaultArgoZkTestCase;

import org.apache.log4j.Logger;

public class YardZkTestCase extends DefaultArgoZkTestCase {
    protected String getUrl() {
        // With the "apex" context this yields "/apex/yard.zul", a path relative to the Selenium
        // base URL.
        return BACK_SLASH + getContext() + BACK_SLASH + "yard.zul";
    }

    public String getContext() {
        return APEX;
    }

    public void loginAdminUser() {
        loginAsAdmin(OPR1, CPX11, FCY111, YRD1111);
    }

    public void loginAsAdmin(String inOperatorId, String inComplexId, String inFacilityId, String inYardId) {
        LOGGER.info("loginAdminUser: admin");
        selenium.open(getUrl());
        selenium.windowMaximize();
        String itemToLookfor = "Username";
        // Finds the Username element by its text inside the login window; the assertion fails the
        // test with a message if it is absent.
        String itemId = findPageElement(itemToLookfor, "loginWindow", null);
        assertNotNull("The button with " + itemToLookfor + " could not be found!", itemId);
        selenium.click(itemId);
        waitForSometime();
        typeText("zb_indexZul_loginWindow_ZTextbox_userId", "admin");
        typeText("zb_indexZul_loginWindow_ZTextbox_userPassword", "admin");
        clickOnButtonWithLabel("Log In");

        // The four ids choose the site scope for the session; the suites here pass their yard name
        // for all four levels.
        siteSelection(inOperatorId, inComplexId, inFacilityId, inYardId);
        clickOnButtonWithLabel("OK");

        // The Selenium timeout is given in milliseconds as a string, so the wait is at most 3
        // seconds.
        selenium.waitForPageToLoad("3000");
        // The header user button only appears once login and site selection succeeded, so its
        // presence is taken as the login check.
        assertTrue(selenium.isElementPresent("zb_pageHome_ZPopupMenuButton_app_header_user_button"));
    }

    private static final Logger LOGGER = Logger.getLogger(YardZkTestCase.class);

    private static final String BACK_SLASH = "/";
    public static final String BIZ_UNIT_OPERATIONS = "Operations";
    public static final String MENU_MODELS = "Models";
    public static final String MENU_YARD = "Yard";
    public static final String MENU_ITEM_YARD_BLOCKS = "Yard Blocks";
    public static final String MENU_ITEM_YARD_MODELS = "Yard Models";
    public static final String CONTEXT_MENU_ITEM_VIEW_BLOCK_PLAN = "View";
    public static final String CONTEXT_MENU_ITEM_EDIT = "Edit";
    public static final String INTERNAL_TAB_ID_YARD_BLOCKS = "YardBlocks";
    public static final String INTERNAL_TAB_ID_YARD_MODELS = "YardModels";

    public static final String ELEMENT_TYPE_LABEL = "Label";   // note the capital 'L'.
    public static final String FIRST_CANVAS_ID = "zb_pageHome_ZCanvas_1-cnt";
    public static final String SECOND_CANVAS_ID = "zb_pageHome_ZCanvas_2-cnt";

    public static final String OPR1 = "OPR1";
    public static final String CPX11 = "CPX11";
    public static final String YRD1111 = "YRD1111";
    public static final String FCY111 = "FCY111";

    private static final String APEX = "apex";

}
