/*
 * Asks the user to confirm deleting one origin transform and, on a Yes answer, deletes it through
 * the yard business facade, reports any errors and notifies the caller. createComponents reads the
 * display ID, the entity key and an optional close listener from the argument map, then hands the
 * work to an anonymous option callback given to the dialog; nothing is deleted unless that
 * callback runs with YES. The method itself returns null, so it builds no component.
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
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.Map;

public class DeleteOriginTransformCommand extends AbstractNoUiCommand {

  // Asks for confirmation, then deletes the origin transform
  public Object createComponents(final Map<String, Object> inArguments) {

	    // The single-element array fills the one placeholder in the confirmation question; a
	    // missing ID leaves the slot null, while a non-String value fails the cast here.
	    final Object[] options = new Object[1];
	    options[0] = (String) inArguments.get(YardField.XYSHIFT_ID.getFieldId());
	    // The collector is created before the dialog and captured by the callback, so errors from
	    // the delete are gathered in the instance made for this invocation.
	    final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
	    final Serializable originTransformGkey = (Serializable) inArguments.get("entityGkey");

		final ICarinaEventListener eventListener = (ICarinaEventListener) inArguments.get("closeListener");

      	OptionDialog.showMessage(YardPropertyKeys.LABEL_DELETE_ORIGIN_TRANSFORM_YESNO, options, AllOtherFrameworkPropertyKeys.CONFIRM__DELETE_TITLE, "questionMessage", ButtonTypes.YES_NO,
      		new AbstractCarinaOptionCommand() {
				protected void safeExecute(ButtonType inOption) {
					// Any answer other than YES, including null, ends the callback with no delete
					// and no listener notification.
					if (inOption != null && inOption.equals(ButtonType.YES)) {
						final UserContext userContext = FrameworkPresentationUtils.getUserContext();
						final IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
						yardBizFacade.deleteOriginTransform(userContext, mc, originTransformGkey, true);
						if (mc.hasError()) {
							MessageDialog.showMessageDialog(mc, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
						}
						// The listener is notified even when the delete reported errors, after the
						// call that shows the error dialog, so the caller is told in both cases.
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
