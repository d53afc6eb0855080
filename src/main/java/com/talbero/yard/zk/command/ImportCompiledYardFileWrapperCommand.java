/*
 * Decides whether a compiled yard file can be imported into a yard bin model at once, or whether
 * the model's descendants must be deleted first. createComponents asks the yard biz facade whether
 * the model has descendants. If they exist, it asks the user with a yes/no dialog, and on YES runs
 * a bin model deleter behind a progress bar whose onFinish imports and closes. Without descendants
 * it imports and closes straight away. importCompiledYardFile runs the import command bean as a ZK
 * dialog, and createComponents returns null on every path.
 */
package com.talbero.yard.zk.command;

import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.AbstractCustomUiCommand;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.ui.ProgressBarEnabledCommand;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.zk.util.ZFrameworkUtils;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.presentation.BinModelObjDeleter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class ImportCompiledYardFileWrapperCommand extends AbstractCustomUiCommand {

    @Nullable
    @Override
    public Object createComponents(Map<String, Object> inArguments) {
        // The gkey is final because the anonymous option command and the nested progress command
        // both capture it.
        final Serializable yardBinModelGkey = (Serializable) inArguments.get("yardModelGkey");
        UserContext userContext = FrameworkPresentationUtils.getUserContext();
        IYardBizFacade bizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // The result is compared with Boolean.TRUE below, so a null answer without a collector
        // error falls through to the direct import.
        Boolean hasDescendants = bizFacade.hasDescendants(userContext, mc, yardBinModelGkey);
        if (mc.hasError()) {
            // An error from the descendants check ends here: nothing is deleted or imported and
            // the command is not closed.
            MessageDialog.showMessageDialog(mc, null, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
        } else if (Boolean.TRUE.equals(hasDescendants)) {
            // Read before the dialog opens so the option command can notify this optional listener
            // after a YES answer.
            final ICarinaEventListener eventListener = (ICarinaEventListener) inArguments.get("closeListener");
            OptionDialog.showMessage(YardPropertyKeys.LABEL_DELETE_YARD_BIN_MODEL_DESCENDANTS_YESNO,
                                     AllOtherFrameworkPropertyKeys.CONFIRM__DELETE_TITLE,
                                     "questionMessage",
                                     ButtonTypes.YES_NO,
                                     new AbstractCarinaOptionCommand() {
                @Override
                protected void safeExecute(ButtonType inOption) {
                    // Any answer other than YES does nothing, and the command stays open.
                    if (ButtonType.YES.equals(inOption)) {
                        // The deleter is registered below as the "carinaObservable" the progress
                        // bar follows, and its own collector decides in onFinish whether the
                        // import runs.
                        final BinModelObjDeleter binModelObjDeleter = new BinModelObjDeleter(yardBinModelGkey, 100, true, false);
                        Map<String, Object> params = new HashMap();
                        IBaseCommand command = new ProgressBarEnabledCommand() {
                            @Override
                            protected void onFinish() {
                                // The import only follows a deletion that left no error in the
                                // deleter's collector. Otherwise its errors are shown and the
                                // wrapper is not closed.
                                if (!binModelObjDeleter.getMessageCollector().hasError()) {
                                    RequestContext rc = PresentationContextUtils.getRequestContext();
                                    if (!mc.hasError()) {
                                        // The request context may be null here, in which case
                                        // importCompiledYardFile only logs and returns.
                                        importCompiledYardFile(rc, yardBinModelGkey);
                                    } else {
                                        showErrorMessages(mc);
                                    }
                                    // Once deletion succeeded, the wrapper closes whether or not
                                    // the import was attempted.
                                    ImportCompiledYardFileWrapperCommand.this.close();
                                    if (mc.hasError()) {
                                        MessageDialog.showMessageDialog(mc, FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE,
                                                FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
                                    }
                                } else {
                                    showErrorMessages(binModelObjDeleter.getMessageCollector());
                                }
                            }
                        };
                        params.put("carinaObservable", binModelObjDeleter);
                        params.put("title", YardPropertyKeys.LABEL_DELETING_YARD_BIN_MODEL);
                        try {
                            // Checked exceptions from starting the progress command are rethrown
                            // unchecked as a BizFailure.
                            command.execute(params);
                        } catch (Exception e) {
                            throw BizFailure.wrap(e);
                        }
                        // The listener is called after execute returns and receives the chosen
                        // option wrapped in a CarinaUIEvent.
                        if (eventListener != null) {
                            eventListener.actionPerformed(new CarinaUIEvent(inOption));
                        }
                    }
                }
            });
        } else {
            // No descendants means nothing to delete, so the import and close happen at once.
            importCompiledYardFile(PresentationContextUtils.getRequestContext(), yardBinModelGkey);
            close();
        }
        return null;
    }

    private void importCompiledYardFile(RequestContext inRequestContext, Serializable inYardBinModelGkey) {
        // Without a request context there is no translator or bean lookup, so the import is
        // skipped and only logged.
        if (inRequestContext == null) {
            LOGGER.error("PresentationContextUtils.getRequestContext() is null");
            return;
        }
        MessageTranslator translator = inRequestContext.getMessageTranslator();

        AbstractBaseCommand command = (AbstractBaseCommand) inRequestContext.getBean("importCompiledYardFileCommand");

        command.setDestination(DestinationEnum.DIALOG);
        Map<String, Object> params = new HashMap(2);
        // The name field is preset to the translated imported-model label, and the gkey is passed
        // under the same "yardModelGkey" key this wrapper received it under.
        params.put(BinField.ABN_NAME.getFieldId(), translator.getMessage(YardPropertyKeys.LABEL_IMPORTED_YARD_MODEL));
        params.put("yardModelGkey", inYardBinModelGkey);
        command.setAttribute("executeOnlyInZk", true);

        ZFrameworkUtils.executeCommand(command, params);
    }

    private void showErrorMessages(MessageCollector inMc) {
        // The same null guard as the import applies: without a request context the messages are
        // logged as missing context instead of shown.
        if (PresentationContextUtils.getRequestContext() != null) {
            MessageDialog.showMessageDialog(inMc, FrameworkUiPropertyKeys.FAILURE__REQUEST_VERBOSE,
                    FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
        } else {
            LOGGER.error("PresentationContextUtils.getRequestContext() is null");
        }
    }

    private static final Logger LOGGER = Logger.getLogger(ImportCompiledYardFileWrapperCommand.class);
}
