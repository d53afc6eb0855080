/*
 * Applies a yard model to a yard in a background task shown in a modal ZK progress window, then
 * reports the result when the task finishes. createComponents builds the window from a ZUL page
 * and gives its meter a task with these steps in order: validate the model; merge it into another
 * model or deep-copy it; compile and save the yard file with the chosen model; regenerate and save
 * the berth text file; clean up stack statuses; and load exchange areas. The task and the onFinish
 * listener share two message collectors and a one-element flag array. A validation failure opens a
 * report form, other errors open a text dialog, and a clean run rebuilds the yard's live-data
 * caches. rebuildCachesForYard is public and static.
 */
package com.talbero.yard.zk.command;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.XpsImportStateEnum;
import com.talbero.argo.presentation.service.IClusteredLiveDataCacheService;
import com.talbero.argo.zk.command.ResetNodesCacheCommand;
import com.talbero.argo.zk.view.models.LiveDataCacheNode;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.DataSourceDatabaseType;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.IPresentationHelper;
import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.ui.TextDialog;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.quartz.ObservableBackgroundInfoTask;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.framework.zk.view.ZTaskProgressInfoMeter;
import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.IYardUtils;
import com.talbero.yard.business.api.YardBinOwnedEntitiesFilterFactory;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.portal.cache.IYardCacheProvider;
import com.talbero.yard.presentation.YardEditorUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.quartz.JobExecutionContext;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Window;

public class MergeYardBinModelsCommand extends AbstractNoUiCommand {

    /**
     * CENTER is passed to setPosition, and PROGRESS is the fellow id of the progress meter inside
     * the page named by Z_PROGRESS_BAR_ZUL.
     */
    private static final String CENTER = "center";
    private static final String PROGRESS = "progress";
    private static final String Z_PROGRESS_BAR_ZUL = "zProgressInfoBar.zul";

    @Override
    public Object createComponents(Map<String, Object> inArguments) {
            // The request context is used at once with no null guard, and the finish listener
            // later captures it for the cache rebuild.
            RequestContext rc = PresentationContextUtils.getRequestContext();
            MessageTranslator translator = rc.getMessageTranslator();
            UserContext userContext = FrameworkPresentationUtils.getUserContext();
            // "entityGkey" is the model to merge into and may be null, which selects the deep-copy
            // path. "yardModelGkey" is the model being applied, and the owning-yard field id gives
            // the yard entity that is updated.
            Serializable yardsCurrentYardModelGkey = (Serializable) inArguments.get("entityGkey");
            Serializable yardModelGkey = (Serializable) inArguments.get("yardModelGkey");
            Serializable yardGkey = (Serializable) inArguments.get(YardField.YRDMDL_OWNING_YARD.getFieldId());

            String progressTitle = translator.getMessage(YardPropertyKeys.LABEL_APPLYING_YARD_MODEL_CHANGES);
            // The window is created with no parent and no arguments, and the meter is then found
            // inside it by fellow id.
            final Window progressWindow = (Window) Executions.createComponents(Z_PROGRESS_BAR_ZUL, null, null);
            final ZTaskProgressInfoMeter progressMeter = (ZTaskProgressInfoMeter) progressWindow.getFellow(PROGRESS);

            progressWindow.setTitle(progressTitle);
            progressWindow.setPosition(CENTER);

            // The same filter limits which bin-owned entities take part in both the merge and the
            // deep copy.
            final IBinOwnedEntitiesFilter binOwnedEntitiesFilter = YardBinOwnedEntitiesFilterFactory.createYardModelFilter();

            final MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
            final MessageCollector validationMc = MessageCollectorFactory.createMessageCollector();
            // A one-element array lets the anonymous task set a flag that the finish listener
            // later reads, because a plain local captured by an inner class cannot be reassigned.
            final boolean[] validationFailed = new boolean[1];

            progressMeter.setTask(new ObservableBackgroundInfoTask() {
                @Override
                public void perform(JobExecutionContext inJobExecutionContext, UserContext inContext) {
                    try {
                        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
                        CodeTimer codeTimer = new CodeTimer(LOGGER, Level.WARN);
                        // Validation writes into its own collector, so the finish listener can
                        // tell a validation failure (report form) from a processing error (text
                        // dialog). The task itself is passed in as the progress observer.
                        Boolean readyForXps = yardBizFacade.yardBinModelIsReadyForXps(userContext, validationMc, yardModelGkey, this);
                        codeTimer.report("Validation stage done");
                        if (!readyForXps) {
                            validationFailed[0] = true;
                            // A failed validation jumps the meter to 100 and sets the flag before
                            // any model or yard data is touched.
                            updateProgress("Failed...", 100);
                            return;
                        }

                        // Progress moves through 25 (merging), 50 (model ready) and 75 (saving the
                        // compiled file), and finally 100 from the finally block.
                        updateProgress("Merging...", 25);
                        IYardUtils yardUtils = (IYardUtils) Roastery.getBean("yardUtils");
                        Serializable yardModelToUse;
                        // Example: with entityGkey set to a model, the applied model is merged
                        // into it and that same gkey is saved on the yard. With entityGkey null, a
                        // deep copy is made and the new copy's gkey is used instead.
                        if (yardsCurrentYardModelGkey != null) {
                            yardUtils.mergeBinIntoOtherBin(userContext, messageCollector, yardModelGkey, yardsCurrentYardModelGkey,
                                                           binOwnedEntitiesFilter, this);
                            if (messageCollector.hasError()) {
                                // Each failing step calls progressMeter.finish() and returns, and
                                // the finally block still sets progress to 100.
                                progressMeter.finish();
                                return;
                            } else {
                                yardModelToUse = yardsCurrentYardModelGkey;
                            }
                        } else {
                            yardModelToUse = yardUtils.createDeepBinCopy(userContext, messageCollector, yardModelGkey,
                                                                new FieldChanges(), this, binOwnedEntitiesFilter);
                            if (messageCollector.hasError()) {
                                progressMeter.finish();
                                return;
                            }
                        }
                        updateProgress(50);
                        if (yardModelToUse == null) {
                            LOGGER.error("Variable yardModelToUse is null! Could not merge or create a yard model?");
                            return;
                        }
                        updateTitle("Generating NYD...");
                        // The compiled file is built from the chosen model, not from the incoming
                        // yardModelGkey.
                        byte[] compiledYardFile = yardBizFacade.generateCompiledYardFileForYardModel(userContext, messageCollector, yardModelToUse, this);
                        if (messageCollector.hasError()) {
                            progressMeter.finish();
                            return;
                        }
                        updateProgress("Saving NYD...", 75);
                        FieldChanges fcs = new FieldChanges();
                        fcs.setFieldChange(ArgoField.YRD_COMPILED_YARD, compiledYardFile);
                        fcs.setFieldChange(ArgoField.YRD_BIN_MODEL, yardModelToUse);
                        // Saves the compiled file and the chosen model in one update, so the yard
                        // never points at a model without its compiled file. An error response
                        // is added to the collector and stops the task, so onFinish shows the
                        // error dialog.
                        BizResponse response = CrudDelegate.requestUpdate(userContext, "Yard", yardGkey, fcs);
                        if (response.hasError()) {
                            MessageCollectorUtils.appendMessages(messageCollector, response);
                            progressMeter.finish();
                            return;
                        }

                        updateTitle("Generating Berth...");
                        // The berth file is generated from the yard after the model update above
                        // has been saved, and it is stored in a separate Yard update.
                        byte[] berthTextFile = yardBizFacade.generateBerthsTextFileForYard(userContext, messageCollector, yardGkey);
                        if (messageCollector.hasError()) {
                            progressMeter.finish();
                            return;
                        }
                        updateTitle("Saving Berth...");
                        fcs = new FieldChanges();
                        fcs.setFieldChange(ArgoField.YRD_BERTH_TEXT_FILE, berthTextFile);
                        response = CrudDelegate.requestUpdate(userContext, "Yard", yardGkey, fcs);
                        if (response.hasError()) {
                            MessageCollectorUtils.appendMessages(messageCollector, response);
                            progressMeter.finish();
                            return;
                        }

                        updateTitle("Cleaning up Stack Status...");
                        // Like the updates above, a failed response here is added to the
                        // collector and stops the task.
                        response = yardUtils.cleanupStackStatusesAndMoveKindsAllowed(userContext);
                        if (response.hasError()) {
                            MessageCollectorUtils.appendMessages(messageCollector, response);
                            progressMeter.finish();
                            return;
                        }
                        updateTitle("Loading Exchange Areas...");
                        BizRequest request = new BizRequest(userContext);
                        request.setParameter(ArgoField.YRD_GKEY.getFieldId(), yardGkey);
                        // Exchange areas are loaded through the named biz request, with the yard
                        // gkey as its only parameter.
                        response = CrudDelegate.executeBizRequest(request, "argLoadExchangeAreasFromYardModel");
                        if (response.hasError()) {
                            MessageCollectorUtils.appendMessages(messageCollector, response);
                            progressMeter.finish();
                            return;
                        }
                    } catch (Exception e) {
                        BizFailure bizFailure = BizFailure.create(e.getMessage());
                        messageCollector.appendMessage(bizFailure);
                        updateProgress(100);
                        return;
                    } finally {
                        // The finally block runs on every exit, including each early return and
                        // the catch, so the meter always ends at 100.
                        updateProgress(100);
                    }
                }
            });

            progressMeter.start(rc.getUserContext());
            // The listener is attached after the task has started and runs on the UI side, where
            // it is safe to touch ZK components.
            progressMeter.addEventListener("onFinish", new EventListener<Event>() {

                @Override
                public void onEvent(Event inEvnt) throws Exception {
                    // The window is hidden and detached the first time this runs, so a repeated
                    // onFinish event finds it invisible and does nothing.
                    if (progressWindow.isVisible()) {
                        progressWindow.setVisible(false);
                        progressWindow.detach();
                        // The order of checks is validation failure first, then processing errors,
                        // and only then the success path.
                        if (validationFailed[0]) {
                            showYardModelValidationReport(yardModelGkey, validationMc);
                        } else if (messageCollector.hasError()) {
                            showErrorMessages(messageCollector);
                        } else {
                            rebuildCachesForYard(yardGkey, rc);
                            DataSourceDatabaseType dsDataBaseType = (DataSourceDatabaseType) PortalApplicationContext.getBean("dataSourceDatabaseType");
                            // The index-maintenance notice appears only when the configured
                            // database type string is exactly "sqlserver". Its message text is
                            // fixed English, while its title is translated.
                            if ("sqlserver".equals(dsDataBaseType.getDatabaseType())) {
                                OptionDialog.showMessage("You have modified yard model. Please contact your DBA to do index maintenance.",
                                        FrameworkPresentationUtils.getTranslation(YardPropertyKeys.YARD_MODEL_HAS_NO_PROBLEMS),
                                        ButtonTypes.OK, "warningMessage", null);
                            }
                        }
                    }
                }
            });
            // The window becomes modal and takes focus only after the task and listener are set
            // up, and it is returned as this command's component.
            progressWindow.setMode("modal");
            progressWindow.setFocus(true);
            return progressWindow;
    }

    private static void showYardModelValidationReport(Serializable inYardModelGkey, MessageCollector inMc) {
        // The report form opens as a non-modal ZK dialog. It receives the model gkey and the
        // validation collector as command attributes.
        IBaseCommand command = new VariformUiCommand("FORM_YARD_MODEL_REPORT");
        command.setId("applyYardModelChangesToYard");
        command.setDestination(DestinationEnum.DIALOG);
        command.setAttribute("modalDialog", Boolean.FALSE);
        command.setAttribute("executeOnlyInZk", true);
        command.setAttribute("yardModelGkey", inYardModelGkey);
        // set the title of the dialog that is going to contain the table
        command.setAttribute("overrideDefaultTableTitle", Boolean.TRUE);
        command.setAttribute("yardValidationMessages", inMc);
        try {
            // A failing report is only logged, so the exception does not propagate out of the
            // onFinish listener.
            command.execute(new HashMap<>());
        } catch (Exception e) {
            LOGGER.error(e);
        }
    }

    /**
     * Tells the connectable live data cache nodes to clear and rebuild the yard data in their caches for the provided yard GKey.
     */
    public static void rebuildCachesForYard(@NotNull Serializable inYardGKey, @NotNull RequestContext inRequestContext) {
        // Only Long gkeys are handled, because the active-key lookup and the reset command below
        // cast to Long. Any other type is logged and skipped.
        if (!(inYardGKey instanceof Long)) {
            LOGGER.error(String.format("Couldn't rebuild caches for the yard %s", inYardGKey));
            return;
        }

        IYardCacheProvider cacheProvider = (IYardCacheProvider) PortalApplicationContext.getBean("yardCacheProvider");
        IPresentationHelper presentationHelper = (IPresentationHelper) inRequestContext.getBean("presentationHelper");
        ValueHolder fieldValues = presentationHelper.getEntityFieldValues("Yard",
                inYardGKey,
                new MetafieldIdList(new MetafieldId[]{ArgoField.YRD_XPS_IMPORT_STATE, ArgoField.YRD_LIFE_CYCLE_STATE}),
                false);
        boolean isYardActiveAndReady = LifeCycleStateEnum.ACTIVE.equals(fieldValues.getFieldValue(ArgoField.YRD_LIFE_CYCLE_STATE)) &&
                XpsImportStateEnum.READY.equals(fieldValues.getFieldValue(ArgoField.YRD_XPS_IMPORT_STATE));
        // The rebuild is skipped only when the yard is missing from the provider's active keys and
        // is also not both ACTIVE and READY. For example, a yard absent from the active keys but
        // ACTIVE with XPS state READY is still rebuilt.
        if (!cacheProvider.getAllActiveYardKeys().contains((Long) inYardGKey) && !isYardActiveAndReady) {
            LOGGER.warn(String.format("Couldn't rebuild caches for the new yard %s as it's not ready and active", inYardGKey));
            return;
        }

        IClusteredLiveDataCacheService clusteredLiveDataCacheService = (IClusteredLiveDataCacheService) PresentationContextUtils.getRequestContext().getBean("clusteredLiveDataCacheService");
        // Only nodes reporting isConnectable become the reset command's source.
        List<Serializable> liveDataCacheNodes = (List) clusteredLiveDataCacheService.getLiveDataCacheNodes().values().stream()
                .filter(LiveDataCacheNode::isConnectable)
                .collect(Collectors.toList());

        ResetNodesCacheCommand resetNodesCacheCommand = (ResetNodesCacheCommand) PresentationContextUtils.getRequestContext().getBean("resetNodesCacheCommand");
        // The reset is tagged with the START_BUILT_IN_CACHES_FOR_YARD user action and limited to a
        // one-element key list holding this yard's gkey.
        resetNodesCacheCommand.setAttribute("userActionId", FrameworkUserActions.START_BUILT_IN_CACHES_FOR_YARD.getName());
        resetNodesCacheCommand.setAttribute("entityPrimaryKeys", Collections.singletonList((Long) inYardGKey));
        resetNodesCacheCommand.setSource(liveDataCacheNodes);
        LOGGER.info(String.format("Starting rebuilding the live data caches for the yard with yard-gkey: %s after applying yard model changes", inYardGKey));
        resetNodesCacheCommand.execute(Collections.emptyMap());
        LOGGER.info("Finished rebuilding/resetting live data caches");
    }

    private static void showErrorMessages(MessageCollector inMc) {
        // Messages are shown in a text dialog titled with the apply-changes label, after
        // formatMessages passes them through stripMessages with 2500 as the limit.
        TextDialog.show(YardPropertyKeys.LABEL_APPLY_YARD_MODEL_CHANGES_TO_YARD,
                formatMessages(inMc),
                false,
                null,
                true,
                null);
    }

    private static String formatMessages(MessageCollector inMc) {
        return YardEditorUtils.stripMessages(inMc, 2500);
    }

    private static final Logger LOGGER = Logger.getLogger(MergeYardBinModelsCommand.class);
}
