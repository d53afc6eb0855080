/*
 * Submit hook that asks the yard facade to regenerate the geometries of one rail track and passes
 * along the form's field changes. Messages go into the response's own collector. Any exception is
 * registered on the response instead of propagating, so the caller always gets a BizResponse back.
 * dispose holds nothing and does nothing.
 */
package com.talbero.yard.presentation.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.IDoSubmitCommand;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.Map;

/**
 * Regenerates the geometries of a rail track on submit.
 */
	public class RegenRailTrackGeometriesCommand implements IDoSubmitCommand {

		/* (non-Javadoc)
		 * @see com.talbero.framework.presentation.ui.command.IDoSubmitCommand#dispose()
		 */
		public void dispose() {
		}

		/* (non-Javadoc)
		 * @see com.talbero.framework.presentation.ui.command.IDoSubmitCommand#execute(java.util.Map, java.lang.String, java.io.Serializable, com.talbero.framework.portal.FieldChanges)
		 */
		public BizResponse execute(Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
			BizResponse response = new BizResponse();
			try {
				UserContext userContext = FrameworkPresentationUtils.getUserContext();
				// The track gkey is taken from the "entityGkey" attribute of the submitted form.
				Serializable railTrackGkey = (Serializable) inAttrs.get("entityGkey");
				IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
				yardBizFacade.regenerateGeometriesForRailTrack(userContext,response.getMessageCollector(), railTrackGkey, inOutFieldChanges);
			} catch (Exception e) {
				// Catching Exception also covers failures from the user-context lookup, the bean
				// lookup and the casts, not just the facade call.
				response.registerExceptions(e);
			}
			return response;
		}
	}
