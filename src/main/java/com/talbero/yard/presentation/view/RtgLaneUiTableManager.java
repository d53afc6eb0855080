/*
 * Manages the RTG lane table. It limits the table to viewing when the yard model behind the source
 * form is active, and it checks for references before lanes are deleted. init works out the active
 * flag once from the request context, and isGrantedBySecurity reads that flag on every action
 * check, so init must run first. Deletion goes through a nested command that asks the yard
 * business facade whether the selected lanes are referenced. If they are, the user must confirm
 * before the references are cleared and the lanes deleted; otherwise the standard delete form is
 * shown.
 */
package com.talbero.yard.presentation.view;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.view.AbstractSharedUiTableManager;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.presentation.YardPresentationUtils;

import java.io.Serializable;
import java.util.Map;

public class RtgLaneUiTableManager extends AbstractSharedUiTableManager {

  /**
   * Only init sets this flag. It stays false when there is no source form controller or its entity
   * key is null, and the table then keeps the normal security rules.
   */
  private boolean _isActiveYard;

  @Override
  protected void init() {
    super.init();
    //We need to check if the yard is active or not
    FormController sourceFormController = (FormController) PresentationContextUtils.getRequestContext().getAttribute("sourceFormController");
    if (sourceFormController != null) {
      Serializable entityGkey = sourceFormController.getEntityGkey();
      if (entityGkey != null) {
        _isActiveYard = YardPresentationUtils.containsActiveYardModel(new Serializable[]{entityGkey});
      }
    }
  }


  @Override
  public boolean isGrantedBySecurity(UserAction inAction) {
    boolean isAllowedBySecurity = super.isGrantedBySecurity(inAction);
    // The parent's security check comes first, so an action it denies stays denied. In an active
    // yard, for example, an allowed edit returns false while an allowed VIEW returns true.
    if (_isActiveYard && isAllowedBySecurity) {
      //For an active yard only the VIEW action is granted
      return FrameworkUserActions.VIEW == inAction;
    }
    return isAllowedBySecurity;
  }

  protected IEntityCommand getEntityDeleteCommand(String inFormId, Map inArgs) {
    return new ShowRtgLaneDeleteFormCommand(inFormId);
  }

  private static class ShowRtgLaneDeleteFormCommand extends ShowDeleteFormCommand {

    ShowRtgLaneDeleteFormCommand(String inFormId) {
      super(inFormId);
    }

    /**
     * Executes the command for the given entities
     *
     * @param inEntityName  Entity name
     * @param inPrimaryKeys Array of primary keys
     */
    @Override
    public void execute(String inEntityName, final Serializable[] inPrimaryKeys) {
      final UserContext userContext = FrameworkPresentationUtils.getUserContext();
      MessageCollector mc = MessageCollectorFactory.createMessageCollector();
      IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
      // Only an explicit TRUE from the facade opens the confirmation dialog; false or null falls
      // through to the standard delete form.
      if (Boolean.TRUE.equals(yardBizFacade.rtgLanesAreReferenced(userContext, mc, inPrimaryKeys))) {
        OptionDialog.showQuestion(
                YardPropertyKeys.RTG_LANE_HAS_REFERENCES,
                getTitleMessage(),
                ButtonTypes.YES_NO,
                new AbstractCarinaOptionCommand() {
                  protected void safeExecute(ButtonType inOption) {
                    // Choosing NO does nothing. On YES, the references are cleared and the lanes
                    // deleted in one facade call with a fresh message collector, and any errors
                    // are shown in an error dialog.
                    if (ButtonType.YES.equals(inOption)) {
                      IYardBizFacade bizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
                      MessageCollector mc = MessageCollectorFactory.createMessageCollector();
                      bizFacade.clearRefsAndDeleteRtgLanes(userContext, mc, inPrimaryKeys);
                      if (mc.hasError()) {
                        MessageDialog.showMessageDialog(
                                mc,
                                FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE,
                                FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR
                        );
                      }
                    }
                  }
                });
      } else {
        super.execute(inEntityName, inPrimaryKeys);
      }
    }
  }
}
