/*
 * Asks the user to confirm deleting the yard model selected in the source table and, on yes, runs
 * the deletion under a progress bar. The dialog callback refuses when any source key is an active
 * model; otherwise it hands a BinModelObjDeleter to a ProgressBarEnabledCommand, whose onFinish
 * either shows the deleter's errors through showMessages or refreshes the table found by
 * getParentTableManager.
 */
package com.talbero.yard.presentation.ui.command;

import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.table.ISharedUiTableManagerAware;
import com.talbero.framework.presentation.ui.ProgressBarEnabledCommand;
import com.talbero.framework.presentation.ui.TextDialog;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.view.ISharedUiTableManager;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.presentation.BinModelObjDeleter;
import com.talbero.yard.presentation.YardEditorUtils;
import com.talbero.yard.presentation.YardPresentationUtils;
import com.talbero.yard.presentation.view.YardModelSharedUiTableManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class ShowYardModelForceDeleteFormCommand extends AbstractNoUiCommand {
    @SuppressWarnings("unchecked")
    @Override
    public Object execute(@Nullable Map<String, Object> inArguments) {
        // A missing argument map is replaced with an empty one, so the lookups below run against a
        // map and not against null.
        if (inArguments == null) {
            inArguments = new HashMap<>();
        }
        // Determine which yard model is being deleted.
        ISharedUiTableManager parentSharedMngr = (ISharedUiTableManager) inArguments.get("sourceTableSharedUiManager");
        // Only the first selected row is read, and its model name is the single argument that
        // fills in the confirmation message.
        ValueHolder selectedRow = (ValueHolder) parentSharedMngr.getCurrentSelection().get(0);
        Object[] options = {(String) selectedRow.getFieldValue(YardField.YRDMDL_MODEL_NAME)};
        BizResponse bizResponse = new BizResponse();
        // This is final so that the dialog callback can capture it. The keys come from the
        // command's source, not from the table selection.
        final Serializable primaryKeyArray[] = getSourceAsArray();
        OptionDialog.showMessage(YardPropertyKeys.LABEL_DELETE_BIN_YESNO, options, AllOtherFrameworkPropertyKeys.CONFIRM__DELETE_TITLE, "questionMessage", ButtonTypes.YES_NO, new AbstractCarinaOptionCommand() {
            protected void safeExecute(ButtonType inOption) {
                // Any answer other than YES, or a null answer, ends the callback without deleting
                // anything.
                if (inOption != null && inOption.equals(ButtonType.YES)) {

                    // The deleter is built for the first key only. It is also the observable that
                    // the progress command runs, and it holds the messages that onFinish reads.
                    final BinModelObjDeleter binModelObjDeleter = new BinModelObjDeleter(primaryKeyArray[0], true);

                    Map<String, Object> params = new HashMap<>();

                    // An active yard model cannot be deleted.
                    if (YardPresentationUtils.containsActiveYardModel(primaryKeyArray)) {
                        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
                        mc.registerExceptions(BizViolation.create(YardPropertyKeys.CANNOT_DELETE_ACTIVE_YARD_MODEL, null));
                        MessageDialog.showMessageDialog(mc, FrameworkUiPropertyKeys.FAILURE__DELETE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
                        return;
                    }

                    IBaseCommand command = new ProgressBarEnabledCommand() {
                        // Runs once the progress command is done: errors in the deleter's
                        // collector are shown in a text dialog, and otherwise the parent yard
                        // model table is refreshed.
                        protected void onFinish() {

                            MessageCollector mc = binModelObjDeleter.getMessageCollector();
                            if (mc.hasError()) {
                                showMessages(mc);
                            }
                            else {
                                getParentTableManager().getTableController().refresh();
                            }
                        }
                    };

                    // The progress command receives the work to run under the "carinaObservable"
                    // key and its dialog heading under "title".
                    params.put("carinaObservable", binModelObjDeleter);
                    params.put("title", YardPropertyKeys.LABEL_DELETING_YARD_BIN_MODEL);
                    try {
                        command.execute(params);
                    } catch (Exception e) {
                        // safeExecute declares no checked exceptions, so anything thrown by the
                        // progress command is rethrown unchecked as a BizFailure.
                        throw BizFailure.wrap(e);
                    }
                }
            }
        });
        // Returns null in every case; the deletion happens only inside the dialog callback.
        return null;
    }

    /**
     * Looks first for the "sourceTableSharedUiManager" attribute. If that is absent, it uses the
     * "uiManager" attribute of a VariformUiCommand parent or the manager of an
     * ISharedUiTableManagerAware parent. The result is null when nothing is found, and the cast
     * fails when the manager is of another type.
     */
    public YardModelSharedUiTableManager getParentTableManager() {
        ISharedUiTableManager parentSharedManager = (ISharedUiTableManager) getAttribute("sourceTableSharedUiManager");
        if (parentSharedManager == null) {
            Object parent = getAttribute("parent");
            if (parent instanceof VariformUiCommand) {
                parentSharedManager = (ISharedUiTableManager) ((VariformUiCommand) parent).getAttribute("uiManager");
            } else if (parent instanceof ISharedUiTableManagerAware) {
                parentSharedManager = ((ISharedUiTableManagerAware) parent).getSharedUiTableManager();
            }
        }
        return (YardModelSharedUiTableManager)parentSharedManager;
    }

    private void showMessages(MessageCollector inMc) {
        if (!inMc.hasError()) {
            return;
        }
        // The collector is passed to stripMessages with a limit of 2500, and the resulting text is
        // shown under the deleting label.
        String errors = YardEditorUtils.stripMessages(inMc, 2500);
        TextDialog.show(YardPropertyKeys.LABEL_DELETING_YARD_BIN_MODEL, errors, false, null, true, null);
    }
}
