/*
 * Takes section keys and an optional view mode from either a primary-key array or an arguments
 * map, passes them to internalExecute, and supplies a translated scan-sections title.
 */
package com.talbero.yard.ulc.server.application.command;

import com.talbero.framework.presentation.command.VariformUiCommandOverride;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.yard.YardPropertyKeys;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class OpenYardScanViewCommand extends VariformUiCommandOverride
{
	@Override
	public void execute(String inEntityName, Serializable[] inPrimaryKeys)
	{
		// The whole array is passed on, and the view mode is null on this path.
		internalExecute(inPrimaryKeys, null);
	}

	private void internalExecute(Serializable[] inSectionKeys, String inViewMode)
	{
	}

	@Override
	public Object execute(@Nullable Map<String, Object> inArguments)
	{
		Serializable[] sectionKeys = null;
		// Keys are copied only when "entityPrimaryKeys" holds an Object[]; any other value leaves
		// them null. The copy into Serializable[] throws if an element is not Serializable.
		Object argument = inArguments.get("entityPrimaryKeys");
		if (argument instanceof Object[])
		{
			sectionKeys = Arrays.copyOf(((Object[])argument), ((Object[])argument).length, Serializable[].class);
		}
		String viewMode = (String)inArguments.get("viewMode");
		internalExecute(sectionKeys, viewMode);
		return null;
	}

	@Override
	public String getTitle()
	{
		// Requires a current ZK request; a null translation falls back to the inherited title.
		RequestContext rc = ZkRequestContextFactory.currentZkRequestContext();
		String title = rc.getMessageTranslator().getMessage(YardPropertyKeys.DIALOG_SCAN_YARD_SECTIONS);
		if (title == null)
		{
			title = super.getTitle();
		}
		return title;
	}
}
