/*
 * Updates the bin name table reference of a stack block through the yard facade and returns the
 * entity key as the response value.
 */
package com.talbero.yard.presentation.ui.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.DefaultSubmitCommand;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.Map;

public class UpdateStackBlockDoSubmitCommand extends DefaultSubmitCommand {
    @Override
    public BizResponse execute(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {

        BizResponse response = new BizResponse();
        UserContext userContext = FrameworkPresentationUtils.getUserContext();
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        // The facade reports problems into the response's collector. Exceptions it throws are not
        // caught and propagate to the caller.
        yardBizFacade.updateStackBlockBinNameTableReference(userContext, response.getMessageCollector(), inEntityGkey, inOutFieldChanges);
        // The response value is always the key that was passed in, so callers get back the same
        // gkey they submitted.
        response.setReturnValue(inEntityGkey);
        return response;
    }
}
