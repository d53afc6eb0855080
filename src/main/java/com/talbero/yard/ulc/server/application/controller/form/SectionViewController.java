/*
 * Shows sectionView.zul in the embedded browser, adding an optional viewMode and then the section
 * key as entityGkey after the base parameters, with a 200 by 200 starting size.
 */
package com.talbero.yard.ulc.server.application.controller.form;

import com.talbero.framework.ulc.server.extension.ULCCarinaBrowser;
import com.talbero.yard.zk.server.application.controller.YardViewMode;
import com.ulcjava.base.application.util.Dimension;

import java.io.Serializable;

public class SectionViewController extends AbstractBrowserLazyPanelController {
    public SectionViewController() {
        _redirectToPage = REDIRECT;
        // The default of 0 means entityGkey is always sent; a null key set later makes toString
        // throw while parameters are collected.
        _sectionGkey = 0;
    }

    public void setSectionGkey(Serializable inBlockGkey) {
        _sectionGkey = inBlockGkey;
    }

    public void setViewMode(YardViewMode inViewMode) {
        _viewMode = inViewMode;
    }

    @Override
    protected void populateQueryParameters() {
        super.populateQueryParameters();
        if (_viewMode != null) {
            appendQueryParameter("viewMode", _viewMode.toString());
        }
        appendQueryParameter("entityGkey", _sectionGkey.toString());
    }

    @Override
    protected ULCCarinaBrowser getBrowserComponent() {
        ULCCarinaBrowser browser = super.getBrowserComponent();
        Dimension prefSize = new Dimension(200, 200);
        browser.setPreferredSize(prefSize);
        return browser;
    }

    private static final String REDIRECT = "sectionView.zul";

    private Serializable _sectionGkey;
    private YardViewMode _viewMode;
}
