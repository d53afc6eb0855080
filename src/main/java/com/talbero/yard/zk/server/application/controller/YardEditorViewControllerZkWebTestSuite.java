package com.talbero.yard.zk.server.application.controller;

import com.talbero.yard.zk.YardZkTestCase;

/**
 * Define the tests for the whole TC
 */
public class YardEditorViewControllerZkWebTestSuite extends YardZkTestCase {

    /**
     * This test has an empty body, so it passes without checking anything.
     */
    public void testYardEditor() {
    }


}
