/*
 * Yard model table manager that replaces the default delete command with one that opens the yard
 * model delete form for the given form id, ignoring inArgs.
 */
package com.talbero.yard.presentation.view;

import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.yard.presentation.ui.command.ShowYardModelDeleteFormCommand;

import java.util.Map;

public class YardModelSharedUiTableManager extends DefaultSharedUiTableManager {

  /**
   * Overridden the getEntityDeleteCommand() to set own yard model delete form.
   */
  protected IEntityCommand getEntityDeleteCommand(String inFormId, Map inArgs) {
    return new ShowYardModelDeleteFormCommand(inFormId);
  }
}
