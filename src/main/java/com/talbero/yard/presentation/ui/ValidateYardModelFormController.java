/*
 * Opens the validate yard model form on the yard model named by the "yardModelGkey" attribute and
 * publishes that key to the request context while the form is open. The default buttons are
 * suppressed, and on dispose the context key is cleared before the framework's own disposal runs.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.FormController;

import java.io.Serializable;

public class ValidateYardModelFormController extends FormController {

    @Override
    public boolean initForm() {
        RequestContext rc = PresentationContextUtils.getRequestContext();
        Serializable yardModelGkey = (Serializable) getAttribute("yardModelGkey");
        setEntityGkey(yardModelGkey);
        rc.setAttribute("yardModelGkey", yardModelGkey);
        return super.initForm();
    }

    @Override
    protected void addDefaultButtons() {
        return;
    }

    @Override
    public void dispose() {
        PresentationContextUtils.getRequestContext().setAttribute("yardModelGkey", null);
        super.dispose();
    }
}
