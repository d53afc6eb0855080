/*
 * Asks the user whether edits in a yard bin model should be applied to the yard that owns it, and
 * on YES hands the merge to the mergeYardBinModelsCommand bean. createComponents resolves the
 * model to its owning yard, then to that yard's current bin model and id, through chained lookups
 * that are each skipped when the previous one gave null. The yes/no callback passes the yard's
 * current model as entityGkey and the edited model as yardModelGkey, plus the yard gkey under the
 * owning-yard field id. Failures of the merge are logged and not rethrown, so nothing propagates
 * to the caller.
 */
package com.talbero.yard.presentation.command;

import com.talbero.argo.ArgoField;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.util.ValueObject;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ApplyYardModelChangesToYardCommand extends AbstractNoUiCommand {

  public Object createComponents(Map<String, Object> inArguments) {
    final UserContext userContext = FrameworkPresentationUtils.getUserContext();
    // The argument map must carry the edited model's gkey under "yardModelGkey"; the only field
    // fetched for that model is its owning yard.
    final Serializable yardModelGkey = (Serializable)inArguments.get("yardModelGkey");

    final ValueObject yardModelVao = CrudDelegate.retrieveValueObjectForEntity(userContext, "YardBinModel", yardModelGkey, new String[]{YardField.YRDMDL_OWNING_YARD.getFieldId()});
    final Serializable yardGkey = yardModelVao != null ? (Serializable)(yardModelVao.getFieldValue(YardField.YRDMDL_OWNING_YARD)) : null;
    // Fetches only the yard's bin model and id fields.
    final ValueObject yardVao = yardGkey != null ? CrudDelegate.retrieveValueObjectForEntity(userContext, "Yard", yardGkey, new String[]{ArgoField.YRD_BIN_MODEL.getFieldId(), ArgoField.YRD_ID.getFieldId()}) : null;
    final Serializable yardsCurrentYardModelGkey = yardVao != null ? (Serializable)yardVao.getFieldValue(ArgoField.YRD_BIN_MODEL) : null;
    // When no yard is found the name is empty, so the prompt shows an empty yard name.
    final String yardName = yardVao != null ? yardVao.getFieldAsString(ArgoField.YRD_ID) : "";

    // The yard name fills the question text; the method returns at once and the merge happens
    // later, inside the callback.
    OptionDialog.showMessage(YardPropertyKeys.LABEL_APPLY_YARD_MODEL_CHANGES_TO_YARD_YES_NO,
                             new String[]{yardName},
                             YardPropertyKeys.LABEL_APPLY_YARD_MODEL_CHANGES_TO_YARD,
                             "questionMessage",
                             ButtonTypes.YES_NO,
                             new AbstractCarinaOptionCommand() {
        @Override
        protected void safeExecute(final ButtonType inOption) {
          if (ButtonType.YES.equals(inOption)) {
            // The gkeys are final values captured from the lookups above; if the yard was not
            // found, the nulls are passed on as they are.
            mergeYardModels(yardGkey, yardsCurrentYardModelGkey, yardModelGkey);
          }
        }
                             });

    return null;
  }

  private void mergeYardModels(final Serializable inYardGkey, final Serializable inCurrentYardModelGkey, final Serializable inUpdatedYardModelGkey) {
    final RequestContext rc  = PresentationContextUtils.getRequestContext();
    final Map<String, Object> params = new HashMap<String, Object>();
    params.put("entityGkey", inCurrentYardModelGkey);
    params.put("yardModelGkey", inUpdatedYardModelGkey);
    // The yard gkey is keyed by the owning-yard field id, not by a literal name.
    params.put(YardField.YRDMDL_OWNING_YARD.getFieldId(), inYardGkey);

    // The merge command is fetched from the request context on each call.
    final IBaseCommand command = (IBaseCommand)rc.getBean("mergeYardBinModelsCommand");

    try {
      command.execute(params);
    }
    catch (Exception e) {
      // Only the exception is logged; this path shows the user no message.
      LOGGER.error(e);
    }
  }

  private static final Logger LOGGER = Logger.getLogger(ApplyYardModelChangesToYardCommand.class);
}
