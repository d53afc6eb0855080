/*
 * Checks whether a yard model is ready for export, then either opens its validation report or runs
 * the export command. createComponents asks YardPresentationCommandUtils about readiness, using
 * the model key from "yardModelGkey". Each of the two private helpers builds or looks up a
 * command, gives it the same key and executes it, logging any exception rather than rethrowing it.
 * Both branches return null.
 */
package com.talbero.yard.presentation.command;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This command will allow to export Yard File if Model is valid, otherwise Yard Validation details will be provided.
 *
 */
public class ExportCompiledYardFileWrapperCommand extends AbstractNoUiCommand {

	@Override
	public Object createComponents(final Map<String, Object> inArguments) {
		final UserContext userContext = FrameworkPresentationUtils.getUserContext();
		final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		final Serializable yardModelGkey = (Serializable) inArguments.get("yardModelGkey");
		// A false result skips the export entirely and only the report is shown.
		final boolean readyForXps = YardPresentationCommandUtils.yardBinModelIsReadyForXps(userContext, mc, yardModelGkey);
		if(!readyForXps){
			showYardModelValidationReport(yardModelGkey);
			return null;
		}
		exportCompiledYardFile(yardModelGkey);
		return null;
	}

	private void showYardModelValidationReport(Serializable inYardModelGkey) {
		// The report runs as a non-modal dialog form, and it gets the model key as a command
		// attribute because the map passed to execute is empty.
		final IBaseCommand command = new VariformUiCommand("FORM_YARD_MODEL_REPORT");
		command.setId("exportCompiledYardFileWrapperCommand");
		command.setDestination(DestinationEnum.DIALOG);
		command.setAttribute("modalDialog", Boolean.FALSE);
		command.setAttribute("executeOnlyInZk", true);
		command.setAttribute("yardModelGkey", inYardModelGkey);
		command.setAttribute("overrideDefaultTableTitle", Boolean.TRUE);
		try {
			command.execute(new HashMap());
		} catch (Exception e) {
			// Failures are only logged here, so the user sees no error if the report cannot open.
			LOGGER.error(e);
		}
	}

	private void exportCompiledYardFile(Serializable inYardModelGkey) {
		final RequestContext rc = PresentationContextUtils.getRequestContext();
		final Map<String, Object> params = new HashMap<>();
		params.put("yardModelGkey", inYardModelGkey);
		// The export command is a bean looked up in the request context, and it gets the model key
		// through the execute parameters, unlike the report, which gets it as an attribute.
		final IBaseCommand command = (IBaseCommand) rc.getBean("exportCompiledYardFileCommand");

		try {
			command.execute(params);
		} catch (Exception e) {
			LOGGER.error(e);
		}
	}
	private static final Logger LOGGER = Logger.getLogger(ExportCompiledYardFileWrapperCommand.class);

}
