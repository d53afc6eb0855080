/*
 * Asks a yes/no question naming the selected bin. Only on YES does it have the spatial bin
 * utilities rebuild the cached names of that bin and its descendants. The work runs inside the
 * option callback, so createComponents returns null as soon as the dialog is shown. The bin gkey
 * and close listener reach that callback as captured finals. Errors from the update are shown in a
 * text dialog through handleResponse, and only after that is the close listener notified.
 */
package com.talbero.yard.presentation.command;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.presentation.ui.TextDialog;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.ISpatialBinUtils;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.presentation.YardEditorUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * Regenerate the cached bin names on all bins under the selected bin (including selected bin).
 *
 */
public class RegenBinNameCachesCommand extends AbstractNoUiCommand {
	/* (non-Javadoc)
	 * @see com.talbero.framework.presentation.command.AbstractNoUiCommand#createComponents(java.util.Map)
	 */
	@Override
	public Object createComponents(Map<String, Object> inArguments) {
		// The bin name from the ABN_NAME argument is the only value handed to the dialog for
		// formatting the question.
		Object[] options = {
				(String)inArguments.get(BinField.ABN_NAME.getFieldId())
		};

        final Serializable binGkey = (Serializable) inArguments.get("entityGkey");
        // Here the listener comes from the arguments map and may be null.
        final ICarinaEventListener eventListener = (ICarinaEventListener) inArguments.get("closeListener");

        OptionDialog.showMessage( YardPropertyKeys.LABEL_REGEN_BINNAMES_YESNO, options,
                YardPropertyKeys.LABEL_REGEN_BINNAMES,
                "questionMessage",
                ButtonTypes.YES_NO,
                new AbstractCarinaOptionCommand() {
                    protected void safeExecute(ButtonType inOption) {
                        // The null check keeps equals from being called on a missing option. NO or
                        // a null answer ends without updating and without notifying the listener.
                        if ((inOption != null) && (inOption.equals(ButtonType.YES))) {
                            final UserContext userContext = FrameworkPresentationUtils.getUserContext();
							// The bin utilities are looked up through Roastery, whereas the other
							// yard commands use the portal application context.
							final ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils) Roastery.getBean("spatialBinUtils");
	                        final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
							spatialBinUtils.updateCachedBinNamesForBinAndDescendants(userContext, mc, binGkey);
	                        // Handled before the listener fires, so any error dialog is raised
	                        // first.
	                        handleResponse(mc);
	                        if (eventListener != null) {
		                        eventListener.actionPerformed( new CarinaUIEvent(inOption));
	                        }
                        }
                    }
                }
        );
		return null;
	}

	private void handleResponse(MessageCollector inMessageCollector){
        // Only errors produce a dialog; warnings or info messages in the collector are not shown.
        if (inMessageCollector.hasError()) {
		    TextDialog.show( YardPropertyKeys.LABEL_REGEN_SLOT_NAMES, formatMessages(inMessageCollector), false, null, true, null );
        }
    }

    private String formatMessages(MessageCollector inMc) {
         // Delegates to YardEditorUtils.stripMessages, passing 2500 as its numeric bound.
         return YardEditorUtils.stripMessages(inMc, 2500);
    }

}
