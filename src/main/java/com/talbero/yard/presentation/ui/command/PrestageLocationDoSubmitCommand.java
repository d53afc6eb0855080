/*
 * Creates or updates a prestage location through the yard biz facade and returns its gkey as the
 * response's return value. An update needs only the entity gkey, while a create attaches the
 * location to the prestage group given by masterRefFieldValue. Exceptions are registered on the
 * response rather than thrown.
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

public class PrestageLocationDoSubmitCommand implements IDoSubmitCommand {

    public BizResponse execute(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        BizResponse response = new BizResponse();
        try {
            MessageCollector mc = response.getMessageCollector();
            UserContext userContext = FrameworkPresentationUtils.getUserContext();
            Serializable prestageLocationGkey = null;
            IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
            if (inEntityGkey != null) {
                prestageLocationGkey = yardBizFacade.updatePrestageLocation(userContext, mc, inEntityGkey, inOutFieldChanges);
            } else {
                // masterRefFieldValue is read only on the create path; updates ignore it.
                Serializable prestageGroupGkey = (Serializable) inAttrs.get("masterRefFieldValue");
                prestageLocationGkey = yardBizFacade.createPrestageLocation(userContext, mc, prestageGroupGkey, inOutFieldChanges);
            }
            response.setReturnValue(prestageLocationGkey);
        } catch (Exception e) {
            // If the facade throws, the return value is never set and the caller sees only the
            // registered exception.
            response.registerExceptions(e);
        }
        return response;
    }

    /**
     * Holds no resources, so there is nothing to release.
     */
    public void dispose() {
        //no-op
    }
}
