/*
 * Opens the yard editor for the first selected yard model. isEnabled turns the command off when
 * the selection contains an active or an obsolete yard model. getTitle formats the model's
 * upper-cased name into a translated title, and createComponents passes the first source item as
 * "entityGkey"; both read element 0 of the source.
 */
package com.talbero.yard.zk.command;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.internationalization.MessageTranslatorUtils;
import com.talbero.framework.zk.command.ZkUriUiCommand;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.presentation.YardPresentationUtils;

import java.io.Serializable;
import java.util.Map;

import org.zkoss.zk.ui.Component;

public class OpenYardEditorViewCommand extends ZkUriUiCommand<Component> {
  @Override
  public boolean isEnabled() {
    boolean result = super.isEnabled();
    // With an empty source the superclass result stands unchanged and neither model check runs.
    if (result && !getSource().isEmpty()) {
      if (YardPresentationUtils.containsActiveYardModel(getSourceAsArray())) {
        result = false;
      } else if(YardPresentationUtils.containsObsoleteYardModel(getSourceAsArray())) {
        result = false;
      }
    }
    return result;
  }

  @Override
  public String getTitle() {
    String title = null;
      String yardModelName = (String) FrameworkPresentationUtils.getEntityFieldValue("YardBinModel", (Serializable)getSource().get(0), BinField.ABN_NAME);
      // A model with no name is shown as UNKNOWN_TITLE, "???", which upper-casing leaves as is.
      if (yardModelName == null) {
        yardModelName = UNKNOWN_TITLE;
      }
      RequestContext rc = PresentationContextUtils.getRequestContext();
      if (rc != null) {
        MessageTranslator mt = rc.getMessageTranslator();
        title = MessageTranslatorUtils.getMessage(mt, YardPropertyKeys.YARD_EDITOR_TITLE, yardModelName.toUpperCase());
      }
    // Null reaches here when there is no request context or when the message lookup yields null.
    if (title == null) {
      title = super.getTitle();
    }
    return title;
  }

  @Override
  public Component createComponents(Map<String, Object> inArguments) {
    inArguments.put("entityGkey",getSource().get(0));
    return super.createComponents(inArguments);
  }

  static final String UNKNOWN_TITLE = "???";
}
