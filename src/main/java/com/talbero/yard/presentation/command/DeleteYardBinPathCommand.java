/*
 * Confirms and deletes a yard bin path connection, passing the path key together with its ingress
 * and egress vertex keys to the yard business facade. createComponents gathers the display label,
 * the owner bin name, the three keys and an optional close listener from the argument map. It then
 * opens a Yes/No dialog whose callback deletes on YES, shows any collected errors and notifies the
 * listener. Every value is read before the dialog opens and captured by the callback, so the map
 * is not read again after the user answers.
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
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.Map;

public class DeleteYardBinPathCommand extends AbstractNoUiCommand {

  public Object createComponents(final Map<String, Object> inArguments) {
    final Object[] options = new Object[2];
    // The label and the owner bin name fill the question's two placeholders in this order; a
    // missing entry leaves null in its slot.
    options[0] = (String) inArguments.get("label");
    options[1] = (String) inArguments.get(YardCompoundField.BPH_OWNER_BIN_NAME.getFieldId());
    final Serializable yardBinPath = (Serializable) inArguments.get("entityGkey");
    // Both vertex keys travel with the path key so the facade gets the ingress and egress ends in
    // one call; either is null if the caller leaves it out of the map.
    final Serializable ingressVertexGkey = (Serializable) inArguments.get(YardField.BPH_INGRESS_VERTEX.getFieldId());
    final Serializable egressVertexGkey = (Serializable) inArguments.get(YardField.BPH_EGRESS_VERTEX.getFieldId());
    final ICarinaEventListener eventListener = (ICarinaEventListener) inArguments.get("closeListener");

    OptionDialog.showMessage(YardPropertyKeys.LABEL_DELETE_YARD_PATH_CONNECTION_YESNO, options,
                             YardPropertyKeys.LABEL_DELETE_YARD_PATH_CONNECTION, "questionMessage",
                             ButtonTypes.YES_NO, new AbstractCarinaOptionCommand() {
      protected void safeExecute(final ButtonType inOption) {
        if (inOption != null && inOption.equals(ButtonType.YES)) {
          final UserContext userContext = FrameworkPresentationUtils.getUserContext();
          final IYardBizFacade bizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
          final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
          bizFacade.deleteYardBinPathVertex(userContext, mc, yardBinPath, ingressVertexGkey, egressVertexGkey);
          if (mc.hasError()) {
            MessageDialog.showMessageDialog(mc, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
          }
          if (eventListener != null) {
            eventListener.actionPerformed(new CarinaUIEvent(inOption));
          }

        }
      }
    });
    return null;
  }

}
