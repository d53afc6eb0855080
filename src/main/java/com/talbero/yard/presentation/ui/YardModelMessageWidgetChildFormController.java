/*
 * Sets up a child form inside the validate-yard panel. On init it finds the panel controller
 * through the parent command and takes the yard model key from it. It then stores that key, the
 * panel controller and this form as request-context attributes, where other components handling
 * the same request can read them. It also offers a hook that asks an attached report-messages view
 * to regenerate its messages.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.yard.presentation.ui.panel.ValidateYardPanelController;
import com.talbero.yard.zk.view.IValidateYardReportMessages;

import java.io.Serializable;

public class YardModelMessageWidgetChildFormController extends FormController {

	/**
	 * Overridden with an empty body, so this form adds no default buttons of its own.
	 */
	protected void addDefaultButtons() {
	}

	public boolean initForm() {
		// Must run first, because the yard model key on the next lines is read from
		// _panelController, which this call assigns.
		setPanelController();
		
		RequestContext rc = PresentationContextUtils.getRequestContext();
		final Serializable yardModelGkey = (Serializable) _panelController.getAttribute("yardModelGkey");
		
		setEntityGkey(yardModelGkey);
		rc.setAttribute("yardModelGkey", yardModelGkey);
		
		rc.setAttribute("panelController", _panelController);
		rc.setAttribute("formController", this);

		return super.initForm();
	}
	
	public void beforeRender() {
		super.beforeRender();
	}

	private void setPanelController() {
		VariformUiCommand command = (VariformUiCommand) getAttribute("parent");
		if (command != null && (command.getAttribute("controller") != null)) {
			_panelController = (ValidateYardPanelController) command.getAttribute("controller");
		}
	}
	
	public void refreshMessages() {
		IValidateYardReportMessages validateYardReportMessages = (IValidateYardReportMessages) getAttribute("IValidateYardReportMessages");
		// Does nothing when no report-messages view has been attached under that attribute name.
		if(validateYardReportMessages != null) {
			validateYardReportMessages.generateMessages();
		}
	}
			
	private ValidateYardPanelController _panelController;
}
