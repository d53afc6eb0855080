/*
 * Saves the section bin name table reference of an entity through the yard biz facade, replacing
 * the inherited DefaultSubmitCommand save entirely.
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

public class SectionBinNameTableDoSubmitCommand extends DefaultSubmitCommand {

    @Override
    public BizResponse execute(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
            BizResponse response = new BizResponse();
                UserContext userContext = FrameworkPresentationUtils.getUserContext();
            IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");

        // There is no create branch and no try/catch. inEntityGkey is passed as given, errors
        // arrive only through the response's message collector, and an exception propagates to the
        // caller.
        yardBizFacade.updateSectionBinNameTableReference(userContext, response.getMessageCollector(), inEntityGkey, inOutFieldChanges);
        // The return value is the incoming gkey, not one returned by the facade.
        response.setReturnValue(inEntityGkey);
            return response;
        }
}
