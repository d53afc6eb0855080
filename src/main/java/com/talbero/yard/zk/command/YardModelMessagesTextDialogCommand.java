/*
 * Builds a ZK dialog that shows a yard model validation report as plain text and lets the user
 * download it. createComponents takes the panel and form controllers from the request context and
 * registers itself on the form controller. It then runs the business facade check for the yard
 * model key and lays out a scrollable text window with a save button. generateMessages must run
 * after that setup, because it reads the panel's three tables and writes the combined summary into
 * the label that createComponents created.
 */
package com.talbero.yard.zk.command;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractCustomUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.ulc.server.application.view.FrameworkIcons;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.zk.controller.DefaultTableController;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.presentation.YardEditorUtils;
import com.talbero.yard.presentation.ui.panel.ValidateYardPanelController;
import com.talbero.yard.zk.view.IValidateYardReportMessages;

import java.io.Serializable;
import java.util.Map;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Label;
import org.zkoss.zul.Separator;
import org.zkoss.zul.Window;

public class YardModelMessagesTextDialogCommand extends AbstractCustomUiCommand implements IValidateYardReportMessages {

    private Label _textLabel;
    private ValidateYardPanelController _validateYardPanelController;
    private String _messages;
    private FormController _validateYardFormController;
    private int _blockNameListSize;
    private int _stackBlocksListSize;
    private int _sectionsListSize;
    /**
     * Count of messages from the last failing facade check; it is only assigned on error, so it
     * stays 0 until a check reports one.
     */
    private int _messagesSize;
    private Serializable _yardModelGkey;

    @Override
    public void generateMessages() {

        DefaultTableController defaultTableController = null;
        // The one local is reused for all three tables; each cast requires the panel to supply
        // DefaultTableController instances, and only the row count of each table model is kept.
        defaultTableController = (DefaultTableController) _validateYardPanelController.getStkBlkObsoleteBinNameTableController();
        _stackBlocksListSize = defaultTableController.getTable().getModel().getSize();

        defaultTableController = (DefaultTableController) _validateYardPanelController.getSectionObsoleteBinNameTableController();
        _sectionsListSize = defaultTableController.getTable().getModel().getSize();

        defaultTableController = (DefaultTableController) _validateYardPanelController.getBlockNameSchemeTableController();
        _blockNameListSize = defaultTableController.getTable().getModel().getSize();

        StringBuffer sb = new StringBuffer();
        // Example: no facade errors and row counts of 0, 3 and 0 for stack blocks, sections and
        // block names give the errors heading followed by only the sections line; all four counts
        // at zero give just the no-problems text.
        if (_messagesSize == 0 && _stackBlocksListSize == 0 && _sectionsListSize == 0 && _blockNameListSize == 0) {
            sb.append(FrameworkPresentationUtils.getTranslation(YardPropertyKeys.YARD_MODEL_HAS_NO_PROBLEMS));
        } else {
            sb.append(FrameworkPresentationUtils.getTranslation(YardPropertyKeys.YARD_MODEL_HAS_ERRORS));
            sb.append("\n");
            if (_stackBlocksListSize > 0) {
                sb.append(FrameworkPresentationUtils.getTranslation(YardPropertyKeys.STACK_BLOCKS_REFERRING_TO_OBSOLETE_BIN_NAMES));
                sb.append("\n");
            }
            if (_sectionsListSize > 0) {
                sb.append(FrameworkPresentationUtils.getTranslation(YardPropertyKeys.YARD_SECTIONS_REFERRING_TO_OBSOLETE_BIN_NAMES));
                sb.append("\n");
            }
            if (_blockNameListSize > 0) {
                sb.append(FrameworkPresentationUtils.getTranslation(YardPropertyKeys.BLOCK_NAME_SCHEMES_MISMATCH));
                sb.append("\n");
            }
            // _messages is null when the facade check found no error, so nothing more is appended
            // in that case.
            if (_messages != null) {
                sb.append(_messages);
            }
        }
        _textLabel.setValue(sb.toString());

    }


    public Object createComponents(Map<String, Object> inArguments) {
        final RequestContext rc = PresentationContextUtils.getRequestContext();
        // Both attributes must already be set on the request context, since the next lines
        // dereference the controllers they return.
        _validateYardPanelController = (ValidateYardPanelController) rc.getAttribute("panelController");
        _validateYardFormController = (FormController) rc.getAttribute("formController");
        _validateYardFormController.setAttribute("IValidateYardReportMessages", this);
        // The key is read before getMessages runs below, because the facade check needs it.
        _yardModelGkey = (Serializable) _validateYardPanelController.getAttribute("yardModelGkey");
        Window mainWindow = new Window(null, "none", false);
        mainWindow.setId("mainWindow");
        mainWindow.setHeight("600px");
        Window textWindow = new Window(getTitle(), "normal", false);
        textWindow.setContentStyle("overflow:auto");
        textWindow.setHeight("450px");
        textWindow.setWidth("915px");
        textWindow.setParent(mainWindow);
        _messages = this.getMessages();
        _textLabel = new Label();
        _textLabel.setSclass("word-wrap");
        // Pre mode keeps the newline separators built in generateMessages as visible line breaks.
        _textLabel.setPre(true);
        _textLabel.setParent(textWindow);

        final Separator separator = new Separator("horizontal");
        separator.setBar(true);
        separator.setSpacing("10px");
        mainWindow.appendChild(separator);

        final Button saveButton = new Button("", FrameworkIcons.SAVE_16x16_NORMAL.getName());
        saveButton.addEventListener("onClick", new EventListener() {
            @Override
            public void onEvent(Event inEvent) throws Exception {
                onSaveClick();
            }
        });
        mainWindow.appendChild(saveButton);

        return mainWindow;
    }

    private String getMessages() {
        UserContext userContext = FrameworkPresentationUtils.getUserContext();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        yardBizFacade.yardBinModelIsReadyForXps(userContext, mc, _yardModelGkey);
        if (mc.hasError()) {
            _messagesSize = mc.getMessageCount();
            // Only the error case stores a count and a shortened text; the 2500 limit is passed as
            // given to YardEditorUtils.stripMessages.
            return YardEditorUtils.stripMessages(mc, 2500);
        }
        return null;
    }

    protected void onSaveClick() {
        // Saves the label's current value, so the download holds whatever generateMessages last
        // wrote; the content type and file name are left null.
        Filedownload.save(_textLabel.getValue(), null, null);
    }
}
