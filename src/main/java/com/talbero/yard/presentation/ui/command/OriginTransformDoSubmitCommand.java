/*
 * Creates or updates an origin transform under the yard model whose gkey the form passes as
 * masterRefFieldValue, working through the yard biz facade. The saved gkey becomes the response's
 * return value. Any exception is registered on the response rather than thrown.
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

public class OriginTransformDoSubmitCommand implements IDoSubmitCommand {

    public BizResponse execute(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey,
                               FieldChanges inOutFieldChanges) {
        BizResponse response = new BizResponse();
        try {
            MessageCollector mc = response.getMessageCollector();
            UserContext userContext = FrameworkPresentationUtils.getUserContext();
            Serializable yardModelGkey = (Serializable) inAttrs.get("masterRefFieldValue");
            Serializable originTransformGkey = null;
            IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
            // With a gkey the update method is used. Without one, createOrUpdateOriginTransform is
            // called with the null gkey and the same yard model and field changes.
            if (inEntityGkey != null) {
                originTransformGkey = yardBizFacade.updateOriginTransform(userContext, mc, inEntityGkey, yardModelGkey, inOutFieldChanges);
            } else {
                originTransformGkey = yardBizFacade.createOrUpdateOriginTransform(userContext, mc, inEntityGkey, yardModelGkey, inOutFieldChanges);
            }
            response.setReturnValue(originTransformGkey);
        } catch (Exception e) {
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
