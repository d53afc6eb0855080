/*
 * Confirms and deletes one yard vertex through the yard business facade. createComponents takes
 * the vertex's UI display ID for the question, plus the entity key and an optional close listener
 * from the argument map. It gives a Yes/No dialog a callback that deletes on YES, shows collected
 * errors and notifies the listener. One message collector is made before the dialog and shared
 * with that callback, and the method returns null without building any component.
 */
package com.talbero.yard.presentation.command;

import com.talbero.framework.AllOtherFrameworkPropertyKeys;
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
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.Map;

public class DeleteYardVertexCommand extends AbstractNoUiCommand {

  public Object createComponents(final Map<String, Object> inArguments) {

    final Object[] options = new Object[1];
    // The display value, not the key, fills the question's only placeholder; the key is kept apart
    // for the delete call.
    options[0] = (String) inArguments.get(YardBizMetafield.GRV_ID_UI_VALUE.getFieldId());
		final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    final Serializable vertexGkey = (Serializable) inArguments.get("entityGkey");
    final ICarinaEventListener eventListener = (ICarinaEventListener) inArguments.get("closeListener");

    OptionDialog.showMessage(YardPropertyKeys.LABEL_DELETE_YARD_VERTEX_YESNO, options, AllOtherFrameworkPropertyKeys.CONFIRM__DELETE_TITLE, "questionMessage", ButtonTypes.YES_NO,
      new AbstractCarinaOptionCommand() {
        protected void safeExecute(ButtonType inOption) {
          // Null or any non-YES answer skips the delete, the error dialog and the listener alike.
          if (inOption != null && inOption.equals(ButtonType.YES)) {
            final UserContext userContext = FrameworkPresentationUtils.getUserContext();

            final IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
            yardBizFacade.deleteYardVertex(userContext, mc, vertexGkey, true);
            if (mc.hasError()) {
              MessageDialog.showMessageDialog(mc, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
            }

            // The listener is called after the error check whatever its outcome, so the caller is
            // told either way.
            if (eventListener != null) {
              eventListener.actionPerformed(new CarinaUIEvent(inOption));
            }
          }
        }
      }
    );
    return null;
  }
}
