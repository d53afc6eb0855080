/*
 * Confirms and then resets bin geometries: on YES the spatial business facade is asked to delete
 * the geometry of the bin given by "entityGkey" and of its owned bins. It follows the same flow as
 * the bin delete commands: prompt with the bin name, act, show any errors, then notify the
 * optional close listener. It differs from them in using the spatial facade and the
 * reset-geometries labels.
 */
package com.talbero.yard.presentation.command;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.portal.ISpatialBizFacade;
import com.talbero.yard.YardPropertyKeys;

import java.io.Serializable;
import java.util.Map;

public class DeleteBinGeometriesCommand extends AbstractNoUiCommand {

  @Override
  public Object createComponents(Map<String, Object> inArguments) {

    // The bin name fills the single placeholder of the prompt.
    Object[] options = {
            (String) inArguments.get(BinField.ABN_NAME.getFieldId())
    };

    final Serializable binGkey = (Serializable) inArguments.get("entityGkey");
    final ICarinaEventListener eventListener = (ICarinaEventListener) inArguments.get("closeListener");

    // The question and title come from the reset-geometries labels, not from the generic delete
    // confirmation.
    OptionDialog.showMessage(YardPropertyKeys.LABEL_RESET_GEOMETRIES_YESNO,
                             options,
                             YardPropertyKeys.LABEL_RESET_GEOMETRIES,
                             "questionMessage",
                             ButtonTypes.YES_NO,
                             new AbstractCarinaOptionCommand() {

                               protected void safeExecute(final ButtonType inOption) {
                                 if (inOption != null && inOption.equals(ButtonType.YES)) {
                                   final UserContext userContext = FrameworkPresentationUtils.getUserContext();
                                   // Uses the spatial facade, not the yard facade that the other
                                   // commands use.
                                   final ISpatialBizFacade bizFacade = (ISpatialBizFacade) PortalApplicationContext.getBean("spatialBizFacade");
                                   final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
                                   // One call covers the bin and its owned bins; this code has no
                                   // loop over child bins of its own.
                                   bizFacade.deleteBinGeometryForBinAndOwnedBins(userContext, mc, binGkey);
                                   if (mc.hasError()) {
                                     MessageDialog.showMessageDialog(mc, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
                                   }
                                   // Fired whether or not errors were shown.
                                   if (eventListener != null) {
                                     eventListener.actionPerformed(new CarinaUIEvent(inOption));
                                   }
                                 }
                               }
                             });

    return null;
  }
}
