/*
 * Opens a scan view over the selected yard sections, titled by a translated dialog key, with the
 * superclass title as fallback.
 */
package com.talbero.yard.zk.command;

import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.zk.command.ZkUriUiCommand;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.yard.YardPropertyKeys;

import java.util.Map;

import org.zkoss.zk.ui.Component;

public class OpenYardScanViewCommand extends ZkUriUiCommand<Component> {
  @Override
  public String getTitle() {
    RequestContext rc = ZkRequestContextFactory.currentZkRequestContext();
    String title = rc.getMessageTranslator().getMessage(YardPropertyKeys.DIALOG_SCAN_YARD_SECTIONS);
    if (title == null) {
      title = super.getTitle();
    }
    return title;
  }

  @Override
  public Component createComponents(Map<String, Object> inArguments) {
    // Keys the caller supplied win; the source selection fills in only when none were given and
    // something is selected.
    if (inArguments.get("entityPrimaryKeys") == null && !getSource().isEmpty()) {
      inArguments.put("entityPrimaryKeys", getSource().toArray());
    }
    return super.createComponents(inArguments);
  }
}
