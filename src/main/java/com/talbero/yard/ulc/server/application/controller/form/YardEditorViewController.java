/*
 * Shows yardEditor.zul in the embedded browser with the yard model key as entityGkey, defaulting
 * to 0, and keeps the base browser's default size.
 */
package com.talbero.yard.ulc.server.application.controller.form;

import java.io.Serializable;

public class YardEditorViewController extends AbstractBrowserLazyPanelController {
    public YardEditorViewController() {
        _redirectToPage = REDIRECT;
    }

    public void setYardModelKey(Serializable inYardModelKey) {
        _yardModelKey = inYardModelKey;
    }

    @Override
    protected void populateQueryParameters() {
        super.populateQueryParameters();
        // A null key makes toString throw here.
        appendQueryParameter("entityGkey", _yardModelKey.toString());
    }

    private static final String REDIRECT = "yardEditor.zul";

    private Serializable _yardModelKey = 0;
}
