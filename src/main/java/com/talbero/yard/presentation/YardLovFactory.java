/*
 * Builds the pick lists (LOVs) that yard screens offer, choosing one by its key. fetchLov tests
 * the given key against the key constants one at a time and returns either a DomainQueryLov
 * wrapping a query from one of the helper methods, an enum subset list with some members removed,
 * a BasicLov filled by hand, or a dedicated list class. An unmatched key yields null. Most helper
 * queries select one name or id field, sort ascending on it and apply the show-active filter. Keys
 * scoped to the current yard fetch the active bin model gkey through the business facade bean, and
 * that lookup throws when the facade reports an error.
 */
package com.talbero.yard.presentation;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.SectionDoorDirectionEnum;
import com.talbero.argo.portal.IArgoBizFacade;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.OuterQueryMetafieldId;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.lovs.list.AtomizedEnumSubsetLov;
import com.talbero.framework.presentation.lovs.list.BasicLov;
import com.talbero.framework.presentation.lovs.list.DomainQueryLov;
import com.talbero.framework.presentation.lovs.value.AtomLovValue;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.MessageCollectorWrapperException;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.business.atoms.IconFormatEnum;
import com.talbero.inventory.business.atoms.TimeFrameEnum;
import com.talbero.spatial.BinField;
import com.talbero.spatial.GraphField;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.business.atoms.BerthRangeTypeEnum;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.NonStackBlock;
import com.talbero.yard.business.model.StackBlock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class YardLovFactory implements LovFactory {

	/**
	 * Each key is made from its string by LovKeyFactory, and fetchLov matches keys with equals, so
	 * the string passed here is what callers must use, not the constant's name.
	 */
	public static final LovKey BIN_NAME_TABLES = LovKeyFactory.valueOf("yardLov.binNameTables");
    public static final LovKey VERTICES = LovKeyFactory.valueOf("yardLov.vertices");
    public static final LovKey VERTICES_UI_FORMATTED = LovKeyFactory.valueOf("yardLov.verticesUiFormatted");
    public static final LovKey STACK_BLOCK_TYPES = LovKeyFactory.valueOf("yardLov.stackBlockTypes");
    public static final LovKey NON_STACK_BLOCK_TYPES = LovKeyFactory.valueOf("yardLov.nonStackBlockTypes");
    public static final LovKey BERTHS = LovKeyFactory.valueOf("yardLov.berths");
    public static final LovKey BERTH_MODELS = LovKeyFactory.valueOf("yardLov.berthModels");
    public static final LovKey YARD_BLOCKS = LovKeyFactory.valueOf("yardLov.yardBlocks");
    public static final LovKey STACK_BLOCKS = LovKeyFactory.valueOf("yardLov.stackBlocks");
    public static final LovKey RTG_LANES = LovKeyFactory.valueOf("yardLov.rtgLanes");
    public static final LovKey YARD_MODEL_CHILDREN = LovKeyFactory.valueOf("yardLov.yardModelChildren");
    public static final LovKey PRE_STAGE_GROUPS = LovKeyFactory.valueOf("yardLov.prestageGroups");
    public static final LovKey BERTH_MARKER_NAME_TYPE = LovKeyFactory.valueOf("yardLov.berthMarkerNameType");
    public static final LovKey BERTH_RANGE_TYPE = LovKeyFactory.valueOf("yardLov.berthRangeTypes");
    public static final LovKey ALL_YARD_BLOCKS = LovKeyFactory.valueOf("yardLov.allYardBlocks");
    public static final LovKey BIN_TYPES = LovKeyFactory.valueOf("yardLov.binTypes");
    public static final LovKey SECTION_DOOR_DIRECTION_ENUM = LovKeyFactory.valueOf("yardLov.sectionDoorDirectionEnum");
    public static final LovKey TZ_ASSOCIATION_GROUPS = LovKeyFactory.valueOf("yardLov.tzAssociationGroups");
    public static final LovKey LOGICAL_BLOCK_PURPOSE = LovKeyFactory.valueOf("yardLov.yardBlockPurposes");
    public static final LovKey ASC_BLOCKS =LovKeyFactory.valueOf("yardLov.ascBlocks");
    public static final LovKey TRACKS =LovKeyFactory.valueOf("yardLov.tracks");
    public static final LovKey TRACKPLANS =LovKeyFactory.valueOf("yardLov.trackPlans");
    public static final LovKey ALL_YARD_ORIGIN_TRANSFORMS = LovKeyFactory.valueOf("yardLov.allYardOriginTransforms");
    /**
     * This key and the next are served by fixed two-entry lists built inline in fetchLov, not by a
     * query.
     */
    public static final LovKey NGPC_YARD_TIMEFRAME = LovKeyFactory.valueOf("yardLov.timeframeLov");
    public static final LovKey NGPC_YARD_UFV_ICON_FORMAT = LovKeyFactory.valueOf("yardLov.ufvIconFormat");

    /**
     * Tests keys in a fixed order and returns on the first match, so the order matters only if two
     * constants were ever equal. The request context is read only by the all-yard-blocks branch
     * and by the four branches that need the active yard bin model.
     */
    public Lov fetchLov(LovKey inLovKey, RequestContext inRequestContext) {
        if (BIN_NAME_TABLES.equals(inLovKey)) {
  			DomainQuery dq = getBinNameTablesDomainQuery();
  			return new DomainQueryLov(dq, Style.STYLE_DEFAULT);
  		}

        if (VERTICES.equals(inLovKey)) {
            DomainQuery dq = getVerticesDomainQuery();
             return new DomainQueryLov(dq, Style.STYLE_DEFAULT);
        }
        
        if (VERTICES_UI_FORMATTED.equals(inLovKey)) {
            return new YardVerticesLov();
        }

        if (BERTHS.equals(inLovKey)) {
            DomainQuery dq = getBerthsDomainQuery();
             return new DomainQueryLov(dq, Style.STYLE_DEFAULT);
        }

        if (BERTH_MODELS.equals(inLovKey)) {
            DomainQuery dq = getBerthModelsDomainQuery();
            return new DomainQueryLov(dq, Style.STYLE_DEFAULT);
        }

        if (YARD_BLOCKS.equals(inLovKey)) {
            DomainQuery dq = getYardBlocksDomainQuery();
            return new DomainQueryLov(dq, Style.STYLE_DEFAULT);
        }

        // Takes the request context because the query keeps only blocks tied to the yard in that
        // context, unlike YARD_BLOCKS, which lists every active yard block.
        if (ALL_YARD_BLOCKS.equals(inLovKey)) {
            DomainQuery dq = getAllYardBlocksDomainQuery(inRequestContext);
            return new DomainQueryLov(dq, Style.LABEL1_PAREN_LABEL2);
        }

        if (STACK_BLOCKS.equals(inLovKey)) {
			// Passing null skips the parent-bin predicate, so this list spans active stack blocks
			// of every yard model, not just the active one.
			DomainQuery dq = getStackBlockDomainQuery(null);
			return new DomainQueryLov(dq, Style.STYLE_DEFAULT);
		}

		if (STACK_BLOCK_TYPES.equals(inLovKey)) {
			// The block-type enums are filled into this list by StackBlock, and the zero-length
			// array tells toArray the element type, so it returns a right-sized AtomizedEnum
			// array.
			List<AtomizedEnum> atoms = new ArrayList<AtomizedEnum>();
			StackBlock.fillBlockTypeEnumsList(atoms);
			return new AtomizedEnumSubsetLov(Style.STYLE_DEFAULT, atoms.toArray(new AtomizedEnum[0]));
		}

		if (NON_STACK_BLOCK_TYPES.equals(inLovKey)) {
			List<AtomizedEnum> atoms = new ArrayList<AtomizedEnum>();
			NonStackBlock.fillBlockTypeEnumsList(atoms);
			return new AtomizedEnumSubsetLov(Style.STYLE_DEFAULT, atoms.toArray(new AtomizedEnum[0]));
		}

        if (RTG_LANES.equals(inLovKey)) {
            // The owning yard model gkey is read from the key's own parameter map under
            // BGP_OWNING_BIN and cast to Long, so a caller must put a Long there or the cast
            // throws ClassCastException.
            Long editorYardModelGkey = (Long) inLovKey.getParameterMap().get(BinField.BGP_OWNING_BIN);
            DomainQuery dq = getRtgLanesDomainQuery(editorYardModelGkey);
            return new DomainQueryLov(dq, Style.STYLE_DEFAULT);
        }

        if (YARD_MODEL_CHILDREN.equals(inLovKey)) {
            DomainQuery dq = getYardModelChildrenDomainQuery();
            return new DomainQueryLov(dq, Style.STYLE_DEFAULT);
        }

        if (PRE_STAGE_GROUPS.equals(inLovKey)) {
            // A null track plan gkey leaves out the track-plan predicate, so every active prestage
            // group is listed.
            DomainQuery dq = getPrestageGroupsDomainQuery(null);
            return new DomainQueryLov(dq, Style.STYLE_DEFAULT);
        }

        if (BERTH_MARKER_NAME_TYPE.equals(inLovKey)) {
		    DomainQuery dq = getBerthMarkerNameTypeQuery();
			// The berth marker query selects two fields, name and type, which this paren style
			// shows as two labels.
			return new DomainQueryLov(dq, Style.LABEL1_PAREN_LABEL2);
		}

        if (BERTH_RANGE_TYPE.equals(inLovKey)) {
            BasicLov lov = new BasicLov();
            // The collection is built from the berth range type enum with TERMINAL left out.
            lov.setCollection(getAllowedBerthRangeTypes());
            return lov;
		}

        if (BIN_TYPES.equals(inLovKey)) {
			DomainQuery dq = getBinTypesDomainQuery();
			return new DomainQueryLov(dq, Style.STYLE_DEFAULT);
		}

        if (SECTION_DOOR_DIRECTION_ENUM.equals(inLovKey)) {
			// The enum list is copied into a new ArrayList before UNKNOWN is removed, so the
			// removal changes only the copy and the enum's own list stays whole.
			Collection doorDirections = SectionDoorDirectionEnum.getList();
			List<SectionDoorDirectionEnum> validDoorDirections = new ArrayList<SectionDoorDirectionEnum>();
			validDoorDirections.addAll(doorDirections);
			validDoorDirections.remove(SectionDoorDirectionEnum.UNKNOWN);
			// The array is sized from the list after removal, so it holds exactly the remaining
			// directions.
			return new AtomizedEnumSubsetLov(Style.STYLE_DEFAULT, validDoorDirections.toArray(new AtomizedEnum[validDoorDirections.size()]));
		}

        if (TZ_ASSOCIATION_GROUPS.equals(inLovKey)) {
			return new TzAssociationGroupsLov();
		}

        if (LOGICAL_BLOCK_PURPOSE.equals(inLovKey)) {
			List<YardBlockPurposeEnum> fullYardBlockPurposeEnumList = YardBlockPurposeEnum.getEnumList();
			List<YardBlockPurposeEnum> customYardBlockPurposeEnumList = new ArrayList<YardBlockPurposeEnum>();
			customYardBlockPurposeEnumList.addAll(fullYardBlockPurposeEnumList);
			// remove drops the first matching element and does nothing if the value is absent, so
			// these two removals never fail even if a purpose is missing.
			customYardBlockPurposeEnumList.remove(YardBlockPurposeEnum.DVRC);
			customYardBlockPurposeEnumList.remove(YardBlockPurposeEnum.MNTC);
			AtomizedEnumSubsetLov atomizedEnumSubsetLov = new AtomizedEnumSubsetLov(Style.STYLE_DEFAULT, customYardBlockPurposeEnumList.toArray(new AtomizedEnum[customYardBlockPurposeEnumList.size()]));
			return atomizedEnumSubsetLov;
		}

        if (NGPC_YARD_TIMEFRAME.equals(inLovKey)) {
			BasicLov lov = new BasicLov();
			// Only the CURRENT and FUTURE time frames are offered, each shown by its label alone.
			lov.addLovEntry(new AtomLovValue(TimeFrameEnum.CURRENT, Style.LABEL_ONLY));
			lov.addLovEntry(new AtomLovValue(TimeFrameEnum.FUTURE, Style.LABEL_ONLY));
			return lov;
		}
		if (NGPC_YARD_UFV_ICON_FORMAT.equals(inLovKey)) {
			BasicLov lov = new BasicLov();
			lov.addLovEntry(new AtomLovValue(IconFormatEnum.STANDARD, Style.LABEL_ONLY));
			lov.addLovEntry(new AtomLovValue(IconFormatEnum.EQUIPMENT_ID, Style.LABEL_ONLY));
			return lov;
		}

		if (ASC_BLOCKS.equals(inLovKey)) {
			// The call may throw MessageCollectorWrapperException, which then leaves fetchLov
			// without building any list.
			Serializable activeYardModelGkey=getActiveYardBinModelGKey(inRequestContext);
            DomainQuery dq = getStackBlockDomainQuery(activeYardModelGkey);
            // The ASC block-type predicate is added to the query after getStackBlockDomainQuery
            // has already added the parent-bin predicate for the active yard model.
            dq.addDqPredicate(PredicateFactory.eq(YardField.AYBLK_BLOCK_TYPE,YardBlockTypeEnum.ASC));
            return new DomainQueryLov(dq, Style.STYLE_DEFAULT);
		}

		if (TRACKS.equals(inLovKey)) {
			Serializable activeYardModelGkey=getActiveYardBinModelGKey(inRequestContext);
            DomainQuery dq = getTrackNamesDomainQuery(activeYardModelGkey);
            DomainQueryLov dqLov=new DomainQueryLov(dq, Style.STYLE_DEFAULT);
            return dqLov;
		}
		if (ALL_YARD_ORIGIN_TRANSFORMS.equals(inLovKey)) {
			// Builds the same yard-scoped list as TRACKS and TRACKPLANS but in one expression, so
			// the facade lookup runs before the query is made.
			return new DomainQueryLov(getYardOriginTransformsDomainQuery(getActiveYardBinModelGKey(inRequestContext)), Style.STYLE_DEFAULT);
		}
		if (TRACKPLANS.equals(inLovKey)) {
			Serializable activeYardModelGkey=getActiveYardBinModelGKey(inRequestContext);
            DomainQuery dq = getTrackPlansDomainQuery(activeYardModelGkey);
            DomainQueryLov dqLov=new DomainQueryLov(dq, Style.STYLE_DEFAULT);
            return dqLov;
		}

		// Reached when no constant matched the key, so callers get null rather than an exception.
		return null;
	}

    /**
     * Looks up the facade bean by name on each call and passes it a fresh message collector. When
     * the collector holds an error, the collector itself is thrown wrapped, so callers see the
     * facade's messages. Otherwise the returned gkey is passed on as is.
     */
    private Serializable getActiveYardBinModelGKey(@NotNull RequestContext inRequestContext) {
        IArgoBizFacade argoBizFacade = (IArgoBizFacade) PortalApplicationContext.getBean("argoBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        Serializable activeYardModelGkey=argoBizFacade.getBinModelGkeyForYard(inRequestContext.getUserContext(),mc);
        if(mc.hasError()){
            throw new MessageCollectorWrapperException(mc);
        }
        return activeYardModelGkey;
    }

    private DomainQuery getBerthModelsDomainQuery() {
        // Lists active berth models by name in ascending order.
        DomainQuery dq = QueryUtils.createDomainQuery("BerthModel")
            .addDqField(YardField.BRM_NAME).addDqOrdering(Ordering.asc(YardField.BRM_NAME));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return dq;
    }

    private DomainQuery getYardModelChildrenDomainQuery() {
        // Runs on the AbstractBin entity with no parent predicate, so every active bin is listed
        // whatever yard model it belongs to.
        DomainQuery dq = QueryUtils.createDomainQuery("AbstractBin")
            .addDqField(BinField.ABN_NAME).addDqOrdering(Ordering.asc(BinField.ABN_NAME));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return dq;
    }


    /**
     * Limits bin groups to the given owning bin and drops any group whose name is null, so no
     * blank entry appears in the list.
     */
    private DomainQuery getRtgLanesDomainQuery(Serializable inYbmGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("BinGroup")
            .addDqField(BinField.BGP_NAME).addDqOrdering(Ordering.asc(BinField.BGP_NAME))
            .addDqPredicate(PredicateFactory.isNotNull(BinField.BGP_NAME))
            .addDqPredicate(PredicateFactory.eq(BinField.BGP_OWNING_BIN, inYbmGkey));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return dq;
    }

    private DomainQuery getYardBlocksDomainQuery() {
        // Has no yard predicate, so active yard blocks from every yard model are listed.
        DomainQuery dq = QueryUtils.createDomainQuery("AbstractYardBlock")
            .addDqField(BinField.ABN_NAME).addDqOrdering(Ordering.asc(BinField.ABN_NAME));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return dq;
    }

    /**
     * The subquery is correlated with the outer block row through OuterQueryMetafieldId: it
     * matches a Yard whose gkey is the request's yard key and whose bin model equals the outer
     * row's parent bin. subQueryExists then keeps a block only when such a Yard row exists.
     */
    private DomainQuery getAllYardBlocksDomainQuery(RequestContext inRequestContext) {
        // only blocks whose parent bin is the bin model of the current yard
        DomainQuery subQuery = QueryUtils.createDomainQuery("Yard")
                .addDqPredicate(PredicateFactory.eq(ArgoField.YRD_GKEY,ContextHelper.getYardKey(inRequestContext)))
                .addDqPredicate(PredicateFactory.eqProperty(ArgoField.YRD_BIN_MODEL,OuterQueryMetafieldId.valueOf(BinField.ABN_PARENT_BIN)));
        DomainQuery dq = QueryUtils.createDomainQuery("AbstractYardBlock")
                .addDqField(BinField.ABN_NAME).addDqPredicate(PredicateFactoryBase.subQueryExists(subQuery))
                .addDqOrdering(Ordering.asc(BinField.ABN_NAME));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return dq;
    }

    /**
     * Public and static so other code can reuse it. With a null gkey, no parent predicate is added
     * and every active stack block is returned. With a gkey, only blocks whose parent bin is that
     * model are kept.
     */
    public static DomainQuery getStackBlockDomainQuery(Serializable inYardModelGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("StackBlock")
            .addDqField(BinField.ABN_NAME).addDqOrdering(Ordering.asc(BinField.ABN_NAME));
        if (inYardModelGkey != null) {
            dq.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inYardModelGkey));
        }
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return dq;
    }

    private static DomainQuery getBinNameTablesDomainQuery() {
		// The isNotNull predicate drops tables without a name, matching the name-only field the
		// list shows.
		DomainQuery dq = QueryUtils.createDomainQuery("BinNameTable")
			.addDqField(BinField.BNT_TABLE_NAME)
			.addDqOrdering(Ordering.asc(BinField.BNT_TABLE_NAME))
			.addDqPredicate(PredicateFactory.isNotNull(BinField.BNT_TABLE_NAME));
			dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return dq;
	}

    private static DomainQuery getBerthsDomainQuery() {
        DomainQuery dq = QueryUtils.createDomainQuery("Berth")
            .addDqField(BinField.ABN_NAME).addDqOrdering(Ordering.asc(BinField.ABN_NAME));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return dq;
    }

    public static DomainQuery getVerticesDomainQuery() {
        // Sorts by vertex id so the list order stays the same from one request to the next.
        DomainQuery dq = QueryUtils.createDomainQuery("GraphVertex")
            .addDqField(GraphField.GRV_ID)
            .addDqOrdering(Ordering.asc(GraphField.GRV_ID));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return dq;
    }
    
    /**
     * Selects the UI-formatted id metafield instead of the raw id and sets no ordering, so rows
     * come back in whatever order the query returns them.
     */
    public static DomainQuery getVerticesInUiFormat() {
        DomainQuery dq = QueryUtils.createDomainQuery("GraphVertex")
            .addDqField(YardBizMetafield.GRV_ID_UI_VALUE);
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return dq;
    }

    /**
     * Public and static so other code can reuse it. With a non-null track plan gkey, only that
     * plan's groups are kept. With null, groups of every track plan are returned.
     */
    public static DomainQuery getPrestageGroupsDomainQuery(Serializable inTrackPlanGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("PrestageGroup")
            .addDqField(YardField.PSG_NAME).addDqOrdering(Ordering.asc(YardField.PSG_NAME));
        if (inTrackPlanGkey != null) {
            dq.addDqPredicate(PredicateFactory.eq(YardField.PSG_TRACK_PLAN, inTrackPlanGkey));
        }
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return dq;
    }

    private static DomainQuery getBerthMarkerNameTypeQuery() {
	    // No ordering is added, so markers come back in whatever order the query returns them.
	    DomainQuery dq = QueryUtils.createDomainQuery("BerthMarker")
		    .addDqField(YardField.BHM_NAME)
		    .addDqField(YardField.BHM_TYPE);
	    dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
	    return dq;
	}
    
    /**
     * The enum list is raw, so each element is tested against TERMINAL and then cast. Every other
     * range type is wrapped as a default-style LOV value, keeping enum order.
     */
    private static List<LovValue> getAllowedBerthRangeTypes() {
    	List berthRangeTypes = BerthRangeTypeEnum.getEnumList();
    	List<LovValue> filteredList = new ArrayList<LovValue>();
    	for (Object obj : berthRangeTypes) {
    		if(!BerthRangeTypeEnum.TERMINAL.equals(obj)) {
    			filteredList.add(new AtomLovValue((BerthRangeTypeEnum) obj, Style.STYLE_DEFAULT));
    		}
    	}
    	return filteredList;
    }
    
    private static DomainQuery getBinTypesDomainQuery() {
		// Selects bin type ids sorted ascending, with no predicate.
		DomainQuery dq = QueryUtils.createDomainQuery("BinType")
			.addDqField(BinField.BTP_ID).addDqOrdering(Ordering.asc(BinField.BTP_ID));
		return dq;
	}

	/**
	 * The TrackPlan subquery matches a plan whose parent bin is the given yard model and whose
	 * gkey equals the outer track's parent bin. The exists test therefore keeps only tracks that
	 * sit directly under such a plan.
	 */
	private static DomainQuery getTrackNamesDomainQuery(Serializable inYardModelGkey) {
		// only rail tracks whose parent is a track plan of the given yard model
		DomainQuery subQuery=QueryUtils.createDomainQuery("TrackPlan")
				.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN,inYardModelGkey))
				.addDqPredicate(PredicateFactory.eqProperty(BinField.ABN_GKEY,OuterQueryMetafieldId.valueOf(BinField.ABN_PARENT_BIN)));

		DomainQuery dq = QueryUtils.createDomainQuery("RailTrack")
			.addDqField(BinField.ABN_NAME).addDqPredicate(PredicateFactoryBase.subQueryExists(subQuery))
			.addDqOrdering(Ordering.asc(BinField.ABN_NAME));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return dq;
	}
	/**
	 * Unlike the track query, this one needs no subquery, since track plans are direct children of
	 * the yard model and are matched on their own parent bin.
	 */
	private static DomainQuery getTrackPlansDomainQuery(Serializable inYardModelGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery("TrackPlan")
			.addDqField(BinField.ABN_NAME).addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN,inYardModelGkey)).addDqOrdering(Ordering.asc(BinField.ABN_NAME));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return dq;
	}

    /**
     * Public and static so other code can reuse it. Keeps only transforms whose bin model field
     * equals the given yard model gkey and sorts them by shift id.
     */
    public static DomainQuery getYardOriginTransformsDomainQuery(Serializable inYardModelGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("YardOriginTransform")
            .addDqField(YardField.XYSHIFT_ID).addDqPredicate(PredicateFactory.eq(YardField.XYSHIFT_BIN_MODEL, inYardModelGkey))
            .addDqOrdering(Ordering.asc(YardField.XYSHIFT_ID));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return dq;
    }
	
}
