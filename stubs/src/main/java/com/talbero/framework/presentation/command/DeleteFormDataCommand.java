/* Stand-in for the platform's com.talbero.framework.presentation.command.DeleteFormDataCommand, which is not in this tree. */
package com.talbero.framework.presentation.command;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.ulc.server.application.event.CarinaEntityUIEvent;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.util.FrameworkUserActions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Deletes entities through its submitter (by default the CRUD delegate, one key at a time) and reports failures. */
public class DeleteFormDataCommand implements IEntityCommand {

    /** Does the deleting; answers one response per key handled. */
    public interface IDeleteSubmitter {
        BizResponse[] submit(String inEntityName, Serializable[] inPrimaryKeys);
    }

    private IDeleteSubmitter _submitter = (inEntityName, inPrimaryKeys) -> {
        List<BizResponse> responses = new ArrayList<>();
        for (Serializable key : inPrimaryKeys) {
            responses.add(CrudDelegate.requestDelete(FrameworkPresentationUtils.getUserContext(), inEntityName, key));
        }
        return responses.toArray(new BizResponse[0]);
    };

    public void setSubmitter(IDeleteSubmitter inSubmitter) {
        _submitter = inSubmitter;
    }

    @Override
    public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
        postProcessDelete(inEntityName, inPrimaryKeys, _submitter.submit(inEntityName, inPrimaryKeys));
    }

    /** Shows the messages of the responses that failed, then publishes the delete event (the tables of the entity reload). */
    public void postProcessDelete(String inEntityName, Serializable[] inPrimaryKeys, BizResponse[] inResults) {
        for (BizResponse result : inResults) {
            if (result != null && result.hasError()) {
                MessageDialog.showMessageDialog(result, FrameworkUiPropertyKeys.FAILURE__DELETE_VERBOSE,
                        FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
            }
        }
        FrameworkPresentationUtils.getCarinaUIEventManager().publishEvent(
                new CarinaEntityUIEvent(this, FrameworkUserActions.DELETE, inEntityName, inPrimaryKeys));
    }
}
