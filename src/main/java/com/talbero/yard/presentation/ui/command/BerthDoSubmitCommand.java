/*
 * Supplies the normal save step for berths on top of DefaultBinDoSubmitCommand. It calls the
 * facade's createOrUpdateBerth within the yard model given by the "yardModelGkey" attribute. When
 * a new berth was created, it reports the new key back through a CrudResult.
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

public class BerthDoSubmitCommand extends DefaultBinDoSubmitCommand {

    public BerthDoSubmitCommand() {
    }


    @Override
    protected BizResponse doNormalSave(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey,  FieldChanges inOutFieldChanges) {

        BizResponse bizResponse = new BizResponse();
        IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");

        // The same facade call serves create and update. It receives inEntityGkey as given and
        // returns the key of the created or saved berth.
        Serializable createdOrSavedGkey = yardBizFacade.createOrUpdateBerth(FrameworkPresentationUtils.getUserContext(), bizResponse.getMessageCollector(),
                                                               (Serializable) inAttrs.get("yardModelGkey"), inEntityGkey, inOutFieldChanges);

        // Handle return values.
        if (inEntityGkey == null && createdOrSavedGkey != null) {
            // Constructing a new CrudResult object with the new berth gkey as the new instance key
            // to make the presentation layer aware of the newly created gkey.
            CrudResult cr = new CrudResult();
            cr.registerNewInstanceKey(createdOrSavedGkey);
            bizResponse.addCrudResult(cr);
        }

        return bizResponse;
    }

    /**
     * Nothing is held by this command, so there is nothing to release.
     */
    public void dispose() {

    }
}
