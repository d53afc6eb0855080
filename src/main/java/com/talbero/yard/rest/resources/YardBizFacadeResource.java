/*
 * Exposes yard-model lookups and yard geometry queries as JAX-RS GET endpoints that return XML
 * beans, plus two plain-text CHE range assignment handlers. Each request looks up its facade beans
 * (yard, argo, spatial) from the application context and builds its own system user context and
 * message collector. It then converts ValueHolder or QueryResult data into NodeField,
 * NodeValueHolder, Units or Bins beans. The geometry endpoints share one scheme: four reference
 * points from the bin model map yard X/Y in centimetres to longitude/latitude and back. An
 * optional yard origin id adds affine transforms or a crane-track mapping, and results are nested
 * as model, block, section and stack. The only shared mutable state is a static flag that lets the
 * bin polygon tree be reinitialized once, before the first nearest-bin lookup.
 */
package com.talbero.yard.rest.resources;

import com.google.common.base.Preconditions;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.portal.IArgoBizFacade;
import com.talbero.argo.rest.beans.GeoCartPointType;
import com.talbero.argo.rest.beans.RailPlatformType;
import com.talbero.argo.rest.beans.RailSlotType;
import com.talbero.argo.rest.beans.RailcarJAXBType;
import com.talbero.argo.rest.beans.Railcars;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.model.BinPolygon;
import com.talbero.spatial.portal.ISpatialBizFacade;
import com.talbero.spatial.util.GeoPoint;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.xpscache.util.RefIDPosition;
import com.talbero.xpscache.yardmodel.impl.AbstractXpsYardBin;
import com.talbero.yard.YardField;
import com.talbero.yard.business.ChePositionUpdateProcessor;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.rest.beans.BinTypeEnum;
import com.talbero.yard.rest.beans.Bins;
import com.talbero.yard.rest.beans.BlockType;
import com.talbero.yard.rest.beans.BlockTypeEnum;
import com.talbero.yard.rest.beans.ModelType;
import com.talbero.yard.rest.beans.NodeField;
import com.talbero.yard.rest.beans.NodeFieldOnly;
import com.talbero.yard.rest.beans.NodeValueHolder;
import com.talbero.yard.rest.beans.NodeValueHolderList;
import com.talbero.yard.rest.beans.SectionType;
import com.talbero.yard.rest.beans.SpatialPointType;
import com.talbero.yard.rest.beans.StackType;
import com.talbero.yard.rest.beans.UnitType;
import com.talbero.yard.rest.beans.Units;
import com.talbero.yard.rest.beans.YardPointType;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.util.AffineTransformation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Path(YardBizFacadeResource.YARD_BIZ_FACADE)
public class YardBizFacadeResource {

    /**
     * Static, so every request and instance shares it. It starts false, and getNearestBin flips it
     * with compareAndSet, so reInitializeBinPolygonTree is run by the first caller only. Callers
     * that lose the compareAndSet skip the reinitialization and go straight on to
     * resolveNearestBin.
     */
    private static AtomicBoolean binPolygonTreeInitialized = new AtomicBoolean();
    public static final String YARD_BIZ_FACADE = "yard/bizFacade";

    /**
     * Sub-path constants for the GET endpoints. Each value is the literal URL segment and need not
     * match the Java method name: GET_YARD_BINS_GEODETIC_INFO, for example, is served by
     * getYardBinGeodeticInfo.
     */
    public static final String GET_YARD_MODEL_NAME = "getYardModelName";
    public static final String GET_YARD_BLOCKS_FOR_YARD = "getYardBlocksForYard";
    public static final String GET_MAX_TIER_FOR_STACK_BLOCK = "getMaxTierForStackBlock";
    public static final String GET_STACK_BLOCK_BY_NAME = "getStackBlockByName";
    public static final String GET_STACK_BLOCK_BY_KEY = "getStackBlockByKey";
    public static final String GET_YARD_SECTION_BY_KEY = "getYardSectionByKey";
    public static final String GET_YARD_SECTION_BY_BLOCK_KEY_AND_ROW_IDX = "getYardSectionByBlockKeyAndRowIdx";
    public static final String GET_YARD_STACK_BY_KEY = "getYardStackByKey";
    public static final String GET_YARD_STACK_BY_SECTION_KEY_AND_COLUMN_IDX = "getYardStackBySectionKeyAndColumnIdx";
    public static final String GET_YARD_SECTIONS_FOR_YARD_BLOCK = "getYardSectionsForYardBlock";
    public static final String GET_STACK_BLOCK_MIN_COLUMN_IDX = "getStackBlockMinColumnIndex";
    public static final String GET_STACK_BLOCK_MAX_COLUMN_IDX = "getStackBlockMaxColumnIndex";

    public static final String GET_YARD_STACKS_FOR_YARD_SECTION = "getYardStacksForYardSection";
    public static final String GET_YARD_SECTION_ROW_NAME = "getYardSectionRowName";
    public static final String GET_YARD_SECTION_FIRST_COLUMN = "getYardSectionFirstColumn";
    public static final String GET_YARD_SECTION_LAST_COLUMN = "getYardSectionLastColumn";
    public static final String GET_YARD_SECTION_FIRST_TIER = "getYardSectionFirstTier";
    public static final String GET_YARD_SECTION_LAST_TIER = "getYardSectionLastTier";
    public static final String GET_YARD_STACK_COLUMN_NAME = "getYardStackColumnName";
    public static final String GET_YARD_STACK_TIER_NAME = "getYardStackTierName";

    /**
     * Served by getAncestorBin, which reads BIN_KEY and ANCESTOR_LEVEL.
     */
    public static final String GET_ANCESTOR_BIN = "getAncestorBin";

    /**
     * Served by getYardBinGeodeticInfo. POSITION_REFID names its query parameter carrying the
     * position string that RefIDPosition.create parses.
     */
    public static final String GET_YARD_BINS_GEODETIC_INFO = "getYardBinsGeodeticInfo";
    public static final String POSITION_REFID = "positionRefID";


    /**
     * Paths of the two circle endpoints. The plural one returns every intersecting bin. The
     * singular one returns a single nearest bin, checked against the radius.
     */
    public static final String GET_INTERSECTING_YARD_BINS_LAT_LONG = "getIntersectingYardBinsLatLong";
    public static final String GET_INTERSECTING_YARD_BIN_LAT_LONG = "getIntersectingYardBinLatLong";
    public static final String GET_YARD_MODEL_LAT_LONG_ANCHOR_INFO = "getYardModelLatLongAnchorInfo";
    public static final String GET_UFVS_WITHIN_XY_CIRCLE = "getYardUfvsWithinXYCircle";
    public static final String GET_UFVS_WITHIN_LAT_LONG_CIRCLE = "getYardUfvsWithinLatLongCircle";

    /**
     * Query parameter names. The operator, complex, facility and yard ids are always passed
     * together to the argo facade, which resolves them to a bin model gkey or a yard gkey. The
     * *_KEY parameters carry gkeys that are bound directly as Long.
     */
    public static final String OPERATOR_ID = "operatorId";
    public static final String COMPLEX_ID = "complexId";
    public static final String FACILITY_ID = "facilityId";
    public static final String YARD_ID = "yardId";
    public static final String YARD_KEY = "yardKey";
    public static final String BIN_KEY = "binKey";
    public static final String BLOCK_KEY = "blockKey";
    public static final String BLOCK_NAME = "blockName";
    public static final String SECTION_KEY = "sectionKey";
    public static final String ROW_INDEX = "rowIndex";
    public static final String STACK_KEY = "stackKey";
    public static final String COLUMN_INDEX = "columnIndex";
    public static final String TIER = "tier";
    public static final String ANCESTOR_LEVEL = "ancestorLevel";

    /**
     * Circle parameters. The centre is given either as latitude/longitude in degrees or as yard
     * X/Y coordinates. The radius is in centimetres, the unit the X/Y geometry uses throughout.
     */
    public static final String CIRCLE_CENTER_X_CM = "circleCenterXcm";
    public static final String CIRCLE_CENTER_Y_CM = "circleCenterYcm";
    public static final String CIRCLE_CENTER_LAT_DEG = "circleCenterLat";
    public static final String CIRCLE_CENTER_LONG_DEG = "circleCenterLong";
    public static final String CIRCLE_RADIUS_CM = "circleRadiusCm";
    public static final String CIRCLE_CENTER_XCOORD = "circleCenterXcoord";
    public static final String CIRCLE_CENTER_YCOORD = "circleCenterYcoord";
    /**
     * Compass heading in degrees, which is turned into a rotation relative to the yard X/Y axes by
     * the bearing step of the circle endpoints.
     */
    public static final String GEODETIC_HEADING_DEG = "geodeticHeadingDeg";
    /**
     * Selects yard-origin transforms or a crane track for the geodetic and circle endpoints; a
     * blank value means plain yard X/Y.
     */
    public static final String YARD_ORIGIN_ID = "yardOriginID";
    /**
     * Paths of the two plain-text assignment handlers, whose inputs include BLOCK_NAME and
     * CHE_SHORT_NAME.
     */
    public static final String ASSIGN_CHE_RANGE = "assignCheRange";
    public static final String ASSIGN_CHE_RANGE_TO_LANE = "assignCheRangeToLane";
    public static final String CHE_SHORT_NAME = "cheShortName";

    /**
     * Joins a railcar name and a platform into a platform name, e.g. RC1 + . + 2 gives RC1.2.
     */
    private static final String DOT = ".";
    /**
     * Inserted between the platform name and the slot column when naming rail slots found by the
     * circle query, e.g. RC1.2 + B + 03 gives RC1.2B03.
     */
    private static final String BOTTOM = "B";
    /**
     * Rail slot basic lengths. A BASIC20 slot's name goes into StackType.name and a BASIC40 slot's
     * into altName. Any other value leaves both unset, while the stack bean is still added.
     */
    private static final String BASIC_LENGTH_20 = "BASIC20";
    private static final String BASIC_LENGTH_40 = "BASIC40";

    /**
     * Decimal places kept by ArgoUtils.roundDecimalDigits when cartesian X/Y values are written to
     * response beans; latitude and longitude are never passed through it.
     */
    private static final int DECIMAL_DIGITS = 2;
    /**
     * Plain-text body returned by the assignment handlers when their message collector holds no
     * error.
     */
    private static final String SUCCESS_STRING = "SUCCESS";

    /**
     * Looks up the yardManager bean on every call. It performs the conversions between crane-track
     * points and N4XY points, in both directions.
     */
    @NotNull
    private static IYardManager getYardManager() {
        return (IYardManager)Roastery.getBean("yardManager");
    }

    private static final Logger LOGGER = Logger.getLogger(YardBizFacadeResource.class);

    /**
     * Resolves the bin model gkey from the four ids, then asks the yard facade for that model's
     * name. The reply is always one NodeFieldOnly keyed by YRDMDL_MODEL_NAME. The collector is
     * never read, so a failed lookup shows up only as whatever value the facade returned.
     */
    @GET
    @Path(GET_YARD_MODEL_NAME)
    @Produces(MediaType.APPLICATION_XML)
    public NodeFieldOnly getYardModelName(@QueryParam(OPERATOR_ID) String inOperatorId,
                                          @QueryParam(COMPLEX_ID) String inComplexId,
                                          @QueryParam(FACILITY_ID) String inFacilityId,
                                          @QueryParam(YARD_ID) String inYardId) {
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // Global scope with a null key, because the yard is identified by the four ids rather than
        // by a scope key.
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.GLOBAL, null);
        IYardBizFacade yardBizFacade = getYardBizFacadeBean();
        IArgoBizFacade argoBizFacade = getArgoBizFacadeBean();
        Serializable modelGkey = argoBizFacade.getBinModelGkeyForYard(userContext, mc, inOperatorId, inComplexId, inFacilityId, inYardId);
        String yardName = yardBizFacade.getYardModelName(userContext, mc, modelGkey);
        NodeFieldOnly nodeField = new NodeFieldOnly();
        nodeField.setKey(YardField.YRDMDL_MODEL_NAME.getFieldId());
        nodeField.setValue(yardName);
        return nodeField;
    }

    /**
     * Lists the yard's blocks under a yard-scope context with the fixed key 1L rather than ids
     * from the request. Each QueryResult row becomes one NodeValueHolder carrying the primary key
     * field id and value, plus one NodeField per returned field. A null result yields an empty
     * list.
     */
    @GET
    @Path(GET_YARD_BLOCKS_FOR_YARD)
    @Produces(MediaType.APPLICATION_XML)
    public NodeValueHolderList getYardBlocksForYard() {
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, 1L);
        IYardBizFacade yardBizFacade = getYardBizFacadeBean();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        QueryResult result = yardBizFacade.getYardBlocksForYard(userContext, mc);
        NodeValueHolderList nodeValueHolderList = new NodeValueHolderList();
        if (result != null) {
            List<NodeValueHolder> nvhList = nodeValueHolderList.getValueHolder();
            // Rows are read by index up to getTotalResultCount, so the result must hold every
            // counted row.
            for (int i = 0; i < result.getTotalResultCount(); i++) {
                ValueHolder vh = result.getValueHolder(i);
                NodeValueHolder nvh = new NodeValueHolder();
                // Every row must carry a primary key, since its toString is taken without a null
                // check.
                nvh.setPrimaryKey(vh.getPrimaryKeyField().getFieldId());
                nvh.setPrimaryValue(vh.getEntityPrimaryKey().toString());
                   List<NodeField> fieldList = nvh.getField();
                for (MetafieldId id : vh.getFields()) {
                    NodeField nf = new NodeField();
                    nf.setKey(id.getFieldId());
                    Object value = vh.getFieldValue(id);
                    // Null field values stay in the list with a null value, so the client still
                    // sees every key the facade returned.
                    nf.setValue((value != null) ? value.toString() : null);
                    fieldList.add(nf);
                }
                nvhList.add(nvh);
            }
        }
        return nodeValueHolderList;
    }

    /**
     * Returns the block's highest tier as text under the ABN_Z_INDEX_MAX key. The facade must
     * return a non-null tier, because toString is called on it directly.
     */
    @GET
    @Path(GET_MAX_TIER_FOR_STACK_BLOCK)
    @Produces(MediaType.APPLICATION_XML)
    public NodeField getMaxTierForStackBlock(@QueryParam(BLOCK_KEY) Long inBlockGkey) {
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, 1L);
        IYardBizFacade yardBizFacade = getYardBizFacadeBean();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        Long maxTier = yardBizFacade.getMaxTierForStackBlock(userContext, mc, inBlockGkey);
        NodeField nvh = new NodeField();
        nvh.setKey(BinField.ABN_Z_INDEX_MAX.getFieldId());
        nvh.setValue(maxTier.toString());
        return nvh;
    }

    /**
     * Looks up a stack block by name. When the facade returns null, the reply is an empty
     * NodeValueHolder with no key and no fields rather than an error, so clients must test for the
     * missing primary key.
     */
    @GET
    @Path(GET_STACK_BLOCK_BY_NAME)
    @Produces(MediaType.APPLICATION_XML)
    public NodeValueHolder getStackBlockByName(@QueryParam(BLOCK_NAME) String inBlockName) {
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, 1L);
        IYardBizFacade yardBizFacade = getYardBizFacadeBean();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        ValueHolder vh = yardBizFacade.getStackBlockFromName(userContext, mc, inBlockName);
        NodeValueHolder nvh = new NodeValueHolder();
        if (vh != null) {
            nvh.setPrimaryKey(vh.getPrimaryKeyField().getFieldId());
            nvh.setPrimaryValue(vh.getEntityPrimaryKey().toString());
               List<NodeField> fieldList = nvh.getField();
            for (MetafieldId id : vh.getFields()) {
                NodeField nf = new NodeField();
                nf.setKey(id.getFieldId());
                Object value = vh.getFieldValue(id);
                nf.setValue((value != null) ? value.toString() : null);
                fieldList.add(nf);
            }
        }
        return nvh;
    }

    /**
     * Same conversion as getStackBlockByName, but the block is found by gkey. A missing block also
     * gives an empty NodeValueHolder.
     */
    @GET
    @Path(GET_STACK_BLOCK_BY_KEY)
    @Produces(MediaType.APPLICATION_XML)
    public NodeValueHolder getStackBlockByKey(@QueryParam(BLOCK_KEY) Long inBlockGkey) {
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, 1L);
        IYardBizFacade yardBizFacade = getYardBizFacadeBean();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        ValueHolder vh = yardBizFacade.getStackBlockFromGkey(userContext, mc, inBlockGkey);
        NodeValueHolder nvh = new NodeValueHolder();
        if (vh != null) {
            nvh.setPrimaryKey(vh.getPrimaryKeyField().getFieldId());
            nvh.setPrimaryValue(vh.getEntityPrimaryKey().toString());
               List<NodeField> fieldList = nvh.getField();
            for (MetafieldId id : vh.getFields()) {
                NodeField nf = new NodeField();
                nf.setKey(id.getFieldId());
                Object value = vh.getFieldValue(id);
                nf.setValue((value != null) ? value.toString() : null);
                fieldList.add(nf);
            }
        }
        return nvh;
    }

    /**
     * Fetches one section by its gkey and copies all its fields. A missing section produces an
     * empty holder.
     */
    @GET
    @Path(GET_YARD_SECTION_BY_KEY)
    @Produces(MediaType.APPLICATION_XML)
    public NodeValueHolder getYardSectionByKey(@QueryParam(SECTION_KEY) Long inSectionGkey) {
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, 1L);
        IYardBizFacade yardBizFacade = getYardBizFacadeBean();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        ValueHolder vh = yardBizFacade.getYardSectionFromSectionGKey(userContext, mc, inSectionGkey);
        NodeValueHolder nvh = new NodeValueHolder();
        if (vh != null) {
            nvh.setPrimaryKey(vh.getPrimaryKeyField().getFieldId());
            nvh.setPrimaryValue(vh.getEntityPrimaryKey().toString());
               List<NodeField> fieldList = nvh.getField();
            for (MetafieldId id : vh.getFields()) {
                NodeField nf = new NodeField();
                nf.setKey(id.getFieldId());
                Object value = vh.getFieldValue(id);
                nf.setValue((value != null) ? value.toString() : null);
                fieldList.add(nf);
            }
        }
        return nvh;
    }

    /**
     * Finds the section at a row index within a block. Both the gkey and the row index are passed
     * through unchecked, and a null reply gives an empty holder.
     */
    @GET
    @Path(GET_YARD_SECTION_BY_BLOCK_KEY_AND_ROW_IDX)
    @Produces(MediaType.APPLICATION_XML)
    public NodeValueHolder getYardSectionByBlockKeyAndRowIdx(@QueryParam(BLOCK_KEY) Long inBlockGkey,
                                                             @QueryParam(ROW_INDEX) Long inRowIndex) {
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, 1L);
        IYardBizFacade yardBizFacade = getYardBizFacadeBean();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        ValueHolder vh = yardBizFacade.getYardSectionFromBlockAndRow(userContext, mc, inBlockGkey, inRowIndex);
        NodeValueHolder nvh = new NodeValueHolder();
        if (vh != null) {
            nvh.setPrimaryKey(vh.getPrimaryKeyField().getFieldId());
            nvh.setPrimaryValue(vh.getEntityPrimaryKey().toString());
                List<NodeField> fieldList = nvh.getField();
            for (MetafieldId id : vh.getFields()) {
                NodeField nf = new NodeField();
                nf.setKey(id.getFieldId());
                Object value = vh.getFieldValue(id);
                nf.setValue((value != null) ? value.toString() : null);
                fieldList.add(nf);
            }
        }
        return nvh;
    }

    /**
     * Stack lookup by gkey, converted field by field in the same way as the section lookups.
     */
    @GET
    @Path(GET_YARD_STACK_BY_KEY)
    @Produces(MediaType.APPLICATION_XML)
    public NodeValueHolder getYardStackByKey(@QueryParam(STACK_KEY) Long inStackGkey) {
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, 1L);
        IYardBizFacade yardBizFacade = getYardBizFacadeBean();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        ValueHolder vh = yardBizFacade.getYardStackFromGkey(userContext, mc, inStackGkey);
        NodeValueHolder nvh = new NodeValueHolder();
        if (vh != null) {
            nvh.setPrimaryKey(vh.getPrimaryKeyField().getFieldId());
            nvh.setPrimaryValue(vh.getEntityPrimaryKey().toString());
                List<NodeField> fieldList = nvh.getField();
            for (MetafieldId id : vh.getFields()) {
                NodeField nf = new NodeField();
                nf.setKey(id.getFieldId());
                Object value = vh.getFieldValue(id);
                nf.setValue((value != null) ? value.toString() : null);
                fieldList.add(nf);
            }
        }
        return nvh;
    }

    /**
     * Finds the stack at a column index within a section. A null reply yields an empty holder.
     */
    @GET
    @Path(GET_YARD_STACK_BY_SECTION_KEY_AND_COLUMN_IDX)
    @Produces(MediaType.APPLICATION_XML)
    public NodeValueHolder getYardStackBySectionKeyAndColumnIdx(@QueryParam(SECTION_KEY) Long inSectionGkey,
                                                                @QueryParam(COLUMN_INDEX) Long inColumnIndex) {
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, 1L);
        IYardBizFacade yardBizFacade = getYardBizFacadeBean();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        ValueHolder vh = yardBizFacade.getYardStackFromSectionAndColumn(userContext, mc, inSectionGkey, inColumnIndex);
        NodeValueHolder nvh = new NodeValueHolder();
        if (vh != null) {
            nvh.setPrimaryKey(vh.getPrimaryKeyField().getFieldId());
            nvh.setPrimaryValue(vh.getEntityPrimaryKey().toString());
                List<NodeField> fieldList = nvh.getField();
            for (MetafieldId id : vh.getFields()) {
                NodeField nf = new NodeField();
                nf.setKey(id.getFieldId());
                Object value = vh.getFieldValue(id);
                nf.setValue((value != null) ? value.toString() : null);
                fieldList.add(nf);
            }
        }
        return nvh;
    }

    /**
     * Lists a block's sections. Each row is converted as in getYardBlocksForYard, and a null
     * result gives an empty list.
     */
    @GET
    @Path(GET_YARD_SECTIONS_FOR_YARD_BLOCK)
    @Produces(MediaType.APPLICATION_XML)
    public NodeValueHolderList getYardSectionsForYardBlock(@QueryParam(BLOCK_KEY) Long inBlockGkey) {
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, 1L);
        IYardBizFacade yardBizFacade = getYardBizFacadeBean();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        QueryResult result = yardBizFacade.getYardSectionsForYardBlock(userContext, mc, inBlockGkey);
        NodeValueHolderList nodeValueHolderList = new NodeValueHolderList();
        if (result != null) {
            List<NodeValueHolder> nvhList = nodeValueHolderList.getValueHolder();
            for (int i = 0; i < result.getTotalResultCount(); i++) {
                ValueHolder vh = result.getValueHolder(i);
                NodeValueHolder nvh = new NodeValueHolder();
                nvh.setPrimaryKey(vh.getPrimaryKeyField().getFieldId());
                nvh.setPrimaryValue(vh.getEntityPrimaryKey().toString());
                List<NodeField> fieldList = nvh.getField();
                for (MetafieldId id : vh.getFields()) {
                    NodeField nf = new NodeField();
                    nf.setKey(id.getFieldId());
                    Object value = vh.getFieldValue(id);
                    nf.setValue((value != null) ? value.toString() : null);
                    fieldList.add(nf);
                }
                nvhList.add(nvh);
            }
        }
        return nodeValueHolderList;
    }

    /**
     * Returns the block's lowest column index. The maximum endpoint and both section column
     * endpoints use the same AST_COL_INDEX key, so clients tell the values apart only by the path
     * they called.
     */
    @GET
    @Path(GET_STACK_BLOCK_MIN_COLUMN_IDX)
    @Produces(MediaType.APPLICATION_XML)
    public NodeField getStackBlockMinColumnIndex(@QueryParam(BLOCK_KEY) Long inBlockGkey) {
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, 1L);
        IYardBizFacade yardBizFacade = getYardBizFacadeBean();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        Long firstColumn = yardBizFacade.getStackBlockMinColumnIndex(userContext, mc, inBlockGkey);
        NodeField nvh = new NodeField();
        nvh.setKey(BlockField.AST_COL_INDEX.getFieldId());
        nvh.setValue(firstColumn.toString());
        return nvh;
    }

    /**
     * Highest column index of the block, keyed AST_COL_INDEX like the minimum. The facade's value
     * must be non-null for toString.
     */
    @GET
    @Path(GET_STACK_BLOCK_MAX_COLUMN_IDX)
    @Produces(MediaType.APPLICATION_XML)
    public NodeField getStackBlockMaxColumnIndex(@QueryParam(BLOCK_KEY) Long inBlockGkey) {
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, 1L);
        IYardBizFacade yardBizFacade = getYardBizFacadeBean();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        Long lastColumn = yardBizFacade.getStackBlockMaxColumnIndex(userContext, mc, inBlockGkey);
        NodeField nvh = new NodeField();
        nvh.setKey(BlockField.AST_COL_INDEX.getFieldId());
        nvh.setValue(lastColumn.toString());
        return nvh;
    }

    /**
     * Lists a section's stacks row by row, in the same holder format as the other list endpoints;
     * a null result gives an empty list.
     */
    @GET
    @Path(GET_YARD_STACKS_FOR_YARD_SECTION)
    @Produces(MediaType.APPLICATION_XML)
    public NodeValueHolderList getYardStacksForYardSection(@QueryParam(SECTION_KEY) Long inSectionGkey) {
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, 1L);
        IYardBizFacade yardBizFacade = getYardBizFacadeBean();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        QueryResult result = yardBizFacade.getYardStacksForYardSection(userContext, mc, inSectionGkey);
        NodeValueHolderList nodeValueHolderList = new NodeValueHolderList();
        if (result != null) {
            List<NodeValueHolder> nvhList = nodeValueHolderList.getValueHolder();
            for (int i = 0; i < result.getTotalResultCount(); i++) {
                ValueHolder vh = result.getValueHolder(i);
                NodeValueHolder nvh = new NodeValueHolder();
                nvh.setPrimaryKey(vh.getPrimaryKeyField().getFieldId());
                nvh.setPrimaryValue(vh.getEntityPrimaryKey().toString());
                List<NodeField> fieldList = nvh.getField();
                for (MetafieldId id : vh.getFields()) {
                    NodeField nf = new NodeField();
                    nf.setKey(id.getFieldId());
                    Object value = vh.getFieldValue(id);
                    nf.setValue((value != null) ? value.toString() : null);
                    fieldList.add(nf);
                }
                nvhList.add(nvh);
            }
        }
        return nodeValueHolderList;
    }

    /**
     * First column of a section, returned as text under AST_COL_INDEX.
     */
    @GET
    @Path(GET_YARD_SECTION_FIRST_COLUMN)
    @Produces(MediaType.APPLICATION_XML)
    public NodeField getYardSectionFirstColumn(@QueryParam(SECTION_KEY) Long inSectionGkey) {
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, 1L);
        IYardBizFacade yardBizFacade = getYardBizFacadeBean();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        Long firstColumn = yardBizFacade.getYardSectionFirstColumn(userContext, mc, inSectionGkey);
        NodeField nvh = new NodeField();
        nvh.setKey(BlockField.AST_COL_INDEX.getFieldId());
        nvh.setValue(firstColumn.toString());
        return nvh;
    }

    /**
     * Last column of a section, also returned under AST_COL_INDEX.
     */
    @GET
    @Path(GET_YARD_SECTION_LAST_COLUMN)
    @Produces(MediaType.APPLICATION_XML)
    public NodeField getYardSectionLastColumn(@QueryParam(SECTION_KEY) Long inSectionGkey) {
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, 1L);
        IYardBizFacade yardBizFacade = getYardBizFacadeBean();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        Long lastColumn = yardBizFacade.getYardSectionLastColumn(userContext, mc, inSectionGkey);
        NodeField nvh = new NodeField();
        nvh.setKey(BlockField.AST_COL_INDEX.getFieldId());
        nvh.setValue(lastColumn.toString());
        return nvh;
    }

    /**
     * Lowest tier of a section, returned under ABN_Z_INDEX_MIN.
     */
    @GET
    @Path(GET_YARD_SECTION_FIRST_TIER)
    @Produces(MediaType.APPLICATION_XML)
    public NodeField getYardSectionFirstTier(@QueryParam(SECTION_KEY) Long inSectionGkey) {
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, 1L);
        IYardBizFacade yardBizFacade = getYardBizFacadeBean();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        Long tier = yardBizFacade.getYardSectionFirstTier(userContext, mc, inSectionGkey);
        NodeField nvh = new NodeField();
        nvh.setKey(BinField.ABN_Z_INDEX_MIN.getFieldId());
        nvh.setValue(tier.toString());
        return nvh;
    }

    /**
     * Highest tier of a section, returned under ABN_Z_INDEX_MAX, the same key
     * getMaxTierForStackBlock uses.
     */
    @GET
    @Path(GET_YARD_SECTION_LAST_TIER)
    @Produces(MediaType.APPLICATION_XML)
    public NodeField getYardSectionLastTier(@QueryParam(SECTION_KEY) Long inSectionGkey) {
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, 1L);
        IYardBizFacade yardBizFacade = getYardBizFacadeBean();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        Long tier = yardBizFacade.getYardSectionLastTier(userContext, mc, inSectionGkey);
        NodeField nvh = new NodeField();
        nvh.setKey(BinField.ABN_Z_INDEX_MAX.getFieldId());
        nvh.setValue(tier.toString());
        return nvh;
    }

    /**
     * Looks up the display name of a tier within a stack and returns it under ABN_NAME. A null
     * name is passed through as a null value rather than failing.
     */
    @GET
    @Path(GET_YARD_STACK_TIER_NAME)
    @Produces(MediaType.APPLICATION_XML)
    public NodeField getYardStackTierName(@QueryParam(STACK_KEY) Long inStackGkey, @QueryParam(TIER) Long inTier) {
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, 1L);
        IYardBizFacade yardBizFacade = getYardBizFacadeBean();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        String tierName = yardBizFacade.getYardStackTierName(userContext, mc, inStackGkey, inTier);
        NodeField nvh = new NodeField();
        nvh.setKey(BinField.ABN_NAME.getFieldId());
        nvh.setValue(tierName);
        return nvh;
    }

    /**
     * Asks the spatial facade for the primary key of the bin's ancestor at the given level and
     * returns it under ABN_GKEY. The facade must return a non-null key for toString.
     */
    @GET
    @Path(GET_ANCESTOR_BIN)
    @Produces(MediaType.APPLICATION_XML)
    public NodeField getAncestorBin(@QueryParam(BIN_KEY) Long inBinKey, @QueryParam(ANCESTOR_LEVEL) Long inAncestorLevel) {
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, 1L);
        ISpatialBizFacade bizFacade = (ISpatialBizFacade) PortalApplicationContext.getBean("spatialBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        Serializable binGkey = bizFacade.getPrimaryKeyAncestorBinAtLevel(userContext, mc, inBinKey, inAncestorLevel);
        NodeField nvh = new NodeField();
        nvh.setKey(BinField.ABN_GKEY.getFieldId());
        nvh.setValue(binGkey.toString());
        return nvh;
    }

    /**
     * Finds units within a lat/long circle in the yard resolved from the four ids. The Units reply
     * echoes the circle centre and radius, then holds one UnitType per returned value holder, with
     * only that holder's non-null fields set. No results leaves only the echoed circle. The radius
     * must be supplied, since longValue is called on it before the query result is checked.
     */
    @GET
    @Path(GET_UFVS_WITHIN_LAT_LONG_CIRCLE)
    @Produces(MediaType.APPLICATION_XML)
    public Units getYardUfvsWithinLatLongCircle(@QueryParam(OPERATOR_ID) String inOperatorId,
                                                @QueryParam(COMPLEX_ID) String inComplexId,
                                                @QueryParam(FACILITY_ID) String inFacilityId,
                                                @QueryParam(YARD_ID) String inYardId,
                                                @QueryParam(CIRCLE_CENTER_LAT_DEG) Double inCircleCenterLatDeg,
                                                @QueryParam(CIRCLE_CENTER_LONG_DEG) Double inCircleCenterLongDeg,
                                                @QueryParam(CIRCLE_RADIUS_CM) Double inCircleRadiusCm) {
        LOGGER.debug("getYardUfvsWithinLatLongCircle: operator, complex, facility, yard, lat, long, radius: " +
                inOperatorId + ", " + inComplexId + ", " + inFacilityId + ", " + inYardId + ", " +
                inCircleCenterLatDeg + ", " + inCircleCenterLongDeg + ", " + inCircleRadiusCm);
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.GLOBAL, null);
        // Fields requested for each unit. The loop below reads exactly these four, plus the entity
        // primary key.
        MetafieldIdList mfs = new MetafieldIdList(new MetafieldId[]{
                UnitField.UFV_UNIT_ID,
                UnitField.UFV_PRIMARY_EQ_LENGTH_MM,
                UnitField.UFV_PRIMARY_EQ_HEIGHT_MM,
                UnitField.UFV_POS_SLOT});
        IYardBizFacade yardBizFacade = getYardBizFacadeBean();
        IArgoBizFacade argoBizFacade = getArgoBizFacadeBean();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // The unit query takes the yard gkey, not the bin model gkey that the bin endpoints use.
        Serializable yardGkey = argoBizFacade.getYardGkeyForYard(userContext, mc, inOperatorId, inComplexId, inFacilityId, inYardId);
        List<ValueHolder> ufvResults =
                yardBizFacade.getYardUfvsWithinLatLongCircle(userContext, mc, yardGkey, mfs, inCircleCenterLatDeg, inCircleCenterLongDeg, inCircleRadiusCm);
        Units unitsList = new Units();
        // longValue truncates, so a radius of 150.9 cm is echoed as 150.
        unitsList.setRadiusCm(inCircleRadiusCm.longValue());
        SpatialPointType spt = new SpatialPointType();
        spt.setLatDeg(inCircleCenterLatDeg);
        spt.setLongDeg(inCircleCenterLongDeg);
        unitsList.setLocation(spt);
        if (ufvResults != null && !ufvResults.isEmpty()) {
            for (int i = 0; i < ufvResults.size(); i++) {
                ValueHolder vh = ufvResults.get(i);
                UnitType unitType = new UnitType();
                // objToLong parses the key's string form, so a key whose text is not a whole
                // number throws NumberFormatException.
                Long gkey = objToLong(vh.getEntityPrimaryKey());
                if (gkey != null) {
                    unitType.setGkey(gkey);
                }
                String unitId = objToString(vh.getFieldValue(UnitField.UFV_UNIT_ID));
                if (unitId != null) {
                    unitType.setEquipmentId(unitId);
                }
                String length = objToString(vh.getFieldValue(UnitField.UFV_PRIMARY_EQ_LENGTH_MM));
                if (length != null) {
                    unitType.setLength(length);
                }
                String height = objToString(vh.getFieldValue(UnitField.UFV_PRIMARY_EQ_HEIGHT_MM));
                if (height != null) {
                    unitType.setHeight(height);
                }
                String posSlot = objToString(vh.getFieldValue(UnitField.UFV_POS_SLOT));
                if (posSlot != null) {
                    unitType.setPosition(posSlot);
                }
                unitsList.getUnit().add(unitType);
            }
            LOGGER.debug("getYardUfvsWithinLatLongCircle: Found " + ufvResults.size() + " units.");
        }
        return unitsList;
    }

    /**
     * Fetches the argoBizFacade bean from the portal context on each call; no reference is kept
     * between calls.
     */
    private static IArgoBizFacade getArgoBizFacadeBean() {
        return (IArgoBizFacade) PortalApplicationContext.getBean("argoBizFacade");
    }

    /**
     * Describes one position as a model, plus the block, section and stack chain that contains it.
     * The model comes from the bin model gkey, with an anchor point at its polygon centroid in
     * both X/Y and lat/long. The position reference decides the rest. A yard qualifier walks the
     * model's descendant bins, and a rail qualifier reads railcar platform and slot geometry. An
     * unparseable reference still returns the model, only without descendants.
     */
    @GET
    @Path(GET_YARD_BINS_GEODETIC_INFO)
    @Produces(MediaType.APPLICATION_XML)
    public Bins getYardBinGeodeticInfo(@QueryParam(OPERATOR_ID) String inOperatorId,
                                    @QueryParam(COMPLEX_ID) String inComplexId,
                                    @QueryParam(FACILITY_ID) String inFacilityId,
                                    @QueryParam(YARD_ID) String inYardId,
                                    @QueryParam(POSITION_REFID) String inPositionRefId,
                                    @QueryParam(YARD_ORIGIN_ID) String inYardOriginId
    ) {
        LOGGER.debug("getYardBinsGeodeticInfo: operator, complex, facility, positionRefId, yardOriginId: " +
                     inOperatorId + ", " + inComplexId + ", " + inFacilityId + ", " + inYardId + ", " + inPositionRefId + ", " + inYardOriginId);
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.GLOBAL, null);
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardBizFacade yardBizFacade = getYardBizFacadeBean();
        IArgoBizFacade argoBizFacade = getArgoBizFacadeBean();
        Serializable modelGkey = argoBizFacade.getBinModelGkeyForYard(userContext, mc, inOperatorId, inComplexId, inFacilityId, inYardId);

        // All four transformations stay null unless a yard origin id is given and the facade
        // returns a map. This method hands only the inverse rotation and the inverse translation
        // to JTSUtils.transformGeometry.
        AffineTransformation originRotation = null;
        AffineTransformation originRotationInverse = null;
        AffineTransformation translation = null;
        AffineTransformation translationInverse = null;

        if (StringUtils.isNotBlank(inYardOriginId)) {
            Map<String, AffineTransformation> transformationMap = yardBizFacade.getXYShiftAffineTransformation(userContext, mc, modelGkey, inYardOriginId);
            if (transformationMap != null) {
                // Read from fixed map keys. A key missing from the map leaves that transformation
                // null.
                originRotation = transformationMap.get("rotationAffTrans");
                originRotationInverse = transformationMap.get("rotationAffTransInverse");
                translation = transformationMap.get("translationAffTrans");
                translationInverse = transformationMap.get("translationAffTransInverse");
            }
        }

        Bins binsList = new Bins();
        // Fields fetched for the model and reused, with additions and removals, for every
        // descendant bin.
        MetafieldIdList mfs = new MetafieldIdList(new MetafieldId[] {
                BinField.ABN_NAME,
                BinField.ABN_NAME_ALT,
                BinField.ABN_POLYGON,
                BinField.ABN_GEODETIC_ANCHOR_LATITUDE,
                BinField.ABN_GEODETIC_ANCHOR_LONGITUDE,
                BinField.ABN_GEODETIC_ANCHOR_ORIENTATION,
                BinField.ABN_CENTERLINE,
                BinCompoundField.ABN_PARENT_BIN_NAME,
                BinCompoundField.ABN_BIN_TYPE_ID
        });
        // The parent bin name is taken out for the model lookup and put back right after. mfs is
        // reused by processYardBinGeodeticInfoForYard, whose block, section and stack lookups
        // request it again.
        mfs.remove(BinCompoundField.ABN_PARENT_BIN_NAME);
        ValueHolder modelValues = yardBizFacade.getBinValuesFromGkey(userContext, mc, "YardBinModel", mfs, modelGkey);
        mfs.add(BinCompoundField.ABN_PARENT_BIN_NAME);

        // modelValues must be non-null here. The anchor is computed on a clone, so the
        // transformation applied next works on a separate object from the polygon re-read from
        // modelValues further down.
        Polygon modelPolygon = (Polygon)modelValues.getFieldValue(BinField.ABN_POLYGON);
        Polygon polygon = (modelPolygon != null) ? (Polygon)modelPolygon.clone() : null;
        JTSUtils.transformGeometry(polygon, originRotationInverse, translationInverse);

        // The map holds two X/Y reference points and their long/lat counterparts under fixed keys.
        // Every X/Y and lat/long conversion in this class is made from these four points.
        Map<String, Point> refPointsXYLatLongPointsMap = yardBizFacade.getMapReferencePointsXYAndLongLatPoints(userContext, mc, modelGkey);
        if (polygon != null) {
            Point mapXY1 = refPointsXYLatLongPointsMap.get("refPoint1MapXYPoint");
            Point lonLat1 = refPointsXYLatLongPointsMap.get("refPoint1LongLatPoint");
            Point mapXY2 = refPointsXYLatLongPointsMap.get("refPoint2MapXYPoint");
            Point lonLat2 = refPointsXYLatLongPointsMap.get("refPoint2LongLatPoint");
            Point centroid = polygon.getCentroid();
            // The converted point holds longitude as X and latitude as Y, which is why the lines
            // below read getY for latitude.
            Point longLatPoint = JTSUtils.convertXYInCmToLatLong(centroid, mapXY1, mapXY2, lonLat1, lonLat2);

            YardPointType yardPointType = new YardPointType();
            // Cartesian values are rounded to two decimals; the lat/long values are stored
            // unrounded.
            yardPointType.setCartesianX(ArgoUtils.roundDecimalDigits(centroid.getX(), DECIMAL_DIGITS));
            yardPointType.setCartesianY(ArgoUtils.roundDecimalDigits(centroid.getY(), DECIMAL_DIGITS));
            yardPointType.setLatDeg(longLatPoint.getY());
            yardPointType.setLongDeg(longLatPoint.getX());
            binsList.setAnchorPoint(yardPointType);
        }

        ModelType modelType = new ModelType();
        // Gkey and name are set only when present, so a missing value leaves the bean property
        // untouched instead of set to null.
        Long gkey = objToLong(modelValues.getEntityPrimaryKey());
        if (gkey != null) {
            modelType.setGkey(gkey);
        }
        String name = objToString(modelValues.getFieldValue(BinField.ABN_NAME));
        if (name != null) {
            modelType.setName(name);
        }
        // The model's bin type is fixed rather than read from ABN_BIN_TYPE_ID.
        modelType.setBinType(getBinTypeEnumFromID("ABM_MODEL"));

        // Re-reads the polygon from modelValues and transforms it for the polygon string, which
        // JTS renders as WKT through toString.
        polygon = (Polygon)modelValues.getFieldValue(BinField.ABN_POLYGON);
        JTSUtils.transformGeometry(polygon, originRotationInverse, translationInverse);

        String polygonStr = objToString(polygon);
        if (polygonStr != null) {
            modelType.setPolygon(polygonStr);
        }

        // No crane track is passed here, so the model's X/Y is its polygon centroid, rounded.
        setXYCoordinates(modelType, polygon);
        // Copies the model's stored geodetic anchor latitude, longitude and orientation onto the
        // bean. These are separate from the computed anchor point held on binsList.
        setSpatialInfo(modelValues, modelType);
        if (StringUtils.isNotBlank(inYardOriginId)) {
            modelType.setYardOriginID(inYardOriginId);
        }

        binsList.getModel().add(modelType);

        // A null refID sends control to the error log below, and the reply then carries only the
        // model.
        RefIDPosition refID = RefIDPosition.create(inPositionRefId);
        // Yard-scoped context built from the yard gkey, used by the position formatting and
        // railcar geometry calls that follow.
        Serializable yardGkey = argoBizFacade.getYardGkeyForYard(userContext, mc, inOperatorId, inComplexId, inFacilityId, inYardId);
        UserContext yardUserContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, yardGkey);

        if (refID != null) {
            Character refIDType = refID.getQualifier();
            LineString craneTrackLineString;
            // A crane track is looked up only when an origin id is given, and that lookup passes a
            // null message collector.
            if (StringUtils.isNotBlank(inYardOriginId)) {
                craneTrackLineString = yardBizFacade.getCraneTrackLineStringForYardOriginId(userContext, null, modelGkey, inYardOriginId);
            } else {
                craneTrackLineString = null;
            }

            // The refID qualifier chooses the branch. A qualifier that is neither the yard type
            // nor the rail type adds nothing below the model.
            if (AbstractXpsYardBin.LOC_TYPE_YARD.equals(refIDType)) {
                // The refID is first rendered as an internal yard position string, then matched to
                // descendant bins of the model. The resulting map holds gkeys under ABM_BLOCK,
                // ABM_SECTION and ABM_STACK.
                String yardPosSlot = yardBizFacade.getFormattedInternalYardPositionFromRefID(yardUserContext, mc, refID);
                Map<String, Serializable> map = yardBizFacade.findDescendantBinFromPPos(userContext, mc, modelGkey, yardPosSlot);

                if (map != null) {
                    processYardBinGeodeticInfoForYard(modelType, refID, map, refPointsXYLatLongPointsMap, mfs,
                                                      originRotationInverse, translationInverse, craneTrackLineString);
                }
            } else if (AbstractXpsYardBin.LOC_TYPE_RAIL.equals(refIDType)) {
                // For rail, the refID's block part is passed as the railcar identifier, together
                // with the origin id. A null reply adds nothing below the model.
                Railcars railCarBins =
                        argoBizFacade.getRailcarPlatformSlotsGeometry(yardUserContext, mc, null, null, refID.getBlock(), inYardOriginId);
                if (railCarBins != null) {
                    processYardBinGeodeticInfoForRail(railCarBins, modelType, refID, refPointsXYLatLongPointsMap, craneTrackLineString);
                }
            }
        } else {
            LOGGER.error(String.format("Invalid refID string >%s< - no geodetic data will be returned", inPositionRefId));
        }

        return binsList;
    }

    /**
     * Adds the block, section and stack of one yard position under the model. Each level present
     * in inMap is fetched by gkey and given lat/long from its polygon centroid and X/Y from its
     * polygon. That X/Y is mapped onto the crane track when one is given. A section is attached
     * only under a block found in the same call, and a stack only under such a section.
     */
    private void processYardBinGeodeticInfoForYard(@NotNull ModelType inModelType,
                                                   @NotNull RefIDPosition inRefID,
                                                   @NotNull Map<String, Serializable> inMap,
                                                   @NotNull Map<String, Point> inRefPointsXYLatLongPointsMap,
                                                   MetafieldIdList inMfs,
                                                   AffineTransformation inOriginRotationInverse,
                                                   AffineTransformation inTranslationInverse,
                                                   @Nullable LineString inCraneTrackLineString) {
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardBizFacade yardBizFacade = getYardBizFacadeBean();
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.GLOBAL, null);

        Point mapXY1 = inRefPointsXYLatLongPointsMap.get("refPoint1MapXYPoint");
        Point lonLat1 = inRefPointsXYLatLongPointsMap.get("refPoint1LongLatPoint");
        Point mapXY2 = inRefPointsXYLatLongPointsMap.get("refPoint2MapXYPoint");
        Point lonLat2 = inRefPointsXYLatLongPointsMap.get("refPoint2LongLatPoint");
        BlockType blockType = null;
        SectionType sectionType = null;
        StackType stackType = null;

        // Keys match the bin type ids in the map from findDescendantBinFromPPos; any level missing
        // from the map is skipped.
        Serializable blockGkey = inMap.get("ABM_BLOCK");
        Serializable sectionGkey = inMap.get("ABM_SECTION");
        Serializable stackGkey = inMap.get("ABM_STACK");

        if (blockGkey != null) {
            blockType = new BlockType();
            Long gkey = objToLong(blockGkey);
            if (gkey != null) {
                blockType.setGkey(gkey);
                // The block type field is added to the shared list for this fetch only and removed
                // again, so the section and stack fetches below run without it.
                inMfs.add(YardField.AYBLK_BLOCK_TYPE);
                ValueHolder vh = yardBizFacade.getBinValuesFromGkey(userContext, mc, "AbstractYardBlock", inMfs, gkey);
                objToString(vh.getFieldValue(BinCompoundField.ABN_BIN_TYPE_ID));
                inMfs.remove(YardField.AYBLK_BLOCK_TYPE);
                String name = objToString(vh.getFieldValue(BinField.ABN_NAME));
                if (name != null) {
                    blockType.setName(name);
                }
                // A null or unmatched block type maps to UNKNOWN.
                YardBlockTypeEnum ybt = (YardBlockTypeEnum)vh.getFieldValue(YardField.AYBLK_BLOCK_TYPE);
                blockType.setBlockType(getBlockTypeEnumFromYardBlockTypeEnum(ybt));
                Polygon polygon = (Polygon)vh.getFieldValue(BinField.ABN_POLYGON);
                // setGeoLatLong runs before transformGeometry, so lat/long comes from the polygon
                // before any origin transformation is applied to it.
                setGeoLatLong(blockType, polygon, mapXY1, mapXY2, lonLat1, lonLat2);
                // With a crane track the polygon string is left out, and setXYCoordinates maps the
                // centroid onto the crane track instead of applying the origin transforms.
                if (inCraneTrackLineString == null) {
                    JTSUtils.transformGeometry(polygon, inOriginRotationInverse, inTranslationInverse);
                    String polygonStr = objToString(polygon);
                    if (polygonStr != null) {
                        blockType.setPolygon(polygonStr);
                    }
                } else {
                    LOGGER.debug("not setting polygon string property for crane track yard origin and block " + blockType.getName());
                }
                setXYCoordinates(blockType, polygon, inCraneTrackLineString);
            }
            inModelType.getBlock().add(blockType);
        }

        if (sectionGkey != null) {
            sectionType = new SectionType();
            Long gkey = objToLong(sectionGkey);
            if (gkey != null) {
                sectionType.setGkey(gkey);
            }
            // Unlike the block, the section is fetched without the block type field and with the
            // parent bin name still in the list.
            ValueHolder vh = yardBizFacade.getBinValuesFromGkey(userContext, mc, "YardSection", inMfs, gkey);
            String name = objToString(vh.getFieldValue(BinField.ABN_NAME));
            if (name != null) {
                sectionType.setName(name);
            }
            String altName = objToString(vh.getFieldValue(BinField.ABN_NAME_ALT));
            if (altName != null) {
                sectionType.setAltName(altName);
            }
            // Section bin type is fixed to SECTION instead of read from the fetched type id.
            sectionType.setBinType(getBinTypeEnumFromID("ABM_SECTION"));
            Polygon polygon = (Polygon)vh.getFieldValue(BinField.ABN_POLYGON);
            setGeoLatLong(sectionType, polygon, mapXY1, mapXY2, lonLat1, lonLat2);

            if (inCraneTrackLineString == null) {
                JTSUtils.transformGeometry(polygon, inOriginRotationInverse, inTranslationInverse);
                String polygonStr = objToString(polygon);
                if (polygonStr != null) {
                    sectionType.setPolygon(polygonStr);
                }
            } else {
                LOGGER.debug("not setting polygon string property for crane track yard origin and section " + sectionType.getName());
            }
            setXYCoordinates(sectionType, polygon, inCraneTrackLineString);
            // A section with no block from the same map is built but never attached, so it does
            // not reach the reply.
            if (blockType != null) {
                blockType.getSection().add(sectionType);
            }
        }

        if (stackGkey != null) {
            stackType = new StackType();
            Long gkey = objToLong(stackGkey);
            if (gkey != null) {
                stackType.setGkey(gkey);
            }
            ValueHolder vh = yardBizFacade.getBinValuesFromGkey(userContext, mc, "YardStack", inMfs, gkey);
            String name = objToString(vh.getFieldValue(BinField.ABN_NAME));
            if (name != null) {
                stackType.setName(name);
            }
            String altName = objToString(vh.getFieldValue(BinField.ABN_NAME_ALT));
            if (altName != null) {
                stackType.setAltName(altName);
            }
            // Stack bin type is fixed to STACK.
            stackType.setBinType(getBinTypeEnumFromID("ABM_STACK"));
            Polygon polygon = (Polygon)vh.getFieldValue(BinField.ABN_POLYGON);
            setGeoLatLong(stackType, polygon, mapXY1, mapXY2, lonLat1, lonLat2);

            if (inCraneTrackLineString == null) {
                JTSUtils.transformGeometry(polygon, inOriginRotationInverse, inTranslationInverse);
                String polygonStr = objToString(polygon);
                if (polygonStr != null) {
                    stackType.setPolygon(polygonStr);
                }
            } else {
                LOGGER.debug("not setting polygon string property for crane track yard origin and stack " + stackType.getName());
            }
            setXYCoordinates(stackType, polygon, inCraneTrackLineString);
            // Likewise, a stack is left out of the reply when no section was found.
            if (sectionType != null) {
                sectionType.getStack().add(stackType);
            }
        }
    }

    /**
     * Builds rail blocks for a rail position from railcar beans whose centroids already carry both
     * lat/long and cartesian values, so values are copied rather than converted. Every railcar
     * becomes a RAIL block named by the refID's block part. Platforms are added only if the refID
     * names one, and slots only if it also names a column. A missing centroid makes Preconditions
     * throw NullPointerException, which fails the whole request.
     */
    private static void processYardBinGeodeticInfoForRail(@NotNull Railcars inRailCarBins,
                                                          @NotNull ModelType inModelType,
                                                          @NotNull RefIDPosition inRefID,
                                                          @NotNull Map<String, Point> inRefPointsXYLatLongPointsMap,
                                                          @Nullable LineString inCraneTrackLineString) {
        Point mapXY1 = inRefPointsXYLatLongPointsMap.get("refPoint1MapXYPoint");
        Point lonLat1 = inRefPointsXYLatLongPointsMap.get("refPoint1LongLatPoint");
        Point mapXY2 = inRefPointsXYLatLongPointsMap.get("refPoint2MapXYPoint");
        Point lonLat2 = inRefPointsXYLatLongPointsMap.get("refPoint2LongLatPoint");

        // The refID's block, row, column and tier parts serve as the railcar name, platform, slot
        // column and level.
        String railCarName = inRefID.getBlock();
        String railCarPlatform = inRefID.getRow();
        String railCarSlot = inRefID.getColumn();
        String railCarLevel = inRefID.getTier();

        List<RailcarJAXBType> railCarTypeList = inRailCarBins.getRailcar();
        GeometryFactory gf = new GeometryFactory();

        GeoCartPointType geoCartPointType = null;
        Point  centroid = null;


        for (RailcarJAXBType railCarType : railCarTypeList) {

            BlockType blockType = new BlockType();
            blockType.setBlockType(BlockTypeEnum.RAIL);
            blockType.setName(railCarName);

            geoCartPointType = railCarType.getCentroid();
            Preconditions.checkNotNull(geoCartPointType, "null rail car type centroid");

            blockType.setLatDeg(geoCartPointType.getLatitude());
            blockType.setLongDeg(geoCartPointType.getLongitude());
            blockType.setCartesianX(geoCartPointType.getCartesianX());
            blockType.setCartesianY(geoCartPointType.getCartesianY());

            // The block is added before its platforms are examined, so a railcar with no matching
            // platform still appears in the reply.
            inModelType.getBlock().add(blockType);

            // Add platform to block only if specified by refID
            if (StringUtils.isNotBlank(railCarPlatform)) {

                List<RailPlatformType> railSections = railCarType.getPlatform();

                for (RailPlatformType railSection : railSections) {

                    // A platform matches on its label ignoring case, or on its sequence exactly.
                    // Row b matches label B, and row 2 matches sequence 2.
                    String platformSequence = String.valueOf(railSection.getSequence());
                    if (!railCarPlatform.equalsIgnoreCase(railSection.getLabel()) &&
                            !railCarPlatform.equals(platformSequence)) {
                        continue;
                    }

                    SectionType sectionType = new SectionType();
                    // The platform name uses the refID's row text rather than the matched
                    // platform's label. A label match of B requested as row b therefore gives
                    // RC1.b.
                    String platformName = railCarName + DOT + railCarPlatform;
                    sectionType.setName(platformName);
                    geoCartPointType = railSection.getCentroid();
                    Preconditions.checkNotNull(geoCartPointType, "null rail platform type centroid");

                    sectionType.setLatDeg(geoCartPointType.getLatitude());
                    sectionType.setLongDeg(geoCartPointType.getLongitude());
                    sectionType.setCartesianX(geoCartPointType.getCartesianX());
                    sectionType.setCartesianY(geoCartPointType.getCartesianY());
                    blockType.getSection().add(sectionType);

                    // Add stack to platform only if specified by refID
                    if (StringUtils.isNotBlank(railCarSlot)) {

                        List<RailSlotType> railSlots = railSection.getPlatformSlot();

                        for (RailSlotType railSlot : railSlots) {

                            // The slot position must be non-null, as its fields are read directly.
                            String column = railSlot.getSlotPosition().getColumn();
                            String basicLength = railSlot.getSlotPosition().getBasicLength();

                            // Only slots in the requested column that have a basic length
                            if (!railCarSlot.equalsIgnoreCase(column) || basicLength == null) {
                                continue;
                            }

                            // The slot name is the platform name, level and column run together,
                            // e.g. RC1.2 + 1 + 03 gives RC1.2103.
                            String slotName = platformName  + railCarLevel + column;
                            StackType stackType = new StackType();
                            if (BASIC_LENGTH_20.equals(basicLength)) {
                                stackType.setName(slotName);
                            } else if (BASIC_LENGTH_40.equals(basicLength)) {
                                stackType.setAltName(slotName);
                            }
                            geoCartPointType = railSlot.getSpatialPosition();
                            Preconditions.checkNotNull(geoCartPointType, "null rail slot type centroid");
                            stackType.setLatDeg(geoCartPointType.getLatitude());
                            stackType.setLongDeg(geoCartPointType.getLongitude());
                            stackType.setCartesianX(geoCartPointType.getCartesianX());
                            stackType.setCartesianY(geoCartPointType.getCartesianY());
                            sectionType.getStack().add(stackType);
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves a lat/long to the single nearest bin from the bin polygon tree. If that bin's
     * centroid lies within the radius of the point, the bin is returned wrapped in a synthetic
     * model, block and section. Beyond the radius the reply holds only the anchor point, and with
     * no nearest bin it holds not even that.
     */
    @GET
    @Path(GET_INTERSECTING_YARD_BIN_LAT_LONG)
    @Produces(MediaType.APPLICATION_XML)
    public Bins getYardModelBinIntersectingLatLong(@QueryParam(OPERATOR_ID) String inOperatorId,
                                                   @QueryParam(COMPLEX_ID) String inComplexId,
                                                   @QueryParam(FACILITY_ID) String inFacilityId,
                                                   @QueryParam(YARD_ID) String inYardId,
                                                   @QueryParam(CIRCLE_CENTER_LAT_DEG) Double inCircleCenterLatDeg,
                                                   @QueryParam(CIRCLE_CENTER_LONG_DEG) Double inCircleCenterLongDeg,
                                                   @QueryParam(CIRCLE_RADIUS_CM) Double inCircleRadiusCm,
                                                   @QueryParam(GEODETIC_HEADING_DEG) Double inGeodeticHeadingDeg) {
        // Start time used only for the trace timing of this call.
        long startTime = System.nanoTime();

        IArgoBizFacade argoBizFacade = getArgoBizFacadeBean();
        UserContext globalContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.GLOBAL, null);
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // The yard gkey picks the yard scope for getNearestBin. Lat/long is not checked here; a
        // missing coordinate makes getNearestBin log and return null.
        Serializable yardGKey = argoBizFacade.getYardGkeyForYard(globalContext, mc, inOperatorId, inComplexId, inFacilityId, inYardId);
        Bins binsList = new Bins();

        BinPolygon binPolygon = getNearestBin(inCircleCenterLatDeg, inCircleCenterLongDeg, yardGKey);
        if (binPolygon == null) {
            LOGGER.error("Unable to find bin position for " +
                         getErrorPositionString(globalContext,
                                                mc,
                                                argoBizFacade,
                                                inOperatorId,
                                                inComplexId,
                                                inFacilityId,
                                                inYardId,
                                                inCircleCenterLongDeg,
                                                inCircleCenterLatDeg));
            return binsList;
        }

        // Converts the point to yard X/Y and the heading to a cartesian rotation; this looks up
        // the model gkey and reference points a second time.
        Tuple<Point,Double> pointAndHeading = getXYandBearing(globalContext,
                                                             mc,
                                                             argoBizFacade,
                                                             inOperatorId,
                                                             inComplexId,
                                                             inFacilityId,
                                                             inYardId,
                                                             inCircleCenterLongDeg,
                                                             inCircleCenterLatDeg,
                                                             inGeodeticHeadingDeg);
        Point xyPoint = pointAndHeading.getFirst();
        YardPointType anchorPoint = getAnchorPoint(inCircleCenterLatDeg, inCircleCenterLongDeg, xyPoint, pointAndHeading.getSecond());
        binsList.setAnchorPoint(anchorPoint);

        // The nearest bin comes from the tree. The radius test is made afterwards against the
        // bin's centroid, not its polygon edge.
        Point centroid = binPolygon.getAbnPolygon().getCentroid();
        // Distance from the bin centroid to the converted point, in the centimetre units of the
        // X/Y system. Centroid (1000, 2000) and point (1300, 2400) give 500, which exceeds a 400
        // cm radius and ends the call early. The radius must be supplied, because it is unboxed
        // for the comparison.
        double distance = centroid.distance(xyPoint);
        if (distance > inCircleRadiusCm) {
            LOGGER.debug(String.format("Position %s is %.0f cm from >%s< circle radius is %.0f cm",
                                       getErrorPositionString(globalContext,
                                                              mc,
                                                              argoBizFacade,
                                                              inOperatorId,
                                                              inComplexId,
                                                              inFacilityId,
                                                              inYardId,
                                                              inCircleCenterLongDeg,
                                                              inCircleCenterLatDeg),
                                       distance,
                                       binPolygon.getAbnName(),
                                       inCircleRadiusCm
            )
            );
            // Trace timing is also logged on this early return.
            if (LOGGER.isTraceEnabled()) {
                long endTime = System.nanoTime() - startTime;
                LOGGER.trace(String.format("New API time taken %.02f ms", endTime / 1.0e6));
            }
            return binsList;
        }

        // Recomputes the same centroid that the distance check used.
        Point binCentroidPoint = binPolygon.getAbnPolygon().getCentroid();
        StackType stackType = new StackType();
        stackType.setBinType(BinTypeEnum.STACK);
        // The cast requires the bin polygon's gkey to be a Long.
        stackType.setGkey((Long)binPolygon.getAbnGkey());
        stackType.setName(binPolygon.getAbnName());
        // The stack's lat/long is the request's point, while its X/Y is the bin centroid,
        // unrounded. Z is always 0.0, and the orientation comes from the heading conversion.
        stackType.setLongDeg(inCircleCenterLongDeg);
        stackType.setLatDeg(inCircleCenterLatDeg);
        stackType.setCartesianX(binCentroidPoint.getX());
        stackType.setCartesianY(binCentroidPoint.getY());
        stackType.setCartesianZ(0.0);
        stackType.setOrientationDeg(pointAndHeading.getSecond());

        // Section, block and model exist only to give the stack its parents. Their names are the
        // bin name plus a suffix, e.g. A01 section, A01 block and A01 model, and the block type is
        // always RTG.
        SectionType sectionType = new SectionType();
        sectionType.getStack().add(stackType);
        sectionType.setBinType(BinTypeEnum.SECTION);
        sectionType.setName(binPolygon.getAbnName() + " section");

        BlockType blockType = new BlockType();
        blockType.getSection().add(sectionType);
        blockType.setBinType(BinTypeEnum.BLOCK);
        blockType.setName(binPolygon.getAbnName() + " block");
        blockType.setBlockType(BlockTypeEnum.RTG);

        ModelType modelType = new ModelType();
        modelType.getBlock().add(blockType);
        modelType.setName(binPolygon.getAbnName() + " model");
        modelType.setBinType(BinTypeEnum.MODEL);
        binsList.getModel().add(modelType);

        if (LOGGER.isTraceEnabled()) {
            long endTime = System.nanoTime() - startTime;
            LOGGER.trace(String.format("New API time taken %.02f ms", endTime / 1.0e6));
        }

        return binsList;
    }

    /**
     * The anchor echoes the requested lat/long and orientation and rounds the converted X/Y to two
     * decimals.
     */
    @NotNull
    private YardPointType getAnchorPoint(Double inCircleCenterLatDeg,
                                         Double inCircleCenterLongDeg,
                                         Point inXyPoint,
                                         Double inOrientationDegrees) {
        YardPointType yardPointType = new YardPointType();
        yardPointType.setLatDeg(inCircleCenterLatDeg);
        yardPointType.setLongDeg(inCircleCenterLongDeg);
        yardPointType.setCartesianX(ArgoUtils.roundDecimalDigits(inXyPoint.getX(), DECIMAL_DIGITS));
        yardPointType.setCartesianY(ArgoUtils.roundDecimalDigits(inXyPoint.getY(), DECIMAL_DIGITS));
        yardPointType.setOrientationDeg(inOrientationDegrees);
        return yardPointType;
    }

    /**
     * Converts a long/lat point to yard X/Y in cm through the reference points, and derives the
     * orientation. The Y axis's compass bearing comes from comparing the reference vector's X/Y
     * bearing with its compass bearing, and the heading is then mapped against it. A null heading
     * gives orientation 0.
     */
    private Tuple<Point,Double> getXYandBearing(UserContext inGlobalContext,
                                           MessageCollector inMessageCollector,
                                           IArgoBizFacade inIArgoBizFacade,
                                           String inOperatorId,
                                           String inComplexId,
                                           String inFacilityId,
                                           String inYardId,
                                           Double inCircleCenterLongDeg,
                                           Double inCircleCenterLatDeg,
                                           Double inGeodeticHeadingDeg) {

        Serializable yardBinModelGKey = inIArgoBizFacade.getBinModelGkeyForYard(inGlobalContext, inMessageCollector, inOperatorId, inComplexId, inFacilityId, inYardId);
        IYardBizFacade yardBizFacade = getYardBizFacadeBean();
        Map<String, Point> refPointsXYLatLongPointsMap =
                yardBizFacade.getMapReferencePointsXYAndLongLatPoints(inGlobalContext, inMessageCollector, yardBinModelGKey);
        Point mapXY1 = refPointsXYLatLongPointsMap.get("refPoint1MapXYPoint");
        Point lonLat1 = refPointsXYLatLongPointsMap.get("refPoint1LongLatPoint");
        Point mapXY2 = refPointsXYLatLongPointsMap.get("refPoint2MapXYPoint");
        Point lonLat2 = refPointsXYLatLongPointsMap.get("refPoint2LongLatPoint");

        // JTS coordinates are (x, y), so longitude goes first.
        Point lonLatPt = new GeometryFactory().createPoint(new Coordinate(inCircleCenterLongDeg, inCircleCenterLatDeg));
        Point xyPoint = JTSUtils.convertLatLongToXYInCm(lonLatPt, mapXY1, mapXY2, lonLat1, lonLat2);

        double outOrientationDegrees;
        if (inGeodeticHeadingDeg != null) {
            double refPointBearing = JTSUtils.getPointBearing(mapXY1, mapXY2);
            double refCompassBearing = JTSUtils.getLonLatBearing(lonLat1, lonLat2);
            double yAxisBearing = JTSUtils.calculateYAxisCompassBearingDegFromReferenceVector(refCompassBearing, refPointBearing);
            outOrientationDegrees = JTSUtils.mapCompassBearingDegToCartesianRotationDeg(inGeodeticHeadingDeg, yAxisBearing);
        } else {
            outOrientationDegrees = 0;
        }
        return Tuple.create(xyPoint, outOrientationDegrees);
    }

    /**
     * Builds the position text for log messages. It repeats the conversion with heading 0.0, since
     * only X/Y is printed. Latitude and longitude are printed to four decimals and X/Y to whole
     * centimetres, e.g. 1234.56 prints as 1235.
     */
    private String getErrorPositionString(UserContext inGlobalContext,
                                          MessageCollector inMessageCollector,
                                          IArgoBizFacade inIArgoBizFacade,
                                          String inOperatorId,
                                          String inComplexId,
                                          String inFacilityId,
                                          String inYardId,
                                          Double inCircleCenterLongDeg,
                                          Double inCircleCenterLatDeg) {

        Tuple<Point,Double> xyPointAndHeading = getXYandBearing(inGlobalContext, inMessageCollector, inIArgoBizFacade, inOperatorId, inComplexId,
                                                inFacilityId, inYardId, inCircleCenterLongDeg, inCircleCenterLatDeg, 0.0);
        Point xyPoint = xyPointAndHeading.getFirst();


        return String.format("for: lat/long: %.4f,%.4f  Translated to xy: %.0f,%.0f",
                inCircleCenterLatDeg,
                inCircleCenterLongDeg,
                xyPoint.getCoordinate().x,
                xyPoint.getCoordinate().y);

    }

    /**
     * Returns every model bin that intersects a circle, nested from model to stack, plus rail
     * slots for any track in the circle. The centre can be lat/long or X/Y. With an origin id, an
     * X/Y centre is first converted by the origin transforms or the crane track. The bin query
     * returns a flat list; blocks, sections and stacks are collected separately and linked
     * afterwards by parent names.
     */
    @GET
    @Path(GET_INTERSECTING_YARD_BINS_LAT_LONG)
    @Produces(MediaType.APPLICATION_XML)
    public Bins getYardModelBinsIntersectingLatLongCircle(@QueryParam(OPERATOR_ID) String inOperatorId,
                                                   @QueryParam(COMPLEX_ID) String inComplexId,
                                                   @QueryParam(FACILITY_ID) String inFacilityId,
                                                   @QueryParam(YARD_ID) String inYardId,
                                                   @QueryParam(CIRCLE_CENTER_LAT_DEG) Double inCircleCenterLatDeg,
                                                   @QueryParam(CIRCLE_CENTER_LONG_DEG) Double inCircleCenterLongDeg,
                                                   @QueryParam(CIRCLE_CENTER_XCOORD) Double inCircleCenterXcoord,
                                                   @QueryParam(CIRCLE_CENTER_YCOORD) Double inCircleCenterYcoord,
                                                   @QueryParam(CIRCLE_RADIUS_CM) Double inCircleRadiusCm,
                                                   @QueryParam(GEODETIC_HEADING_DEG) Double inGeodeticHeadingDeg,
                                                   @QueryParam(YARD_ORIGIN_ID) String inYardOriginId
    ) {
        long startTime = System.nanoTime();
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.GLOBAL, null);
        // The parent bin name and bin type id are what let the flat query rows be classified and
        // nested.
        MetafieldIdList mfs = new MetafieldIdList(new MetafieldId[] {
                BinField.ABN_NAME,
                BinField.ABN_NAME_ALT,
                BinField.ABN_POLYGON,
                BinField.ABN_GEODETIC_ANCHOR_LATITUDE,
                BinField.ABN_GEODETIC_ANCHOR_LONGITUDE,
                BinField.ABN_GEODETIC_ANCHOR_ORIENTATION,
                BinField.ABN_CENTERLINE,
                BinCompoundField.ABN_PARENT_BIN_NAME,
                BinCompoundField.ABN_BIN_TYPE_ID
        });

        LOGGER.debug(String.format("getYardModelBinsIntersectingLatLongCircle: " +
                                   "operator=%s, complex=%s, facility=%s, yard=%s, circleCenterLat=%s, " +
                                   "circleCenterLong=%s, circleCenterXcoord=%s, circleCenterYcoord=%s, " +
                                   "circleCenterRadiusCm=%s, geodeticHeadingDeg=%s, yardOriginID=%s ",
                inOperatorId, inComplexId, inFacilityId, inYardId, inCircleCenterLatDeg, inCircleCenterLongDeg,
                inCircleCenterXcoord, inCircleCenterYcoord, inCircleRadiusCm, inGeodeticHeadingDeg, inYardOriginId));

        IYardBizFacade yardBizFacade = getYardBizFacadeBean();
        IArgoBizFacade argoBizFacade = getArgoBizFacadeBean();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        Serializable modelGkey = argoBizFacade.getBinModelGkeyForYard(userContext, mc, inOperatorId, inComplexId, inFacilityId, inYardId);
        // Stays null when neither the lat/long pair nor the X/Y pair is complete. No query then
        // runs, and the reply carries only the radius.
        Point xyPoint = null;
        // Set only in the lat/long branch when a heading is given, so X/Y requests report a null
        // orientation.
        Double orientationDeg = null;

        AffineTransformation originRotation = null;
        AffineTransformation originRotationInverse = null;
        AffineTransformation translation = null;
        AffineTransformation translationInverse = null;

        if (StringUtils.isNotBlank(inYardOriginId)) {
            Map<String, AffineTransformation> transformationMap = yardBizFacade.getXYShiftAffineTransformation(userContext, mc, modelGkey, inYardOriginId);
            if (transformationMap != null) {
                // Same fixed keys as in getYardBinGeodeticInfo. The forward pair serves the X/Y
                // centre conversion below, and the inverse pair goes to the rail processing.
                originRotation = transformationMap.get("rotationAffTrans");
                originRotationInverse = transformationMap.get("rotationAffTransInverse");
                translation = transformationMap.get("translationAffTrans");
                translationInverse = transformationMap.get("translationAffTransInverse");
            }
        }

        Map<String, Point> refPointsXYLatLongPointsMap =
                yardBizFacade.getMapReferencePointsXYAndLongLatPoints(userContext, mc, modelGkey);
        Point mapXY1 = refPointsXYLatLongPointsMap.get("refPoint1MapXYPoint");
        Point lonLat1 = refPointsXYLatLongPointsMap.get("refPoint1LongLatPoint");
        Point mapXY2 = refPointsXYLatLongPointsMap.get("refPoint2MapXYPoint");
        Point lonLat2 = refPointsXYLatLongPointsMap.get("refPoint2LongLatPoint");

        // Lat/long takes precedence when both centre forms are supplied.
        if (inCircleCenterLatDeg != null && inCircleCenterLongDeg != null) {

            Point lonLatPt = new GeometryFactory().createPoint(new Coordinate(inCircleCenterLongDeg, inCircleCenterLatDeg));
            xyPoint = JTSUtils.convertLatLongToXYInCm(lonLatPt, mapXY1, mapXY2, lonLat1, lonLat2);

            if (inGeodeticHeadingDeg != null) {
                double refPointBearing = JTSUtils.getPointBearing(mapXY1, mapXY2);
                double refCompassBearing = JTSUtils.getLonLatBearing(lonLat1, lonLat2);
                double yAxisBearing = JTSUtils.calculateYAxisCompassBearingDegFromReferenceVector(refCompassBearing, refPointBearing);
                orientationDeg = JTSUtils.mapCompassBearingDegToCartesianRotationDeg(inGeodeticHeadingDeg, yAxisBearing);
            }
        } else if (inCircleCenterXcoord != null && inCircleCenterYcoord != null) {
            // With an origin id, the supplied X/Y is converted before querying. Without a crane
            // track it goes through transformGeometryInverse with the forward rotation and
            // translation. With one, the yard manager maps the crane-track point to an N4XY point.
            if (inYardOriginId != null) {
                xyPoint = new GeometryFactory().createPoint(new Coordinate(inCircleCenterXcoord, inCircleCenterYcoord));

                LineString craneTrackLineString = yardBizFacade.getCraneTrackLineStringForYardOriginId(userContext, null, modelGkey, inYardOriginId);
                if (craneTrackLineString == null) {
                    JTSUtils.transformGeometryInverse(xyPoint, originRotation, translation);
                } else {
                    IYardManager yardManager = getYardManager();
                    xyPoint = yardManager.getN4XYPointForCraneTrackXYPoint(xyPoint, craneTrackLineString);
                }
            } else {
                xyPoint = new GeometryFactory().createPoint(new Coordinate(inCircleCenterXcoord, inCircleCenterYcoord));
            }
        }

        // The query receives both the lat/long, which is null in the X/Y branch, and the X/Y
        // centre.
        QueryResult ownedBinResults = null;
        if (xyPoint != null) {
            ownedBinResults = yardBizFacade.getYardBinsIntersectingLatLongCircle(userContext,
                                                                                 mc,
                                                                                 modelGkey,
                                                                                 mfs,
                                                                                 inCircleCenterLatDeg,
                                                                                 inCircleCenterLongDeg,
                                                                                 xyPoint.getX(),
                                                                                 xyPoint.getY(),
                                                                                 inCircleRadiusCm);
        }

        // Removed for the model fetch and not restored, since mfs is not read again in this
        // method.
        mfs.remove(BinCompoundField.ABN_PARENT_BIN_NAME);
        ValueHolder modelValues = yardBizFacade.getBinValuesFromGkey(userContext, mc, "YardBinModel", mfs, modelGkey);
        Bins binsList = new Bins();
        // The radius is truncated to whole centimetres by longValue and must not be null.
        binsList.setRadiusCm(inCircleRadiusCm.longValue());

        // The anchor point echoes the request's lat/long, which is null for X/Y requests,
        // alongside the rounded X/Y that was actually queried.
        if (xyPoint != null) {
            YardPointType yardPointType = new YardPointType();
            yardPointType.setLatDeg(inCircleCenterLatDeg);
            yardPointType.setLongDeg(inCircleCenterLongDeg);
            yardPointType.setCartesianX(ArgoUtils.roundDecimalDigits(xyPoint.getX(), DECIMAL_DIGITS));
            yardPointType.setCartesianY(ArgoUtils.roundDecimalDigits(xyPoint.getY(), DECIMAL_DIGITS));
            yardPointType.setOrientationDeg(orientationDeg);
            binsList.setAnchorPoint(yardPointType);

            // A model is added only when the query found at least one bin; otherwise the reply has
            // the anchor and the radius alone.
            if (ownedBinResults != null && ownedBinResults.getTotalResultCount() > 0) {
                ModelType modelType = new ModelType();
                // Unlike in the geodetic endpoint, these setters run even when the values are
                // null.
                Long gkey = objToLong(modelValues.getEntityPrimaryKey());
                modelType.setGkey(gkey);
                String name = objToString(modelValues.getFieldValue(BinField.ABN_NAME));
                modelType.setName(name);
                modelType.setBinType(getBinTypeEnumFromID("ABM_MODEL"));

                Polygon polygon = (Polygon)modelValues.getFieldValue(BinField.ABN_POLYGON);
                String polygonStr = objToString(polygon);
                modelType.setPolygon(polygonStr);

                // The model's X/Y is the centroid of its polygon, with no origin transform or
                // crane track applied.
                setXYCoordinates(modelType, polygon);
                setSpatialInfo(modelValues, modelType);
                binsList.getModel().add(modelType);
                // JTS contains is false for a point lying exactly on the polygon boundary, so such
                // a point reports no intersection.
                modelType.setPointIntersects(polygon != null && polygon.contains(xyPoint));
                if (StringUtils.isNotBlank(inYardOriginId)) {
                    modelType.setYardOriginID(inYardOriginId);
                }

                // Blocks go into a list, while sections and stacks go into maps keyed by gkey. A
                // repeated gkey keeps the last row, and HashMap iteration leaves the order of
                // children within a parent unspecified.
                List<BlockType> blockTypeList = new ArrayList<BlockType>();
                Map<Serializable, SectionTypeInfo> sectionTypeMap = new HashMap<Serializable, SectionTypeInfo>();
                Map<Serializable, StackTypeInfo> stackTypeMap = new HashMap<Serializable, StackTypeInfo>();

                for (int i = 0; i < ownedBinResults.getTotalResultCount(); i++) {
                    ValueHolder vh = ownedBinResults.getValueHolder(i);
                    // Rows without a bin type are logged and skipped. Types other than the three
                    // bin levels and TRACK_TRACK are ignored.
                    String binType = objToString(vh.getFieldValue(BinCompoundField.ABN_BIN_TYPE_ID));
                    if (binType == null) {
                        LOGGER.error("getYardModelBinsIntersectingLatLongCircle: binType is null for " +
                                     objToString(vh.getFieldValue(BinCompoundField.ABN_PARENT_BIN_NAME)));
                    } else if (binType.equals("ABM_BLOCK") ||
                               binType.equals("ABM_SECTION") ||
                               binType.equals("ABM_STACK")) {
                        Long gkey1 = objToLong(vh.getEntityPrimaryKey());
                        String name1 = objToString(vh.getFieldValue(BinField.ABN_NAME));
                        String altName = objToString(vh.getFieldValue(BinField.ABN_NAME_ALT));
                        Polygon polygon1 = (Polygon)vh.getFieldValue(BinField.ABN_POLYGON);
                        String polygonStr1 = (polygon1 != null) ? objToString(polygon1) : null;
                        // Each bin records whether its own polygon contains the centre.
                        boolean pointIntersects = polygon1 != null && polygon1.contains(xyPoint);
                        String parentBinName = objToString(vh.getFieldValue(BinCompoundField.ABN_PARENT_BIN_NAME));
                        if (binType.equals("ABM_BLOCK")) {
                            BlockType blockType = new BlockType();
                            blockType.setBinType(getBinTypeEnumFromID(binType));
                            blockType.setGkey(gkey1);
                            blockType.setName(name1);
                            setGeoLatLong(blockType, polygon1, mapXY1, mapXY2, lonLat1, lonLat2);
                            setXYCoordinates(blockType, polygon1);
                            blockType.setPolygon(polygonStr1);
                            blockType.setPointIntersects(pointIntersects);
                            // The block type is fetched by a second lookup for each block.
                            MetafieldIdList blockMfs = new MetafieldIdList(new MetafieldId[]{
                                YardField.AYBLK_BLOCK_TYPE
                            });
                            ValueHolder bvh = yardBizFacade.getBinValuesFromGkey(userContext, mc, "AbstractYardBlock", blockMfs, gkey1);
                            YardBlockTypeEnum ybt = (YardBlockTypeEnum)bvh.getFieldValue(YardField.AYBLK_BLOCK_TYPE);
                            blockType.setBlockType(getBlockTypeEnumFromYardBlockTypeEnum(ybt));
                            blockTypeList.add(blockType);
                        } else if (binType.equals("ABM_SECTION")) {
                            SectionType sectionType = new SectionType();
                            sectionType.setBinType(getBinTypeEnumFromID(binType));
                            sectionType.setGkey(gkey1);
                            sectionType.setName(name1);
                            sectionType.setAltName(altName);
                            setGeoLatLong(sectionType, polygon1, mapXY1, mapXY2, lonLat1, lonLat2);
                            setXYCoordinates(sectionType, polygon1);
                            sectionType.setPolygon(polygonStr1);
                            sectionType.setPointIntersects(pointIntersects);
                            // For a section, the stored parent name is its block's name, which the
                            // linking below compares with block names.
                            sectionTypeMap.put(sectionType.getGkey(), new SectionTypeInfo(sectionType, parentBinName));
                        } else if (binType.equals("ABM_STACK")) {
                            StackType stackType = new StackType();
                            stackType.setBinType(getBinTypeEnumFromID(binType));
                            stackType.setGkey(gkey1);
                            stackType.setName(name1);
                            stackType.setAltName(altName);
                            setGeoLatLong(stackType, polygon1, mapXY1, mapXY2, lonLat1, lonLat2);
                            setXYCoordinates(stackType, polygon1);
                            stackType.setPolygon(polygonStr1);
                            stackType.setPointIntersects(pointIntersects);
                            // For a stack, the stored parent name is its section's name.
                            stackTypeMap.put(stackType.getGkey(), new StackTypeInfo(stackType, parentBinName));
                        }
                    } else if (binType.equals("TRACK_TRACK")) {
                        // For a rail track, look up the railcar platforms/slots intersecting the circle.
                        // These come back in a different schema and must be processed differently.
                        processGetYardModelBinsIntersectingLatLongCircleForRail(modelType,
                                xyPoint,
                                inCircleRadiusCm,
                                originRotationInverse,
                                translationInverse,
                                vh,
                                refPointsXYLatLongPointsMap,
                                inOperatorId,
                                inComplexId,
                                inFacilityId,
                                inYardId);
                    }
                }

                // Each stack is matched to every section of the same name, comparing names rather
                // than gkeys, in a nested pass over both maps. A stack whose section is not among
                // the results is never attached, so it is left out of the reply. Every stack must
                // carry a parent name.
                Iterator sectionTypeIteration = sectionTypeMap.entrySet().iterator();
                while(sectionTypeIteration.hasNext()) {
                    Map.Entry sectionElement = (Map.Entry)sectionTypeIteration.next();
                    SectionTypeInfo sectionTypeInfo = (SectionTypeInfo) sectionElement.getValue();
                    SectionType sectionType = sectionTypeInfo.getSectionType();

                    Iterator stackTypeIterator = stackTypeMap.entrySet().iterator();
                    while(stackTypeIterator.hasNext()) {
                        Map.Entry stackElement = (Map.Entry)stackTypeIterator.next();
                        StackTypeInfo stackTypeInfo = (StackTypeInfo) stackElement.getValue();
                        StackType stackType = stackTypeInfo.getStackType();
                        String parentSectionName = stackTypeInfo.getParentSectionName();
                        if (parentSectionName.equals(sectionType.getName())) {
                            sectionType.getStack().add(stackType);
                        }
                    }
                }

                // Blocks are attached to the model only after their sections are filled. Rail
                // blocks were added to the model during the loop above, so they come before these
                // in the block list.
                for (BlockType blockType : blockTypeList) {
                    Iterator it = sectionTypeMap.entrySet().iterator();
                    while(it.hasNext()) {
                        Map.Entry sectionElement = (Map.Entry)it.next();
                        SectionTypeInfo sectionTypeInfo = (SectionTypeInfo) sectionElement.getValue();
                        SectionType sectionType = sectionTypeInfo.getSectionType();
                        String parentBlockName = sectionTypeInfo.getParentBlockName();
                        if (parentBlockName.equals(blockType.getName())) {
                            blockType.getSection().add(sectionType);
                        }
                    }
                    modelType.getBlock().add(blockType);
                }
                LOGGER.debug("getYardModelBinsIntersectingLatLongCircle: Found " +
                             ownedBinResults.getTotalResultCount() + " bins.");
            }
        }

        // Debug summary: elapsed time in milliseconds, the centre in X/Y, and the names of all
        // stacks returned, e.g. Returning 2 stacks >A01,A02<.
        if (LOGGER.isDebugEnabled()) {
            long endTime = System.nanoTime() - startTime;
            LOGGER.debug(String.format("OLD API time taken %.02f", endTime / 1.0e6));
            if (xyPoint != null) {
                LOGGER.debug(String.format("Circle Centroid xy: %.0f,%.0f",
                        xyPoint.getCoordinate().x,
                        xyPoint.getCoordinate().y));
            }

            StringBuilder sb = new StringBuilder();
            int stackCount = 0;
            for (@NotNull ModelType model : binsList.getModel()) {
                for (@NotNull BlockType blockType : model.getBlock()) {
                    for (@NotNull SectionType sectionType : blockType.getSection()) {
                        for (@NotNull StackType stackType : sectionType.getStack()) {
                            sb.append(stackType.getName());
                            sb.append(",");
                            stackCount++;
                        }
                    }
                }
            }

            if (sb.length() > 0) {
                // Drops the trailing comma left by the loop.
                sb.setLength(sb.length() - ",".length());
            }

            LOGGER.debug(String.format("Returning %d stacks >%s<", stackCount, sb));

        }

        return binsList;
    }



    /**
     * Adds railcar blocks for one track bin that intersects the circle. The track name is resolved
     * from the bin's formatted name, and a circle of the given radius is built around the X/Y
     * centre. The argo facade then returns the railcars, platforms and slots intersecting it. Each
     * railcar becomes a RAIL block named by its id, with lat/long converted from its cartesian
     * centroid. All platforms and slots are included, and a missing centroid leaves that bean's
     * coordinates unset.
     */
    private static void processGetYardModelBinsIntersectingLatLongCircleForRail(ModelType inModelType,
                                Point inXyPoint, Double inCircleRadiusCm,
                                AffineTransformation inOriginRotationInverse,
                                AffineTransformation inTranslationInverse,
                                ValueHolder inVh,
                                @NotNull Map<String, Point> inRefPointsXYLatLongPointsMap,
                                String inOperatorId, String inComplexId, String inFacilityId, String inYardId) {
        IArgoBizFacade argoBizFacade = getArgoBizFacadeBean();
        IYardBizFacade yardBizFacade = getYardBizFacadeBean();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.GLOBAL, null);

        Point mapXY1 = inRefPointsXYLatLongPointsMap.get("refPoint1MapXYPoint");
        Point lonLat1 = inRefPointsXYLatLongPointsMap.get("refPoint1LongLatPoint");
        Point mapXY2 = inRefPointsXYLatLongPointsMap.get("refPoint2MapXYPoint");
        Point lonLat2 = inRefPointsXYLatLongPointsMap.get("refPoint2LongLatPoint");

        // The track's centerline is passed on, with the circle, to the railcar lookup.
        LineString centerLine = (LineString) inVh.getFieldValue(BinField.ABN_CENTERLINE);
        String railTrackFormatedName = objToString(inVh.getFieldValue(BinField.ABN_NAME));
        Polygon polygon = (Polygon)inVh.getFieldValue(BinField.ABN_POLYGON);
        JTSUtils.transformGeometry(polygon, inOriginRotationInverse, inTranslationInverse);

        String railTrackName = yardBizFacade.getTrackName(userContext, mc, railTrackFormatedName);
        // The circle is built around the yard X/Y centre with the radius in cm, the same units as
        // the bin geometry.
        Geometry circle = JTSUtils.createCircle(inXyPoint, inCircleRadiusCm);
        // The yard gkey is resolved from the ids again to build the yard-scoped context that the
        // railcar calls use.
        Serializable yardGkey = argoBizFacade.getYardGkeyForYard(userContext, mc, inOperatorId, inComplexId, inFacilityId, inYardId);
        UserContext yardUserContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, yardGkey);
        Railcars railCarBins =
            argoBizFacade.getRailcarPlatformSlotNamesForIntersectingCircle(
                yardUserContext, mc, railTrackName, circle, inCircleRadiusCm, centerLine);

        if (railCarBins != null) {
            List<RailcarJAXBType> railCarTypeList = railCarBins.getRailcar();
            GeometryFactory gf = new GeometryFactory();

            GeoCartPointType geoCartPointType = null;
            Point centroid = null;

            for (RailcarJAXBType railCarType : railCarTypeList) {
                BlockType blockType = new BlockType();
                blockType.setBlockType(BlockTypeEnum.RAIL);
                String railCarName = railCarType.getId();
                blockType.setName(railCarType.getId());
                geoCartPointType = railCarType.getCentroid();
                if (geoCartPointType != null) {
                    blockType.setCartesianX(geoCartPointType.getCartesianX());
                    blockType.setCartesianY(geoCartPointType.getCartesianY());

                    // Railcar lat/long is converted here from the cartesian centroid, unlike
                    // processYardBinGeodeticInfoForRail, which copies it from the bean.
                    centroid = gf.createPoint(new Coordinate(geoCartPointType.getCartesianX(), geoCartPointType.getCartesianY()));
                    Point longLatPoint = JTSUtils.convertXYInCmToLatLong(centroid, mapXY1, mapXY2, lonLat1, lonLat2);
                    if (longLatPoint != null) {
                        blockType.setLatDeg(longLatPoint.getY());
                        blockType.setLongDeg(longLatPoint.getX());
                    }
                }

                // Blocks are added straight to the model, outside the name-based linking that the
                // caller does for other bins.
                inModelType.getBlock().add(blockType);

                List<RailPlatformType> railSections = railCarType.getPlatform();
                for (RailPlatformType railSection : railSections) {
                    String platformSequence = String.valueOf(railSection.getSequence());
                    String platformLabel = railSection.getLabel();
                    String platformName;
                    // The setting is read once per platform. When it is on, the label names the
                    // platform; otherwise the sequence does. Railcar RC1 with label A and sequence
                    // 1 gives RC1.A or RC1.1, and a null setting counts as off.
                    if (Boolean.TRUE.equals(argoBizFacade.isRailPlatformLabelForSlotSettingOn(yardUserContext, mc))) {
                        platformName = railCarName + DOT + platformLabel;
                    } else {
                        platformName = railCarName + DOT + platformSequence;
                    }

                    SectionType sectionType = new SectionType();
                    sectionType.setName(platformName);
                    geoCartPointType = railSection.getCentroid();
                    if (geoCartPointType != null) {
                        sectionType.setCartesianX(geoCartPointType.getCartesianX());
                        sectionType.setCartesianY(geoCartPointType.getCartesianY());
                        centroid = gf.createPoint(new Coordinate(geoCartPointType.getCartesianX(), geoCartPointType.getCartesianY()));
                        Point longLatPoint = JTSUtils.convertXYInCmToLatLong(centroid, mapXY1, mapXY2, lonLat1, lonLat2);
                        if (longLatPoint != null) {
                            sectionType.setLatDeg(longLatPoint.getY());
                            sectionType.setLongDeg(longLatPoint.getX());
                        }
                    }
                    blockType.getSection().add(sectionType);

                    List<RailSlotType> railSlots = railSection.getPlatformSlot();
                    for (RailSlotType railSlot: railSlots) {
                        String column = railSlot.getSlotPosition().getColumn();
                        String basicLength = railSlot.getSlotPosition().getBasicLength();
                        // Slots are named with the fixed B between platform and column, e.g. RC1.1
                        // + B + 03 gives RC1.1B03. Unlike in the geodetic rail path, slots without
                        // a basic length are kept, with no name set.
                        String slotName = platformName + BOTTOM + column;
                        StackType stackType = new StackType();
                        if (BASIC_LENGTH_20.equals(basicLength)) {
                            stackType.setName(slotName);
                        } else if (BASIC_LENGTH_40.equals(basicLength)) {
                            stackType.setAltName(slotName);
                        }
                        geoCartPointType = railSlot.getSpatialPosition();
                        if (geoCartPointType != null) {

                            stackType.setCartesianX(geoCartPointType.getCartesianX());
                            stackType.setCartesianY(geoCartPointType.getCartesianY());
                            centroid = gf.createPoint(new Coordinate(geoCartPointType.getCartesianX(), geoCartPointType.getCartesianY()));
                            Point longLatPoint = JTSUtils.convertXYInCmToLatLong(centroid, mapXY1, mapXY2, lonLat1, lonLat2);
                            if (longLatPoint != null) {
                                stackType.setLatDeg(longLatPoint.getY());
                                stackType.setLongDeg(longLatPoint.getX());
                            }
                        }
                        sectionType.getStack().add(stackType);
                    }
                }
            }
        }
    }

    /**
     * One overload per bean type, each writing the polygon centroid's lat/long onto the bean. A
     * null polygon or a null conversion result leaves the bean unchanged.
     */
    private void setGeoLatLong(BlockType inBlockType, Polygon inPolygon, Point inMapXY1, Point inMapXY2, Point inLongLat1, Point inLongLat2) {
        if (inPolygon != null) {
            Point longLatPoint = JTSUtils.convertXYInCmToLatLong(inPolygon.getCentroid(), inMapXY1, inMapXY2, inLongLat1, inLongLat2);
            if (longLatPoint != null) {
                inBlockType.setLatDeg(longLatPoint.getY());
                inBlockType.setLongDeg(longLatPoint.getX());
            }
        }
    }

    /**
     * Section variant, with the same null handling.
     */
    private void setGeoLatLong(SectionType inSectionType, Polygon inPolygon, Point inMapXY1, Point inMapXY2, Point inLongLat1, Point inLongLat2) {
        if (inPolygon != null) {
            Point longLatPoint = JTSUtils.convertXYInCmToLatLong(inPolygon.getCentroid(), inMapXY1, inMapXY2, inLongLat1, inLongLat2);
            if (longLatPoint != null) {
                inSectionType.setLatDeg(longLatPoint.getY());
                inSectionType.setLongDeg(longLatPoint.getX());
            }
        }
    }

    /**
     * Stack variant, with the same null handling.
     */
    private void setGeoLatLong(StackType inStackType, Polygon inPolygon, Point inMapXY1, Point inMapXY2, Point inLongLat1, Point inLongLat2) {
        if (inPolygon != null) {
            Point longLatPoint = JTSUtils.convertXYInCmToLatLong(inPolygon.getCentroid(), inMapXY1, inMapXY2, inLongLat1, inLongLat2);
            if (longLatPoint != null) {
                inStackType.setLatDeg(longLatPoint.getY());
                inStackType.setLongDeg(longLatPoint.getX());
            }
        }
    }

    /**
     * Fetches the yardBizFacade bean from the portal context on each call.
     */
    private static IYardBizFacade getYardBizFacadeBean() {
        return (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
    }


    /**
     * Copies the model's stored anchor latitude, longitude and orientation, parsing each value's
     * text as a double. Absent values leave the bean field unset, and non-numeric text throws
     * NumberFormatException.
     */
    private void setSpatialInfo(ValueHolder inModelValues, ModelType inModelType) {
        Double anchorLat = objToDouble(inModelValues.getFieldValue(BinField.ABN_GEODETIC_ANCHOR_LATITUDE));
        if (anchorLat != null) {
            inModelType.setLatDeg(anchorLat);
        }
        Double anchorLong = objToDouble(inModelValues.getFieldValue(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE));
        if (anchorLong != null) {
            inModelType.setLongDeg(anchorLong);
        }
        Double anchorOrient = objToDouble(inModelValues.getFieldValue(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION));
        if (anchorOrient != null) {
            inModelType.setOrientationDeg(anchorOrient);
        }
    }

    /**
     * Without a crane track the point is returned unchanged. With one, the yard manager turns its
     * X/Y into crane-track X/Y.
     */
    @NotNull
    private static Point getPointForXYCoordinates(@NotNull Point inPoint, @Nullable LineString inCraneTrackLineString) {
        if (inCraneTrackLineString == null) {
            return inPoint;
        }
        IYardManager yardManager = getYardManager();
        return yardManager.getCraneTrackXYPointForN4XYCoordinates(inPoint.getX(), inPoint.getY(), inCraneTrackLineString);
    }


    /**
     * Shorthand for the polygon variant with no crane track.
     */
    private void setXYCoordinates(@NotNull Object inBinType, @Nullable Polygon inPolygon) {
        setXYCoordinates(inBinType, inPolygon, null);
    }
    
    /**
     * Uses the polygon centroid. A null polygon is ignored without logging, and an empty centroid
     * is logged instead of written.
     */
    private void setXYCoordinates(@NotNull Object inBinType, @Nullable Polygon inPolygon, @Nullable LineString inCraneTrackLineString) {
        if (inPolygon != null) {
            Point centroid = inPolygon.getCentroid();
            if (centroid == null || centroid.isEmpty()) {
                LOGGER.error("setXYCoordinates() - either polygon is null or polygon centroid is null or empty for " + inBinType.toString());
            } else {
                setXYCoordinates(inBinType, centroid, inCraneTrackLineString);
            }
        }
    }

    /**
     * Dispatches on the runtime class of inBinType, since the parameter is typed Object, and
     * writes the chosen point's X/Y rounded to two decimals. Any type other than the four bin
     * beans is logged and left unchanged.
     */
    @SuppressWarnings("SuspiciousMethodCalls")
    private void setXYCoordinates(@NotNull Object inBinType, @NotNull Point inPoint, @Nullable LineString inCraneTrackLineString) {
        
        Point pointToUse = getPointForXYCoordinates(inPoint, inCraneTrackLineString);

        if (inBinType instanceof  ModelType) {
           ((ModelType) inBinType).setCartesianX(ArgoUtils.roundDecimalDigits(pointToUse.getX(), DECIMAL_DIGITS));
           ((ModelType) inBinType).setCartesianY(ArgoUtils.roundDecimalDigits(pointToUse.getY(), DECIMAL_DIGITS));
        } else if (inBinType instanceof  BlockType) {
            ((BlockType) inBinType).setCartesianX(ArgoUtils.roundDecimalDigits(pointToUse.getX(), DECIMAL_DIGITS));
           ((BlockType) inBinType).setCartesianY(ArgoUtils.roundDecimalDigits(pointToUse.getY(), DECIMAL_DIGITS));
        } else if (inBinType instanceof  SectionType) {
            ((SectionType) inBinType).setCartesianX(ArgoUtils.roundDecimalDigits(pointToUse.getX(), DECIMAL_DIGITS));
           ((SectionType) inBinType).setCartesianY(ArgoUtils.roundDecimalDigits(pointToUse.getY(), DECIMAL_DIGITS));
        } else if (inBinType instanceof  StackType) {
            ((StackType) inBinType).setCartesianX(ArgoUtils.roundDecimalDigits(pointToUse.getX(), DECIMAL_DIGITS));
           ((StackType) inBinType).setCartesianY(ArgoUtils.roundDecimalDigits(pointToUse.getY(), DECIMAL_DIGITS));
        } else {
            LOGGER.error("setXYCoordinates() - wrong class of " + inBinType.toString());
        }
    }

    /**
     * Maps the persisted block type onto the REST enum. Several types share one value; CHASSIS and
     * TRANSFER_ZONE_WHEELED, for example, both give WHEELED. WAREHOUSE_HEAP_OUTSIDE is mapped to
     * UNKNOWN explicitly. Null or unlisted types also give UNKNOWN, because each test calls equals
     * on the constant.
     */
    private static BlockTypeEnum getBlockTypeEnumFromYardBlockTypeEnum(YardBlockTypeEnum inYbt) {
        BlockTypeEnum bte = BlockTypeEnum.UNKNOWN;
        if (YardBlockTypeEnum.ASC.equals(inYbt)) {
            bte = BlockTypeEnum.ASC;
        } else if (YardBlockTypeEnum.BUFFER_HEAP.equals(inYbt)) {
            bte = BlockTypeEnum.BUFFER_HEAP;
        } else if (YardBlockTypeEnum.BUFFER_PARALLEL.equals(inYbt)) {
            bte = BlockTypeEnum.BUFFER_PARALLEL;
        } else if (YardBlockTypeEnum.BUFFER_SERIAL.equals(inYbt)) {
            bte = BlockTypeEnum.BUFFER_SERIAL;
        } else if (YardBlockTypeEnum.BUILDING.equals(inYbt)) {
            bte = BlockTypeEnum.BUILDING;
        } else if (YardBlockTypeEnum.CHASSIS.equals(inYbt) || YardBlockTypeEnum.TRANSFER_ZONE_WHEELED.equals(inYbt)) {
            bte = BlockTypeEnum.WHEELED;
        } else if (YardBlockTypeEnum.FORKLIFT.equals(inYbt)) {
            bte = BlockTypeEnum.FORK;
        } else if (YardBlockTypeEnum.HEAP.equals(inYbt)) {
            bte = BlockTypeEnum.STACKED_HEAP;
        } else if (YardBlockTypeEnum.LOGICAL.equals(inYbt)) {
            bte = BlockTypeEnum.LOGICAL;
        } else if (YardBlockTypeEnum.RAIL.equals(inYbt)) {
            bte = BlockTypeEnum.RAIL;
        } else if (YardBlockTypeEnum.STRADDLE.equals(inYbt) || YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE.equals(inYbt)) {
            bte = BlockTypeEnum.STRADDLE;
        } else if (YardBlockTypeEnum.GRID.equals(inYbt)) {
            bte = BlockTypeEnum.GRID;
        } else if (YardBlockTypeEnum.TRANSTAINER.equals(inYbt) || YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER.equals(inYbt)) {
            bte = BlockTypeEnum.RTG;
        } else if (YardBlockTypeEnum.WAREHOUSE_HEAP_INSIDE.equals(inYbt)) {
            bte = BlockTypeEnum.WARE_HOUSE_HEAP_INSIDE;
        } else if (YardBlockTypeEnum.WAREHOUSE_HEAP_OUTSIDE.equals(inYbt)) {
            bte = BlockTypeEnum.UNKNOWN;
        } else if (YardBlockTypeEnum.WAREHOUSE_STACKED_INSIDE.equals(inYbt)) {
            bte = BlockTypeEnum.WARE_HOUSE_STACKED_INSIDE;
        } else if (YardBlockTypeEnum.WAREHOUSE_STACKED_OUTSIDE.equals(inYbt)) {
            bte = BlockTypeEnum.WARE_HOUSE_STACKED_OUTSIDE;
        } else if (YardBlockTypeEnum.WHEELED_HEAP.equals(inYbt)) {
            bte = BlockTypeEnum.WHEELED_HEAP;
        }

        return bte;
    }


    /**
     * Maps a bin type id string to BinTypeEnum, returning UNKNOWN for anything else. The argument
     * must not be null, as equals is called on it.
     */
    private static BinTypeEnum getBinTypeEnumFromID(String inBinTypeIdModel) {
        BinTypeEnum bte = BinTypeEnum.UNKNOWN;
        if (inBinTypeIdModel.equals("ABM_MODEL")) {
            bte = BinTypeEnum.MODEL;
        } else if (inBinTypeIdModel.equals("ABM_BLOCK")) {
            bte = BinTypeEnum.BLOCK;
        } else if (inBinTypeIdModel.equals("ABM_SECTION")) {
            bte = BinTypeEnum.SECTION;
        } else if (inBinTypeIdModel.equals("ABM_STACK")) {
            bte = BinTypeEnum.STACK;
        }
        return bte;
    }

    /**
     * True when some holder in the list has a non-null primary key equal to that of inSearchForVH.
     * A null search holder gives false.
     */
    private static boolean valueHoldersContainMatch(ValueHolder inSearchForVH, List<ValueHolder> inVHList) {
        if (inSearchForVH != null) {
            for (ValueHolder vh : inVHList) {
                Serializable thisVHKey = vh.getEntityPrimaryKey();
                Serializable searchForVHKey = inSearchForVH.getEntityPrimaryKey();
                if (thisVHKey != null && thisVHKey.equals(searchForVHKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds inVH to the list after recursively adding its ancestors, found in inResult by matching
     * ABN_NAME to the parent bin name, so parents precede children. A stack S under section X
     * under block B yields B, X, S. Only the first name match not already in the list is followed,
     * so a parent already in the list is not added again.
     */
    private static void addValueHolderAndParents(ValueHolder inVH, QueryResult inResult, List<ValueHolder> inOutVHList) {
        Object childsParentValue = inVH.getFieldValue(BinCompoundField.ABN_PARENT_BIN_NAME);
        if (childsParentValue != null) {
            String parentName = childsParentValue.toString();
            for (int i = 0; i < inResult.getTotalResultCount(); i++) {
                ValueHolder candidateVH = inResult.getValueHolder(i);
                Object candidateValue = candidateVH.getFieldValue(BinField.ABN_NAME);
                if (candidateValue != null) {
                    String candidateName = candidateValue.toString();
                    if (candidateName.equals(parentName) &&
                        !valueHoldersContainMatch(candidateVH, inOutVHList)) {
                        addValueHolderAndParents(candidateVH, inResult, inOutVHList);
                        break;
                    }
                }
            }
        }
        inOutVHList.add(inVH);
    }

    /**
     * Null-tolerant toString: a null argument gives null.
     */
    private static String objToString(Object inObject) {
        String result = null;
        if (inObject != null) {
            result = inObject.toString();
        }
        return result;
    }

    /**
     * Parses the object's text as a long. Null gives null, and text such as 12.0 throws
     * NumberFormatException.
     */
    private static Long objToLong(Object inObject) {
        Long result = null;
        if (inObject != null) {
            result = Long.parseLong(inObject.toString());
        }
        return result;
    }

    /**
     * Parses the object's text as a double; null gives null.
     */
    private static Double objToDouble(Object inObject) {
        Double result = null;
        if (inObject != null) {
            result = Double.parseDouble(inObject.toString());
        }
        return result;
    }

     /**
      * Holds a stack bean with its parent section's name until all query rows are read, so stacks
      * can then be attached to sections by name.
      */
     private class StackTypeInfo {
        private StackType _stackType;
        private String _parentSectionName;

        StackTypeInfo(StackType inStackType, String inParentSectionName) {
            _stackType = inStackType;
            _parentSectionName = inParentSectionName;
        }
        public StackType getStackType() {
            return _stackType;
        }
        public String getParentSectionName() {
            return _parentSectionName;
        }
    }


    /**
     * Holds a section bean with its parent block's name for the same deferred, name-based linking.
     */
    private class SectionTypeInfo {
        private SectionType _sectionType;
        private String _parentBlockName;

        SectionTypeInfo(SectionType inSectionType, String inParentBlockName) {
            _sectionType = inSectionType;
            _parentBlockName = inParentBlockName;
        }

        public SectionType getSectionType() {
            return _sectionType;
        }

        public String getParentBlockName() {
            return _parentBlockName;
        }
    }

    /**
     * Finds the bin polygon nearest to a lat/long inside a persistence transaction, under a
     * yard-scoped context. The polygon tree is reinitialized on the first call only, and
     * resolveNearestBin then receives a GeoPoint built from the latitude, the longitude and 0.0. A
     * collector error or a missing coordinate is logged and gives null.
     */
    @Nullable
    private BinPolygon getNearestBin(@Nullable final Double inLatitude, @Nullable final Double inLongitude, @NotNull Serializable inYardGKey) {
        if (inLatitude != null && inLongitude != null) {
            final UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, inYardGKey);
            PersistenceTemplate<BinPolygon> pt = new PersistenceTemplate<BinPolygon>(userContext);
            CarinaPersistenceCallback<BinPolygon> callback = new CarinaPersistenceCallback<BinPolygon>() {
                protected void doInTransaction() {
                    ChePositionUpdateProcessor chePositionUpdater = (ChePositionUpdateProcessor)Roastery.getBean("chePositionUpdateProcessor");
                    // The bin polygon tree is (re)initialized only on the first lookup
                    if (binPolygonTreeInitialized.compareAndSet(false, true)) {
                        chePositionUpdater.reInitializeBinPolygonTree(userContext);
                    }
                    // The result is handed out through setResult and read after invoke returns.
                    BinPolygon binPolygon = chePositionUpdater.resolveNearestBin(new GeoPoint(inLatitude, inLongitude, 0.0d));
                    setResult(binPolygon);
                }
            };
            // invoke runs the callback and returns its collector. An error there makes the method
            // return null instead of the callback's result.
            MessageCollector mc = pt.invoke(callback);
            if (mc.hasError()) {
                LOGGER.error(String.format("Unable to find bin polygon from %06f, %06f  %s", inLatitude, inLongitude, mc.toCompactString()));
                return null;
            }
            return callback.getResult();
        } else {
            // The %d format needs the yard gkey to be a Long, which the cast also requires.
            LOGGER.error(String.format("Unable to find nearest bin since either the latitude or longitude for yard %d was null", (Long) inYardGKey));
            return null;
        }
    }

    @GET
    @Path(ASSIGN_CHE_RANGE)
    public String assignCheRangeRestHandler(@QueryParam(OPERATOR_ID) String inOperatorId,
                                            @QueryParam(COMPLEX_ID) String inComplexId,
                                            @QueryParam(FACILITY_ID) String inFacilityId,
                                            @QueryParam(YARD_ID) String inYardId,
                                            @QueryParam(BLOCK_NAME) String inBlockName,
                                            @QueryParam(CHE_SHORT_NAME) String inCheShortName
    ) {
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.GLOBAL, null);
        IYardBizFacade yardBizFacade = getYardBizFacadeBean();
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

        yardBizFacade.assignCheRange(userContext, messageCollector, inOperatorId, inComplexId, inFacilityId, inYardId, inBlockName, inCheShortName);

        if (messageCollector.hasError()) {
            // Only the first message is reported, and it must be a UserMessage for the cast to
            // hold.
            UserMessage userMessage = (UserMessage) messageCollector.getMessages().get(0);
            return MessageCollectorUtils.expandMessage(userMessage.getMessageKey(), userContext.getUserLocale(), userMessage.getParms());
        } else {
            return SUCCESS_STRING;
        }
    }

    /**
     * Same protocol as assignCheRangeRestHandler, except that the facade assigns the range to the
     * lane containing the named block.
     */
    @GET
    @Path(ASSIGN_CHE_RANGE_TO_LANE)
    public String assignCheRangeToLaneRestHandler(@QueryParam(OPERATOR_ID) String inOperatorId,
                                            @QueryParam(COMPLEX_ID) String inComplexId,
                                            @QueryParam(FACILITY_ID) String inFacilityId,
                                            @QueryParam(YARD_ID) String inYardId,
                                            @QueryParam(BLOCK_NAME) String inBlockName,
                                            @QueryParam(CHE_SHORT_NAME) String inCheShortName) {
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.GLOBAL, null);
        IYardBizFacade yardBizFacade = getYardBizFacadeBean();
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

        yardBizFacade.assignCheRangeToLaneContainingBlock(userContext, messageCollector, inOperatorId, inComplexId, inFacilityId, inYardId, inBlockName, inCheShortName);

        if (messageCollector.hasError()) {
            // Reports only the first collected message, expanded in the user's locale.
            UserMessage userMessage = (UserMessage) messageCollector.getMessages().get(0);
            return MessageCollectorUtils.expandMessage(userMessage.getMessageKey(), userContext.getUserLocale(), userMessage.getParms());
        } else {
            return SUCCESS_STRING;
        }

    }

}
