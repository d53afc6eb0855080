/*
 * Stack table manager that replaces the inherited delete command with one that shows a yard bin
 * delete form for the given form id.
 */
package com.talbero.yard.presentation.view;

import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.view.AbstractSharedUiTableManager;
import com.talbero.yard.presentation.ui.command.ShowYardBinDeleteFormCommand;

import java.util.Map;

public class YardStackSharedUiTableManager extends AbstractSharedUiTableManager {

	protected IEntityCommand getEntityDeleteCommand(String inFormId, Map inArgs) {
		return new ShowYardBinDeleteFormCommand(inFormId);
	}
}
