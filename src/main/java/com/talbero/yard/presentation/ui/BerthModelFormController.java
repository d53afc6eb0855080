/*
 * Berth-model form controller that adds an export button on every action except create. The button
 * opens a second form for picking a yard, then sends that yard's berths to the client as a .txt
 * file. The click handler runs a VariformUiCommand for "FORM_EXPORT_BERTH_TEXT_FILE" with a dialog
 * callback. The callback reads the chosen yard key from the returned field changes and calls
 * exportBerthsTextFile. That method builds the file through the yard business facade inside a
 * file-to-client handler.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.IDialogCallback;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractByteArrayFileToClientHandler;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.presentation.ui.message.MessageUtils;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.PresentationViewHelper;
import com.talbero.framework.presentation.util.filetransfer.FileChooserHelper;
import com.talbero.framework.presentation.util.filetransfer.FileTransferUtil;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.presentation.view.FrameworkIcons;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.web.YardGuiMetafield;

import java.io.Serializable;
import java.util.Map;

/**
 * Provides any overrides to be applied to the Berth Model Variform.
 */
public class BerthModelFormController extends FormController {

    @Override
    protected void configureButtonPane() {
        // The base buttons are configured first, and the export button is added after them.
        super.configureButtonPane();

        // Add export file button
        if (!FormAction.CREATE.equals(getFormAction())) {
            final CarinaButton btn = PresentationViewHelper.createButton(FrameworkUiPropertyKeys.LABEL__EXPORT_FILE,
                    FrameworkIcons.EXPORT_XML_16x16_NORMAL);
            getFormButtonView().addButton(ArgoUserActions.YARD_EXPORT_BERTHS_FILE, btn, FrameworkUserActions.EXECUTE);
            //add the listener to cause it to display the variform
            btn.addListener(new AbstractCarinaEventListener() {
                @SuppressWarnings({"unchecked"})
                protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {

                    // The command opens the form named "FORM_EXPORT_BERTH_TEXT_FILE"; the callback
                    // stored under "actionCommand" receives that form's submitted data.
                    IBaseCommand command = new VariformUiCommand("FORM_EXPORT_BERTH_TEXT_FILE");
                    command.setAttribute("actionCommand", new IDialogCallback<Map<String, Object>>() {
                        @Override
                        public void process(Map<String, Object> inData) {
                            // The submitted changes sit under "formMetafieldList"; the yard key is
                            // the new value of the export form's yard list field.
                            FieldChanges fieldChanges = (FieldChanges) inData.get("formMetafieldList");
                            Serializable yardGkey = (Serializable) fieldChanges.getFieldChange(YardGuiMetafield.EXPORT_BERTH_TEXT_FILE_YARD_LOV).getNewValue();
                            exportBerthsTextFile(yardGkey);
                        }
                    });
                    // Any exception from running the command goes to MessageUtils.handleException
                    // instead of propagating out of the listener.
                    try {
                        command.execute();
                    } catch (Exception e) {
                        MessageUtils.handleException(e);
                    }
                }
            });
        }
    }

    private void exportBerthsTextFile(Serializable inYardGkey) {

        // The user context and facade are fetched here and captured by the anonymous handler,
        // which uses them when prepareData runs.
        final UserContext userContext = FrameworkPresentationUtils.getUserContext();
        final IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");

        final Object fcConfig = createExportFileChooserConfig();

        FileTransferUtil.storeFileToClient(
                new AbstractByteArrayFileToClientHandler() {

                    protected byte[] prepareData() {
                        // A new message collector is passed to the facade along with the user
                        // context and yard key; the returned bytes become the file content.
                        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
                        byte[] fileContent = yardBizFacade.generateBerthsTextFileForYard(userContext, mc, inYardGkey);

                        return fileContent;
                    }

                    protected void safeOnSucess(final long inToClientByteCount, final String inToClientAbsoluteFilePath) {
                    }
                },
                fcConfig);
    }

    private static Object createExportFileChooserConfig() {
        // The chooser is filtered to the ".txt" extension and labelled with the export-file label.
        final String[] fileExtensions = new String[]{".txt"};
        final Object fcConfig = FileChooserHelper.getFilteredFileChooser(FrameworkUiPropertyKeys.LABEL__EXPORT_FILE, fileExtensions);
        return fcConfig;
    }

}
