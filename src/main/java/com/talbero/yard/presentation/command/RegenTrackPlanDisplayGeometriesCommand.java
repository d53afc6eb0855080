/*
 * Confirms with a yes/no dialog naming the selected track plan, and on YES asks the yard facade to
 * regenerate that plan's display geometries. The option callback performs the update, so
 * createComponents only opens the dialog and returns null. The gkey and close listener are
 * captured as finals for that later call. Facade errors are shown in a failure dialog before the
 * optional close listener is notified. Declining or closing without an answer changes nothing.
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
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.Map;

/**
 * Asks for confirmation and then regenerates the display geometries of the selected track plan.
 */
public class RegenTrackPlanDisplayGeometriesCommand extends AbstractNoUiCommand{

	/* (non-Javadoc)
	 * @see com.talbero.framework.presentation.command.AbstractNoUiCommand#createComponents(java.util.Map)
	 */
	@Override
	public Object createComponents(Map<String, Object> inArguments) {
		// The plan's name from the ABN_NAME argument is the single value formatted into the
		// question.
		Object[] options = {
				(String)inArguments.get(BinField.ABN_NAME.getFieldId())
		};

        // The track plan is read as a bin gkey from the "entityGkey" argument, the same key the
        // other confirmation commands use.
        final Serializable binGkey = (Serializable) inArguments.get("entityGkey");
        final ICarinaEventListener eventListener = (ICarinaEventListener) inArguments.get("closeListener");
		
        OptionDialog.showMessage( YardPropertyKeys.LABEL_REGEN_XPS_DISPLAY_GEOMETRIES_YESNO, options,
                YardPropertyKeys.LABEL_REGEN_XPS_DISPLAY_GEOMETRIES,
                "questionMessage",
                ButtonTypes.YES_NO,
                new AbstractCarinaOptionCommand() {
                    protected void safeExecute(ButtonType inOption) {
                        // The null test comes first because equals is called on the option itself.
                        if ((inOption != null) && (inOption.equals(ButtonType.YES))) {
                            UserContext userContext = FrameworkPresentationUtils.getUserContext();
    						IYardBizFacade bizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
    						// A fresh collector per confirmed run, so only this regeneration's
    						// messages can trigger the failure dialog.
    						MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    						bizFacade.regenerateDisplayGeometriesForTrackPlan(userContext, mc, binGkey);
    						// Warnings and info messages alone do not open the dialog.
    						if (mc.hasError()) {
    							MessageDialog.showMessageDialog(mc, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
    						}
	                        if (eventListener != null) {
		                        // The listener fires even after a failure dialog, with the pressed
		                        // button as the event source.
		                        eventListener.actionPerformed( new CarinaUIEvent(inOption));
	                        }                       
	                    }
                    }
                }
        );
		return null;
	}

}
