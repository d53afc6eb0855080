/*
 * Renders one yard's plan in a web-socket backed ZK view and turns client requests into block
 * windows and context menus. doAfterCompose resolves the yard and spatial facades, builds the plan
 * view model for the yard gkey and sizes the view. realized then pushes that model to the client
 * as INIT_YARD_PLAN, so composition has to run first. Client messages reach the lazily created
 * handler from getInboundMessageHandler, which either opens a window for one block or groups
 * selected blocks by positioning kind for a context menu. getGson supplies a cached Gson set up
 * with the polygon, block-list and underscore field-naming rules.
 */
package com.talbero.ngpc.zk.controller;

import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talbero.carina.rest.constant.CarinaFieldNamingStrategy;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.ui.json.CompressibleModelIterableTypeAdapter;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.zk.controller.ZkWebSocketController;
import com.talbero.framework.zk.view.ZkScriptWrapper;
import com.talbero.framework.zk.view.map.ZPolygon;
import com.talbero.ngpc.presentation.view.YardBlockViewModel;
import com.talbero.ngpc.presentation.view.YardPlanViewModel;
import com.talbero.ngpc.presentation.view.ZPolygonAdapter;
import com.talbero.ngpc.zk.command.OpenBlockUnitListInWindowCommand;
import com.talbero.ngpc.zk.command.OpenYardBlockInWindowCommand;
import com.talbero.spatial.portal.ISpatialBizFacade;
import com.talbero.yard.YardField;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.YardStoreBlock;
import com.talbero.yard.presentation.YardPresentationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.apache.log4j.Logger;

/**
 * Yard plan view controller, renders the yard plan and handles block open and context menu requests.
 */
public class YardPlanViewController extends ZkWebSocketController{


  /**
   * Context menu key for selected blocks whose type passes
   * YardPresentationUtils.isSpecificPosBlock.
   */
  public static final String SPECIFIC_POS_BLOCK = "SpecificPosBlock";


  /**
   * Context menu key for selected blocks whose type passes
   * YardPresentationUtils.isNonSpecificPosBlock.
   */
  public static final String NON_SPECIFIC_POS_BLOCK = "NonSpecificPosBlock";

  private IYardBizFacade _yardBizFacade;
  private ISpatialBizFacade _spatialBizFacade;
  private YardPlanViewModel _yardPlanViewModel;
  private IYardStore _yardStore;
  private BiConsumer<String, Object> _messageHandler;
  private Gson _gson;

  private static final Logger LOGGER = Logger.getLogger(YardPlanViewController.class);

  private YardPlanViewController() {

  }

  @Override
  public void doAfterCompose(ZkScriptWrapper inView) throws Exception {
    super.doAfterCompose(inView);

    _yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
    _spatialBizFacade = (ISpatialBizFacade) PortalApplicationContext.getBean("spatialBizFacade");

    // The yard gkey is the first element of the exposed "source" list; a missing attribute, an
    // empty list or a non-Long element fails here with an exception.
    Long yardGkey = (Long) ((List) getExposedAttributes().get("source")).get(0);
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();

    // The model's width and height are multiplied by its scale to size the view in pixels, e.g.
    // width 400 at scale 2 gives "800px".
    _yardPlanViewModel = YardPlanViewModel.create(_yardBizFacade, _spatialBizFacade,
                                                  FrameworkPresentationUtils.getUserContext(),
                                                  yardGkey,
                                                  mc);

    ((ZkScriptWrapper) getView()).setWidth(_yardPlanViewModel.getWidth() * _yardPlanViewModel.getScale() + "px");
    ((ZkScriptWrapper) getView()).setHeight(_yardPlanViewModel.getHeight() * _yardPlanViewModel.getScale() + "px");

  }

  @Override
  public void realized() {
    super.realized();
    // Sends the model built in doAfterCompose; the message type string is the enum constant's
    // name.
    sendData(OutboundMessageType.INIT_YARD_PLAN.toString(), _yardPlanViewModel);
  }

  public YardPlanViewModel getYardPlanViewModel() {
    return _yardPlanViewModel;
  }

  private enum InboundMessageType {
    OPEN_YARD_BLOCK,
    SHOW_CONTEXT_MENU
  }

  private enum OutboundMessageType {
    INIT_YARD_PLAN
  }

  protected BiConsumer<String, Object> getInboundMessageHandler() {
    // Built once and cached in _messageHandler, so every call returns the same handler instance.
    if (_messageHandler == null) {
      _messageHandler = (inInBoundMessage, inPayload) -> {
        if (inInBoundMessage.equals(InboundMessageType.OPEN_YARD_BLOCK.toString())) {
          // The payload is the block gkey as a decimal string; non-numeric text throws
          // NumberFormatException.
          long gkey = Long.parseLong((String) inPayload);
          IYardStore yardStore = YardPresentationUtils.getYardStore();
          YardStoreBlock yardStoreBlock = yardStore.getBlocks().get(gkey);
          IBaseCommand blockCommand;
          // A block missing from the yard store falls through to the unit list window, as does any
          // block whose type is not specific-position.
          if (yardStoreBlock != null &&
              YardPresentationUtils.isSpecificPosBlock(((YardBlockTypeEnum) yardStoreBlock.getFieldValue(YardField.AYBLK_BLOCK_TYPE)).getName())) {
            blockCommand = new OpenYardBlockInWindowCommand();
          }
          else {
            blockCommand = new OpenBlockUnitListInWindowCommand();
          }
          List<Serializable> sourceList = new ArrayList<>();
          //this should be the yard block gkey
          sourceList.add(gkey);
          blockCommand.setSource(sourceList);
          blockCommand.execute();
        } else if (inInBoundMessage.equals(InboundMessageType.SHOW_CONTEXT_MENU.toString())) {
          // LinkedHashMap keeps the categories in the order their first block appears, which is
          // also the order they are logged in.
          Map<String, List<Serializable>> contextMenuData = new LinkedHashMap<>();
          // The payload is a list of [gkey string, block type string] entries. Entries with fewer
          // than two elements are skipped, and types that are neither specific nor non-specific
          // position are dropped. E.g. [["101", t], ["7"]] with t specific-position gives
          // {SpecificPosBlock=[101]}.
          List<List<Object>> selectedBlockGkeys = (List<List<Object>>) inPayload;
          selectedBlockGkeys.forEach(inList -> {
            if (!inList.isEmpty() && inList.size() > 1) {
              Long gkey1 = Long.parseLong((String) inList.get(0));
              String blockType = (String) inList.get(1);
              if (YardPresentationUtils.isSpecificPosBlock(blockType)) {
                contextMenuData.computeIfAbsent(SPECIFIC_POS_BLOCK, k -> new ArrayList<>()).add(gkey1);
              } else if (YardPresentationUtils.isNonSpecificPosBlock(blockType)) {
                contextMenuData.computeIfAbsent(NON_SPECIFIC_POS_BLOCK, k -> new ArrayList<>()).add(gkey1);
              }
            }
          });
          LogUtils.forceLogAtDebug(LOGGER, "SHOW_CONTEXT_MENU: " + Joiner.on(",").withKeyValueSeparator("=").join(contextMenuData));
          Map<String, Object> attributes = new HashMap<>();
          showContextMenu(contextMenuData, attributes);
        }
      };
    }
    return _messageHandler;
  }

  protected Gson getGson() {
    // Created on first call and reused afterwards.
    if (_gson == null) {
      // Polygons and lists of block view models get their own adapters, and field names follow the
      // underscore naming strategy.
      _gson = new GsonBuilder().registerTypeAdapter(ZPolygon.class, new ZPolygonAdapter())
                               .registerTypeAdapter(new TypeToken<List<YardBlockViewModel>>() {
                               }.getType(),
                                                    new CompressibleModelIterableTypeAdapter())
                               .setFieldNamingStrategy(CarinaFieldNamingStrategy.UNDERSCORE_FIELD_NAMING_STRATEGY)
                               .create();
    }
    return _gson;
  }

}
