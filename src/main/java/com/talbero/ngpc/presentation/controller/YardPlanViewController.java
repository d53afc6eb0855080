/*
 * Drives a websocket-backed graphic view of a whole yard plan. When the view is composed it
 * resolves the yard and spatial facades from the application context and builds a
 * YardPlanViewModel for the yard key in the exposed "source" attribute. It then sizes the view in
 * pixels as model width or height times scale, e.g. width 100 at scale 2 gives "200px". Once
 * realized it pushes that model to the client as INIT_YARD_PLAN, serialized through getGson, so
 * viewComposed must run first. Client messages come back through the inbound handler, which opens
 * a block window or shows a context menu for the selected blocks.
 */
package com.talbero.ngpc.presentation.controller;

import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talbero.carina.rest.constant.CarinaFieldNamingStrategy;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.graphic.AbstractGraphicWsController;
import com.talbero.framework.presentation.graphic.IGraphicWsView;
import com.talbero.framework.presentation.ui.json.CompressibleModelIterableTypeAdapter;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.zk.view.map.ZPolygon;
import com.talbero.ngpc.presentation.command.OpenBlockUnitListInWindowCommand;
import com.talbero.ngpc.presentation.command.OpenYardBlockInWindowCommand;
import com.talbero.ngpc.presentation.view.YardBlockViewModel;
import com.talbero.ngpc.presentation.view.YardPlanViewModel;
import com.talbero.ngpc.presentation.view.ZPolygonAdapter;
import com.talbero.spatial.portal.ISpatialBizFacade;
import com.talbero.yard.YardField;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.YardStoreBlock;
import com.talbero.yard.presentation.YardPresentationUtils;
import com.talbero.yard.zk.server.application.controller.MapReferencePoints;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.apache.log4j.Logger;

public class YardPlanViewController extends AbstractGraphicWsController {

    private IYardBizFacade _yardBizFacade;
    private ISpatialBizFacade _spatialBizFacade;
    private YardPlanViewModel _yardPlanViewModel;
    /**
     * Reference-point map keyed by Long that is passed to YardPlanViewModel.create; it is created
     * with the controller and lives as long as this instance.
     */
    private final Map<Long, MapReferencePoints> _cacheRefPoints = new HashMap<>();

    /**
     * Keys of the context-menu map built for SHOW_CONTEXT_MENU; each one groups the gkeys of the
     * selected blocks of one position kind.
     */
    public static final String SPECIFIC_POS_BLOCK = "SpecificPosBlock";
    public static final String NON_SPECIFIC_POS_BLOCK = "NonSpecificPosBlock";

    /**
     * Incoming types are compared with the constant's name, so the client must send exactly these
     * strings.
     */
    private enum InboundMessageType {
        OPEN_YARD_BLOCK,
        SHOW_CONTEXT_MENU
    }

    private enum OutboundMessageType {
        INIT_YARD_PLAN
    }

    private static final Logger LOGGER = Logger.getLogger(YardPlanViewController.class);

    private YardPlanViewController() {
    }

    @Override
    public void viewComposed() {
        super.viewComposed();
        _yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        _spatialBizFacade = (ISpatialBizFacade) PortalApplicationContext.getBean("spatialBizFacade");

        // The yard gkey is the first element of the "source" list; a missing attribute or an empty
        // list fails here with an exception instead of producing a view.
        Long yardGkey = (Long) ((List) getExposedAttributes().get("source")).get(0);
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        try {
            _yardPlanViewModel = YardPlanViewModel.create(_yardBizFacade, _spatialBizFacade, FrameworkPresentationUtils.getUserContext(), yardGkey, _cacheRefPoints, mc);
        } catch (BizViolation inBizViolation) {
            throw BizFailure.wrap(inBizViolation);
        }

        ((IGraphicWsView) getView()).setWidth(_yardPlanViewModel.getWidth() * _yardPlanViewModel.getScale() + "px");
        ((IGraphicWsView) getView()).setHeight(_yardPlanViewModel.getHeight() * _yardPlanViewModel.getScale() + "px");
    }

    @Override
    public void realized() {
        super.realized();

        sendData(OutboundMessageType.INIT_YARD_PLAN.toString(), _yardPlanViewModel);
    }

    public YardPlanViewModel getYardPlanViewModel() {
        return _yardPlanViewModel;
    }

    @Override
    protected BiConsumer<String, Object> getInboundMessageHandler() {
        // The handler is built once and cached, so every later call returns the same lambda.
        if (_messageHandler == null) {
            _messageHandler = (inInBoundMessage, inPayload) -> {
                if (inInBoundMessage.equals(InboundMessageType.OPEN_YARD_BLOCK.toString())) {
                    // OPEN_YARD_BLOCK carries the block gkey as a decimal string, e.g. "42"
                    // becomes 42L; a non-numeric payload throws NumberFormatException.
                    long gkey = Long.parseLong((String) inPayload);
                    IYardStore yardStore = YardPresentationUtils.getYardStore();
                    assert yardStore != null;
                    YardStoreBlock yardStoreBlock = yardStore.getBlocks().get(gkey);
                    IBaseCommand blockCommand;
                    if (yardStoreBlock != null) {
                        YardBlockTypeEnum yardBlockType = (YardBlockTypeEnum) yardStoreBlock.getFieldValue(YardField.AYBLK_BLOCK_TYPE);
                        // Only a block found in the store with a specific-position type opens the
                        // block window; a block with no type, any other type, or a gkey absent
                        // from the store falls back to the unit list window.
                        if (yardBlockType != null && YardPresentationUtils.isSpecificPosBlock(yardBlockType.getName())) {
                            blockCommand = new OpenYardBlockInWindowCommand();
                        } else {
                            blockCommand = new OpenBlockUnitListInWindowCommand();
                        }
                    } else {
                        blockCommand = new OpenBlockUnitListInWindowCommand();
                    }
                    // Either command receives its target as a one-element source list holding the
                    // gkey.
                    List<Serializable> sourceList = new ArrayList<>();
                    sourceList.add(gkey);
                    blockCommand.setSource(sourceList);
                    blockCommand.execute();
                } else if (inInBoundMessage.equals(InboundMessageType.SHOW_CONTEXT_MENU.toString())) {
                    // LinkedHashMap keeps the buckets in the order their first block appeared,
                    // which is the order that is logged and passed to the menu.
                    Map<String, List<Serializable>> contextMenuData = new LinkedHashMap<>();
                    // The payload holds one [gkeyString, blockType] list per selected block; lists
                    // shorter than two elements are skipped, and types that are neither specific
                    // nor non-specific position are dropped.
                    List<List<Object>> selectedBlockGkeys = (List<List<Object>>) inPayload;
                    selectedBlockGkeys.forEach(inList -> {
                        if (!inList.isEmpty() && inList.size() > 1) {
                            Long gkey = Long.parseLong((String) inList.get(0));
                            String blockType = ((String) inList.get(1));
                            if (YardPresentationUtils.isSpecificPosBlock(blockType)) {
                                contextMenuData.computeIfAbsent(SPECIFIC_POS_BLOCK, k -> new ArrayList<>()).add(gkey);
                            } else if (YardPresentationUtils.isNonSpecificPosBlock(blockType)) {
                                contextMenuData.computeIfAbsent(NON_SPECIFIC_POS_BLOCK, k -> new ArrayList<>()).add(gkey);
                            }
                        }
                    });
                    // Logs the grouped selection as key=list pairs joined by commas, e.g.
                    // SpecificPosBlock=[10, 11],NonSpecificPosBlock=[12].
                    LogUtils.forceLogAtDebug(LOGGER, "SHOW_CONTEXT_MENU: " + Joiner.on(",").withKeyValueSeparator("=").join(contextMenuData));
                    // No extra attributes are passed to the menu from this view.
                    Map<String, Object> attributes = new HashMap<>();
                    ((IGraphicWsView) getView()).showContextMenu(contextMenuData, attributes);
                }
            };
        }
        return _messageHandler;
    }

    @Override
    protected Gson getGson() {
        if (_gson == null) {
            // Built once: ZPolygon values go through ZPolygonAdapter, lists of YardBlockViewModel
            // go through CompressibleModelIterableTypeAdapter, and field names follow the
            // underscore naming strategy, so the client reads the JSON under those names.
            _gson = new GsonBuilder()
                    .registerTypeAdapter(ZPolygon.class, new ZPolygonAdapter())
                    .registerTypeAdapter(new TypeToken<List<YardBlockViewModel>>() {
                    }.getType(), new CompressibleModelIterableTypeAdapter())
                    .setFieldNamingStrategy(CarinaFieldNamingStrategy.UNDERSCORE_FIELD_NAMING_STRATEGY).create();
        }
        return _gson;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Dropping the reference releases the plan model; getYardPlanViewModel returns null
        // afterwards.
        if (_yardPlanViewModel != null) {
            _yardPlanViewModel = null;
        }
    }
}
