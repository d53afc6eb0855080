/* Stand-in for the platform's com.talbero.framework.presentation.ui.command.SubmitFormCommand, which is not in this tree. */
package com.talbero.framework.presentation.ui.command;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.BizViolation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The submit action of a form (attribute "controller"): collects the entered values, saves them with
 * {@link #submit} and shows the errors of a failed save.
 */
public class SubmitFormCommand {

    private final Map<String, Object> _attributes = new HashMap<>();

    public Map<String, Object> getAttributes() {
        return _attributes;
    }

    public void setAttribute(String inName, Object inValue) {
        _attributes.put(inName, inValue);
    }

    public void execute(Map<String, Object> inAttributes) {
        if (inAttributes != null) {
            _attributes.putAll(inAttributes);
        }
        FormController controller = (FormController) _attributes.get("controller");
        BizResponse response;
        try {
            response = submitForm(null, controller.getFieldChanges(true));
        } catch (BizViolation bv) {
            response = new BizResponse();
            response.registerExceptions(bv);
            handleApplicationError(response);
        }
        if (!response.hasError()) {
            controller.close();
        }
    }

    /** Saves the entered values of the form (attribute "controller") with {@link #submit}; shows the errors of a failed save. */
    public BizResponse submitForm(Map<String, Object> inAttributes, FieldChanges inOutFieldChanges) {
        if (inAttributes != null) {
            _attributes.putAll(inAttributes);
        }
        FormController controller = (FormController) _attributes.get("controller");
        BizResponse response = submit(controller.getVariform().getEntityName(), controller.getEntityGkey(), inOutFieldChanges);
        if (response.hasError()) {
            handleApplicationError(response);
        }
        return response;
    }

    /** Saves the values with the default submit command. */
    public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        return new DefaultSubmitCommand().execute(_attributes, inEntityName, inEntityGkey, inOutFieldChanges);
    }

    protected void handleApplicationError(BizResponse inBizResponse) {
        MessageDialog.showMessageDialog(inBizResponse, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE,
                FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
    }
}
