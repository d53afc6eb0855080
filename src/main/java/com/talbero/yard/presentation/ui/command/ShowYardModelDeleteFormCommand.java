/*
 * Deletes yard bin models, refusing up front when any selected model is active. Otherwise the
 * inherited delete flow runs with a custom submitter that starts one progress-bar command per
 * model, each driving a BinModelObjDeleter given a batch size of 100. The submitter returns an
 * empty response array at once; the real per-model responses are gathered as each progress command
 * finishes and passed to the delete command's postProcessDelete after the last one arrives.
 */
package com.talbero.yard.presentation.ui.command;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.command.DeleteFormDataCommand;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.ui.ProgressBarEnabledCommand;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.presentation.BinModelObjDeleter;
import com.talbero.yard.presentation.YardPresentationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Deletes a yard bin model from the database.
 */
public class ShowYardModelDeleteFormCommand extends ShowDeleteFormCommand {

    public ShowYardModelDeleteFormCommand(String inFormId) {
        super(inFormId);
        // _deleteSubmitter is already initialised here, since instance field initializers run
        // before the constructor body that follows super().
        DeleteFormDataCommand deleteCommand = new DeleteFormDataCommand();
        deleteCommand.setSubmitter(_deleteSubmitter);
        setDeleteCommand(deleteCommand);
    }

    @Override
    public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
        BizResponse bizResponse = new BizResponse();
        // If any selected key is an active model, nothing is deleted, not even the inactive ones;
        // a single violation dialog is shown instead.
        if (YardPresentationUtils.containsActiveYardModel(inPrimaryKeys)) {
            MessageCollector mc = MessageCollectorFactory.createMessageCollector();
            // The violation is built with a null argument, so the message comes from the property
            // key alone.
            mc.registerExceptions(BizViolation.create(YardPropertyKeys.CANNOT_DELETE_ACTIVE_YARD_MODEL, null));
            MessageDialog.showMessageDialog(mc, FrameworkUiPropertyKeys.FAILURE__DELETE_VERBOSE, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
        } else {
            super.execute(inEntityName, inPrimaryKeys);
        }
    }

    /**
     * Results are not returned from submit; they reach the delete command later through
     * postProcessDelete once every model has finished.
     */
    private final DeleteFormDataCommand.IDeleteSubmitter _deleteSubmitter = new DeleteFormDataCommand.IDeleteSubmitter() {
        public BizResponse[] submit(String inEntityName, Serializable[] inPrimaryKeys) {
            deleteBinModels(inEntityName, inPrimaryKeys);
            // An empty array, so the caller of submit gets no responses directly; the per-model
            // responses are delivered later.
            BizResponse[] results = new BizResponse[0];
            return results;
        }

        private void deleteBinModels(String inEntityName, Serializable[] inPrimaryKeys) {
            // Shared by all the progress commands started below, so its size counts how many
            // models have finished.
            final List<BizResponse> bizResponses = new ArrayList<BizResponse>();
            final int batchSize = 100;
            for (Serializable yardModelKey : inPrimaryKeys) {
                // One deleter per model, given the batch size of 100 and the constant true; its
                // message collector is read in onFinish.
                final BinModelObjDeleter binModelObjDeleter = new BinModelObjDeleter(yardModelKey, batchSize, true);
                Map<String, Object> params = new HashMap<String, Object>();
                IBaseCommand command = new ProgressBarEnabledCommand() {
                    // Runs once for each model when its progress command completes, turning that
                    // deleter's messages into a BizResponse.
                    protected void onFinish() {
                        BizResponse bizResponse = new BizResponse();
                        MessageCollectorUtils.appendMessages(bizResponse, binModelObjDeleter.getMessageCollector());
                        bizResponses.add(bizResponse);
                        // Post-processing fires only when the number of finished models reaches
                        // the key count: with three models, the first two calls only add their
                        // response, and the third builds the three-element array and hands it on.
                        if (bizResponses.size() == inPrimaryKeys.length) {
                            // done so we can post process
                            BizResponse[] results = new BizResponse[bizResponses.size()];
                            bizResponses.toArray(results);
                            ((DeleteFormDataCommand) getDeleteCommand()).postProcessDelete(inEntityName, inPrimaryKeys, results);
                        }
                    }
                };

                // The deleter is passed as "carinaObservable" and the title property key as
                // "title", the parameter names given to the progress command.
                params.put("carinaObservable", binModelObjDeleter);
                params.put("title", YardPropertyKeys.LABEL_DELETING_YARD_BIN_MODEL);
                try {
                    // Runs inside the loop, so one progress command is started for each model key
                    // in turn.
                    command.execute(params);
                } catch (Exception e) {
                    // Any exception ends the loop, so later models get no progress command, and is
                    // rethrown wrapped by BizFailure.wrap.
                    throw BizFailure.wrap(e);
                }
            }
        }};
}
