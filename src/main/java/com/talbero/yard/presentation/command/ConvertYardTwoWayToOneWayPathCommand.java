/*
 * Submit handler for a form on a two-way yard path: it picks which path gkey to delete and asks
 * the yard business facade to delete that one path. Messages from the delete go into the returned
 * response's collector, so the caller receives them with the response.
 */
package com.talbero.yard.presentation.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.IDoSubmitCommand;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.util.Map;

public class ConvertYardTwoWayToOneWayPathCommand implements IDoSubmitCommand {

  /**
   * @see IDoSubmitCommand#execute(java.util.Map, String, java.io.Serializable, FieldChanges)
   */
  public BizResponse execute(Map<String, Object> inAttrs, String inEntityName,
                             Serializable inEntityGkey, FieldChanges inOutFieldChanges) {


    BizResponse response = new BizResponse();
    // When that field is unchanged, the path the form was opened on (the one it shows) is removed.
    Serializable pathGkey = inEntityGkey;
    // Example: if the form changed GRE_FORMATED_PATH to another path's gkey, that new value is
    // deleted instead of inEntityGkey.
    if (inOutFieldChanges.getFieldChange(YardBizMetafield.GRE_FORMATED_PATH)!=null){
      pathGkey = (Serializable) inOutFieldChanges.getFieldChange(YardBizMetafield.GRE_FORMATED_PATH).getNewValue();
    }
    final UserContext userContext = FrameworkPresentationUtils.getUserContext();
    final IYardBizFacade bizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
    // Wrapped in a one-element array because deleteYardPaths takes an array of gkeys.
    bizFacade.deleteYardPaths(userContext, response.getMessageCollector(), new Serializable[]{pathGkey}, true);
    // The response is returned even when the delete reported errors; they travel in its collector.
    return response;
  }

  /**
   * @see IDoSubmitCommand#dispose()
   */
  public void dispose() {

  }

}
