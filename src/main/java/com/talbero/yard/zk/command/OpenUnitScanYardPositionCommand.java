/*
 * Opens a scan view for the yard sections that hold the selected units. createComponents maps the
 * source unit keys to section keys and passes them on as "entityPrimaryKeys". getTitle uses a
 * translated dialog title and falls back to the superclass title when the translator returns null.
 */
package com.talbero.yard.zk.command;

import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.zk.command.ZkUriUiCommand;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.presentation.YardPresentationUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;

public class OpenUnitScanYardPositionCommand extends ZkUriUiCommand<Component> {
  @Override
  public String getTitle() {
    RequestContext rc = ZkRequestContextFactory.currentZkRequestContext();
    String title = rc.getMessageTranslator().getMessage(YardPropertyKeys.DIALOG_SCAN_SELECTED_UNITS);
    if (title == null) {
      title = super.getTitle();
    }
    return title;
  }

  @Override
  public Component createComponents(Map<String, Object> inArguments) {
    List<Serializable> sectionKeys = YardPresentationUtils.getYardSectionKeysFromUfvKeys(getSource());
    // The section keys always replace any "entityPrimaryKeys" the caller put in the arguments.
    inArguments.put("entityPrimaryKeys", sectionKeys.toArray());
    return super.createComponents(inArguments);
  }
}
