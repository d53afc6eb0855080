/*
 * Saves the link between a transfer zone and a yard model. It uses the facade's update call for an
 * existing record and its create-or-update call for a new one, and returns the resulting
 * association key as the response value.
 */
package com.talbero.yard.presentation.ui.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.IDoSubmitCommand;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.Map;

/**
 * The transfer zone to table reference "DoSubmit" command.
 * Creates and updates are routed to the facade.
 *
 */
public class TransferZoneAssociationDoSubmitCommand implements IDoSubmitCommand {

    /**
     * {@inheritDoc}
     */
    public BizResponse execute(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        BizResponse response = new BizResponse();
        try {
            MessageCollector mc = response.getMessageCollector();
            UserContext userContext = FrameworkPresentationUtils.getUserContext();
            // The master reference value from the form is passed to the facade as the yard model
            // key.
            Serializable yardModelGkey = (Serializable) inAttrs.get("masterRefFieldValue");
            Serializable tzAssociationGkey = null;
            IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
            // When a key is present, the update call is used and that same key is returned. When
            // there is no key, the create path supplies the new one.
            if (inEntityGkey != null) {
                yardBizFacade.updateTransferZoneAssociation(userContext, mc, inEntityGkey, yardModelGkey, inOutFieldChanges);
                tzAssociationGkey = inEntityGkey;
            }
            else {
                tzAssociationGkey = yardBizFacade.createOrUpdateTransferZoneAssociation(userContext, mc, inEntityGkey, yardModelGkey, inOutFieldChanges);
            }
            response.setReturnValue(tzAssociationGkey);

        }
        catch (Exception e) {
            // Any exception, including a failed cast of the master value, is registered on the
            // response instead of thrown. In that case the return value stays unset.
            response.registerExceptions(e);
        }

        return response;
    }

    /**
     * Empty method.
     */
    public void dispose() {
        // Do nothing
    }
}
