/*
 * Shows yardMultiSectionView.zul in the embedded browser, adding an optional view mode, section
 * keys and selected Ufvs after the base parameters, with a 200 by 200 starting size. Arrays are
 * encoded in the base class's bracket format.
 */
package com.talbero.yard.ulc.server.application.controller.form;

import com.talbero.framework.ulc.server.extension.ULCCarinaBrowser;
import com.talbero.yard.zk.server.application.controller.YardViewMode;
import com.ulcjava.base.application.util.Dimension;

import java.io.Serializable;
import java.util.Arrays;

public class MultiSectionViewController extends AbstractBrowserLazyPanelController {
    public MultiSectionViewController() {
        _redirectToPage = REDIRECT;
    }

    public void setSectionGkeys(Serializable[] inSectionGkeys) {
        // Both setters keep copies, so later changes to the caller's array have no effect; a null
        // array throws.
        _sectionGkeys = Arrays.copyOf(inSectionGkeys, inSectionGkeys.length);
    }

    public void setSelectedUfvs(Serializable[] inUfvGkeys) {
        _selectedUfvs = Arrays.copyOf(inUfvGkeys, inUfvGkeys.length);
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
        // Selected Ufvs are sent only when section keys are. Example: sections {5, 7}, no Ufvs and
        // mode M give ...&viewMode=M&entityPrimaryKeys=[5|7].
        if (_sectionGkeys == null || _sectionGkeys.length == 0) {
            return;
        }
        appendQueryParameter("entityPrimaryKeys", _sectionGkeys);
        if (_selectedUfvs == null || _selectedUfvs.length == 0) {
            return;
        }
        appendQueryParameter("selectedUfvs", _selectedUfvs);
    }

    @Override
    protected ULCCarinaBrowser getBrowserComponent() {
        ULCCarinaBrowser browser = super.getBrowserComponent();
        Dimension prefSize = new Dimension(200, 200);
        browser.setPreferredSize(prefSize);
        return browser;
    }

    private Serializable[] _sectionGkeys = new Serializable[0];
    private Serializable[] _selectedUfvs;
    private YardViewMode _viewMode;

    private static final String REDIRECT = "yardMultiSectionView.zul";
}
