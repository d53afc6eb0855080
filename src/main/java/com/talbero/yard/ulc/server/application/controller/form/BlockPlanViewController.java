/*
 * Shows blockPlan.zul in the embedded browser, adding the block key as entityGkey after the base
 * parameters, with a 200 by 200 preferred size until the navigation handler resizes it.
 */
package com.talbero.yard.ulc.server.application.controller.form;

import com.talbero.framework.ulc.server.extension.ULCCarinaBrowser;
import com.ulcjava.base.application.util.Dimension;

import java.io.Serializable;

public class BlockPlanViewController extends AbstractBrowserLazyPanelController {
    public BlockPlanViewController() {
        _redirectToPage = REDIRECT;
        // The default of 0 means entityGkey is sent even if setBlockGkey is never called; a null
        // key makes toString throw.
        _blockGkey = 0;
    }

    public void setBlockGkey(Serializable inBlockGkey) {
        _blockGkey = inBlockGkey;
    }

    @Override
    protected void populateQueryParameters() {
        super.populateQueryParameters();
        appendQueryParameter("entityGkey", _blockGkey.toString());
    }

    @Override
    protected ULCCarinaBrowser getBrowserComponent() {
        ULCCarinaBrowser browser = super.getBrowserComponent();
        Dimension prefSize = new Dimension(200, 200);
        browser.setPreferredSize(prefSize);
        return browser;
    }

    private static final String REDIRECT = "blockPlan.zul";

    private Serializable _blockGkey;
}
