/*
 * Saves an RTG lane form through the spatial facade's createOrUpdateBinGroup and collects any
 * errors in the response.
 */
package com.talbero.yard.presentation.ui.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.DefaultSubmitCommand;
import com.talbero.spatial.portal.ISpatialBizFacade;

import java.io.Serializable;
import java.util.Map;

public class UpdateRtgLaneDoSubmitCommand extends DefaultSubmitCommand {
    @Override
    public BizResponse execute(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {

        BizResponse response = new BizResponse();
        UserContext userContext = FrameworkPresentationUtils.getUserContext();
        ISpatialBizFacade spatialBizFacade = (ISpatialBizFacade) PortalApplicationContext.getBean("spatialBizFacade");
        // There is no exception handling here, so anything the facade throws reaches the caller.
        // Validation problems go into the response's collector.
        spatialBizFacade.createOrUpdateBinGroup(userContext, response.getMessageCollector(), inEntityGkey, inOutFieldChanges);
        // The return value is the incoming key as given, not a key from the facade, so it is null
        // when no key was passed.
        response.setReturnValue(inEntityGkey);
        return response;
    }
}
