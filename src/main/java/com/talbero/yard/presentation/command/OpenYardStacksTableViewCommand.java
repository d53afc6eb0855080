package com.talbero.yard.presentation.command;

import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.spatial.BinField;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extend the standard UI command for opening a configured table, and always configure this for
 * ABN_PARENT_BIN field being the currently selected bin.
 */
public class OpenYardStacksTableViewCommand extends VariformUiCommand {
	public OpenYardStacksTableViewCommand(@NotNull String inVariformId) {
		super(inVariformId);
	}

	@Override
	public void initAttributes(@Nullable Map<String, Object> inAttributes) {
		super.initAttributes(inAttributes);
		List<Serializable> sources = getSource();
		// With no selection the master reference attributes are left unset and the table opens
		// unfiltered by parent bin.
		if ( ! sources.isEmpty() )  {
			// we always expect one row selected
			setAttribute("masterRefFieldId", BinField.ABN_PARENT_BIN.getFieldId());
			// Only the first selected row is used; any further selections are ignored.
			setAttribute("masterRefFieldValue", sources.get(0));
		}
	}
}
