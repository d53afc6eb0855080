/*
 * Confirms and deletes one transfer-zone association whose stowage bin name and transfer-zone bin
 * name are shown in the question. createComponents pulls both names, the association key and an
 * optional close listener from the argument map, then opens a Yes/No dialog titled with the
 * association label. On YES, its callback calls the yard business facade with a fresh message
 * collector, shows a dialog if errors were collected and notifies the listener. The method itself
 * returns null.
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
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.Map;

public class DeleteTZAssociationCommand extends AbstractNoUiCommand {

    @Override
    public Object createComponents(Map<String, Object> inArguments) {
        // Order matters: index 0 fills the question's first placeholder with the stowage bin name
        // and index 1 the second with the transfer-zone bin name; swapping them would swap the
        // names in the text.
        final Object[] options = new Object[2];
        // Values are keyed by the compound fields' qualified IDs, not their plain field IDs, so
        // the caller must fill the map using that same form.
        options[0] = (String) inArguments.get(YardCompoundField.TZA_STOWAGE_BIN_NAME.getQualifiedId());
        options[1] = (String) inArguments.get(YardCompoundField.TZA_TRANSFER_ZONE_BIN_NAME.getQualifiedId());
        final Serializable tzAssociationGkey = (Serializable) inArguments.get("entityGkey");
        final ICarinaEventListener eventListener = (ICarinaEventListener) inArguments.get("closeListener");

        OptionDialog.showMessage(YardPropertyKeys.LABEL_DELETE_TZ_ASSOCIATION_YESNO, options, YardPropertyKeys.LABEL_DELETE_TZ_ASSOCIATION, "questionMessage", ButtonTypes.YES_NO, new AbstractCarinaOptionCommand() {
            @Override
            protected void safeExecute(ButtonType inOption) {
                if (inOption != null && inOption.equals(ButtonType.YES)) {
                    UserContext userContext = FrameworkPresentationUtils.getUserContext();
                    MessageCollector mc = MessageCollectorFactory.createMessageCollector();
                    IYardBizFacade bizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
                    bizFacade.deleteTransferZoneAssociation(userContext, mc, tzAssociationGkey, true);
                    if (mc.hasError())
                        MessageDialog.showMessageDialog(mc, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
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
