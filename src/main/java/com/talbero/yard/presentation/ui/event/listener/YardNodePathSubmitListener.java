/*
 * Handles a failed node path create that was rejected because a node already exists. The user sees
 * the underlying error and may confirm moving the existing node, in which case the node path is
 * processed again through the yard business facade. All inputs for the retry are read from the
 * form controller's attributes before the dialog opens, and the dialog callback captures them. The
 * retry reports into its own message collector, which then decides between an error dialog and the
 * normal successful-create handling. Any other create failure falls through to the default
 * listener behaviour.
 */
package com.talbero.yard.presentation.ui.event.listener;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.event.listener.DefaultCreateAndUpdateListener;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.spatial.GraphField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.presentation.YardEditorUtils;
import com.vividsolutions.jts.geom.LineString;

import java.io.Serializable;
import java.util.List;

import org.zkoss.json.JSONArray;

/**
 *
 *         This class is a submit listener for yard node paths.
 *         When a create fails because a node already exists, the user is asked
 *         whether to move the existing node, and the node path is then processed again.
 */
public class YardNodePathSubmitListener extends DefaultCreateAndUpdateListener {

    @Override
    public void createFailed(IFormController inSource, BizResponse inResponse) {
        // Only this message triggers the move prompt; responses without it take the default
        // failure path.
        if (inResponse.containsMessage(YardPropertyKeys.LABEL_MOVE_EXISTING_NODE)) {

            // The single severe violation is unwrapped so that its localized text can be shown in
            // the dialog body.
            final BizViolation bv = ArgoUtils.unWrapAsSingleBizViolation(inResponse.getMessageCollector(),MessageLevel.SEVERE);
            final UserContext userContext = FrameworkPresentationUtils.getUserContext();
            final Serializable yardModelGkey = (Serializable) inSource.getAttribute("yardModelGkey");
            final String graphName = (String)inSource.getAttribute(GraphField.GRG_NAME.getFieldId());
            final Serializable[] intersectedNodeGkeys = (Serializable[]) inSource.getAttribute("nodesIntersected");

            JSONArray jsonArray = (JSONArray) inSource.getAttribute("startNodeIntersectedEdges");
            final List<ValueObject> startNodeIntersectedEdges = YardEditorUtils.getIntersectedEdgeVo(jsonArray);
            jsonArray = (JSONArray) inSource.getAttribute("endNodeIntersectedEdges");
            final List<ValueObject> endNodeIntersectedEdges = YardEditorUtils.getIntersectedEdgeVo(jsonArray);
            final List<LineString> edgeSections = (List<LineString>)inSource.getAttribute("sections");
            // The form values stored on the controller are reused as the field changes for the
            // retry.
            final FieldChanges fieldChanges = (FieldChanges)inSource.getAttribute("formWidgetValues");
            final IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
            // A fresh collector keeps the retry's messages apart from those of the failed create.
            final MessageCollector mc = MessageCollectorFactory.createMessageCollector();

            OptionDialog.showMessage(FrameworkPropertyKeys.ERROR__NULL_MESSAGE,new Object[]{bv.getLocalizedMessage()},
                YardPropertyKeys.LABEL_DUPLICATE_VERTEX,
                "questionMessage",
                ButtonTypes.OK_CANCEL,
                new AbstractCarinaOptionCommand() {
                    protected void safeExecute(ButtonType inOption) {
                        // A null option, as well as Cancel, is treated as a refusal.
                        if (inOption != null && inOption.equals(ButtonType.OK)) {
                            yardBizFacade.processYardNodePath(userContext, mc, yardModelGkey, fieldChanges , intersectedNodeGkeys, edgeSections,startNodeIntersectedEdges, endNodeIntersectedEdges, graphName);
                            handleResponse(inSource, mc);
                        } else {
                            // On refusal the node path is not retried and the form's buttons are
                            // disabled.
                            disableButtons(inSource);
                        }
                    }
                }
            );
        } else {
            super.createFailed(inSource, inResponse);
        }
    }

    /***
     * Wrapper on super method
     */
    private void handleResponse(IFormController inSource, MessageCollector inMc ) {
        // Errors from the retry are shown in an application error dialog. Otherwise the parent
        // listener's successful-create handling runs with an empty response, since no response
        // object comes from the retry.
        if (inMc.hasError()) {
            MessageDialog.showMessageDialog(inMc, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR,
                FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
        } else {
            super.createSuccessful(inSource, new BizResponse());
        }

    }
}
