/*
 * Builds and runs the commands behind the yard editor map: toolbar and menu actions, form dialogs,
 * layer visibility switches and refresh actions. buildCommand turns a string id into a configured
 * IBaseCommand, either a bean fetched from the request context, a new variform form command, a
 * MethodUiCommand aimed at the controller or at this manager, or a map-control or visibility
 * command, and then stamps common attributes on it. getMenuCommandsForEvent resolves a clicked map
 * feature to its vector and, by the vector's entityId, returns an ordered map from command to an
 * attribute map of the kind executeCommand(IBaseCommand, Map) merges before running. Many commands
 * carry a closeListener built here that calls executeCommand again with a refresh id, so closing a
 * dialog redraws the affected layer, network or page. All editor state is reached through the
 * controller passed to the constructor; the only other state is the static map from command id to
 * user action name.
 */
package com.talbero.yard.zk.server.application.controller;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.FrameworkLabelPropertyKeys;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.MethodUiCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.ui.IDialogCallback;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.zk.server.context.ZkRequestContextFactory;
import com.talbero.framework.zk.util.ZFrameworkUtils;
import com.talbero.framework.zk.view.map.ZVector;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.GraphCompoundField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.business.model.NonStackBlock;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.presentation.YardEditorVectorTypeFactory;
import com.talbero.yard.presentation.YardEditorViewFilter;
import com.talbero.yard.presentation.command.ActivateMapControlCommand;
import com.talbero.yard.presentation.command.RefreshTableViewCommand;
import com.talbero.yard.presentation.command.SwitchMapLayerVisibilityCommand;
import com.talbero.yard.presentation.command.SwitchMapNetworkVisibilityCommand;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.zkoss.json.JSONObject;

/**
 * Implements IMapCommandManager for the yard editor view. The only instance state is the
 * controller reference; every label, gkey, layer manager and map handle comes from it at the
 * moment a command or menu is built, so built commands reflect the controller's state at build
 * time, not at execution time.
 */
public class YardEditorCommandManager implements IMapCommandManager {

  /**
   * Supplies the yard model gkey and bin name, the map, the layer and network managers, the GPS
   * marker layer manager and the null-spatial table controllers. It is assigned only in the
   * constructor, and each listener built here reaches the controller through this field.
   */
  private YardEditorViewController _controller;

  /**
   * Keeps the controller that owns this manager; no commands are built here, and all command
   * creation happens lazily in buildCommand.
   */
  public YardEditorCommandManager(YardEditorViewController inController) {
    _controller = inController;
  }

  /**
   * Convenience entry used by the close listeners below: it builds the command by id and runs it
   * with no extra attributes. When buildCommand returns null, because the id matches no branch or
   * no request context exists, nothing runs and no error is raised.
   */
  @Override
  public void executeCommand(String inCommandId) {
    IBaseCommand cmd = buildCommand(inCommandId);
    // A null command is skipped rather than passed on, so an unknown or misspelled id is silently
    // ignored at this point.
    if (cmd != null) {
      executeCommand(cmd, null);
    }
  }

  /**
   * Runs an already built command with no caller attributes; the parametrized bin layer refresh
   * listener uses this after adding its method arguments to the command.
   */
  @Override
  public void executeCommand(IBaseCommand inCommand) {
    executeCommand(inCommand, null);
  }

  /**
   * Merges the caller's attribute map into the command and then hands the command and its complete
   * attribute map to ZFrameworkUtils. The two shorter overloads reach this method with a null map.
   */
  @Override
  public void executeCommand(IBaseCommand inCommand, Map<String, Object> inContextAttrs) {
    // Merging must come first, so that per-entry values from a menu map, such as entityGkey, a bin
    // name or a closeListener, travel to the framework together with the attributes set when the
    // command was built.
    inCommand.mergeAttributes(inContextAttrs);
    ZFrameworkUtils.executeCommand(inCommand, inCommand.getAttributes());
  }

  /**
   * Each menu entry gets its own fresh map, so entries never share argument values; LinkedHashMap
   * keeps the keys in the order they were put.
   */
  private Map<String, Object> createAttributeMap() {
    Map<String, Object> attributeMap = new LinkedHashMap<String, Object>();
    return attributeMap;
  }

  /**
   * Builds a command without a label override; the branch's own label, if any, is kept.
   */
  @Override
  @Nullable
  public IBaseCommand buildCommand(String inCommandId) {
    return buildCommand(inCommandId, null);
  }

  /**
   * Large dispatch on inCommandId: the first matching branch creates and configures the command,
   * and after the chain the common attributes are added. An id that matches no branch leaves
   * newCommand null, so null is returned with no exception; null is also returned when there is no
   * request context. inLabelKey, when given, replaces whatever label the branch set.
   */
  @Override
  @Nullable
  public IBaseCommand buildCommand(String inCommandId, PropertyKey inLabelKey) {
    IBaseCommand newCommand = null;
    // The request context supplies both the translator and the bean lookup used by most branches.
    RequestContext rc = PresentationContextUtils.getRequestContext();
    // Without a request context no command can be configured, so the method stops before touching
    // the translator; callers that use the result directly need a context to be present.
    if (rc == null) {
      return null;
    }
    // Translates the branch's property key into the label shown for the command.
    MessageTranslator translator = rc.getMessageTranslator();

    // Map image upload: a bean-backed command shown as a dialog. After it closes the whole page is
    // reloaded rather than a single layer.
    if ("uploadMapImageCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_IMPORT_NEW_MAP);
      newCommand = (AbstractBaseCommand) (rc).getBean("uploadMapImageCommand");
      newCommand.setId(inCommandId);
      newCommand.setLabel(label);
      newCommand.setDestination(DestinationEnum.DIALOG);
      // directoryName is the yard model gkey as a string, so the gkey must be non-null here or
      // toString fails.
      newCommand.setAttribute("directoryName", _controller.getYardModelGkey().toString());

      //Refresh the page when the dialog is closed
      ICarinaEventListener listener = new AbstractCarinaEventListener() {
        @Override
        protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
          _controller.refreshPage();
        }
      };
      newCommand.setAttribute("closeListener", listener);
    }

    else if ("tileYardModelMapImageCommand".equals(inCommandId)) {
      // The id is set from a literal equal to the matched id. No label is set in this branch; one
      // appears only if the caller passes inLabelKey or the bean already carries one.
      newCommand = (AbstractBaseCommand) rc.getBean("tileYardModelMapImageCommand");
      newCommand.setId("tileYardModelMapImageCommand");
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);
      newCommand.setAttribute("directoryName", _controller.getYardModelGkey().toString());

      // The page is reloaded on any close, the same as for the map image upload.
      ICarinaEventListener listener = new AbstractCarinaEventListener() {
        @Override
        protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
          _controller.refreshPage();
        }
      };
      newCommand.setAttribute("closeListener", listener);
    }

    else if ("importBerthsTextFileCommand".equals(inCommandId)) {
      // Berths text-file import opens as a dialog; it carries no close listener, so nothing is
      // refreshed when it closes.
      final String label = translator.getMessage(YardPropertyKeys.LABEL_IMPORT_BERTHS_TEXT_FILE);
      newCommand = (AbstractBaseCommand) (rc).getBean("importBerthsTextFileCommand");
      newCommand.setId(inCommandId);
      newCommand.setLabel(label);
      newCommand.setDestination(DestinationEnum.DIALOG);
    }

    else if ("validateYardModelCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_VALIDATE_YARD_MODEL);
      // The yard model report is a variform shown in a non-modal dialog, so the user can keep
      // working in the editor while it is open.
      newCommand = new VariformUiCommand("FORM_YARD_MODEL_REPORT");
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setDestination(DestinationEnum.DIALOG);
      newCommand.setAttribute("modalDialog", Boolean.FALSE);
      // Set so the dialog uses the label set just above as its title instead of the table's
      // default title.
      newCommand.setAttribute("overrideDefaultTableTitle", Boolean.TRUE);
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    //IMPORT-EXPORT COMMANDS
    else if ("importCompiledYardFileWrapperCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_IMPORT_COMPILED_YARD);
      // Compiled yard import: after its dialog closes, the page is reloaded so the imported model
      // is shown.
      newCommand = (AbstractBaseCommand) (rc).getBean("importCompiledYardFileWrapperCommand");

      newCommand.setId(inCommandId);
      newCommand.setLabel(label);
      newCommand.setDestination(DestinationEnum.DIALOG);
      ICarinaEventListener closeListener = new AbstractCarinaEventListener() {
        @Override
        protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
            _controller.refreshPage();
        }
      };
      newCommand.setAttribute("closeListener", closeListener);
    }

    else if ("exportCompiledYardFileWrapperCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_EXPORT_COMPILED_YARD);
      // Compiled yard export has no close listener, since nothing on the page changes.
      newCommand = (AbstractBaseCommand) (rc).getBean("exportCompiledYardFileWrapperCommand");
      newCommand.setId(inCommandId);
      newCommand.setLabel(label);
      newCommand.setDestination(DestinationEnum.DIALOG);
    }

    else if ("deleteBinGeometriesCommand".equals(inCommandId)) {

      // Resetting geometries runs with destination NONE, so no form is opened; its outcome arrives
      // as a ButtonType through the close listener.
      final String label = translator.getMessage(YardPropertyKeys.LABEL_RESET_GEOMETRIES);
      newCommand = (AbstractBaseCommand) (rc).getBean("deleteBinGeometriesCommand");
      newCommand.setId(inCommandId);
      newCommand.setLabel(label);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.NONE);

      // The bin name attribute holds the translated imported-yard-model label rather than a bin's
      // own name, and entityGkey is the yard model itself.
      newCommand.setAttribute(BinField.ABN_NAME.getFieldId(), translator.getMessage(YardPropertyKeys.LABEL_IMPORTED_YARD_MODEL));
      newCommand.setAttribute("entityGkey", _controller.getYardModelGkey());
      //Refresh the page when no button or the "Yes" button was chosen
      ICarinaEventListener listener = new AbstractCarinaEventListener() {
        @Override
        protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
          // The event source is cast to ButtonType; a null source and YES both reload the page,
          // while any other button, such as NO, leaves it as it is.
          ButtonType chosenButton = (ButtonType) inCarinaUIEvent.getSource();
          if (chosenButton == null || chosenButton.equals(ButtonType.YES)) {
            _controller.refreshPage();
          }
        }
      };
      newCommand.setAttribute("closeListener", listener);
    }

    else if ("deleteReferencePointsCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_DELETE_REFERENCE_POINTS);
      // Reference point deletion uses the same confirm-then-refresh pattern as the geometry reset
      // above.
      newCommand = (AbstractBaseCommand) (rc).getBean("deleteReferencePointsCommand");
      newCommand.setId("deleteReferencePointsCommand");
      newCommand.setLabel(label);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.NONE);
      //Refresh the page when no button or the "Yes" button was chosen
      ICarinaEventListener listener = new AbstractCarinaEventListener() {
        @Override
        protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
          ButtonType chosenButton = (ButtonType) inCarinaUIEvent.getSource();
          if (chosenButton == null || chosenButton.equals(ButtonType.YES)) {
            _controller.refreshPage();
          }
        }
      };
      newCommand.setAttribute("closeListener", listener);
    }

    //REFERENCE POINT
    else if ("openReferencePointCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_ADD_REFERENCE_POINT);
      // New reference point form in a dialog; nothing is refreshed when it closes.
      newCommand = new VariformUiCommand("FORM_REFERENCE_POINT");
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);
    }

    else if ("openAnchorOriginCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_ADD_ORIGIN_TRANSFORM);
      // Origin transform form. Unlike its sibling forms, no destination is set here. Its close
      // listener redraws both the XY axis layer and the origin marker.
      newCommand = new VariformUiCommand("FORM_ORIGIN_TRANSFORM");
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setAttribute("closeListener", this.getAnchorOriginAndXYAxisLayerRefreshListener());
    }

    else if ("updateYardModelGeometryCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_DRAW_YARD_PERIMETER);
      // Draws the yard perimeter against the yard model: entityGkey is the model gkey and no
      // label-specific close listener is attached.
      newCommand = (AbstractBaseCommand) rc.getBean("updateYardModelGeometryCommand");
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setAttribute("entityGkey", _controller.getYardModelGkey());
    }

    //BLOCKS
    else if ("openYardStackBlockCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_ADD_YARD_STACK_BLOCK);
      newCommand = new VariformUiCommand("FORM_YARD_STACK_BLOCK");
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);
    }

    else if ("openYardNonStackBlockCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_ADD_YARD_NON_STACK_BLOCK);
      newCommand = new VariformUiCommand("FORM_YARD_NON_STACK_BLOCK");
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);
    }

    //TRACK PLAN
    else if ("openTrackPlanCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_ADD_TRACK_PLAN);
      newCommand = new VariformUiCommand("FORM_TRACK_PLAN");
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);
     }

    //BERTH
    else if ("openBerthCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_ADD_BERTH);
      newCommand = new VariformUiCommand("FORM_BERTH");
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);
    }

    //NETWORK COMMANDS
    else if ("openYardVertexCommand".equals(inCommandId)) {
      // The label depends on which path network is shown: when the rtgPath network manager reports
      // visible, the RTG wording is used, otherwise the yard wording. This requires the controller
      // to return a manager for "rtgPath".
      final String label;
      if(_controller.getYardPathNetworkManager("rtgPath").isVisible()){
        label = translator.getMessage(YardPropertyKeys.LABEL_ADD_RTG_VERTEX);
      }else{
        label = translator.getMessage(YardPropertyKeys.LABEL_ADD_YARD_VERTEX);
      }
      newCommand = new VariformUiCommand("FORM_YARD_VERTEX");
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);

    }
    else if ("editYardVertexCommand".equals(inCommandId)) {
      // Same visibility-based label choice as for adding a vertex, using the edit wording.
      final String label;
      if(_controller.getYardPathNetworkManager("rtgPath").isVisible()){
          label = translator.getMessage(YardPropertyKeys.LABEL_EDIT_RTG_VERTEX);
      }else{
          label = translator.getMessage(YardPropertyKeys.LABEL_EDIT_YARD_VERTEX);
      }
      newCommand = new VariformUiCommand("FORM_YARD_VERTEX");
      newCommand.setLabel(label);
      // The command's id is set to "openYardVertexCommand", so edit and add share the same form
      // id, while the user action at the end is still looked up with "editYardVertexCommand" and
      // maps to the edit action.
      newCommand.setId("openYardVertexCommand");
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);

    }
    else if ("deleteYardVertexCommand".equals(inCommandId)) {
      final String label;
      if(_controller.getYardPathNetworkManager("rtgPath").isVisible()){
        label = translator.getMessage(YardPropertyKeys.LABEL_DELETE_RTG_VERTEX);
      }else{
        label = translator.getMessage(YardPropertyKeys.LABEL_DELETE_YARD_VERTEX);
      }
      // The bean is looked up by the id itself, so a bean named "deleteYardVertexCommand" must
      // exist in the context.
      newCommand = (AbstractBaseCommand) rc.getBean(inCommandId);
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);

    }

    else if ("openYardNodePathCommand".equals(inCommandId)) {
      final String label;
      if(_controller.getYardPathNetworkManager("rtgPath").isVisible()){
        label = translator.getMessage(YardPropertyKeys.LABEL_ADD_RTG_PATH);
      }else{
        label = translator.getMessage(YardPropertyKeys.LABEL_ADD_YARD_PATH);
      }
      // The yard path form gets the label twice, as the command label and as a "label" attribute,
      // plus the yard model bin name.
      newCommand = new VariformUiCommand("FORM_YARD_NODE_PATH");
      newCommand.setLabel(label);
      newCommand.setAttribute("label", label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setAttribute("yardModelBinName", _controller.getYardModelBinName());
      newCommand.setDestination(DestinationEnum.DIALOG);
    }

    else if ("generatePathSpacesCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_GENERATE_PATH_SPACES);
      // Generating path spaces has no form (destination NONE); when it closes the whole path
      // network is redrawn.
      newCommand = (AbstractBaseCommand) rc.getBean(inCommandId);
      newCommand.setId(inCommandId);
      newCommand.setLabel(label);
      newCommand.setDestination(DestinationEnum.NONE);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setAttribute("closeListener", this.getNetworkRefreshListener());
    }

    else if ("convertYardPathToTwoWayPathCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_CONVERT_TO_TWO_WAY_PATH);
      // The one-way to two-way conversion is a bean without a form destination; the menu supplies
      // start node, end node, gkey and the network refresh.
      newCommand = (AbstractBaseCommand) rc.getBean(inCommandId);
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("convertYardTwoWayToOneWayPathCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_CONVERT_TO_ONE_WAY_PATH);
      // The two-way to one-way conversion opens a form in a dialog, unlike the reverse conversion.
      newCommand = new VariformUiCommand("FORM_CONVERT_TWO_WAY_TO_ONE_WAY_PATH");
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);
    }

    else if ("deleteYardPathCommand".equals(inCommandId)) {
      // The delete path label follows the same rtgPath visibility rule as the vertex commands.
      final String label;
      if(_controller.getYardPathNetworkManager("rtgPath").isVisible()){
        label = translator.getMessage(YardPropertyKeys.LABEL_DELETE_RTG_PATH);
      }else{
        label = translator.getMessage(YardPropertyKeys.LABEL_DELETE_YARD_PATH);
      }
      newCommand = (AbstractBaseCommand) rc.getBean(inCommandId);
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("editNonStackBlockCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_EDIT_YARD_BLOCK);
      // Non-stack block editing reuses the form used to add a non-stack block, but with the edit
      // label.
      newCommand = new VariformUiCommand("FORM_YARD_NON_STACK_BLOCK");
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);
    }

    else if ("deleteBinCommand".equals(inCommandId)) {
      // Generic delete label. The menus replace it with an entity-specific key, such as delete
      // yard block, track plan, rail track, crane track or berth, through inLabelKey.
      final String label = translator.getMessage(FrameworkLabelPropertyKeys.LABEL_ACTION_DELETE);
      newCommand = (AbstractBaseCommand) rc.getBean("deleteBinCommand");
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("editStackBlockCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_EDIT_YARD_BLOCK);
      // Stack block editing reuses the add form, with the edit label.
      newCommand = new VariformUiCommand("FORM_YARD_STACK_BLOCK");
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);
    }

    else if ("addYardSectionsCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_ADD_YARD_SECTIONS);
      // Bulk creation of yard sections; the menu scopes it to a block through masterRefFieldId and
      // masterRefFieldValue.
      newCommand = new VariformUiCommand("FORM_BULK_CREATE_YARD_SECTIONS");
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);
    }

    else if ("editYardSectionsCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_EDIT_YARD_SECTIONS);
      // Sections are edited in a table view rather than a form; the menu supplies the parent block
      // as the master reference.
      newCommand = new VariformUiCommand("TABLE_YARD_SECTIONS");
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setDestination(DestinationEnum.DIALOG);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);
    }

    else if ("regenStackBlockGeometriesCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_REGEN_GEOMETRIES);
      // Regenerates one stack block's geometries with no form; the block's gkey and name come from
      // the menu's attribute map.
      newCommand = (AbstractBaseCommand) rc.getBean("regenStackBlockGeometriesCommand");
      newCommand.setId(inCommandId);
      newCommand.setLabel(label);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.NONE);
    }

    else if ("regenTrackPlanDisplayGeometriesCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_REGEN_XPS_DISPLAY_GEOMETRIES);
      // Regenerates track plan display geometries; the menu supplies the track plan gkey and name.
      newCommand = (AbstractBaseCommand) rc.getBean("regenTrackPlanDisplayGeometriesCommand");
      newCommand.setId(inCommandId);
      newCommand.setLabel(label);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.NONE);
    }

    else if ("regenBinNameCachesCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_REGEN_SLOT_NAMES);
      // Regenerates bin name caches for one block; the menu provides the block gkey and name.
      newCommand = (AbstractBaseCommand) rc.getBean("regenBinNameCachesCommand");
      newCommand.setId(inCommandId);
      newCommand.setLabel(label);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.NONE);
    }

    else if ("regenAllBinNamesCommand".equals(inCommandId)) {
      // Reuses the block-level bean, but targets the whole yard model: entityGkey and the bin name
      // attribute are the model's own, and the id stays "regenAllBinNamesCommand", so the user
      // action looked up at the end is the yard-model one, not the stack-block one.
      final String label = translator.getMessage(YardPropertyKeys.LABEL_REGEN_SLOT_NAMES);
      newCommand = (AbstractBaseCommand) rc.getBean("regenBinNameCachesCommand");
      newCommand.setId(inCommandId);
      newCommand.setLabel(label);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setAttribute("entityGkey", _controller.getYardModelGkey());
      newCommand.setAttribute(BinField.ABN_NAME.getFieldId(), _controller.getYardModelBinName());
      newCommand.setDestination(DestinationEnum.NONE);
      // After regeneration the whole bin layer is redrawn through a no-argument refresh.
      ICarinaEventListener closeListener = getYardBinLayerRefreshListener();
      newCommand.setAttribute("closeListener", closeListener);
    }

    else if ("editTrackPlanCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_EDIT_TRACK_PLAN);
      // Track plan editing reuses the add form with the edit label.
      newCommand = new VariformUiCommand("FORM_TRACK_PLAN");
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);
    }

    else if ("addTrackCommand".equals(inCommandId)) {
      // Switches the map into the "drawRailTrack" drawing control instead of opening a form. The
      // id is the generic "activateMapControlCommand", shared with the crane track and berth
      // marker drawing commands.
      newCommand = new ActivateMapControlCommand(_controller.getMap(), "drawRailTrack");
      newCommand.setId("activateMapControlCommand");
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("addCraneTrackCommand".equals(inCommandId)) {
      // Same drawing-control pattern with the "drawCraneTrack" control name.
      newCommand = new ActivateMapControlCommand(_controller.getMap(), "drawCraneTrack");
      newCommand.setId("activateMapControlCommand");
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("openRailTrackCommand".equals(inCommandId)) {
      // The bean is cast to VariformUiCommand, so the bean registered under this id must be of
      // that type.
      newCommand = (VariformUiCommand) rc.getBean(inCommandId);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);
    }

    else if ("openCraneTrackCommand".equals(inCommandId)) {
      newCommand = (VariformUiCommand) rc.getBean(inCommandId);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);
    }

    else if ("openAnchorRailTrackCommand".equals(inCommandId)) {
      // Anchoring a rail track: the dialog title comes from getTranslation with an override flag,
      // and no label is set here.
      newCommand = (VariformUiCommand) rc.getBean(inCommandId);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("overrideDefaultTableTitle", Boolean.TRUE);
      newCommand.setAttribute("title", FrameworkPresentationUtils.getTranslation(YardPropertyKeys.LABEL_PLACE_RAIL_TRACK));
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);
    }

    else if ("openAnchorCraneTrackCommand".equals(inCommandId)) {
      // Crane track anchoring mirrors the rail track branch with its own title key.
      newCommand = (VariformUiCommand) rc.getBean(inCommandId);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("overrideDefaultTableTitle", Boolean.TRUE);
      newCommand.setAttribute("title", FrameworkPresentationUtils.getTranslation(YardPropertyKeys.LABEL_ANCHOR_CRANE_TRACK));
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);
    }

    else if ("regenRailTrackGeometriesCommand".equals(inCommandId)) {
      // Rail track regeneration opens a form without a label of its own; the menu passes the
      // regenerate-track-and-spots key as inLabelKey.
      newCommand = new VariformUiCommand("FORM_REGEN_RAIL_TRACK");
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);
    }

    else if ("editBerthCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_EDIT_BERTH);
      // Berth editing reuses the add berth form with the edit label.
      newCommand = new VariformUiCommand("FORM_BERTH");
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);
    }

    //Anchor Stack Blocks
    else if ("openAnchorYardBlockCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_ANCHOR_YARD_BLOCK);
      // Anchoring a yard block opens its own form in a dialog.
      newCommand = new VariformUiCommand("FORM_ANCHOR_YARD_BLOCK");
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);
    }

    else if ("openBerthMarkerCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_ADD_BERTH_MARKER);
      // Berth marker form; the menu reuses this id for editing, with the edit label key and the
      // marker as source.
      newCommand = new VariformUiCommand("FORM_BERTH_MARKER");
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);
     }

    else if ("addBerthMarkerCommand".equals(inCommandId)) {
      // Switches the map into the "drawBerthMarker" control; the menu records the berth gkey on
      // the bin layer manager before this entry is offered.
      newCommand = new ActivateMapControlCommand(_controller.getMap(), "drawBerthMarker");
      newCommand.setId("activateMapControlCommand");
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("deleteBerthMarkerCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_DELETE_BERTH_MARKER);
      // Berth marker deletion is a bean looked up by this id.
      newCommand = (AbstractBaseCommand) rc.getBean(inCommandId);
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    //Anchor Berth Markers
    else if ("openAnchorBerthMarkerCommand".equals(inCommandId)) {
      // Berth marker anchoring sets a translated dialog title, like the track anchoring branches.
      newCommand = (VariformUiCommand) rc.getBean(inCommandId);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("overrideDefaultTableTitle", Boolean.TRUE);
      newCommand.setAttribute("title", FrameworkPresentationUtils.getTranslation(YardPropertyKeys.LABEL_PLACE_BERTH_MARKER));
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);
    }

    else if ("showStackBlockCloneFormCommand".equals(inCommandId)
            || "showNonStackBlockCloneFormCommand".equals(inCommandId)
            || "showTrackPlanCloneFormCommand".equals(inCommandId)
            || "showRailTrackCloneFormCommand".equals(inCommandId)
            || "showBerthMarkerCloneFormCommand".equals(inCommandId)
            || "showBerthCloneFormCommand".equals(inCommandId)) {

      final String label = translator.getMessage(FrameworkLabelPropertyKeys.LABEL_ACTION_DUPLICATE);
      newCommand = (AbstractBaseCommand) rc.getBean(inCommandId);
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);

      newCommand.setAttribute("executeOnlyInZk", true);
    }
    //YARDBIN PATH COMMANDS
    else if( "openYardBinPathCommand".equals(inCommandId)){
      final String label = translator.getMessage(YardPropertyKeys.LABEL_UPDATE_YARD_PATH_CONNECTION);
      // Adding and editing a bin path connection share this form; only the ids differ.
      newCommand = new VariformUiCommand("FORM_YARD_BIN_PATH");
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);
    }

    else if( "editYardBinPathCommand".equals(inCommandId)){
      final String label = translator.getMessage(YardPropertyKeys.LABEL_UPDATE_YARD_PATH_CONNECTION);
      newCommand = new VariformUiCommand("FORM_YARD_BIN_PATH");
      newCommand.setLabel(label);
      // Literal id equal to the matched id; the user action maps it to the edit bin path action.
      newCommand.setId("editYardBinPathCommand");
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);
    }

    else if( "deleteYardBinPathCommand".equals(inCommandId)){
      final String label = translator.getMessage(YardPropertyKeys.LABEL_DELETE_YARD_PATH_CONNECTION);
      // Deleting a bin path connection is a bean; the menu supplies an ingress or egress label and
      // the vertex gkey.
      newCommand = (AbstractBaseCommand)rc.getBean(inCommandId);
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
    }
    else if( "openReeferMonitorRangeCommand".equals(inCommandId)){
      final String label = translator.getMessage(YardPropertyKeys.LABEL_ADD_REEFER_MONITOR_RANGE);
      // Reefer monitor ranges are added through a bean dialog; the block menu scopes it with
      // RMR_BLOCK as the master reference.
      newCommand = (AbstractBaseCommand)rc.getBean(inCommandId);
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);
    }

    else if( "createRowVerticesAndPathsCommand".equals(inCommandId)){
      final String label = translator.getMessage(YardPropertyKeys.LABEL_CREATE_ROW_VERTICES_AND_PATHS);
      // Bulk creation of row vertices and paths for a stack block's bin path opens as a form in a
      // dialog.
      newCommand = new VariformUiCommand("FORM_BULK_CREATE_SECTION_YARD_BIN_PATHS");
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);
    }

    else if( "deleteRowVerticesAndPathsCommand".equals(inCommandId)){
      final String label = translator.getMessage(YardPropertyKeys.LABEL_DELETE_ROW_VERTICES_AND_PATHS);
      // Deleting row vertices and paths is a bean with no form destination.
      newCommand = (AbstractBaseCommand)rc.getBean(inCommandId);
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("applyYardModelChangesToYard".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_APPLY_YARD_MODEL_CHANGES_TO_YARD);
      // Applying model changes to the yard; this id has no "Command" suffix, and the user action
      // map uses the same spelling.
      newCommand = (AbstractBaseCommand) rc.getBean(inCommandId);
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("setGpsMarkerCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_SET_GPS_MARKER);
      // Anonymous subclass: the command is enabled only when the framework enables it and the
      // controller reports the basic yard data as set.
      newCommand = new VariformUiCommand("FORM_LONG_LAT_COORIDNATES") {
        //Disable the button if the basic yard data is not set
        @Override
        public boolean isEnabled() {
          boolean isEnabled = super.isEnabled();
          if (isEnabled) {
            isEnabled = _controller.isBasicYardDataSet();
          }
          return isEnabled;
        }
      };
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      // Shown as an overlapped window rather than a modal dialog.
      newCommand.setDestination(DestinationEnum.OVERLAPPED);
      newCommand.setAttribute("executeOnlyInZk", true);
      // Runs when the form completes. It reads the FieldChanges stored under "formMetafieldList",
      // takes the new longitude and latitude values as Double and adds a marker at that point;
      // both GPS field changes must be present, or reading the new value fails.
      newCommand.setAttribute("actionCommand", new IDialogCallback<Map<String, Object>>() {
        @Override
        public void process(Map<String, Object> inData) {
          //Extract the long/lat
          FieldChanges fieldChanges = (FieldChanges) inData.get("formMetafieldList");
          Double longitude = (Double)fieldChanges.getFieldChange(YardBizMetafield.GPS_LONGITUDE).getNewValue();
          Double latitude = (Double)fieldChanges.getFieldChange(YardBizMetafield.GPS_LATITUDE).getNewValue();
          _controller.getGpsMarkerLayerManager().addGpsMarker(longitude, latitude);
        }
      });
    }

    //Clear GPS marker command, confirmed through a yes/no option dialog
    else if ("clearGpsMarkerCommand".equals(inCommandId)) {
      final String label = translator.getMessage(
              YardPropertyKeys.LABEL_CLEAR_GPS_MARKER);
      // No-UI command gated on basic yard data, like the GPS marker setter. Instead of a form,
      // createComponents opens a yes/no option dialog.
      newCommand = new AbstractNoUiCommand() {
        @Override
        public boolean isEnabled() {
          boolean isEnabled = super.isEnabled();
          if (isEnabled) {
            isEnabled = _controller.isBasicYardDataSet();
          }
          return isEnabled;
        }

        @Override
        public Object createComponents(Map<String, Object> inArguments) {
          ICarinaEventListener eventListener = (ICarinaEventListener) inArguments.get("closeListener");
          // The option dialog reports the chosen button to the option command; the method returns
          // null without waiting for the answer.
          OptionDialog.showMessage(YardPropertyKeys.LABEL_CLEAR_GPS_MARKERS_YESNO, null,
                  "questionMessage", ButtonTypes.YES_NO, new AbstractCarinaOptionCommand() {
            @Override
            protected void safeExecute(ButtonType inOption) {
              // A null option, such as a dismissed dialog, or NO leaves the markers in place; only
              // YES reaches the GPS marker layer refresh.
              if (inOption != null && inOption.equals(ButtonType.YES)) {
                //Remove GPS markers
                _controller.getGpsMarkerLayerManager().refresh();
              }
            }
          });
          return null;
        }
      };
      newCommand.setId(inCommandId);
      newCommand.setLabel(label);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.NONE);
    }

    //TRANSFER ZONE ASSOCIATION
    else if( "openTZAssociationCommand".equals(inCommandId) ){
      final String label = translator.getMessage(YardPropertyKeys.LABEL_ADD_TZ_ASSOCIATION);
      // Adding and editing a transfer zone association share this form; the menu edits it with a
      // plain bin layer refresh on close.
      newCommand = new VariformUiCommand("FORM_TZ_ASSOCIATION");
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);

    } else if ("editTZAssociationCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_UPDATE_TZ_ASSOCIATION);
      newCommand = new VariformUiCommand("FORM_TZ_ASSOCIATION");
      newCommand.setLabel(label);
      newCommand.setId("editTZAssociationCommand");
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);

    } else if( "deleteTZAssociationCommand".equals(inCommandId)){
      final String label = translator.getMessage(YardPropertyKeys.LABEL_DELETE_TZ_ASSOCIATION);
      // Deleting an association is a bean; the menu supplies the stowage and transfer zone bin
      // names.
      newCommand = (AbstractBaseCommand)rc.getBean(inCommandId);
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
    }
    //EDIT/DELETE ORIGIN
    else if( "editOriginTransformCommand".equals(inCommandId)){
      final String label = translator.getMessage(YardPropertyKeys.LABEL_EDIT_ORIGIN_TRANSFORM);
      // Editing an origin transform uses the same form as adding one, with the edit label and a
      // dialog destination.
      newCommand = new VariformUiCommand("FORM_ORIGIN_TRANSFORM");
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.DIALOG);

    }
    else if( "deleteOriginTransformCommand".equals(inCommandId)){
      final String label = translator.getMessage(YardPropertyKeys.LABEL_DELETE_ORIGIN_TRANSFORM);
      // Deleting an origin transform follows the confirm-then-reload pattern: a null source or YES
      // reloads the page.
      newCommand = (AbstractBaseCommand)rc.getBean(inCommandId);
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setDestination(DestinationEnum.NONE);
      //Refresh the page when no button or the "Yes" button was chosen
      ICarinaEventListener listener = new AbstractCarinaEventListener() {
        @Override
        protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
          ButtonType chosenButton = (ButtonType) inCarinaUIEvent.getSource();
          if (chosenButton == null || chosenButton.equals(ButtonType.YES)) {
            _controller.refreshPage();
          }
        }
      };
      newCommand.setAttribute("closeListener", listener);
    }
      //List of vertices command
    else if( "viewNullSpatialVerticesCommand".equals(inCommandId)){
      final String label = translator.getMessage(YardPropertyKeys.LABEL_LIST_NULL_SPATIAL_VERTICES);
      // Lists vertices without spatial data for this yard model in a non-modal table dialog; rows
      // are filtered through the graph's owning bin field set to the yard model gkey.
      newCommand = new VariformUiCommand("TABLE_NULL_SPATIAL_VERTICES");
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);

      newCommand.setDestination(DestinationEnum.DIALOG);
      newCommand.setAttribute("modalDialog", Boolean.FALSE);
      newCommand.setAttribute("width", "900px");
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setAttribute("overrideDefaultTableTitle", Boolean.TRUE);
      // The title embeds the yard model bin name.
      newCommand.setAttribute("title", this.getNullSpatialVerticesListTitle());
      newCommand.setAttribute("masterRefFieldId", GraphCompoundField.GRV_GRAPH_OWNING_BIN.getQualifiedId());
      newCommand.setAttribute("masterRefFieldValue", _controller.getYardModelGkey());
      // Closing the table removes the controller's null-spatial vertices table controller.
      newCommand.setAttribute("closeListener", this.getNullSpatialVerticesTableCloseListener());
    }

    // List of yard blocks with null spatial geometries command
    else if( "viewNullSpatialYardBlocksCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_LIST_NULL_SPATIAL_YARD_BLOCKS);
      // Same table pattern for blocks, filtered by ABN_PARENT_BIN equal to the yard model gkey.
      newCommand = new VariformUiCommand("TABLE_NULL_SPATIAL_YARD_BLOCKS");
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setDestination(DestinationEnum.DIALOG);
      newCommand.setAttribute("modalDialog", Boolean.FALSE);
      newCommand.setAttribute("width", "900px");
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setAttribute("overrideDefaultTableTitle", Boolean.TRUE);
      newCommand.setAttribute("title", this.getNullSpatialBlocksListTitle());
      newCommand.setAttribute("masterRefFieldId", BinField.ABN_PARENT_BIN.getFieldId());
      newCommand.setAttribute("masterRefFieldValue", _controller.getYardModelGkey());
      // Closing removes the null-spatial blocks controller.
      newCommand.setAttribute("closeListener", this.getNullSpatialBlocksTableCloseListener());
    }

    // List of berth markers with null spatial geometries command
    else if( "viewNullSpatialBerthMarkersCommand".equals(inCommandId)){
      final String label = translator.getMessage(YardPropertyKeys.LABEL_LIST_NULL_SPATIAL_BERTH_MARKERS);
      // Berth marker table without a master reference filter; it gets the yard model gkey as a
      // direct attribute instead.
      newCommand = new VariformUiCommand("TABLE_NULL_SPATIAL_BERTH_MARKERS");
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);

      newCommand.setDestination(DestinationEnum.DIALOG);
      newCommand.setAttribute("modalDialog", Boolean.FALSE);
      newCommand.setAttribute("width", "900px");
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setAttribute("yardModelGkey", _controller.getYardModelGkey());
      newCommand.setAttribute("overrideDefaultTableTitle", Boolean.TRUE);
      newCommand.setAttribute("title", this.getNullSpatialBerthMarkersListTitle());
      // Closing removes the null-spatial berth markers controller.
      newCommand.setAttribute("closeListener", this.getNullSpatialBerthMarkersTableCloseListener());
    }

    // List of yard logical blocks command
    else if( "viewLogicalBlocksCommand".equals(inCommandId)){
      final String label = translator.getMessage(YardPropertyKeys.LABEL_EDIT_LOGICAL_BLOCKS);
      // Logical blocks table for the yard model; it uses the same width and parent-bin filter as
      // the null-spatial tables but is modal by default and has no close listener.
      newCommand = new VariformUiCommand("TABLE_LOGICAL_BLOCKS");
      newCommand.setId(inCommandId);
      newCommand.setLabel(label);
      newCommand.setDestination(DestinationEnum.DIALOG);
      newCommand.setAttribute("width", "900px");
      newCommand.setAttribute("executeOnlyInZk", true);
      newCommand.setAttribute("masterRefFieldId", BinField.ABN_PARENT_BIN.getFieldId());
      newCommand.setAttribute("masterRefFieldValue", _controller.getYardModelGkey());
    }
    else if ("refreshYardBinLayerCommand".equals(inCommandId)) {
      // Calls the method named "refresh" on the bin layer manager. The parametrized refresh
      // listener below adds method arguments and argument types to this same command id.
      newCommand = new MethodUiCommand("refresh");
      newCommand.setAttribute("methodTarget", _controller.getYardBinLayerManager());
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("refreshYardPathNetworkCommand".equals(inCommandId)) {
      newCommand = new MethodUiCommand("refresh");
      // Redraws the whole default path network through its "refresh" method.
      newCommand.setAttribute("methodTarget", _controller.getYardPathNetworkManager());
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("refreshYardPathNetworkNodesCommand".equals(inCommandId)) {
        // Redraws only the nodes, used after a vertex edit.
        newCommand = new MethodUiCommand("refreshNodes");
        newCommand.setAttribute("methodTarget", _controller.getYardPathNetworkManager());
        newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("refreshYardPathNetworkEdgesCommand".equals(inCommandId)) {
        // Redraws only the edges of the default path network.
        newCommand = new MethodUiCommand("refreshEdges");
        newCommand.setAttribute("methodTarget", _controller.getYardPathNetworkManager());
        newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("refreshXYAxesCommand".equals(inCommandId)) {
      // Redraws the XY axis layer.
      newCommand = new MethodUiCommand("refresh");
      newCommand.setAttribute("methodTarget", _controller.getXYAxisLayerManager());
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("refreshOriginMarkerCommand".equals(inCommandId)) {
      // Redraws the anchor origin marker layer.
      newCommand = new MethodUiCommand("refresh");
      newCommand.setAttribute("methodTarget", _controller.getAnchorOriginLayerManager());
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("refreshNullSpatialVerticesTableCommand".equals(inCommandId)) {
      // Refreshes the vertices table through the table controller held by the controller, so it
      // must exist while the table dialog is open.
      newCommand = new RefreshTableViewCommand(_controller.getNullSpatialVerticesController());
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("removeNullSpatialVerticesControlerCommand".equals(inCommandId)) {
      // The ids spelled "Controler" must match the close listener strings exactly; the named
      // controller method removes the table controller.
      newCommand = new MethodUiCommand("removeNullSpatialVerticesController");
      newCommand.setAttribute("methodTarget", _controller);
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("refreshNullSpatialBlocksTableCommand".equals(inCommandId)) {
      // Refreshes the null-spatial blocks table through its controller.
      newCommand = new RefreshTableViewCommand(_controller.getNullSpatialBlocksController());
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("removeNullSpatialBlocksControlerCommand".equals(inCommandId)) {
      // Removes the blocks table controller when its dialog closes.
      newCommand = new MethodUiCommand("removeNullSpatialBlocksController");
      newCommand.setAttribute("methodTarget", _controller);
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("refreshNullSpatialBerthMarkersTableCommand".equals(inCommandId)) {
      // Refreshes the null-spatial berth markers table through its controller.
      newCommand = new RefreshTableViewCommand(_controller.getNullSpatialBerthMarkersController());
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("removeNullSpatialBerthMarkersControlerCommand".equals(inCommandId)) {
      // Removes the berth markers table controller when its dialog closes.
      newCommand = new MethodUiCommand("removeNullSpatialBerthMarkersController");
      newCommand.setAttribute("methodTarget", _controller);
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("addBerthMarkerNodesToYardPathNetworkCommand".equals(inCommandId)) {
      // The method target is this manager, so the named method is
      // addBerthMarkerNodesToYardPathNetwork defined below.
      newCommand = new MethodUiCommand("addBerthMarkerNodesToYardPathNetwork");
      newCommand.setAttribute("methodTarget", this);
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("initializeLayersAndControlsCommand".equals(inCommandId)) {
      // Delegates to the controller's initializeLayersAndControls method.
      newCommand = new MethodUiCommand("initializeLayersAndControls");
      newCommand.setAttribute("methodTarget", _controller);
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("openBlockPlanCommand".equals(inCommandId)) {
      final String label = translator.getMessage(YardPropertyKeys.LABEL_PREVIEW_YARD_BLOCK);
      // Opens the block plan; the stack block menu passes a PREVIEW view mode and the block as
      // source.
      newCommand = (AbstractBaseCommand)rc.getBean(inCommandId);
      newCommand.setLabel(label);
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("hideYardBinLayerCommand".equals(inCommandId)) {
      // Hides the bin layer, addressed by layer name; the enabled check adds the basic yard data
      // requirement to the framework's own check.
      newCommand = new SwitchMapLayerVisibilityCommand(_controller.getMap(), this.getYardBinLayer(), Boolean.FALSE) {
        //Disable the button if the basic yard data is not set
        @Override
        public boolean isEnabled() {
          boolean isEnabled = super.isEnabled();
          if (isEnabled) {
            isEnabled = _controller.isBasicYardDataSet();
          }
          return isEnabled;
        }
      };
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("showYardBinLayerCommand".equals(inCommandId)) {
      // Shows the bin layer, with the same enabled rule as hiding it.
      newCommand = new SwitchMapLayerVisibilityCommand(_controller.getMap(), this.getYardBinLayer(), Boolean.TRUE) {
        //Disable the button if the basic yard data is not set
        @Override
        public boolean isEnabled() {
          boolean isEnabled = super.isEnabled();
          if (isEnabled) {
            isEnabled = _controller.isBasicYardDataSet();
          }
          return isEnabled;
        }

      };
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("hideYardPathLayerCommand".equals(inCommandId)) {
      // Hides the "yardPath" network, addressed by network name through its manager.
      newCommand = new SwitchMapNetworkVisibilityCommand(_controller.getMap(), this.getYardPathNetwork("yardPath"), Boolean.FALSE) {
        //Disable the button if the basic yard data is not set
        @Override
        public boolean isEnabled() {
          boolean isEnabled = super.isEnabled();
          if (isEnabled) {
            isEnabled = _controller.isBasicYardDataSet();
          }
          return isEnabled;
        }
      };
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("showYardPathLayerCommand".equals(inCommandId)) {
      // Shows the "yardPath" network; execute is overridden to keep the two networks exclusive.
      newCommand = new SwitchMapNetworkVisibilityCommand(_controller.getMap(), this.getYardPathNetwork("yardPath"), Boolean.TRUE) {
        //Disable the button if the basic yard data is not set
        @Override
        public boolean isEnabled() {
          boolean isEnabled = super.isEnabled();
          if (isEnabled) {
            isEnabled = _controller.isBasicYardDataSet();
          }
          return isEnabled;
        }

        @Override
        public void execute() {
          // After the yard network is shown, the RTG network manager is marked invisible and the
          // map network is updated for "yardPath". This also switches the vertex and path labels
          // above back to their yard wording.
          super.execute();
          _controller.getYardPathNetworkManager("rtgPath").setVisible(false);
          _controller.updateMapNetwork("yardPath");
        }
      };
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
    }
    else if ("hideRtgPathLayerCommand".equals(inCommandId)) {
      // Hides the "rtgPath" network with the same enabled rule.
      newCommand = new SwitchMapNetworkVisibilityCommand(_controller.getMap(), this.getYardPathNetwork("rtgPath"), Boolean.FALSE) {
        //Disable the button if the basic yard data is not set
        @Override
        public boolean isEnabled() {
          boolean isEnabled = super.isEnabled();
          if (isEnabled) {
            isEnabled = _controller.isBasicYardDataSet();
          }
          return isEnabled;
        }

      };
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
    }
    else if ("showRtgPathLayerCommand".equals(inCommandId)) {
      // Shows the "rtgPath" network; execute mirrors the yard version.
      newCommand = new SwitchMapNetworkVisibilityCommand(_controller.getMap(), this.getYardPathNetwork("rtgPath"), Boolean.TRUE) {
        //Disable the button if the basic yard data is not set
        @Override
        public boolean isEnabled() {
          boolean isEnabled = super.isEnabled();
          if (isEnabled) {
            isEnabled = _controller.isBasicYardDataSet();
          }
          return isEnabled;
        }

        @Override
        public void execute() {
          // Marks the yard network manager invisible and updates the map for "rtgPath"; from then
          // on the vertex and path commands use their RTG labels.
          super.execute();
          _controller.getYardPathNetworkManager("yardPath").setVisible(false);
          _controller.updateMapNetwork("rtgPath");
        }

      };
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("hideOriginTransformXYAxesCommand".equals(inCommandId)) {
      // Hides the origin transform XY axis layer by name.
      newCommand = new SwitchMapLayerVisibilityCommand(_controller.getMap(), this.getXYAxisLayer(), Boolean.FALSE) {
        //Disable the button if the basic yard data is not set
        @Override
        public boolean isEnabled() {
          boolean isEnabled = super.isEnabled();
          if (isEnabled) {
            isEnabled = _controller.isBasicYardDataSet();
          }
          return isEnabled;
        }
      };
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("showOriginTransformXYAxesCommand".equals(inCommandId)) {
      // Shows the XY axis layer by name.
      newCommand = new SwitchMapLayerVisibilityCommand(_controller.getMap(), this.getXYAxisLayer(), Boolean.TRUE) {
        //Disable the button if the basic yard data is not set
        @Override
        public boolean isEnabled() {
          boolean isEnabled = super.isEnabled();
          if (isEnabled) {
            isEnabled = _controller.isBasicYardDataSet();
          }
          return isEnabled;
        }

      };
      newCommand.setId(inCommandId);
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("resetDisplayButtonCommand".equals(inCommandId)) {
      // Delegates to the controller's resetDisplayButton method.
      newCommand = new MethodUiCommand("resetDisplayButton");
      newCommand.setAttribute("methodTarget", _controller);
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("filterYardBinPathsCommand".equals(inCommandId)) {
      // These four commands target methods of this manager that swap the view filter on a layer
      // manager and redraw it.
      newCommand = new MethodUiCommand("filterBinPathsFromYardPathNetwork");
      newCommand.setAttribute("methodTarget", this);
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("restoreYardBinPathsCommand".equals(inCommandId)) {
      newCommand = new MethodUiCommand("restoreBinPathsFromYardPathNetwork");
      newCommand.setAttribute("methodTarget", this);
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("filterOriginTransformXYAxesCommand".equals(inCommandId)) {
      newCommand = new MethodUiCommand("filterXYAxes");
      newCommand.setAttribute("methodTarget", this);
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    else if ("restoreOriginTransformXYAxesCommand".equals(inCommandId)) {
      newCommand = new MethodUiCommand("restoreXYAxes");
      newCommand.setAttribute("methodTarget", this);
      newCommand.setAttribute("executeOnlyInZk", true);
    }

    //Add the common attributes
    if (newCommand != null) {
      if (inLabelKey != null) {
        newCommand.setLabel(translator.getMessage(inLabelKey));
      }
      newCommand.setAttribute("yardModelGkey", _controller.getYardModelGkey());
      newCommand.setUserAction(COMMAND_USER_ACTION_MAP.get(inCommandId));
    }
    return newCommand;
  }

  /**
   * Name of the bin layer, used to address it in the visibility commands.
   */
  private String getYardBinLayer() {
    return _controller.getYardBinLayerManager().getLayer().getName();
  }

  /**
   * Name of the network managed for "yardPath" or "rtgPath".
   */
  private String getYardPathNetwork(String inPathName) {
    return _controller.getYardPathNetworkManager(inPathName).getName();
  }

  /**
   * Name of the XY axis layer for the visibility commands.
   */
  private String getXYAxisLayer() {
    return _controller.getXYAxisLayerManager().getLayer().getName();
  }

  /**
   * Only events carrying a "feature" produce a menu; marker events and events without either key
   * return null.
   */
  @Override
  @Nullable
  public Map<IBaseCommand, Map<String, Object>> getMenuCommandsForEvent(JSONObject inEvent) {
    JSONObject feature = (JSONObject) inEvent.get("feature");
    if (feature != null) {
      return this.getMenuCommandsForFeature(feature);
    }
    JSONObject marker = (JSONObject) inEvent.get("marker");
    if (marker != null) {
      return null;
    }
    return null;
  }

  /**
   * Resolves the feature to its map vector and builds its context menu by entityId. It returns
   * null when no vector is found or for YardBinModel, and an empty map for entity types with no
   * branch. The insertion order of the LinkedHashMap is the order of the entries.
   */
  @Nullable
  private Map<IBaseCommand, Map<String, Object>> getMenuCommandsForFeature(JSONObject inFeature) {
    IBaseCommand command = null;
    Map<String, Object> args = null;

    // The controller maps the JSON feature to its vector; a null result means no menu.
    ZVector vector = _controller.getVectorFromMap(inFeature);
    if (vector == null) {
      return null;
    }

    // Each buildCommand call below depends on a request context, since it returns null without one
    // and the results are used without a null check.
    Map<IBaseCommand, Map<String, Object>> commands = new LinkedHashMap<IBaseCommand, Map<String, Object>>();
    // The yard model outline gets no menu at all: null, not an empty map.
    if ("YardBinModel".equals(vector.getAttribute("entityId"))) {
      commands = null;
    } else if ("AbstractYardBlock".equals(vector.getAttribute("entityId"))) {
            // The vector's "gkey" attribute identifies the block for every entry in this branch.
            Serializable binGkey = (Serializable) vector.getAttribute("gkey");

      //The block sub type determines the appropriate "clone form" command name (StackBlock versus NonStackBlock)
      boolean isStackBlock = AbstractBin.isBinSubTypeInstanceOf((String) vector.getAttribute("subType"), StackBlock.class);
      boolean isNonStackBlock = AbstractBin.isBinSubTypeInstanceOf((String) vector.getAttribute("subType"), NonStackBlock.class);

      if (isNonStackBlock) {
                //Edit Yard Block
        args = this.createAttributeMap();
        args.put("closeListener", getYardBinLayerRefreshListener());
        command = buildCommand("editNonStackBlockCommand");
        List<Serializable> source = new ArrayList<Serializable>();
        source.add(binGkey);
        command.setSource(source);

        commands.put(command, args);

                //Delete Yard Block
        args = this.createAttributeMap();
        // Delete carries the block name and gkey, and its close listener refreshes the bin layer
        // for this block with FormAction.DELETE.
        args.put(BinField.ABN_NAME.getFieldId(), vector.getLabel());
        args.put("entityGkey", binGkey);
        args.put("closeListener", getYardBinLayerRefreshListener(binGkey, (String) vector.getAttribute("entityId"), FormAction.DELETE));
        command = buildCommand("deleteBinCommand", YardPropertyKeys.LABEL_DELETE_YARD_BLOCK);
        commands.put(command, args);


                //Duplicate Yard Block
        args = this.createAttributeMap();
        // Duplicate gets the source entity type "NonStackBlock" and the same x and y offsets of
        // 3048.0 as the other duplicate entries; it reuses the edit entry's source list.
        args.put(BinField.ABN_NAME.getFieldId(), vector.getLabel());
        args.put("entityId", "NonStackBlock");
        args.put("entityGkey", binGkey);
        args.put("closeListener", getYardBinLayerRefreshListener());
        args.put("x", 3048.0);
        args.put("y", 3048.0);
        command = buildCommand("showNonStackBlockCloneFormCommand", YardPropertyKeys.LABEL_CLONE_YARD_BLOCK);
        command.setSource(source);
        commands.put(command, args);
      } else if (isStackBlock) {
                //Edit Stack Block
        args = this.createAttributeMap();
        // Unlike the non-stack edit, this refresh carries the block gkey, type and UPDATE action.
        args.put("closeListener", getYardBinLayerRefreshListener(binGkey, (String) vector.getAttribute("entityId"), FormAction.UPDATE));
        command = buildCommand("editStackBlockCommand");
        List<Serializable> source = new ArrayList<Serializable>();
        source.add(binGkey);
        command.setSource(source);

        commands.put(command, args);
        //Preview
        args = this.createAttributeMap();
        // Preview passes YardViewMode.PREVIEW; source is a new list with the same gkey, and the
        // entries after it reuse that list.
        args.put("viewMode", YardViewMode.PREVIEW);
        command = buildCommand("openBlockPlanCommand");
        source = new ArrayList<Serializable>();
        source.add(binGkey);
        command.setSource(source);
        commands.put(command, args);

                //Delete Stack Block
        args = this.createAttributeMap();
        args.put(BinField.ABN_NAME.getFieldId(), vector.getLabel());
        args.put("entityGkey", binGkey);
        args.put("closeListener", getYardBinLayerRefreshListener(binGkey, (String) vector.getAttribute("entityId"), FormAction.DELETE));
        command = buildCommand("deleteBinCommand", YardPropertyKeys.LABEL_DELETE_YARD_BLOCK);
        commands.put(command, args);


                //Duplicate Stack Block
        args = this.createAttributeMap();
        args.put(BinField.ABN_NAME.getFieldId(), vector.getLabel());
        args.put("entityId", "StackBlock");
        args.put("entityGkey", binGkey);
        args.put("closeListener", getYardBinLayerRefreshListener());
        args.put("x", 3048.0); //10 ft East
        args.put("y", 3048.0); //10 ft North
        command = buildCommand("showStackBlockCloneFormCommand", YardPropertyKeys.LABEL_CLONE_YARD_BLOCK);
        command.setSource(source);
        commands.put(command, args);

        //Add Rows/Bays/Logical Blocks
        args = this.createAttributeMap();
        // Sections are scoped to this block through the parent-bin master reference; closing
        // refreshes the block with UPDATE.
        args.put("masterRefFieldId", BinField.ABN_PARENT_BIN.getFieldId());
        args.put("masterRefFieldValue", binGkey);
        args.put("closeListener", getYardBinLayerRefreshListener(binGkey, (String) vector.getAttribute("entityId"), FormAction.UPDATE));

        command = buildCommand("addYardSectionsCommand");
        commands.put(command, args);

                //Edit Rows/Bays/Logical Blocks
        args = this.createAttributeMap();
        // The sections table uses the same master reference and refresh as the add entry above.
        args.put("masterRefFieldId", BinField.ABN_PARENT_BIN.getFieldId());
        args.put("masterRefFieldValue", binGkey);
        args.put("closeListener", getYardBinLayerRefreshListener(binGkey, (String) vector.getAttribute("entityId"), FormAction.UPDATE));
        command = buildCommand("editYardSectionsCommand");
        commands.put(command, args);

                //Regen geometries
        args = this.createAttributeMap();
        // Geometry regeneration for this block only, with an UPDATE refresh of the block.
        args.put(BinField.ABN_NAME.getFieldId(), vector.getLabel());
        args.put("entityGkey", binGkey);
        args.put("closeListener", getYardBinLayerRefreshListener(binGkey, (String) vector.getAttribute("entityId"), FormAction.UPDATE));
        command = buildCommand("regenStackBlockGeometriesCommand");
        commands.put(command, args);

                //(Re) Generate Yard Bay/Logical Block Names
        args = this.createAttributeMap();
        // Name cache regeneration for this block only; "regenAllBinNamesCommand" is the yard-wide
        // variant.
        args.put(BinField.ABN_NAME.getFieldId(), vector.getLabel());
        args.put("entityGkey", binGkey);
        args.put("closeListener", getYardBinLayerRefreshListener(binGkey, (String) vector.getAttribute("entityId"), FormAction.UPDATE));
        command = buildCommand("regenBinNameCachesCommand");
        commands.put(command, args);

                //REEFER
        args = this.createAttributeMap();
        // Reefer ranges are scoped by the block reference field RMR_BLOCK; no close listener is
        // attached.
        args.put("masterRefFieldId", YardCompoundField.RMR_BLOCK.getQualifiedId());
        args.put("masterRefFieldValue", binGkey);
        command = buildCommand("openReeferMonitorRangeCommand", YardPropertyKeys.LABEL_ADD_REEFER_MONITOR_RANGE);
        commands.put(command, args);
      }
    } else if ("TrackPlan".equals(vector.getAttribute("entityId"))) {

      // Track plan menu: edit, delete, add rail track, add crane track and regenerate display
      // geometries.
      Serializable binGkey = (Serializable) vector.getAttribute("gkey");

            //Edit Track Plan
      args = this.createAttributeMap();
      args.put("closeListener", this.getYardBinLayerRefreshListener(binGkey, (String) vector.getAttribute("entityId"), FormAction.UPDATE));
      command = buildCommand("editTrackPlanCommand");
      List<Serializable> source = new ArrayList<Serializable>();
      source.add(binGkey);
      command.setSource(source);

      commands.put(command, args);

            //Delete Track Plan
      args = this.createAttributeMap();
      args.put(BinField.ABN_NAME.getFieldId(), vector.getLabel());
      args.put("entityGkey", binGkey);
      args.put("closeListener", getYardBinLayerRefreshListener(binGkey, (String) vector.getAttribute("entityId"), FormAction.DELETE));
      command = buildCommand("deleteBinCommand", YardPropertyKeys.LABEL_DELETE_TRACK_PLAN);
      commands.put(command, args);

            //Add Rail Track
      args = this.createAttributeMap();
      // The track plan gkey is stored on the bin layer manager while the menu is being built,
      // before the user picks an entry; the drawing command itself carries no gkey.
      _controller.getYardBinLayerManager().setTrackPlanGkey(binGkey);
      command = buildCommand("addTrackCommand", YardPropertyKeys.LABEL_ADD_RAIL_TRACK);
      commands.put(command, args);

      //Add Crane Track
      args = this.createAttributeMap();
      // Stored again with the same value before the crane track entry.
      _controller.getYardBinLayerManager().setTrackPlanGkey(binGkey);
      command = buildCommand("addCraneTrackCommand", YardPropertyKeys.LABEL_ADD_CRANE_TRACK);
      commands.put(command, args);

            //REGEN DISPLAY PATHS
      args = this.createAttributeMap();
      // Regenerating display geometries passes the plan's name and gkey and refreshes it with
      // UPDATE.
      args.put(BinField.ABN_NAME.getFieldId(), vector.getLabel());
      args.put("entityGkey", binGkey);
      args.put("closeListener", getYardBinLayerRefreshListener(binGkey, (String) vector.getAttribute("entityId"), FormAction.UPDATE));
      command = buildCommand("regenTrackPlanDisplayGeometriesCommand");
      commands.put(command, args);
    }  else if ("CraneTrack".equals(vector.getAttribute("entityId"))) {
      // Crane track menu: delete and edit only.
      Serializable binGkey = (Serializable) vector.getAttribute("gkey");
      //Delete Crane Track
      args = this.createAttributeMap();
      args.put(BinField.ABN_NAME.getFieldId(), vector.getLabel());
      args.put("entityGkey", binGkey);
      // The entity name is the literal "CraneTrack" rather than the vector attribute, which is
      // equal in this branch.
      args.put("closeListener", getYardBinLayerRefreshListener(binGkey, "CraneTrack", FormAction.DELETE));
      command = buildCommand("deleteBinCommand", YardPropertyKeys.LABEL_DELETE_CRANE_TRACK);
      List<Serializable> source = new ArrayList<Serializable>();
      source.add(binGkey);
      command.setSource(source);
      commands.put(command, args);

            //Edit Crane Track
      args = this.createAttributeMap();
      args.put("entityGkey", binGkey);
      command = buildCommand("openCraneTrackCommand", YardPropertyKeys.LABEL_EDIT_CRANE_TRACK);
      // The owning track plan gkey is looked up on the server for each menu build and set directly
      // on the command, not in the argument map.
      command.setAttribute("trackPlanGkey", this.getOwningTrackPlanGkey(binGkey));
      command.setSource(source);
      commands.put(command, args);
    } else if ("RailTrack".equals(vector.getAttribute("entityId"))) {

      // Rail track menu: delete, edit, duplicate and regenerate.
      Serializable binGkey = (Serializable) vector.getAttribute("gkey");

      //Delete Rail Track
      args = this.createAttributeMap();
      args.put(BinField.ABN_NAME.getFieldId(), vector.getLabel());
      args.put("entityGkey", binGkey);
      args.put("closeListener", getYardBinLayerRefreshListener(binGkey, "RailTrack", FormAction.DELETE));
      command = buildCommand("deleteBinCommand", YardPropertyKeys.LABEL_DELETE_RAIL_TRACK);
      List<Serializable> source = new ArrayList<Serializable>();
      source.add(binGkey);
      command.setSource(source);
      commands.put(command, args);

            //Edit Rail Track
      args = this.createAttributeMap();
      args.put("entityGkey", binGkey);
      // Edit gets the owning track plan gkey, read on the server from the track's parent bin.
      command = buildCommand("openRailTrackCommand", YardPropertyKeys.LABEL_EDIT_RAIL_TRACK);
      command.setAttribute("trackPlanGkey", this.getOwningTrackPlanGkey(binGkey));
      command.setSource(source);
      commands.put(command, args);

            //Duplicate Rail Track
      args = this.createAttributeMap();
      // The duplicate offsets match the other duplicate entries.
      args.put("entityId", "RailTrack");
      args.put("entityGkey", binGkey);
      args.put("closeListener", getYardBinLayerRefreshListener());
      args.put("x", 3048.0); //10 ft East
      args.put("y", 3048.0); //10 ft North
      command = buildCommand("showRailTrackCloneFormCommand", YardPropertyKeys.LABEL_CLONE_RAIL_TRACK);
      command.setSource(source);
      commands.put(command, args);

            //REGEN GEOMETRIES
      args = this.createAttributeMap();
      args.put("entityGkey", binGkey);
      args.put(BinField.ABN_NAME.getFieldId(), vector.getLabel());
      args.put("closeListener", getYardBinLayerRefreshListener(binGkey, (String) vector.getAttribute("entityId"), FormAction.UPDATE));
      // Regenerating track and spots refreshes the track with UPDATE and carries the track's name
      // and gkey.
      command = buildCommand("regenRailTrackGeometriesCommand", YardPropertyKeys.LABEL_REGEN_TRACK_AND_SPOTS);
      command.setSource(source);
      commands.put(command, args);
    }  else if ("Berth".equals(vector.getAttribute("entityId"))) {

      // Berth menu: edit, delete, duplicate and add berth marker.
      Serializable binGkey = (Serializable) vector.getAttribute("gkey");

      //Edit Berth
      args = this.createAttributeMap();
      args.put("closeListener", getYardBinLayerRefreshListener());
      command = buildCommand("editBerthCommand");
      List<Serializable> source = new ArrayList<Serializable>();
      source.add(binGkey);
      command.setSource(source);
      commands.put(command, args);

            //Delete Berth
      args = this.createAttributeMap();
      args.put(BinField.ABN_NAME.getFieldId(), vector.getLabel());
      args.put("entityGkey", binGkey);
      args.put("closeListener", getYardBinLayerRefreshListener(binGkey, (String) vector.getAttribute("entityId"), FormAction.DELETE));
      command = buildCommand("deleteBinCommand", YardPropertyKeys.LABEL_DELETE_BERTH);
      commands.put(command, args);

            //Duplicate Berth
      args = this.createAttributeMap();
      args.put(BinField.ABN_NAME.getFieldId(), vector.getLabel());
      args.put("entityGkey", binGkey);
      args.put("entityId", "Berth");
      args.put("closeListener", getYardBinLayerRefreshListener());
      args.put("x", 3048.0); //10 ft East
      args.put("y", 3048.0); //10 ft North
      command = buildCommand("showBerthCloneFormCommand", YardPropertyKeys.LABEL_CLONE_BERTH);
      command.setSource(source);
      commands.put(command, args);

            //Add Berth marker
      args = this.createAttributeMap();
      // The berth gkey is recorded on the bin layer manager during menu building, ahead of the
      // drawing control entry.
      _controller.getYardBinLayerManager().setBerthGkey(binGkey);
      command = buildCommand("addBerthMarkerCommand", YardPropertyKeys.LABEL_ADD_BERTH_MARKER);
      commands.put(command, args);
    } else if ("BerthMarker".equals(vector.getAttribute("entityId"))) {
      // Berth marker menu: delete, edit and duplicate, each working on the marker's own gkey.
      Serializable berthMarkerGkey = (Serializable) vector.getAttribute("gkey");
      //Delete Berth Marker
      args = this.createAttributeMap();
      // The marker's name goes under the BHM_NAME field id rather than the bin name field used for
      // bins.
      args.put(YardField.BHM_NAME.getFieldId(), vector.getLabel());
      args.put("entityGkey", berthMarkerGkey);
      args.put("closeListener", getYardBinLayerRefreshListener(berthMarkerGkey, "BerthMarker", FormAction.DELETE));
      command = buildCommand("deleteBerthMarkerCommand");
      List<Serializable> source = new ArrayList<Serializable>();
      source.add(berthMarkerGkey);
      command.setSource(source);
      commands.put(command, args);

            //Edit Berth Marker
      args = this.createAttributeMap();
      args.put("entityGkey", berthMarkerGkey);
      // Edit reuses the open form command with the edit label; the close listener is put in
      // afterwards, which is fine because only the map's contents matter.
      command = buildCommand("openBerthMarkerCommand", YardPropertyKeys.LABEL_EDIT_BERTH_MARKER);
      command.setSource(source);
      args.put("closeListener", getYardBinLayerRefreshListener(berthMarkerGkey, "BerthMarker", FormAction.UPDATE));
      commands.put(command, args);

            //Duplicate Berth Marker
      args = this.createAttributeMap();
      args.put("entityGkey", berthMarkerGkey);
      args.put("entityId", "BerthMarker");
      args.put("x", 3048.0); //10 ft East
      args.put("y", 3048.0); //10 ft North
      args.put("closeListener", getYardBinLayerRefreshListener());
      command = buildCommand("showBerthMarkerCloneFormCommand", YardPropertyKeys.LABEL_CLONE_BERTH_MARKER);
      command.setSource(source);
      commands.put(command, args);
    }  else if ("GraphVertex".equals(vector.getAttribute("entityId"))) {
      // Vertex menu: edit refreshes only the network nodes, while delete redraws the whole
      // network.
      Serializable vertexGkey = (Serializable) vector.getAttribute("gkey");

            //Edit Graph Vertices
      command = buildCommand("editYardVertexCommand");
      List<Serializable> source = new ArrayList<Serializable>();
      source.add(vertexGkey);
      command.setSource(source);
      args = this.createAttributeMap();
      args.put("entityGkey", vertexGkey);
      args.put("closeListener", getNetworkNodeLayerRefreshListener());
      commands.put(command, args);

            //Delete Vertices
      command = buildCommand("deleteYardVertexCommand");
      command.setSource(source);
      args = this.createAttributeMap();
      // The vector's id is passed as the vertex's UI id value for the delete command.
      args.put(YardBizMetafield.GRV_ID_UI_VALUE.getFieldId(), vector.getId());
      args.put("entityGkey", vertexGkey);
      args.put("closeListener", getNetworkRefreshListener());
      commands.put(command, args);
    }  else if ("GraphPath".equals(vector.getAttribute("entityId"))) {
      // Path menu: delete, plus one conversion entry chosen by the path's two-way flag.
      Serializable pathGkey = (Serializable) vector.getAttribute("gkey");
      Boolean isTwoWayPath = (Boolean) vector.getAttribute("isTwoWayPath");
      Serializable otherPathGkey = (Serializable) vector.getAttribute("otherPathGkey");

            //Delete Paths
      command = buildCommand("deleteYardPathCommand");
      List<Serializable> source = new ArrayList<Serializable>();
      source.add(pathGkey);
      command.setSource(source);
      args = this.createAttributeMap();
      args.put("entityGkey", pathGkey);
      args.put(YardBizMetafield.GRE_IS_TWO_WAY_PATH.getFieldId(), isTwoWayPath);
      args.put(YardBizMetafield.GRE_OTHER_PATH_GKEY.getFieldId(), otherPathGkey);
      args.put("startNode", vector.getAttribute("startNode"));
      args.put("endNode", vector.getAttribute("endNode"));
      args.put("closeListener", getNetworkRefreshListener());
      commands.put(command, args);

      // The Boolean is unboxed here, so a path vector must carry "isTwoWayPath". True offers the
      // one-way conversion with the partner path's gkey; false offers the two-way conversion.
      if(isTwoWayPath){
        command = buildCommand("convertYardTwoWayToOneWayPathCommand");
        command.setSource(source);
        args = this.createAttributeMap();
        args.put("entityGkey", pathGkey);
        args.put(YardBizMetafield.GRE_OTHER_PATH_GKEY.getFieldId(), otherPathGkey);
        args.put("startNode", vector.getAttribute("startNode"));
        args.put("endNode", vector.getAttribute("endNode"));
        args.put("closeListener", getNetworkRefreshListener());

        commands.put(command, args);
      }
      else{
        command = buildCommand("convertYardPathToTwoWayPathCommand");
        command.setSource(source);
        args = this.createAttributeMap();
        args.put("startNode", vector.getAttribute("startNode"));
        args.put("endNode", vector.getAttribute("endNode"));
        args.put("entityGkey", pathGkey);
        args.put("closeListener", getNetworkRefreshListener());

        commands.put(command, args);
      }
    }else if ("YardBinPath".equals(vector.getAttribute("entityId"))) {
      // Bin path connection menu: edit, row vertex and path commands for stack blocks, and delete
      // for an ingress or egress connection.
      Serializable yardBinPathGkey = (Serializable) vector.getAttribute("gkey");
      String owningBinVectorId = (String)vector.getAttribute("yardBinPathOwnerId");
      String owningBinLabel = (String)vector.getAttribute(YardCompoundField.BPH_OWNER_BIN_NAME.getFieldId());

      //Edit YardBinPath
      command = buildCommand("editYardBinPathCommand");
      List<Serializable> source = new ArrayList<Serializable>();
      source.add(yardBinPathGkey);
      command.setSource(source);
      args = this.createAttributeMap();
      args.put("entityGkey", yardBinPathGkey);
      args.put("closeListener", getNetworkRefreshListener());
      commands.put(command, args);
      //If the owning bin is a StackBlock, also offer creating and deleting the row vertices & paths
      if (_controller.getYardBinLayerManager() != null) {
        ZVector binVector = _controller.getYardBinLayerManager().getLayer().getVector(owningBinVectorId);
        if (binVector != null && AbstractBin.isBinSubTypeInstanceOf((String) binVector.getAttribute("subType"), StackBlock.class)) {
          //Create rows vertices & paths
          command = buildCommand("createRowVerticesAndPathsCommand");
          args = this.createAttributeMap();
          args.put("yardBinPathGkey", yardBinPathGkey);
          args.put("closeListener", getNetworkRefreshListener());
          commands.put(command, args);
          command = buildCommand("deleteRowVerticesAndPathsCommand");
          args = this.createAttributeMap();
          args.put("entityGkey", yardBinPathGkey);
          args.put("closeListener", getNetworkRefreshListener());
          commands.put(command, args);
        }
      }

      PropertyKey labelKey = null;
      Serializable vertexGkey = null;
      String metafieldId = null;

      // Ingress wins when both vertex attributes are set; with neither set, no delete entry is
      // offered.
      if (vector.getAttribute(YardField.BPH_INGRESS_VERTEX.getFieldId()) != null) {
        labelKey = YardPropertyKeys.LABEL_INGRESS;
        vertexGkey = (Serializable) vector.getAttribute(YardField.BPH_INGRESS_VERTEX.getFieldId());
        metafieldId = YardField.BPH_INGRESS_VERTEX.getFieldId();

      }else if (vector.getAttribute(YardField.BPH_EGRESS_VERTEX.getFieldId()) != null) {
        labelKey = YardPropertyKeys.LABEL_EGRESS;
        vertexGkey = (Serializable) vector.getAttribute(YardField.BPH_EGRESS_VERTEX.getFieldId());
        metafieldId = YardField.BPH_EGRESS_VERTEX.getFieldId();
      }

      if(labelKey != null){
        command = buildCommand("deleteYardBinPathCommand");
        command.setSource(source);
        args = this.createAttributeMap();
        // The ingress or egress label is translated through the controller's request context and
        // passed as the "label" attribute.
        args.put("label", _controller.getRequestContext().getMessageTranslator().getMessage(labelKey));
        args.put(YardCompoundField.BPH_OWNER_BIN_NAME.getFieldId(), owningBinLabel);

        if(metafieldId != null){
          args.put(metafieldId, vertexGkey);
        }
        args.put("entityGkey", yardBinPathGkey);
        args.put("closeListener", getNetworkRefreshListener());
        commands.put(command, args);
      }
    }else if ("TransferZoneAssociation".equals(vector.getAttribute("entityId"))) {
      // Transfer zone association menu: edit and delete, both refreshing the bin layer without
      // arguments.
      Serializable tzAssociationGey = (Serializable) vector.getAttribute("gkey");
      //1. Edit TZ Association
      command = buildCommand("editTZAssociationCommand");
      List<Serializable> source = new ArrayList<Serializable>();
      source.add(tzAssociationGey);
      command.setSource(source);
      args = this.createAttributeMap();
      args.put("entityGkey", tzAssociationGey);
      args.put("closeListener", this.getYardBinLayerRefreshListener());
      commands.put(command, args);

      //2. Delete TZ Association
      args = this.createAttributeMap();
      // Delete passes the stowage and transfer zone bin names read from the vector under their
      // qualified ids.
      args.put(YardCompoundField.TZA_STOWAGE_BIN_NAME.getQualifiedId(), vector.getAttribute(YardCompoundField.TZA_STOWAGE_BIN_NAME.getQualifiedId()));
      args.put(YardCompoundField.TZA_TRANSFER_ZONE_BIN_NAME.getQualifiedId(), vector.getAttribute(YardCompoundField.TZA_TRANSFER_ZONE_BIN_NAME.getQualifiedId()));
      args.put("entityGkey", tzAssociationGey);

      args.put("closeListener", getYardBinLayerRefreshListener());
      command = buildCommand("deleteTZAssociationCommand");
      commands.put(command, args);

    }else if ("YardOriginTransform".equals(vector.getAttribute("entityId"))) {
      // Origin transform menu: edit and delete scoped to the yard model through XYSHIFT_BIN_MODEL;
      // both close by redrawing the axes and the origin marker.
      Serializable originTransformGkey = (Serializable) vector.getAttribute("gkey");
      //1. Edit Origin/Transform
      command = buildCommand("editOriginTransformCommand");
      List<Serializable> source = new ArrayList<Serializable>();
      source.add(originTransformGkey);
      command.setSource(source);
      args = this.createAttributeMap();
      args.put("entityGkey", originTransformGkey);
      args.put("masterRefFieldId", YardField.XYSHIFT_BIN_MODEL.getFieldId());
      args.put("masterRefFieldValue", _controller.getYardModelGkey());
      args.put("closeListener", this.getAnchorOriginAndXYAxisLayerRefreshListener());
      commands.put(command, args);

      //2. Delete Origin/Transform
      command = buildCommand("deleteOriginTransformCommand");
      command.setSource(source);
      args = this.createAttributeMap();
      // Delete receives the transform's id from the vector, alongside its gkey.
      args.put(YardField.XYSHIFT_ID.getFieldId(), vector.getAttribute(YardField.XYSHIFT_ID.getFieldId()));
      args.put("entityGkey", originTransformGkey);
      args.put("masterRefFieldId", YardField.XYSHIFT_BIN_MODEL.getFieldId());
      args.put("masterRefFieldValue", _controller.getYardModelGkey());
      args.put("closeListener", this.getAnchorOriginAndXYAxisLayerRefreshListener());
      commands.put(command, args);

    }

    // For an entityId with no branch, this is the empty map created above.
    return commands;
  }

  /**
   * Title for the vertices table, with the yard model bin name as the message argument, translated
   * through the ZK request context.
   */
  private String getNullSpatialVerticesListTitle() {
    MessageTranslator translator = ZkRequestContextFactory.currentZkRequestContext().getMessageTranslator();
    return translator.getMessage(YardPropertyKeys.LABEL_NULL_SPATIAL_VERTICES_LIST_TITLE,
            new Object[]{_controller.getYardModelBinName() });
  }

  /**
   * Same pattern for the berth markers table title.
   */
  private String getNullSpatialBerthMarkersListTitle() {
    MessageTranslator translator = ZkRequestContextFactory.currentZkRequestContext().getMessageTranslator();
    return translator.getMessage(YardPropertyKeys.LABEL_NULL_SPATIAL_BERTH_MARKERS_LIST_TITLE,
        new Object[]{ _controller.getYardModelBinName() });
  }

  /**
   * Reads the parent bin field of the given AbstractBin entity; for rail and crane tracks this is
   * the owning track plan.
   */
  private Serializable getOwningTrackPlanGkey(Serializable inTrackGkey)
  {
    return (Serializable)FrameworkPresentationUtils.getEntityFieldValue("AbstractBin",inTrackGkey,BinField.ABN_PARENT_BIN);
  }

  /**
   * Same pattern for the blocks table title.
   */
  private String getNullSpatialBlocksListTitle() {
    MessageTranslator translator = ZkRequestContextFactory.currentZkRequestContext().getMessageTranslator();
    return translator.getMessage(YardPropertyKeys.LABEL_NULL_SPATIAL_BLOCKS_LIST_TITLE,
            new Object[]{ _controller.getYardModelBinName() });
  }

  /**
   * Hides bin path, berth marker path and connection point vectors from the default path network.
   * The filter is set before refresh, so the redraw uses it.
   */
  public void filterBinPathsFromYardPathNetwork() {

    List<YardEditorVectorTypeFactory.YardEditorVectorType> excludeVectors = new ArrayList<YardEditorVectorTypeFactory.YardEditorVectorType>();
    excludeVectors.add(YardEditorVectorTypeFactory.YARD_BIN_PATH);
    excludeVectors.add(YardEditorVectorTypeFactory.BERTH_MARKER_PATH);
    excludeVectors.add(YardEditorVectorTypeFactory.BIN_PATH_CONNECTION_POINTS);
    _controller.getYardPathNetworkManager().setEditorViewFilter(new YardEditorViewFilter(excludeVectors));
   _controller.getYardPathNetworkManager().refresh();
  }

  /**
   * Replaces the excluding filter with one built without an exclusion list and redraws the
   * network.
   */
  public void restoreBinPathsFromYardPathNetwork() {
    _controller.getYardPathNetworkManager().setEditorViewFilter(new YardEditorViewFilter());
    _controller.getYardPathNetworkManager().refresh();
  }

  /**
   * Hides the origin transform XY axis vectors through the layer manager's filter, then redraws.
   */
  public void filterXYAxes() {
    List<YardEditorVectorTypeFactory.YardEditorVectorType> excludeVectors = new ArrayList<YardEditorVectorTypeFactory.YardEditorVectorType>();
    excludeVectors.add(YardEditorVectorTypeFactory.ORIGIN_TRANSFORM_XY_AXIS);
    _controller.getXYAxisLayerManager().setEditorViewFilter(new YardEditorViewFilter(excludeVectors));
    _controller.getXYAxisLayerManager().refresh();
  }

  /**
   * Restores the XY axes with a filter built without exclusions and redraws.
   */
  public void restoreXYAxes() {
    _controller.getXYAxisLayerManager().setEditorViewFilter(new YardEditorViewFilter());
    _controller.getXYAxisLayerManager().refresh();
  }

  /**
   * Does nothing when the bin layer reports no berth markers; otherwise it passes every vector of
   * the bin layer, not only markers, to the default path network manager.
   */
  public void addBerthMarkerNodesToYardPathNetwork() {
    if (_controller.getYardBinLayerManager().hasBerthMarkers()) {
      List<ZVector>vectors = _controller.getYardBinLayerManager().getLayer().getVectors();
      _controller.getYardPathNetworkManager().addBerthMarkerNodes(vectors);
    }
  }

  /**
   * Close listener that redraws the whole bin layer through the no-argument refresh command.
   */
  public AbstractCarinaEventListener getYardBinLayerRefreshListener() {
    return new AbstractCarinaEventListener() {
      @Override
      protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
        executeCommand("refreshYardBinLayerCommand");
      }
    };
  }

  /**
   * Close listener that redraws only the XY axis layer.
   */
  public AbstractCarinaEventListener getXYAxisLayerRefreshListener() {
    return new AbstractCarinaEventListener() {
      @Override
      protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
        executeCommand("refreshXYAxesCommand");
      }
    };
  }

  /**
   * Redraws the axes first and then the origin marker, since both depend on the origin transform.
   */
  public AbstractCarinaEventListener getAnchorOriginAndXYAxisLayerRefreshListener() {
    return new AbstractCarinaEventListener() {
      @Override
      protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
        executeCommand("refreshXYAxesCommand");
        executeCommand("refreshOriginMarkerCommand");
      }
    };
  }

  /**
   * Redraws only network nodes, used after a vertex edit.
   */
  private AbstractCarinaEventListener getNetworkNodeLayerRefreshListener(){
    return new AbstractCarinaEventListener(){
      @Override
      protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
        executeCommand("refreshYardPathNetworkNodesCommand");
      }
    };
  }

  /**
   * Redraws the whole default path network, used after path and bin path changes.
   */
  private AbstractCarinaEventListener getNetworkRefreshListener(){
    return new AbstractCarinaEventListener(){
      @Override
      protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
        executeCommand("refreshYardPathNetworkCommand");
      }
    };
  }

  /**
   * Removes the vertices table controller when its dialog closes, so refresh commands no longer
   * reach it.
   */
  private AbstractCarinaEventListener getNullSpatialVerticesTableCloseListener() {
    return new AbstractCarinaEventListener(){
      @Override
      protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
        executeCommand("removeNullSpatialVerticesControlerCommand");
      }
    };
  }

  /**
   * Removes the blocks table controller on close.
   */
  private AbstractCarinaEventListener getNullSpatialBlocksTableCloseListener() {
    return new AbstractCarinaEventListener(){
      @Override
      protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
        executeCommand("removeNullSpatialBlocksControlerCommand");
      }
    };
  }

  /**
   * Removes the berth markers table controller on close.
   */
  private AbstractCarinaEventListener getNullSpatialBerthMarkersTableCloseListener() {
    return new AbstractCarinaEventListener(){
      @Override
      protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
        executeCommand("removeNullSpatialBerthMarkersControlerCommand");
      }
    };
  }

  /**
   * Close listener that refreshes a single bin. Defaults from the arguments are overridden by a
   * Map event source: built with gkey 42, "StackBlock" and UPDATE, an event source {entityGkey:
   * 57} refreshes with 57, "StackBlock" and UPDATE.
   */
  public AbstractCarinaEventListener getYardBinLayerRefreshListener(final Serializable inEntityGkey,
                                                                    final String inEntityName,
                                                                    final FormAction inFormAction) {
    return new AbstractCarinaEventListener() {
      @Override
      protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
        Map resultMap = new HashMap();
        resultMap.put("entityGkey", inEntityGkey);
        resultMap.put("entityname", inEntityName);
        resultMap.put("formAction", inFormAction);

        // A null event or a source that is not a Map keeps the defaults.
        if (inCarinaUIEvent != null) {
          if (inCarinaUIEvent.getSource() instanceof Map) {
            resultMap.putAll((Map) inCarinaUIEvent.getSource());
          }
        }

        Serializable binGkey = (Serializable)resultMap.get("entityGkey");
        String className = (String)resultMap.get("entityname");
        FormAction formAction = (FormAction) resultMap.get("formAction");

        // The same refresh command as the no-argument listener, given explicit arguments whose
        // types line up by position with the values: Serializable, String and FormAction.
        IBaseCommand cmd = buildCommand("refreshYardBinLayerCommand");
        cmd.setAttribute("methodArguments", new Object[]{binGkey, className, formAction});
        cmd.setAttribute("methodArgumentTypes", new Class[]{Serializable.class, String.class, FormAction.class});
        executeCommand(cmd);
      }
    };
  }

    /**
     * Exposes the controller's check for basic yard data, the same condition that gates the GPS
     * and visibility commands above.
     */
    public boolean isBasicYardDataSet() {
      return _controller.isBasicYardDataSet();
    }

    /**
     * Maps a requested command id to a user action name; buildCommand looks it up with the id it
     * was given, so the keys must match those ids exactly.
     */
    private static final Map<String, String> COMMAND_USER_ACTION_MAP = new HashMap<String, String>();
    static {
            //Have mappings to be created as:
            //[CONTROLLER_COMMAND]=[USER_ACTION]
    COMMAND_USER_ACTION_MAP.put("uploadMapImageCommand", ArgoUserActions.YARD_IMPORT_MAP.getName());
    COMMAND_USER_ACTION_MAP.put("importCompiledYardFileCommand", ArgoUserActions.YARD_IMPORT_COMPILED_YARD_FILE.getName());
    COMMAND_USER_ACTION_MAP.put("importBerthsTextFileCommand", ArgoUserActions.YARD_IMPORT_BERTH_TEXT_FILE.getName());
    COMMAND_USER_ACTION_MAP.put("exportCompiledYardFileCommand", ArgoUserActions.YARD_EXPORT_COMPILED_YARD_FILE.getName());
    COMMAND_USER_ACTION_MAP.put("deleteReferencePointsCommand", ArgoUserActions.YARD_DELETE_REFERENCE_POINT.getName());
    COMMAND_USER_ACTION_MAP.put("editYardVertexCommand", ArgoUserActions.YARD_EDIT_YARD_VERTEX.getName());
    COMMAND_USER_ACTION_MAP.put("deleteYardVertexCommand", ArgoUserActions.YARD_DELETE_YARD_VERTEX.getName());
    COMMAND_USER_ACTION_MAP.put("convertYardPathToTwoWayPathCommand", ArgoUserActions.YARD_CONVERT_TO_TWO_WAY_PATH.getName());
    COMMAND_USER_ACTION_MAP.put("convertYardTwoWayToOneWayPathCommand", ArgoUserActions.YARD_CONVERT_TO_ONE_WAY_PATH.getName());
    COMMAND_USER_ACTION_MAP.put("generatePathSpacesCommand", ArgoUserActions.YARD_GENERATE_PATH_SPACES.getName());
    COMMAND_USER_ACTION_MAP.put("viewNullSpatialVerticesCommand", ArgoUserActions.YARD_UNSPECIFIED_YARD_VERTICES.getName());
    COMMAND_USER_ACTION_MAP.put("deleteYardPathCommand", ArgoUserActions.YARD_DELETE_YARD_PATH.getName());
    COMMAND_USER_ACTION_MAP.put("editNonStackBlockCommand", ArgoUserActions.YARD_EDIT_NON_STACK_BLOCK.getName());
    COMMAND_USER_ACTION_MAP.put("showNonStackBlockCloneFormCommand", ArgoUserActions.YARD_CLONE_NON_STACK_BLOCK.getName());
    COMMAND_USER_ACTION_MAP.put("editStackBlockCommand", ArgoUserActions.YARD_EDIT_STACK_BLOCK.getName());
    COMMAND_USER_ACTION_MAP.put("showStackBlockCloneFormCommand", ArgoUserActions.YARD_CLONE_STACK_BLOCK.getName());
    // Keyed on the id alone, so every deleteBinCommand, whether for a block, track plan, rail
    // track, crane track or berth, gets the yard block deletion action.
    COMMAND_USER_ACTION_MAP.put("deleteBinCommand", ArgoUserActions.YARD_DELETE_YARD_BLOCK.getName());
    COMMAND_USER_ACTION_MAP.put("addYardSectionsCommand", ArgoUserActions.YARD_ADD_YARD_SECTION.getName());
    COMMAND_USER_ACTION_MAP.put("editYardSectionsCommand", ArgoUserActions.YARD_EDIT_YARD_SECTION.getName());
    COMMAND_USER_ACTION_MAP.put("editTrackPlanCommand", ArgoUserActions.YARD_EDIT_TRACK_PLAN.getName());
    COMMAND_USER_ACTION_MAP.put("showTrackPlanCloneFormCommand", ArgoUserActions.YARD_CLONE_TRACK_PLAN.getName());
    COMMAND_USER_ACTION_MAP.put("showRailTrackCloneFormCommand", ArgoUserActions.YARD_CLONE_RAIL_TRACK.getName());
    COMMAND_USER_ACTION_MAP.put("regenRailTrackGeometriesCommand", ArgoUserActions.YARD_REGEN_TRACK_AND_SPOT.getName());
    COMMAND_USER_ACTION_MAP.put("editBerthCommand", ArgoUserActions.YARD_EDIT_BERTH.getName());
    COMMAND_USER_ACTION_MAP.put("showBerthCloneFormCommand", ArgoUserActions.YARD_CLONE_BERTH.getName());
    COMMAND_USER_ACTION_MAP.put("deleteBinGeometriesCommand", ArgoUserActions.YARD_RESET_GEOMETRIES.getName());
    COMMAND_USER_ACTION_MAP.put("regenStackBlockGeometriesCommand", ArgoUserActions.YARD_REGENERATE_GEOMETRIES.getName());
    // The block-level regeneration; "regenAllBinNamesCommand" below gets a separate yard-model
    // action even though it uses the same bean.
    COMMAND_USER_ACTION_MAP.put("regenBinNameCachesCommand", ArgoUserActions.YARD_REGENERATE_STACK_BLOCK_BIN_NAMES.getName());
    COMMAND_USER_ACTION_MAP.put("editYardBinPathCommand", ArgoUserActions.YARD_EDIT_BIN_PATH_CONNECTION.getName());
    COMMAND_USER_ACTION_MAP.put("deleteYardBinPathCommand", ArgoUserActions.YARD_DELETE_BIN_PATH_CONNECTION.getName());
    COMMAND_USER_ACTION_MAP.put("openReeferMonitorRangeCommand", ArgoUserActions.YARD_ADD_REEFER_MONITOR_RANGE.getName());
    COMMAND_USER_ACTION_MAP.put("createRowVerticesAndPathsCommand", ArgoUserActions.YARD_GENERATE_ROW_VERTICES_PATHS.getName());
    COMMAND_USER_ACTION_MAP.put("deleteRowVerticesAndPathsCommand", ArgoUserActions.YARD_DELETE_ROW_VERTICES_PATHS.getName());
    COMMAND_USER_ACTION_MAP.put("applyYardModelChangesToYard", ArgoUserActions.YARD_APPLY_YARD_MODEL_CHANGE.getName());
    COMMAND_USER_ACTION_MAP.put("setGpsMarkerCommand", ArgoUserActions.YARD_SET_GPS_MARKER.getName());
    COMMAND_USER_ACTION_MAP.put("clearGpsMarkerCommand", ArgoUserActions.YARD_CLEAR_GPS_MARKER.getName());
    COMMAND_USER_ACTION_MAP.put("editTZAssociationCommand", ArgoUserActions.YARD_EDIT_TZ_ASSOCIATION.getName());
    COMMAND_USER_ACTION_MAP.put("deleteTZAssociationCommand", ArgoUserActions.YARD_DELETE_TZ_ASSOCIATION.getName());
    COMMAND_USER_ACTION_MAP.put("addBerthMarkerCommand", ArgoUserActions.YARD_ADD_BERTH_MARKER.getName());
    COMMAND_USER_ACTION_MAP.put("openBerthMarkerCommand", ArgoUserActions.YARD_EDIT_BERTH_MARKER.getName());
    COMMAND_USER_ACTION_MAP.put("showBerthMarkerCloneFormCommand", ArgoUserActions.YARD_CLONE_BERTH_MARKER.getName());
    COMMAND_USER_ACTION_MAP.put("deleteBerthMarkerCommand", ArgoUserActions.YARD_DELETE_BERTH_MARKER.getName());
    COMMAND_USER_ACTION_MAP.put("viewLogicalBlocksCommand", ArgoUserActions.YARD_EDIT_LOGICAL_BLOCK.getName());
    COMMAND_USER_ACTION_MAP.put("viewNullSpatialYardBlocksCommand", ArgoUserActions.YARD_UNSPECIFIED_YARD_BLOCKS.getName());
    COMMAND_USER_ACTION_MAP.put("viewNullSpatialBerthMarkersCommand", ArgoUserActions.YARD_UNSPECIFIED_BERTH_MARKERS.getName());
    // Distinct from the block-level entry above because buildCommand looks up by the requested id
    // rather than the bean name.
    COMMAND_USER_ACTION_MAP.put("regenAllBinNamesCommand", ArgoUserActions.YARD_REGENERATE_YARD_MODEL_BIN_NAMES.getName());
    COMMAND_USER_ACTION_MAP.put("hideYardBinLayerCommand", ArgoUserActions.YARD_HIDE_YARD_BLOCKS.getName());
    COMMAND_USER_ACTION_MAP.put("showYardBinLayerCommand", ArgoUserActions.YARD_SHOW_YARD_BLOCKS.getName());
    COMMAND_USER_ACTION_MAP.put("validateYardModelCommand", ArgoUserActions.YARD_VALIDATE_YARD_MODEL.getName());

    }
}
