/*
 * Saves a stack block through the yard facade, passing the yard model key and the x and y
 * coordinates from the attributes together with the edited fields, and reports a newly created key
 * back in a CrudResult.
 */
package com.talbero.yard.presentation.ui.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudResult;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.Map;

public class StackBlockDoSubmitCommand extends DefaultBinDoSubmitCommand {
    protected BizResponse doNormalSave(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        BizResponse bizResponse = new BizResponse();
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        // The facade writes its errors into the response's collector. The x and y attributes must
        // be Double values, or the casts fail.
        Serializable createdOrSavedGkey = yardBizFacade.createOrUpdateStackBlock(FrameworkPresentationUtils.getUserContext(), bizResponse.getMessageCollector(), (Serializable) inAttrs.get("yardModelGkey"), inEntityGkey, inOutFieldChanges, (Double) inAttrs.get("x"), (Double) inAttrs.get("y"));
        // A CrudResult is added only on a create, meaning there was no incoming key and the facade
        // returned one; updates add none.
        if (null == inEntityGkey && null != createdOrSavedGkey) {
            CrudResult cr = new CrudResult();
            cr.registerNewInstanceKey(createdOrSavedGkey);
            bizResponse.addCrudResult(cr);
        }
        return bizResponse;
    }
}
