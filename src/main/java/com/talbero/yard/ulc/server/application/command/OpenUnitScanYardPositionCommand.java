/*
 * Gives a unit-scan command a title translated in the current ZK request, falling back to the
 * inherited title when no translation is found.
 */
package com.talbero.yard.ulc.server.application.command;

import com.talbero.framework.presentation.command.VariformUiCommandOverride;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.yard.YardPropertyKeys;

import java.io.Serializable;

public class OpenUnitScanYardPositionCommand extends VariformUiCommandOverride
{
	@Override
	public void execute(String inEntityName, Serializable[] inPrimaryKeys)
	{
	}

	@Override
	public String getTitle()
	{
		// Requires a current ZK request context, because rc is used without a null check.
		RequestContext rc = ZkRequestContextFactory.currentZkRequestContext();
		String title = rc.getMessageTranslator().getMessage(YardPropertyKeys.DIALOG_SCAN_SELECTED_UNITS);
		if (title == null)
		{
			title = super.getTitle();
		}
		return title;
	}
}
