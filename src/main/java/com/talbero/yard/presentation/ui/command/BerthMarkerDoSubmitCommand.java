/*
 * Saves or clones a berth marker, depending on the "clone" attribute. A normal save calls
 * createOrUpdateBerthMarker under the berth named by "berthGkey" and puts the resulting key in the
 * response's return value. A clone takes its source from the first selected primary key, copies
 * the submitted new values into a fresh set tied to the current yard model, and calls
 * createBerthMarkerCopy. If no error was collected, it registers the copy's key in a CrudResult
 * and may move the copy by the x and y attributes.
 */
package com.talbero.yard.presentation.ui.command;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudResult;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.DefaultSubmitCommand;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class BerthMarkerDoSubmitCommand extends DefaultSubmitCommand {

    @Override
    public BizResponse execute(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        UserContext userContext = FrameworkPresentationUtils.getUserContext();
        BizResponse response = new BizResponse();

        IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");


        // Only a Boolean TRUE selects cloning; null, FALSE or any other object, such as the string
        // "true", takes the normal save path.
        boolean isClone = inAttrs.get("clone") != null && Boolean.TRUE.equals((inAttrs.get("clone")));

        if (!isClone) {
            Serializable berthGkey = (Serializable)inAttrs.get("berthGkey");
            Serializable berthMarkerGkey = yardBizFacade.createOrUpdateBerthMarker(userContext,
                    response.getMessageCollector(), berthGkey, inEntityGkey , inOutFieldChanges);

            // The key is set as the return value here, whereas the clone path reports its key
            // through a CrudResult.
            response.setReturnValue(berthMarkerGkey);
        }  else {
            // The selection arrives either as an array under "entityPrimaryKeys" or, failing that,
            // as a list under "source".
            Serializable[] primaryKeys = (Serializable[]) inAttrs.get("entityPrimaryKeys");

            // Otherwise the primary keys of the table view may be packed into the "source"
            // field of the inAttrs map.
            if (primaryKeys == null) {
                List<Serializable> primaryKeyList = (List<Serializable>) inAttrs.get("source");
                if (primaryKeyList != null && !primaryKeyList.isEmpty()) {
                    primaryKeys = primaryKeyList.toArray(new Serializable[primaryKeyList.size()]);
                }
            }

            Serializable sourceBmKey = null;
            // Only the first selected key is used, so selecting three markers clones just the
            // first. With no keys, sourceBmKey stays null and is passed to the facade as is.
            if (primaryKeys != null && primaryKeys.length>0 ) {
                sourceBmKey = primaryKeys[0];
            }
            // Copying only the new values gives the copy a set of its own, leaving the caller's
            // set untouched.
            FieldChanges fcs = new FieldChanges();
            for (MetafieldId field : inOutFieldChanges.getFieldIds()) {
                fcs.setFieldChange(field, inOutFieldChanges.getFieldChange(field).getNewValue());
            }


            // The model field is set from "yardModelGkey", overriding any submitted value for it.
            fcs.setFieldChange(YardCompoundField.BHM_MODEL,inAttrs.get("yardModelGkey"));

            Serializable createdCopyGkey = yardBizFacade.createBerthMarkerCopy(userContext,  response.getMessageCollector(), sourceBmKey,fcs);

            // hasError covers everything collected so far, including the copy call. On error,
            // neither the new key is registered nor the move made.
            if (!response.hasError()) {
                // Constructing a new CrudResult object with the new berth marker gkey as the new instance key
                // to make the presentation layer aware of the newly created gkey.
                CrudResult cr = new CrudResult();
                cr.registerNewInstanceKey(createdCopyGkey);
                response.addCrudResult(cr);
                // set the location to move it if needed
                Number dx = (Number) inAttrs.get("x");
                Number dy = (Number) inAttrs.get("y");
                // Both coordinates must be present. Any Number type is accepted; for example, an
                // Integer 5 and a Long 2 are passed as 5.0 and 2.0.
                if (dx != null && dy != null) {
                    yardBizFacade.moveBerthMarker(userContext,  response.getMessageCollector(), createdCopyGkey, dx.doubleValue(), dy.doubleValue());
                }
            }
        }
        return response;
    }
}
