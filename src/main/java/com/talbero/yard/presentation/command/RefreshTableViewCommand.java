/*
 * Holds a table controller given at construction and asks it to refresh when the command executes.
 * The destination is fixed to NONE before the command is ever run.
 */
package com.talbero.yard.presentation.command;

import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.ui.table.ITableController;

import java.util.Map;

/**
 * Refreshes the given table controller.
 */
public class RefreshTableViewCommand extends AbstractNoUiCommand {

	private ITableController	_tableController;
	
	public RefreshTableViewCommand(ITableController inTableController){
		_tableController = inTableController;
		setDestination(DestinationEnum.NONE);
	}
	
	/* (non-Javadoc)
	 * @see com.talbero.framework.presentation.command.AbstractNoUiCommand#createComponents(java.util.Map)
	 */
	@Override
	public Object createComponents(Map<String, Object> inAttributes) {
		// A null controller is tolerated; the command then returns null without doing anything.
		if( _tableController != null ) {
			_tableController.refresh();
		}
		return null;
	}

}
