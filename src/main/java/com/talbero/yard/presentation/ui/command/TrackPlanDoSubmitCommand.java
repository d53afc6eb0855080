/*
 * Creates or updates a track plan for the yard model named in the "yardModelGkey" attribute
 * through the yard facade, and reports the key of a newly created record in a CrudResult.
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

public class TrackPlanDoSubmitCommand extends DefaultBinDoSubmitCommand {
    protected BizResponse doNormalSave(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        BizResponse bizResponse = new BizResponse();
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        // The facade writes its messages into the response's collector, so failures reach the
        // caller through the returned response.
        Serializable createdOrSavedGkey = yardBizFacade.createOrUpdateTrackPlan(FrameworkPresentationUtils.getUserContext(), bizResponse.getMessageCollector(), (Serializable) inAttrs.get("yardModelGkey"), inEntityGkey, inOutFieldChanges);
        // A CrudResult is added only when a record was created: there was no incoming key and the
        // facade returned a non-null key.
        if (null == inEntityGkey && null != createdOrSavedGkey) {
            CrudResult cr = new CrudResult();
            cr.registerNewInstanceKey(createdOrSavedGkey);
            bizResponse.addCrudResult(cr);
        }
        return bizResponse;
    }
}
