/*
 * Controls the yard bin model form. On init it registers itself in the request context as
 * "sourceFormController" before the framework's init runs. On update it shows either the editable
 * or the view-only child bin name table, depending on security grants. Its submit listener hides
 * the window after a successful clone create, in place of the default create handling.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.event.listener.DefaultCreateAndUpdateListener;
import com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.yard.web.YardGuiMetafield;

public class YardBinModelFormController extends FormController {

    private class YardBinModelFormListener extends DefaultCreateAndUpdateListener {

        public void createSuccessful(IFormController inSource, BizResponse inResponse) {
            // Only Boolean.TRUE in the "clone" attribute counts as a clone.
            boolean isClone = YardBinModelFormController.this.getAttribute("clone") != null
                    && Boolean.TRUE.equals(YardBinModelFormController.this.getAttribute("clone"));
            if (!isClone) {
                // A plain create takes the default success handling; a clone only closes the
                // window.
                super.createSuccessful(inSource, inResponse);
            } else {
                hideWindow(inSource);
            }

    }

    }

    public boolean initForm() {
        PresentationContextUtils.getRequestContext().setAttribute("sourceFormController", this);
        boolean proceed = super.initForm();
        return proceed;
    }

    protected boolean includeField(FieldUsage inFieldUsage) {
        boolean includeField = super.includeField(inFieldUsage);
        // Only the update action changes inclusion; every other action keeps the framework's
        // decision.
        if (includeField && FormAction.UPDATE == getFormAction()) {
            if (YardGuiMetafield.YARD_MODEL_TABLE_CHILD_BIN_NAME_TABLE_TABLE_KEY.equals(inFieldUsage.getMetafieldId())) {
                // With the update grant, the editable table is shown and the view-only table is
                // excluded. Without it, the view-only table appears only if view is granted, and
                // the editable table stays hidden.
                return isActionAllowed(FrameworkUserActions.UPDATE, "TABLE_CHILD_BIN_NAME_TABLES");
            }
            if (YardGuiMetafield.YARD_MODEL_TABLE_CHILD_BIN_NAME_TABLE_TABLE_VIEW_ONLY_KEY.equals(inFieldUsage.getMetafieldId())) {
                if (isActionAllowed(FrameworkUserActions.UPDATE, "TABLE_CHILD_BIN_NAME_TABLES")) {
                    return false;
                }
                return isActionAllowed(FrameworkUserActions.VIEW, "TABLE_CHILD_BIN_NAME_TABLES_VIEW_ONLY");
            }
        }
        return includeField;
    }

    public ISubmitFormListener createSubmitFormListener() {
        return new YardBinModelFormListener();
    }


    /**
     * Maps each grant check to the framework's security test for the given action and variform id.
     */
    private boolean isActionAllowed(UserAction inUserAction, String inVariformId) {
        return FrameworkPresentationUtils.isGrantedBySecurity(inUserAction, inVariformId);
    }
}
