/*
 * Serves portal requests about yard models by loading entities by gkey through HibernateApi, then
 * either answering from value queries or passing the work to beans looked up by name through
 * Roastery (the yard manager, spatial bin utils, inventory finder, store builder, validator) and
 * to static finders on the model classes. Geometry work uses JTS: circles and rectangles for
 * spatial searches, and rotations that undo a stack block's grid rotation so corners and edge
 * midpoints can be read off axis-aligned envelopes and then rotated back. Longitude/latitude and
 * map XY are converted through the yard model's first two map reference points. Connection points
 * from blocks and sections feed the row-vertex generator, which snaps new graph vertices onto the
 * block's graph path and chains them with edges. Create-or-update methods share one shape: a null
 * gkey means create, usually after a duplicate-name check that throws BizFailure, otherwise load,
 * then apply the field changes and save.
 */
package com.talbero.yard.business;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.XpsField;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.N4EntityScoper;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.MoveKindAllowed;
import com.talbero.argo.business.xps.model.SharedParameters;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.extension.portal.IExtensionBizFacade;
import com.talbero.framework.ExtensionField;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.scope.ScopedQueryUtils;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.AggregateFunctionType;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.internationalization.IMessageTranslatorProvider;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.GraphVertexIdProcessor;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.api.BlockCompoundField;
import com.talbero.spatial.business.api.GraphCompoundField;
import com.talbero.spatial.business.api.ISpatialBinUtils;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinCoordinateDetail;
import com.talbero.spatial.business.model.BinName;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.HibernatingObjRef;
import com.talbero.spatial.business.model.block.AbstractStack;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphPath;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.spatial.util.GeoPoint;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.xpscache.util.RefIDPosition;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.IYardInventoryFinder;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.api.IYardStoreBuilder;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.business.atoms.BerthMarkerTypeEnum;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.atoms.YardBinAccessEnum;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.Berth;
import com.talbero.yard.business.model.BerthMarker;
import com.talbero.yard.business.model.BerthModel;
import com.talbero.yard.business.model.BerthsTextFileReader;
import com.talbero.yard.business.model.BerthsTextFileWriter;
import com.talbero.yard.business.model.CraneTrack;
import com.talbero.yard.business.model.NonStackBlock;
import com.talbero.yard.business.model.PositionLabelScheme;
import com.talbero.yard.business.model.PrestageGroup;
import com.talbero.yard.business.model.PrestageLocation;
import com.talbero.yard.business.model.RailTrack;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.TrackSpot;
import com.talbero.yard.business.model.TransferZoneAssociation;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardBinPath;
import com.talbero.yard.business.model.YardMapReferencePoint;
import com.talbero.yard.business.model.YardModelBinNameValidator;
import com.talbero.yard.business.model.YardModelReader;
import com.talbero.yard.business.model.YardModelWriter;
import com.talbero.yard.business.model.YardOriginTransform;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.portal.YardModelConstants;
import com.talbero.yard.portal.yardbinstore.request.IYardBinStoreRequest;
import com.talbero.yard.portal.yardbinstore.response.YardStore;
import com.vividsolutions.jts.algorithm.Angle;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.util.AffineTransformation;
import com.vividsolutions.jts.operation.distance.DistanceOp;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Observer;
import java.util.Set;
import java.util.stream.Collectors;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Portal facade for yard-model editing and queries. Each call loads the entities it needs by gkey
 * and hands the work to the yard manager, the inventory finder or the model writers. The
 * UserContext argument is accepted but never read in this class.
 *
 * Yard facade operations that manage bin names, block and section naming schemes, bin name tables,
 * logical blocks and track plan associations.
 *
 * Facade methods that handle yard operations such as crane track lookup, che range assignment,
 * shared parameter data, and bin coordinate detail maintenance, delegating the real work to the yard manager.
 */
public class YardBizFacade implements IYardBizFacade {

	/**
	 * Returns the new value recorded for the field, or null when the field has no change at all; a
	 * change whose new value is itself null also returns null, so callers cannot tell "unchanged"
	 * from "cleared" through this helper.
	 */
	@Nullable private static Object getNewValue(MetafieldId inFieldId, FieldChanges inFieldChanges) {
		Object newValue = null;
		if (inFieldChanges.hasFieldChange(inFieldId)) {
			newValue = inFieldChanges.getFieldChange(inFieldId).getNewValue();
		}
		return newValue;
	}

	/**
	 * Removes each listed field from the change set in place, so a later applyFieldChanges on an
	 * entity does not try to write form-only values onto it; fields that are absent are simply
	 * passed to removeFieldChange.
	 */
	private static void removeFieldChanges(MetafieldId[] inRemoveFields,
										   FieldChanges inOutFieldChanges) {
		for (MetafieldId field : inRemoveFields) {
			inOutFieldChanges.removeFieldChange(field);
		}
	}

	/**
	 * True only when every listed field has a change entry, and true for an empty array. Only
	 * presence is checked, so a change whose new value is null still counts as supplied.
	 */
	private static boolean hasMandatoryFields(FieldChanges inFieldChanges,
			  								  MetafieldId[] inMandatoryFields) {
		for (MetafieldId field : inMandatoryFields) {
			if (!inFieldChanges.hasFieldChange(field)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Fetches the yard manager bean by name on every call rather than caching it; most create,
	 * update, delete and geometry-regeneration work in this facade is forwarded to it.
	 */
	private static IYardManager getYardManager() {
		return (IYardManager)Roastery.getBean("yardManager");
	}

	@Override
	public List<ValueHolder> getLogicalBlocksForYard(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardModelGkey, MetafieldIdList inFields) {
		// Returns the caller's fields for non-stack blocks of type LOGICAL whose direct parent bin
		// is the given yard model; the active filter leaves out obsolete blocks.
		DomainQuery dq = QueryUtils.createDomainQuery("NonStackBlock");
		dq.addDqFields(inFields);
		dq.addDqPredicate(PredicateFactory.eq(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.LOGICAL));
		dq.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inYardModelGkey));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		return qr.getRetrievedResults();
	}

    @Override
    public void getLogicalBlocksFromSettingsFile(@NotNull UserContext inUserContext, @NotNull MessageCollector inMessageCollector, @NotNull Serializable inYardGkey) throws UnsupportedEncodingException {
		// Imports logical blocks from the yard's stored settings text, but only when the yard, its
		// bin model and the settings string all exist and the model has no logical blocks yet, so
		// a model that already has one is left untouched and repeated calls do not import twice.
		Yard yard = (Yard)HibernateApi.getInstance().load(Yard.class, inYardGkey);

		if (yard != null) {
			YardBinModel yardBinModel = (YardBinModel)HibernateApi.getInstance().downcast(yard.getYrdBinModel(), YardBinModel.class);
			if (yardBinModel != null) {
				List<AbstractYardBlock> logicalBlocks = yardBinModel.findLogicalYardBlocks();
				if (logicalBlocks.isEmpty()) {
					String settingsFile = yard.getYrdSparcsSettings();
					if (settingsFile != null) {
						byte[] settingsFileBytes = null;
						// The settings text is turned into ASCII bytes before parsing; naming the
						// charset is what makes getBytes declare UnsupportedEncodingException,
						// which this method passes on to its caller.
						settingsFileBytes = settingsFile.getBytes("ASCII");
						YardModelReader.getLogicalBlocksFromSettingsFile(yardBinModel, settingsFileBytes);
					}
				}
			}
		}
	}

    @Override
    public void updateOrCreateBerthModelForComplex(@NotNull UserContext inUserContext, @NotNull MessageCollector inMessageCollector, @NotNull Serializable inComplexGkey, @NotNull byte[] inBerthsTextFileBytes) {
		// Makes sure the complex has a berth model first (the return value is not needed), then
		// lets the reader fill the complex's berths from the supplied text bytes. A BizFailure
		// while parsing is recorded in the collector instead of propagating, so the caller must
		// check the collector to see whether the import worked.
		Complex complex = (Complex)HibernateApi.getInstance().load(Complex.class, inComplexGkey);

		if (complex != null) {
			BerthModel.findOrCreateBerthModel(complex);
			BerthsTextFileReader berthsTextFileReader = new BerthsTextFileReader(inBerthsTextFileBytes);

			try {
				berthsTextFileReader.initBerthModelForComplex(complex);
			} catch (BizFailure f) {
				inMessageCollector.registerExceptions(f);
			}
		}
	}

    @Override
    public void updateOrCreateBerthModelForOneYardBinModel(@NotNull UserContext inUserContext, @NotNull MessageCollector inMessageCollector, @NotNull Serializable inYardBinModelGkey,
														   @NotNull byte[] inBerthsTextFileBytes) {
		// Walks from the bin model to its owning yard, that yard's facility and the facility's
		// complex; the berths text is parsed into the model only when a complex is found,
		// otherwise the call does nothing.
		YardBinModel yardBinModel = YardBinModel.hydrate(inYardBinModelGkey);

		if (yardBinModel != null) {
			Complex complex = yardBinModel.getYrdmdlOwningYard().getYrdFacility().getFcyComplex();
			if (complex != null) {
				BerthsTextFileReader berthsTextFileReader = new BerthsTextFileReader(inBerthsTextFileBytes);
				try {
					// The false flag is what distinguishes this call from the yard-id variant
					// below, which passes true to the same reader method.
					berthsTextFileReader.initBerthModelForYardBinModel(yardBinModel,false);
				} catch (BizFailure f) {
					inMessageCollector.registerExceptions(f);
				}
			}
		}
	}

    @Override
    public void updateOrCreateBerthModelForComplexAndYardBinModel(@NotNull UserContext inUserContext, @NotNull MessageCollector inMessageCollector, @NotNull String inYardId) {
		// Unlike the bytes variant, the facility comes from the user context, the yard is found by
		// id inside it, and the berths text is the one stored on the yard. Each missing link
		// (facility, yard, bin model, complex) ends the call without any message.
		Facility facility = (Facility)HibernateApi.getInstance().load(Facility.class, ContextHelper.getFacilityKey(inUserContext) );
		if(facility != null){
			Yard yard = Yard.findYard(inYardId, facility);
			if(yard != null) {
				YardBinModel yardBinModel = (YardBinModel)HibernateApi.getInstance().downcast(yard.getYrdBinModel(), YardBinModel.class);
				if (yardBinModel != null) {
					Complex complex = yardBinModel.getYrdmdlOwningYard().getYrdFacility().getFcyComplex();
					if (complex != null) {
						BerthsTextFileReader berthsTextFileReader = new BerthsTextFileReader(yard.getYrdBerthTextFile());
						try {
							berthsTextFileReader.initBerthModelForYardBinModel(yardBinModel,true);
						} catch (BizFailure f) {
							inMessageCollector.registerExceptions(f);
						}
					}
				}
			}
		}
	}

	@Override
	public String getYardModelName(UserContext inContext, MessageCollector inCollector, Serializable inBinModelGkey) {
		// Returns the model-name field of the loaded bin model, or an empty string when that field
		// is null, so callers never receive null.
		YardBinModel yardModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, inBinModelGkey);
		String modelName = "";
		String fieldString = yardModel.getFieldString(YardField.YRDMDL_MODEL_NAME);
		if(fieldString != null) {
			modelName = fieldString;
		}
		return modelName;
	}

	@Override
	public String getYardModelName(UserContext inContext, MessageCollector inCollector) {
		// Same as the gkey overload except that the yard comes from the user context and its
		// generic bin model is downcast to YardBinModel before the name is read.
		Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(inContext));
		YardBinModel yardModel = (YardBinModel) HibernateApi.getInstance().downcast(yard.getYrdBinModel(), YardBinModel.class);

		String modelName = "";
		String fieldString = yardModel.getFieldString(YardField.YRDMDL_MODEL_NAME);
		if(fieldString != null) {
			modelName = fieldString;
		}
		return modelName;
	}

	@Override
	public ValueHolder getBinValuesFromGkey(UserContext inContext, MessageCollector inCollector, String inEntityName, MetafieldIdList inMetafieldIdList, Serializable inBinGkey) {
		// The spatial bin utils bean does the fetch; only the requested fields for that one bin
		// are returned.
		ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils) Roastery.getBean("spatialBinUtils");
		return spatialBinUtils.getBinValuesFromGkey(inEntityName, inMetafieldIdList, inBinGkey);
	}

	@Override
    public QueryResult getYardBlocksForYard(UserContext inContext, MessageCollector inCollector) {
        // The yard is taken from the user context; when it has no bin model the owning gkey handed
        // on is null.
        Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(inContext));
        AbstractBin yardBinModel = yard.getYrdBinModel();
        Serializable yardBinModelGkey = (yardBinModel != null) ? yardBinModel.getAbnGkey() : null;
        ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils) Roastery.getBean("spatialBinUtils");
        // Fetches, for every AbstractYardBlock owned by the model, the parent, names, sub type,
        // block type, rotation angle, geodetic anchor and polygon, which together are enough to
        // place and draw each block.
        return spatialBinUtils.getValuesForOwnedBinsFromGkey(AbstractYardBlock.class.getSimpleName(),
				new MetafieldIdList(
						BinField.ABN_PARENT_BIN,
						BinField.ABN_NAME,
						BinField.ABN_SUB_TYPE,
						YardField.AYBLK_BLOCK_TYPE,
						YardField.AYBLK_ANGLE_ROTATION,
						BinField.ABN_GEODETIC_ANCHOR_LATITUDE,
						BinField.ABN_GEODETIC_ANCHOR_LONGITUDE,
						BinField.ABN_POLYGON
				),
                yardBinModelGkey);
    }

	@Override
	public QueryResult getYardBlocksForYard(UserContext inContext, MessageCollector inCollector, Serializable inYardModelGkey) {
		ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils) Roastery.getBean("spatialBinUtils");
		// Same field list as the context-based overload above; here the caller names the yard
		// model directly instead of going through the user context.
		return spatialBinUtils.getValuesForOwnedBinsFromGkey(AbstractYardBlock.class.getSimpleName(),
				new MetafieldIdList(
						BinField.ABN_PARENT_BIN,
						BinField.ABN_NAME,
						BinField.ABN_SUB_TYPE,
						YardField.AYBLK_BLOCK_TYPE,
						YardField.AYBLK_ANGLE_ROTATION,
						BinField.ABN_GEODETIC_ANCHOR_LATITUDE,
						BinField.ABN_GEODETIC_ANCHOR_LONGITUDE,
						BinField.ABN_POLYGON
				),
				inYardModelGkey);
	}

	@Override
	public QueryResult getNonStackBlocksForYard(UserContext inContext, MessageCollector inCollector, Serializable inYardModelGkey) {
		ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils) Roastery.getBean("spatialBinUtils");
		// Extends the block field list with the label settings (full position, host scheme, and
		// column-, row- and tier-only labels) for non-stack blocks owned by the model.
		return spatialBinUtils.getValuesForOwnedBinsFromGkey("NonStackBlock",
				new MetafieldIdList(
						BinField.ABN_PARENT_BIN,
						BinField.ABN_NAME,
						BinField.ABN_SUB_TYPE,
						YardField.AYBLK_BLOCK_TYPE,
						YardField.AYBLK_ANGLE_ROTATION,
						YardField.AYBLK_LABEL_U_I_FULL_POSITION,
						YardField.AYBLK_LABEL_SCHEME_HOST,
						YardField.AYBLK_LABEL_U_I_COL_ONLY,
						YardField.AYBLK_LABEL_U_I_ROW_ONLY,
						YardField.AYBLK_LABEL_U_I_TIER_ONLY,
						BinField.ABN_GEODETIC_ANCHOR_LATITUDE,
						BinField.ABN_GEODETIC_ANCHOR_LONGITUDE,
						BinField.ABN_POLYGON
				),
				inYardModelGkey);
	}

	@Override
    public QueryResult getTrackPlansForYard(UserContext inContext, MessageCollector inCollector) {
        // The yard again comes from the user context; a yard without a bin model makes the owning
        // gkey null.
        Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(inContext));
        AbstractBin yardBinModel = yard.getYrdBinModel();
        Serializable yardBinModelGkey = (yardBinModel != null) ? yardBinModel.getAbnGkey() : null;
        ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils) Roastery.getBean("spatialBinUtils");
        // Track plans are fetched with their parent, names, sub type, anchor and polygon, the same
        // geometry fields used for blocks but without block-specific ones.
        return spatialBinUtils.getValuesForOwnedBinsFromGkey("TrackPlan",
				new MetafieldIdList(
						BinField.ABN_PARENT_BIN,
						BinField.ABN_NAME,
						BinField.ABN_SUB_TYPE,
						BinField.ABN_GEODETIC_ANCHOR_LATITUDE,
						BinField.ABN_GEODETIC_ANCHOR_LONGITUDE,
						BinField.ABN_POLYGON
				),
				yardBinModelGkey);
    }

	@Override
	public QueryResult getTrackPlansForYard(UserContext inContext, MessageCollector inCollector, Serializable inYardModelGkey) {
		ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils) Roastery.getBean("spatialBinUtils");
		// Same track-plan field list, owned by an explicitly given yard model.
		return spatialBinUtils.getValuesForOwnedBinsFromGkey("TrackPlan",
				new MetafieldIdList(
						BinField.ABN_PARENT_BIN,
						BinField.ABN_NAME,
						BinField.ABN_SUB_TYPE,
						BinField.ABN_GEODETIC_ANCHOR_LATITUDE,
						BinField.ABN_GEODETIC_ANCHOR_LONGITUDE,
						BinField.ABN_POLYGON
				),
				inYardModelGkey);
	}

	@Override
	public QueryResult getBerthsForYard(UserContext inUserContext, MessageCollector inMessageCollector) {
		// The context yard's bin model, or null if it has none, is the owner whose berths are
		// fetched.
		Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(inUserContext));
		AbstractBin yardBinModel = yard.getYrdBinModel();
		Serializable yardBinModelGkey = (yardBinModel != null) ? yardBinModel.getAbnGkey() : null;
		ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils) Roastery.getBean("spatialBinUtils");
		// Berths carry the same six fields as track plans: parent, name, sub type, anchor latitude
		// and longitude, and polygon.
		return spatialBinUtils.getValuesForOwnedBinsFromGkey("Berth",
				new MetafieldIdList(
						BinField.ABN_PARENT_BIN,
						BinField.ABN_NAME,
						BinField.ABN_SUB_TYPE,
						BinField.ABN_GEODETIC_ANCHOR_LATITUDE,
						BinField.ABN_GEODETIC_ANCHOR_LONGITUDE,
						BinField.ABN_POLYGON
				),
				yardBinModelGkey);
	}

	@Override
	public QueryResult getBerthsForYard(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardModelGkey) {
		ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils) Roastery.getBean("spatialBinUtils");
		// Same berth field list as the context-based overload, owned by the given model.
		return spatialBinUtils.getValuesForOwnedBinsFromGkey("Berth",
				new MetafieldIdList(
						BinField.ABN_PARENT_BIN,
						BinField.ABN_NAME,
						BinField.ABN_SUB_TYPE,
						BinField.ABN_GEODETIC_ANCHOR_LATITUDE,
						BinField.ABN_GEODETIC_ANCHOR_LONGITUDE,
						BinField.ABN_POLYGON
				),
				inYardModelGkey);
	}

	@Override
    public Long getMaxTierForStackBlock(UserContext inContext, MessageCollector inCollector, Serializable inBlockGkey) {
        // The max tier is whatever the loaded stack block entity computes; this facade adds
        // nothing to it.
        StackBlock stackBlock = (StackBlock) HibernateApi.getInstance().load(StackBlock.class, inBlockGkey);
        return stackBlock.getMaxTier();
    }

	@Override
	@Nullable
	public ValueHolder getStackBlockFromName(UserContext inContext, MessageCollector inCollector, String inBlockName) {
		// Looks up the stack block by standard name among bins owned by the context yard's bin
		// model; the fields requested are the display settings (rotate, invert, direction, pixel
		// sizes, 40-foot extension) plus polygon.
		Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(inContext));
		AbstractBin yardBinModel = yard.getYrdBinModel();
		Serializable yardBinModelGkey = (yardBinModel != null) ? yardBinModel.getAbnGkey() : null;
		ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils)Roastery.getBean("spatialBinUtils");
		QueryResult qr = spatialBinUtils.getValuesForOwnedBinFromSelector(StackBlock.class.getSimpleName(),
				new MetafieldIdList(
						BinField.ABN_PARENT_BIN,
						BinField.ABN_NAME,
						BinField.ABN_NAME_ALT,
						YardField.STKBLK_ROTATE90,
						YardField.STKBLK_INVERT_X,
						YardField.STKBLK_INVERT_Y,
						YardField.STKBLK_DIRECTION,
						YardField.STKBLK_PIXELS_BETWEEN,
						YardField.STKBLK_PIXELS_STACK_LENGTH,
						YardField.STKBLK_PIXELS_STACK_WIDTH,
						YardField.STKBLK40S_EXTEND_ASCENDING,
						YardField.AYBLK_BLOCK_TYPE,
						BinField.ABN_POLYGON
				),
				yardBinModelGkey,
				BinField.ABN_NAME, inBlockName);
		// Only the first row is returned when several blocks share the name, and null when none
		// does.
		return (qr.getTotalResultCount() > 0) ? qr.getValueHolder(0) : null;
	}

	@Override
	@Nullable
	public ValueHolder getStackBlockFromGkey(UserContext inContext, MessageCollector inCollector, Serializable inBlockGkey) {
		ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils) Roastery.getBean("spatialBinUtils");
		// Same display field list as the lookup by name, but addressed by the block's own gkey.
		return spatialBinUtils.getBinValuesFromGkey(StackBlock.class.getSimpleName(),
				new MetafieldIdList(
						BinField.ABN_PARENT_BIN,
						BinField.ABN_NAME,
						BinField.ABN_NAME_ALT,
						YardField.STKBLK_ROTATE90,
						YardField.STKBLK_INVERT_X,
						YardField.STKBLK_INVERT_Y,
						YardField.STKBLK_DIRECTION,
						YardField.STKBLK_PIXELS_BETWEEN,
						YardField.STKBLK_PIXELS_STACK_LENGTH,
						YardField.STKBLK_PIXELS_STACK_WIDTH,
						YardField.STKBLK40S_EXTEND_ASCENDING,
						YardField.AYBLK_BLOCK_TYPE,
						BinField.ABN_POLYGON
				),
				inBlockGkey);
	}

	@Override
	@Nullable
	public ValueHolder getYardSectionFromSectionGKey(UserContext inContext, MessageCollector inCollector, Serializable inSectionGkey) {
		ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils)Roastery.getBean("spatialBinUtils");
		// Section values include the row index and the standard and alternate row names, plus the
		// roadway column and the two access-blocked flags for the first and last columns.
		return spatialBinUtils.getBinValuesFromGkey("YardSection",
				new MetafieldIdList(
						BinField.ABN_PARENT_BIN,
						BinField.ABN_NAME,
						BinField.ABN_NAME_ALT,
						BlockField.ASN_ROW_INDEX,
						YardBizMetafield.ASN_ROW_NAME_STANDARD,
						YardBizMetafield.ASN_ROW_NAME_ALTERNATE,
						YardField.YRDSCTN_ROADWAY_COLUMN,
						YardField.YRDSCTN_IS_ACCESS_BLOCKED_AT_FIRST_COLUMN,
						YardField.YRDSCTN_IS_ACCESS_BLOCKED_AT_LAST_COLUMN
				),
				inSectionGkey);
	}

	@Override
	@Nullable
	public ValueHolder getYardSectionFromBlockAndRow(UserContext inContext, MessageCollector inCollector, Serializable inBlockGkey, Long inRowIndex) {
		ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils)Roastery.getBean("spatialBinUtils");
		// Finds the section owned by the block whose row index equals the given one, with the same
		// fields as the section lookup by gkey.
		QueryResult qr = spatialBinUtils.getValuesForOwnedBinFromSelector("YardSection",
				new MetafieldIdList(
						BinField.ABN_PARENT_BIN,
						BinField.ABN_NAME,
						BinField.ABN_NAME_ALT,
						BlockField.ASN_ROW_INDEX,
						YardBizMetafield.ASN_ROW_NAME_STANDARD,
						YardBizMetafield.ASN_ROW_NAME_ALTERNATE,
						YardField.YRDSCTN_ROADWAY_COLUMN,
						YardField.YRDSCTN_IS_ACCESS_BLOCKED_AT_FIRST_COLUMN,
						YardField.YRDSCTN_IS_ACCESS_BLOCKED_AT_LAST_COLUMN
				),
				inBlockGkey,
				BlockField.ASN_ROW_INDEX, inRowIndex);
		// Null when the block has no section at that row index; otherwise the first match.
		return (qr.getTotalResultCount() > 0) ? qr.getValueHolder(0) : null;
	}

	@Override
	@Nullable
	public ValueHolder getYardStackFromGkey(UserContext inContext, MessageCollector inCollector, Serializable inStackGkey) {
		ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils)Roastery.getBean("spatialBinUtils");
		// A stack's values here are its parent, its two names and its column index.
		return spatialBinUtils.getBinValuesFromGkey("YardStack",
				new MetafieldIdList(
						BinField.ABN_PARENT_BIN,
						BinField.ABN_NAME,
						BinField.ABN_NAME_ALT,
						BlockField.AST_COL_INDEX
				),
				inStackGkey);
	}

	@Override
	@Nullable
	public ValueHolder getYardStackFromSectionAndColumn(UserContext inUserContext, MessageCollector inCollector, Serializable inSectionGkey, Long inColumnIndex) {
		ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils)Roastery.getBean("spatialBinUtils");
		// Finds the stack owned by the section whose column index equals the given one; the same
		// fields as the stack lookup by gkey.
		QueryResult qr = spatialBinUtils.getValuesForOwnedBinFromSelector("YardStack",
				new MetafieldIdList(
						BinField.ABN_PARENT_BIN,
						BinField.ABN_NAME,
						BinField.ABN_NAME_ALT,
						BlockField.AST_COL_INDEX
				),
				inSectionGkey,
				BlockField.AST_COL_INDEX, inColumnIndex);
		// Null when the section has no stack at that column, otherwise the first match.
		return (qr.getTotalResultCount() > 0) ? qr.getValueHolder(0) : null;
	}

	@Override
	public QueryResult getYardSectionsForYardBlock(UserContext inContext, MessageCollector inCollector, Serializable inBlockGkey) {
		// Uses the shared YARD_SECTION_FIELDS list, which leaves out the standard and alternate
		// row-name fields that the single-section lookups return.
		return getYardSectionsForYardBlock(inContext, inCollector, inBlockGkey, YARD_SECTION_FIELDS);
	}

	@Override
	public QueryResult getYardSectionsForYardBlock(UserContext inContext, MessageCollector inCollector,
										 Serializable inBlockGkey, MetafieldIdList inRequiredFields) {
		ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils) Roastery.getBean("spatialBinUtils");
		// The caller's field list is passed through unchanged; only sections owned directly by the
		// block are returned.
		return spatialBinUtils.getValuesForOwnedBinsFromGkey("YardSection", inRequiredFields, inBlockGkey);
	}

	@Override
	public ValueHolder getYardStackFromRowColumnIndex(UserContext inUserContext, MessageCollector inCollector,
											   Serializable inBlockGkey, Long inRowIndex, Long inColumnIndex,
											   MetafieldIdList inRequiredFields) {
		// Stacks are matched on their grandparent bin (the block), on the row index reached
		// through their section, and on their own column index, so one query resolves a row/column
		// pair without loading the section first.
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack")
				.addDqFields(inRequiredFields)
				.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN_GKEY, inBlockGkey))
				.addDqPredicate(PredicateFactory.eq(BlockCompoundField.AST_ROW_INDEX, inRowIndex))
				.addDqPredicate(PredicateFactory.eq(BlockField.AST_COL_INDEX, inColumnIndex));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		QueryResult qr = Roastery.getHibernateApi().findValuesByDomainQuery(dq);
		// Null when no active stack sits at that row and column; otherwise the first result row.
		if (qr != null && qr.getTotalResultCount() > 0) {
			return qr.getValueHolder(0);
		}
		return null;
	}

	@Override
	public Long getStackBlockMinColumnIndex(UserContext inUserContext, MessageCollector inCollector, Serializable inBlockGkey) {
		// The index bounds are computed by the yard manager from the block gkey; the four bound
		// methods here only forward the call.
		return getYardManager().getStackBlockMinColumnIndex(inBlockGkey);
	}

	@Override
	public Long getStackBlockMaxColumnIndex(UserContext inUserContext, MessageCollector inCollector, Serializable inBlockGkey) {
		return getYardManager().getStackBlockMaxColumnIndex(inBlockGkey);
	}

	@Override
	public Long getStackBlockMinRowIndex(UserContext inUserContext, MessageCollector inCollector, Serializable inBlockGkey) {
		return getYardManager().getStackBlockMinRowIndex(inBlockGkey);
	}

	@Override
	public Long getStackBlockMaxRowIndex(UserContext inUserContext, MessageCollector inCollector, Serializable inBlockGkey) {
		return getYardManager().getStackBlockMaxRowIndex(inBlockGkey);
	}

	@Override
	public QueryResult getYardStacksForYardSection(UserContext inUserContext, MessageCollector inCollector,
												   Serializable inSectionGkey) {
		ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils) Roastery.getBean("spatialBinUtils");
		// Fetches parent, names and column index for every stack owned directly by the section.
		return spatialBinUtils.getValuesForOwnedBinsFromGkey("YardStack",
				new MetafieldIdList( new MetafieldId[]{
						BinField.ABN_PARENT_BIN, BinField.ABN_NAME, BinField.ABN_NAME_ALT, BlockField.AST_COL_INDEX}),
				inSectionGkey);
	}

	@Override
	public ValueHolder getYardStackValuesByPosString(UserContext inUserContext, MessageCollector inCollector,
											   Serializable inBlockGkey, String inPosString) {
		// A position string is matched first against stack standard names within the block; only
		// when that finds nothing is a second query run on the alternate name, so a standard-name
		// match always wins over an alternate one.
		ValueHolder stackValues = null;
		MetafieldIdList fields = new MetafieldIdList(
				new MetafieldId[]{
						BinField.ABN_PARENT_BIN, BinField.ABN_NAME, BinField.ABN_NAME_ALT, 
						BlockField.AST_COL_INDEX, BlockCompoundField.AST_ROW_INDEX});
		// try to find by name, then by alternate name
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack")
				.addDqFields(fields)
				.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN_GKEY, inBlockGkey))
				.addDqPredicate(PredicateFactory.eq(BinField.ABN_NAME, inPosString));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		// The fallback query is identical except for matching the alternate name field.
		if (qr == null || qr.getTotalResultCount() == 0) {
			dq = QueryUtils.createDomainQuery("YardStack")
					.addDqFields(fields)
					.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN_GKEY, inBlockGkey))
					.addDqPredicate(PredicateFactory.eq(BinField.ABN_NAME_ALT, inPosString));
			dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
			qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		}
		// Null when neither name matches; otherwise the first row of whichever query produced
		// results.
		if (qr != null && qr.getTotalResultCount() > 0) {
			stackValues = qr.getValueHolder(0);
		}
		return stackValues;
	}

	@Override
	public String getYardSectionRowName(UserContext inUserContext, MessageCollector inCollector,
										Serializable inSectionGkey, BinNameTypeEnum inBinNameType) {
		// A missing section and a null row name both yield an empty string, so callers never
		// receive null.
		YardSection section = (YardSection)
				HibernateApi.getInstance().load(YardSection.class,inSectionGkey);
		if (section == null) {
			return "";
		}
		String rowName = section.getRowName(inBinNameType);

		return rowName != null ? rowName : "";
	}

	@Override
	public Long getYardSectionFirstColumn(UserContext inUserContext, MessageCollector inCollector,
										  Serializable inSectionGkey) {
		// Runs a MIN aggregate over the column index of the section's active stacks, with scoping
		// turned off; the aggregate comes back under the column field id in the first row.
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack");
		dq.addDqAggregateField(AggregateFunctionType.MIN, BlockField.AST_COL_INDEX);
		dq.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inSectionGkey));
		dq.setScopingEnabled(false);
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		// An empty section or a null aggregate both leave 0, so a result of 0 can mean either "no
		// stacks" or a real first column of 0.
		Long returnVal = 0L;
		if (qr != null && qr.getTotalResultCount() > 0) {
			returnVal = (Long) qr.getValue(0, BlockField.AST_COL_INDEX);
			if (returnVal == null) {
				returnVal = 0L;
			}
		}
		return returnVal;
	}

	@Override
	public Long getYardSectionLastColumn(UserContext inUserContext, MessageCollector inCollector,
										  Serializable inSectionGkey) {
		// Same as the first-column query with MAX in place of MIN; an empty section again returns
		// 0.
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack");
		dq.addDqAggregateField(AggregateFunctionType.MAX, BlockField.AST_COL_INDEX);
		dq.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inSectionGkey));
		dq.setScopingEnabled(false);
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		Long returnVal = 0L;
		if (qr != null && qr.getTotalResultCount() > 0) {
			returnVal = (Long) qr.getValue(0, BlockField.AST_COL_INDEX);
			if (returnVal == null) {
				returnVal = 0L;
			}
		}
		return returnVal;
	}


	@Override
	public Long getYardSectionFirstTier(UserContext inUserContext, MessageCollector inCollector,
										 Serializable inSectionGkey) {
		// The section's first tier is the smallest lowest-z index among its active stacks; no
		// stacks or a null aggregate gives 0.
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack");
		dq.addDqAggregateField(AggregateFunctionType.MIN, BinField.ABN_Z_INDEX_MIN);
		dq.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inSectionGkey));
		dq.setScopingEnabled(false);
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		Long returnVal = 0L;
		if (qr != null && qr.getTotalResultCount() > 0) {
			returnVal = (Long) qr.getValue(0, BinField.ABN_Z_INDEX_MIN);
			if (returnVal == null) {
				returnVal = 0L;
			}
		}
		return returnVal;
	}

	@Override
	public Long getYardSectionLastTier(UserContext inUserContext, MessageCollector inCollector,
			 Serializable inSectionGkey) {
		// The last tier is the largest highest-z index among the section's active stacks, using
		// the max field rather than the min field used for the first tier.
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack");
		dq.addDqAggregateField(AggregateFunctionType.MAX, BinField.ABN_Z_INDEX_MAX);
		dq.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inSectionGkey));
		dq.setScopingEnabled(false);
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		Long returnVal = 0L;
		if (qr != null && qr.getTotalResultCount() > 0) {
			returnVal = (Long) qr.getValue(0, BinField.ABN_Z_INDEX_MAX);
			if (returnVal == null) {
				returnVal = 0L;
			}
		}
		return returnVal;
	}

	@Override
	public String getYardStackColumnName(UserContext inUserContext, MessageCollector inCollector,
										Serializable inStackGkey, BinNameTypeEnum inBinNameTypeEnum) {
		// A missing stack and a null column name both give an empty string.
		YardStack stack = (YardStack)
				HibernateApi.getInstance().load(YardStack.class,inStackGkey);
		if (stack == null) {
			return "";
		}
		String columnName = stack.getColumnName(inBinNameTypeEnum);

		return columnName != null ? columnName : "";
	}

	@Override
	public String getYardStackTierName(UserContext inUserContext, MessageCollector inCollector,
									  Serializable inStackGkey, Long inTier) {
		// The tier name for the given index comes from the stack entity; a missing stack or a null
		// name gives an empty string.
		YardStack stack = (YardStack)
				HibernateApi.getInstance().load(YardStack.class,inStackGkey);
		if (stack == null) {
			return "";
		}
		String tierName = stack.getTierName(inTier);

		return tierName != null ? tierName : "";

	}

	@Override
	public QueryResult getYardBinsIntersectingPolygon(UserContext inUserContext, MessageCollector inCollector,
													 Serializable inYardModelGkey,
													 MetafieldIdList inMetafieldIdList,
													 Geometry inPolygon) {
		// Searches every AbstractBin owned by the model whose geometry intersects the polygon; the
		// trailing argument is passed as null from this facade.
		ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils) Roastery.getBean("spatialBinUtils");
		return spatialBinUtils.getValuesForOwnedIntersectingBins("AbstractBin", inMetafieldIdList,
				inYardModelGkey, inPolygon, null);
	}


	@Override
	public QueryResult getYardBinsIntersectingXYCircle(UserContext inUserContext, MessageCollector inCollector,
									 Serializable inModelGkey, Double inCircleCenterXCm,
									 Double inCircleCenterYCm, Double inCircleRadiusCm) {
		// Builds a JTS circle around the XY centre and reuses the polygon search, passing a null
		// field list.
		Geometry circle =
				JTSUtils.createCircle(new GeometryFactory().createPoint(new Coordinate(inCircleCenterXCm, inCircleCenterYCm)), inCircleRadiusCm);
		// use getYardBinsIntersectingPolygon
		return getYardBinsIntersectingPolygon(
				inUserContext, inCollector, inModelGkey, null, circle);
	}


	@Override
	public QueryResult getYardBinsIntersectingLatLongCircle(
			UserContext inUserContext, MessageCollector inCollector, Serializable inBinModelGkey,
			MetafieldIdList inMetafieldIdList, Double inCircleCenterLatDeg, Double inCircleCenterLongDeg,
			Double inCircleRadiusCm) {
		// map the center in lat long to xyz
		Point yardXyzPoint = getXYInCmPtFromLonLat(inUserContext, inCollector, inBinModelGkey, inCircleCenterLatDeg, inCircleCenterLongDeg);
		// The latitude/longitude centre is first converted to XY through the model's map reference
		// points, then the circle of the given radius is drawn in that XY space.
		return getYardBinsIntersectingPolygon(inUserContext, inCollector, inBinModelGkey, inMetafieldIdList,
										 inCircleRadiusCm, yardXyzPoint);
	}

	/**
	 * Both circle searches end here once they have an XY centre: the circle is built from the
	 * point and radius and handed to the polygon search.
	 */
	public QueryResult getYardBinsIntersectingPolygon(
			UserContext inUserContext, MessageCollector inCollector, Serializable inBinModelGkey,
			MetafieldIdList inMetafieldIdList, Double inCircleRadiusCm, Point inYardXyzPoint) {
		Geometry circle = JTSUtils.createCircle(inYardXyzPoint, inCircleRadiusCm);
		return getYardBinsIntersectingPolygon(inUserContext, inCollector, inBinModelGkey, inMetafieldIdList, circle);
	}

	@Override
	public QueryResult getYardBinsIntersectingLatLongCircle(
			UserContext inUserContext, MessageCollector inCollector, Serializable inBinModelGkey,
			MetafieldIdList inMetafieldIdList, Double inCircleCenterLatDeg, Double inCircleCenterLongDeg,
			Double inCircleCenterXcoord, Double inCircleCenterYcoord, Double inCircleRadiusCm) {
		// When both latitude and longitude are given they win; otherwise both XY coordinates are
		// used; with neither pair complete the result is null rather than an empty query result.
		if (inCircleCenterLatDeg != null && inCircleCenterLongDeg != null) {
			return getYardBinsIntersectingLatLongCircle(
					inUserContext, inCollector, inBinModelGkey, inMetafieldIdList, inCircleCenterLatDeg, inCircleCenterLongDeg, inCircleRadiusCm);
		}
		if (inCircleCenterXcoord != null && inCircleCenterYcoord != null) {
			Point yardXyzPoint = new GeometryFactory().createPoint(new Coordinate(inCircleCenterXcoord, inCircleCenterYcoord));
			return getYardBinsIntersectingPolygon(inUserContext, inCollector, inBinModelGkey, inMetafieldIdList,
													 inCircleRadiusCm, yardXyzPoint);
		} else {
			return null;
		}
	}



	@Override
	public ValueHolder getYardOriginTransform(
			UserContext inUserContext, MessageCollector inCollector, Serializable inYardBinModelGkey, String inYardOriginId,
			MetafieldIdList inMetafieldIdList) {
		 // Finds active origin transforms with this id on this model and returns the first, or
		 // null when none exists.
		 DomainQuery dq = QueryUtils.createDomainQuery("YardOriginTransform")
				.addDqPredicate(PredicateFactory.eq(YardField.XYSHIFT_BIN_MODEL, inYardBinModelGkey))
				.addDqPredicate(PredicateFactory.eq(YardField.XYSHIFT_ID, inYardOriginId))
				.addDqFields(inMetafieldIdList);
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		return qr.getTotalResultCount() > 0  ? qr.getValueHolder(0): null;
	}

	@Override
	public Map<String, AffineTransformation> getXYShiftAffineTransformation(
			UserContext inUserContext, MessageCollector inCollector, Serializable inYardBinModelGkey, String inYardOriginId) {
		// The affine transformations keyed by name are built by the argo yard utils bean.
		return getYardUtils().getXYShiftAffineTransformation(inYardBinModelGkey, inYardOriginId);
	}

	@Override
	public Map<String, Point> getMapReferencePointsXYAndLongLatPoints(
			UserContext inUserContext, MessageCollector inCollector, Serializable inYardBinModelGkey) {
		// The map of reference points is produced by the argo yard utils bean for the given model.
		return getYardUtils().getMapReferencePointsXYAndLongLatPoints(inYardBinModelGkey);
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Point getXYInCmPtFromLonLat(UserContext inUserContext, MessageCollector inCollector, Serializable inBinModelGkey,
		   Double inLatDeg, Double inLonDeg) {
		// Takes the two reference points from the map under fixed key names, each as both a map-XY
		// point and a longitude/latitude point.
		Map<String,Point> refPointsXYLatLongPointsMap = YardMapReferencePoint.getMapReferencePointsXYAndLongLatPoints(inBinModelGkey);
		Point mapXY1 = refPointsXYLatLongPointsMap.get("refPoint1MapXYPoint");
		Point lonLat1 = refPointsXYLatLongPointsMap.get("refPoint1LongLatPoint");
		Point mapXY2 = refPointsXYLatLongPointsMap.get("refPoint2MapXYPoint");
		Point lonLat2 = refPointsXYLatLongPointsMap.get("refPoint2LongLatPoint");
		// The coordinate is built longitude first as x and latitude second as y, the reverse of
		// the parameter order.
		Point lonLatPt = new GeometryFactory().createPoint(new Coordinate(inLonDeg, inLatDeg));
		return JTSUtils.convertLatLongToXYInCm(lonLatPt, mapXY1, mapXY2, lonLat1, lonLat2);
	}


	@Override
	public Point getLonLatFromXYPointInCm(UserContext inUserContext, MessageCollector inCollector, Serializable inYardModelGkey, Point inXYInCm) {
		Point xyPoint = null;
		// Needs at least two reference points on the model; only the first two in the returned
		// list are used, and with fewer the result is null.
		HibernateApi ha = HibernateApi.getInstance();
		YardBinModel yardBinModel = (YardBinModel) ha.load(YardBinModel.class, inYardModelGkey);
		List<YardMapReferencePoint>
				yardMapReferencePoints = YardMapReferencePoint.findYardMapReferencePointsForYardModel(yardBinModel);
		if (!yardMapReferencePoints.isEmpty() && yardMapReferencePoints.size() >= 2) {
			YardMapReferencePoint refPoint1 = yardMapReferencePoints.get(0);
			YardMapReferencePoint refPoint2 = yardMapReferencePoints.get(1);
			GeometryFactory gf = new GeometryFactory();
			Point xy1 = gf.createPoint(new Coordinate(refPoint1.getYmrpMapXCoord(), refPoint1.getYmrpMapYCoord()));
			Point lonLat1 = gf.createPoint(new Coordinate(refPoint1.getYmrpSpatialXCoord(), refPoint1.getYmrpSpatialYCoord()));
			Point xy2 = gf.createPoint(new Coordinate(refPoint2.getYmrpMapXCoord(), refPoint2.getYmrpMapYCoord()));
			Point lonLat2 = gf.createPoint(new Coordinate(refPoint2.getYmrpSpatialXCoord(), refPoint2.getYmrpSpatialYCoord()));

			// Converts in two steps with the same reference pair: the XY point is first mapped
			// into map space, then the map point is mapped to longitude/latitude.
			Point mapPoint = JTSUtils.transformCmCoordsToPoint(inXYInCm, xy1, xy2, lonLat1, lonLat2);
			xyPoint = JTSUtils.transformPointCoordsToLonLat(mapPoint, xy1, xy2, lonLat1, lonLat2);
		}
		return xyPoint;
	}

	@Override
	@Nullable
	public Map<String,Serializable> findDescendantBinFromPPos(@NotNull UserContext inUserContext, @NotNull MessageCollector inCollector, @NotNull Serializable inBinModelGkey, @Nullable String inInternalSlotString) {
		// Resolves a slot string to a map describing the matching descendant bin; the second
		// argument is always null from here.
		YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, inBinModelGkey);
		return yardBinModel.findDescendantBinFromPPos(inInternalSlotString, null);
	}

	@Override
	@NotNull
	public String getFormattedInternalYardPositionFromRefID(@NotNull UserContext inUserContext,
															@NotNull MessageCollector inCollector,
															@NotNull RefIDPosition inYardRefID){
		// Formatting the internal position is done by the argo yard utils bean.
		IArgoYardUtils yardUtils = getYardUtils();
		return yardUtils.getFormattedInternalYardPositionFromRefID(inYardRefID);
	}

	@Override
	public Point getXYPointFromGeoPoint(UserContext inUserContext, MessageCollector inCollector, Serializable inBinModelGkey,
									 Double inLatDeg, Double inLongDeg) {
		YardBinModel yardBinModel = (YardBinModel)
				HibernateApi.getInstance().load(YardBinModel.class, inBinModelGkey);
		// The GeoPoint is built with altitude 0.0; only latitude and longitude vary.
		return yardBinModel.getXYPointFromGeoPoint(new GeoPoint(inLatDeg, inLongDeg, 0.0));
	}

	@Override
	@NotNull
	public GeoPoint getGeoPointFromXYPoint(@NotNull UserContext inUserContext, @NotNull MessageCollector inCollector, @NotNull Serializable inBinModelGkey, @Nullable Point inPoint) {
		YardBinModel yardBinModel = (YardBinModel)
				HibernateApi.getInstance().load(YardBinModel.class, inBinModelGkey);
		// The bin model converts the XY point back to a GeoPoint; a null point is passed on as
		// given.
		return yardBinModel.getGeoPointFromXYPoint(inPoint);
	}

	@Override
	public ValueHolder getYardModelLatLongAnchorInfo(UserContext inUserContext, MessageCollector inCollector, Serializable inBinModelGkey) {
		ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils) Roastery.getBean("spatialBinUtils");
		// Returns the model's name and geodetic anchor latitude, longitude and orientation, the
		// values used to place the model on the globe.
		return spatialBinUtils.getBinValuesFromGkey("YardBinModel",
				new MetafieldIdList(new MetafieldId[]{BinField.ABN_NAME, BinField.ABN_GEODETIC_ANCHOR_LATITUDE,
						BinField.ABN_GEODETIC_ANCHOR_LONGITUDE, BinField.ABN_GEODETIC_ANCHOR_ORIENTATION}),
				inBinModelGkey);
	}

	/**
	 * Shared logger for the warnings and errors written by this facade and by its inner
	 * TrackPlanReferenceEdges class.
	 */
	private static final Logger LOGGER = Logger.getLogger(YardBizFacade.class);

	@Override
	public List<ValueHolder> getYardUfvsWithinPolygon(UserContext inUserContext, MessageCollector inMessageCollector,
	                                                  Serializable inYardGkey,
	                                                  MetafieldIdList inMetafieldIdList,
	                                                  Geometry inPolygon) {

		// Loads the yard and lets the inventory finder return the requested values for UFVs that
		// overlap the polygon.
		Yard yard = (Yard)HibernateApi.getInstance().load(Yard.class, inYardGkey);

		IYardInventoryFinder finder = (IYardInventoryFinder)Roastery.getBean("yardInventoryFinder");
		return finder.findValuesForUfvsOverlappingPolygon(yard, inMetafieldIdList, inPolygon);
	}

	@Override
	public List<ValueHolder> getYardUfvsWithinXYCircle(UserContext inUserContext, MessageCollector inMessageCollector,
	                                                   Serializable inYardGkey,
	                                                   MetafieldIdList inMetafieldIdList,
	                                                   Double inCircleCenterXCm,
	                                                   Double inCircleCenterYCm,
	                                                   Double inCircleRadiusCm) {

		// Builds a circle in the same XY plane the polygon search uses and delegates to it.
		GeometryFactory geometryFactory = new GeometryFactory();
		Point centerPoint = geometryFactory.createPoint(new Coordinate(inCircleCenterXCm, inCircleCenterYCm));
		Geometry circle = JTSUtils.createCircle(centerPoint, inCircleRadiusCm);

		return getYardUfvsWithinPolygon(inUserContext, inMessageCollector, inYardGkey,
		                         inMetafieldIdList, circle);

	}

	@Override
	public List<ValueHolder> getYardUfvsWithinLatLongCircle(UserContext inUserContext, MessageCollector inMessageCollector,
	                                                        Serializable inYardGkey,
	                                                        MetafieldIdList inMetafieldIdList,
	                                                        Double inCircleCenterLatDeg,
	                                                        Double inCircleCenterLongDeg,
	                                                        Double inCircleRadiusCm) {

		// Reads only the yard's bin model key with a value query instead of loading the whole
		// yard.
		DomainQuery dq = QueryUtils.createDomainQuery("Yard")
			                 .addDqPredicate(PredicateFactory.pkEq(inYardGkey))
		                     .addDqField(ArgoField.YRD_BIN_MODEL);

		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);

		Long abnGkey = (Long) qr.getValue(0, ArgoField.YRD_BIN_MODEL);
		YardBinModel yardBinModel = (YardBinModel)HibernateApi.getInstance().load(YardBinModel.class, abnGkey);
		// The centre is converted to XY by the bin model with altitude 0.0, and the circle is
		// drawn around the result.
		Point yardXyzPoint = yardBinModel.getXYPointFromGeoPoint(new GeoPoint(inCircleCenterLatDeg, inCircleCenterLongDeg, 0.0));

		Geometry circle = JTSUtils.createCircle(yardXyzPoint, inCircleRadiusCm);

		return getYardUfvsWithinPolygon(inUserContext, inMessageCollector, inYardGkey,
		                         inMetafieldIdList, circle);
	}

	@Override
	public Serializable createOrUpdateStackBlock(UserContext inUserContext, MessageCollector inMessageCollector,
	                                                Serializable inYardModelGkey,
	                                                Serializable inStackBlockGkey,
	                                                FieldChanges inFieldChanges,
	                                                Double inAnchorXcm, Double inAnchorYcm) {
		// A null block gkey creates a new block in the model at the given anchor; otherwise the
		// existing block is loaded and updated with the same changes and anchor. Either way the
		// block's own gkey is returned.
		HibernateApi hibernateApi = HibernateApi.getInstance();
		YardBinModel yardBinModel = (YardBinModel)hibernateApi.load(YardBinModel.class, inYardModelGkey);
		StackBlock stackBlock;
		IYardManager manager = getYardManager();
		if (inStackBlockGkey == null) {
			stackBlock = manager.createStackBlock(yardBinModel, inFieldChanges, inAnchorXcm, inAnchorYcm);
		} else {
			stackBlock = (StackBlock)hibernateApi.load(StackBlock.class, inStackBlockGkey);
			stackBlock = manager.updateStackBlock(stackBlock, inFieldChanges, inAnchorXcm, inAnchorYcm);
		}
		return  stackBlock.getAbnGkey();
	}

	@Override
	public void createOrUpdateYardSectionsForStackBlock(UserContext inUserContext, MessageCollector inMessageCollector,
	                                                    Serializable inStackBlockGkey,
	                                                    FieldChanges inFieldChanges) {

		// The first and last row and column come from form-only fields; each of the four must have
		// a change, because the results of getFieldChange are used without a null check.
		HibernateApi hibernateApi = HibernateApi.getInstance();
		StackBlock stackBlock = (StackBlock)hibernateApi.load(StackBlock.class, inStackBlockGkey);
		Integer firstRow = (Integer) inFieldChanges.getFieldChange(YardBizMetafield.FORM_DATA_FIRST_ROW).getNewValue();
		Integer lastRow = (Integer) inFieldChanges.getFieldChange(YardBizMetafield.FORM_DATA_LAST_ROW).getNewValue();
		Integer firstColumn = (Integer) inFieldChanges.getFieldChange(YardBizMetafield.FORM_DATA_FIRST_COLUMN).getNewValue();
		Integer lastColumn = (Integer) inFieldChanges.getFieldChange(YardBizMetafield.FORM_DATA_LAST_COLUMN).getNewValue();

		try {
			// A BizViolation from the manager is added to the collector instead of thrown, so
			// sections created before the failure stay in place.
			getYardManager().createOrUpdateYardSectionsAndStacksForStackBlock(stackBlock, firstRow, lastRow,
																			firstColumn, lastColumn, inFieldChanges);
		} catch (BizViolation inViolation) {
			inMessageCollector.registerExceptions(inViolation);
		}
	}

	@Override
	public void regenerateGeometriesForStackBlock(UserContext inUserContext, MessageCollector inMessageCollector,
									Serializable inStackBlockGkey) {
		HibernateApi hibernateApi = HibernateApi.getInstance();
		StackBlock stackBlock = (StackBlock)hibernateApi.load(StackBlock.class, inStackBlockGkey);

		// Resets the block's geometries to the manager's defaults.
		getYardManager().setDefaultGeometriesForStackBlock(stackBlock);
	}

	@Override
	public void regenerateDisplayGeometriesForTrackPlan(UserContext inUserContext, MessageCollector inMessageCollector,
	                                                    @NotNull Serializable inTrackPlanGkey) {
		// A missing track plan is only logged; otherwise rail track display geometry and then
		// prestage location display geometry are regenerated for the plan, in that order.
		HibernateApi hibernateApi = HibernateApi.getInstance();
		TrackPlan trackPlan = (TrackPlan)hibernateApi.load(TrackPlan.class, inTrackPlanGkey);
		if (trackPlan == null) {
			LOGGER.warn("Cannot regenerate Track Plan geometries. Failed to load Track Plan with Gkey = " + inTrackPlanGkey.toString());
		} else {
			getYardManager().regenerateRailTrackXPSDisplayGeometry(trackPlan.getAbnGkey());
			getYardManager().regeneratePrestageLocationsXPSDisplayGeometry(trackPlan.getAbnGkey());
		}
	}

	@Override
	public void synchBinsOnUFVsAndWisWithSlotNames(UserContext inUserContext, MessageCollector inMessageCollector,
                                                                   Serializable inYardGkey) {
		// The static inventory query manager does the synchronisation for the given yard.
		YardBinInventoryQueryManager.synchBinsOnUFVsAndWisWithSlotNames(inUserContext, inYardGkey);
	}

	@Override
	public Long createOrUpdateYardVertex(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardModelKey,String inGraphName,
			FieldChanges inFieldChanges, List<ValueObject> inEdgesIntersected) {

		Serializable vertexGkey = (Serializable) getNewValue(GraphField.GRV_GKEY, inFieldChanges);
		String vertexIdOrGkey = (String) getNewValue(YardBizMetafield.GRV_ID_UI_VALUE, inFieldChanges);
		String vtxIdInDbFormat = GraphVertexIdProcessor.formatAutoGenIdForDb(vertexIdOrGkey);

		// An id beginning with + or - adds a violation to the collector; the row-vertex methods
		// below use exactly these characters as prefixes for generated vertex ids.
		if ((vertexIdOrGkey != null && (vertexIdOrGkey.startsWith("+") || vertexIdOrGkey.startsWith("-")))) {
			inMessageCollector.appendMessage(BizViolation.create(YardPropertyKeys.VERTEX_ID_CAN_NOT_START_WITH_PLUS_OR_MINUS, null));
		}
		YardBinModel yardModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, inYardModelKey);
		// Creation or update is done by the manager with both the raw id and its database form,
		// plus the edges the new vertex intersects.
		GraphVertex vertex = getYardManager().createOrUpdateYardVertex(inGraphName, inFieldChanges, inEdgesIntersected, vertexGkey, vertexIdOrGkey, vtxIdInDbFormat, yardModel);

		return vertex.getGrvGkey();
	}

	@Override
	public QueryResult findAllVerticesFromOwningBin(UserContext inUserContext, MessageCollector inMessageCollector,
	                                                Serializable inOwningBinGkey, String inGraphName,
	                                                MetafieldIdList inRequiredFields) {

		// All vertices of the named graph owned by the bin, with only the requested fields.
		QueryResult qr = GraphVertex.getAllVerticesFromOwningBin(inOwningBinGkey, inGraphName, inRequiredFields);

		return qr;

	}

	@Override
	public Map<String, List<ValueObject>> getSegregatedYardPathsForUi(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inOwningBinGkey, String inGraphName, MetafieldIdList inRequiredFields) {
		// Fetches every graph path of the named graph owned by the bin and groups them with
		// YardPathSegregator; the map keys are chosen by that class.
		QueryResult qr = GraphPath.getAllGraphPathsFromOwningBin(inOwningBinGkey, inGraphName, inRequiredFields);
		YardPathSegregator pathSegregator = new YardPathSegregator(qr.getRetrievedResults());
		return pathSegregator.segregatePaths();
	}

	@Override
	public List<Serializable> processYardNodePath(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardModelKey,
			FieldChanges inFieldChanges,Serializable[] inIntersectedVtxGkeys,List<LineString> inPathSections,List<ValueObject> inFromVtxIntersectedEdges,List<ValueObject> inToVtxIntersectedEdges,String inGraphName) {

		// The empty list is only a placeholder; it is replaced by the list of path gkeys the
		// manager returns.
		List<Serializable> pathGkeys = new ArrayList<Serializable>();
		YardBinModel yardModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, inYardModelKey);
		pathGkeys = getYardManager().processYardNodePath(inFieldChanges, inIntersectedVtxGkeys, inPathSections, inFromVtxIntersectedEdges, inToVtxIntersectedEdges, yardModel, inGraphName);
		return  pathGkeys;
	}

	@Override
	public void updateYardPath(UserContext inUserContext, MessageCollector inMessageCollector,
	                           Long[]inPathGkeys, FieldChanges inFieldChanges) {

		// Every path receives the same field changes, but when more than one path is given and a
		// path space is present, the line is reversed after each path. With two paths the first
		// gets the line as given and the second its reverse, as for a two-way pair; a third would
		// get the original direction again.
		for (Long gkey : inPathGkeys) {
			GraphPath path = (GraphPath)HibernateApi.getInstance().load(GraphPath.class, gkey);
			path.applyFieldChanges(inFieldChanges);
			HibernateApi.getInstance().update(path);

			if (inPathGkeys.length > 1 && inFieldChanges.getFieldChange(GraphField.GRE_PATH_SPACE) != null) {
				// setFieldChange writes the reversed line back into the caller's FieldChanges, so
				// the caller sees the last reversal after the call.
				LineString pathSpace = (LineString) inFieldChanges.getFieldChange(GraphField.GRE_PATH_SPACE).getNewValue();
				inFieldChanges.setFieldChange(GraphField.GRE_PATH_SPACE, pathSpace.reverse());
			}
		}
	}

	@Override
	public byte[] generateCompiledYardFileForYardModel(UserContext inUserContext, MessageCollector inMessageCollector,
	                                                   Serializable inYardBinModelGkey) {
		// Generates the compiled yard file bytes for the model without progress reporting.
		return new YardModelWriter().getYardModelBlobBytes(inYardBinModelGkey);
	}

	@Override
	public byte[] generateCompiledYardFileForYardModel(UserContext inUserContext, MessageCollector inMessageCollector,
	                                                   Serializable inYardBinModelGkey, Observer inProgressObserver){
		// The observer is attached before generation starts, so it receives progress from the
		// beginning.
		YardModelWriter yardModelWriter = new YardModelWriter();
	    yardModelWriter.addObserver(inProgressObserver);
	    return yardModelWriter.getYardModelBlobBytes(inYardBinModelGkey);
	}

	@Override
	public byte[] generateBerthsTextFileForYard(UserContext inUserContext,
	                                            MessageCollector inMessageCollector,
	                                            Serializable inYardGkey) {
		BerthsTextFileWriter berthsTextFileWriter = new BerthsTextFileWriter();
		// The berths text bytes are produced from the yard gkey by the writer.
		return berthsTextFileWriter.getBerthsTextBytesGivenYardGkey(inYardGkey);
	}

	@Override
    public void deleteYardBin(UserContext inUserContext,
                              MessageCollector inMessageCollector,
                              Serializable inYardBinGkey,
                              boolean inDatabaseDelete) {

        // The bin model deletes the bin and everything it owns; the flag decides whether the
        // database delete is done.
        AbstractBin.deleteBinAndOwnedObjects(inYardBinGkey, inMessageCollector, inDatabaseDelete);
    }

    @Override
    public void forceDeleteYardBin(UserContext inUserContext,
                              MessageCollector inMessageCollector,
                              Serializable inYardBinGkey) {

        // The deleter bean removes the bin's owned objects in forced mode, reporting problems
        // through the collector.
        YardModelDeleter yardModelDeleter = (YardModelDeleter)Roastery.getBean("yardModelDeleter");
        yardModelDeleter.forceDeleteBinOwnedObjects(inYardBinGkey, inMessageCollector);
    }

	@Override
	public void deleteBinModels(UserContext inUserContext,
	                               MessageCollector inMessageCollector,
	                               List<HibernatingObjRef> inObjsToDelete,
	                               boolean inDatabaseDelete) {

		// Each reference is fetched with get, so entries already removed are skipped. Bins first
		// clear their foreign-key references; for a vertex, every yard bin path linked to it has
		// both its ingress and egress vertex set to null before the delete.
		for (HibernatingObjRef objRef : inObjsToDelete) {
			Serializable objGkey = objRef.getObjGkey();
			Class objClass = objRef.getEntityClass();

            HibernatingEntity objToDelete = (HibernatingEntity)HibernateApi.getInstance().get(objClass, objGkey);
            if (objToDelete != null) {
	            if (objToDelete instanceof AbstractBin) {
		            ((AbstractBin)objToDelete).clearFKRefsBeforeDelete();
	            } else if (objToDelete instanceof GraphVertex) {
		            Serializable vertexGkey = ((GraphVertex)objToDelete).getGrvGkey();
		            //Set Ingress and egress Vertexes of path as null.
		            Serializable[] linkedYardBinPathGkeys = YardBinPath.getAllBinPathsLinkedToVertex(vertexGkey);
		            for (Serializable pathGkey : linkedYardBinPathGkeys) {
			            YardBinPath binPath = (YardBinPath) HibernateApi.getInstance().get(YardBinPath.class, pathGkey);
			            if (binPath != null) {
				            binPath.setFieldValue(Objects.requireNonNull(YardField.BPH_INGRESS_VERTEX), null);
				            binPath.setFieldValue(Objects.requireNonNull(YardField.BPH_EGRESS_VERTEX), null);
			            }
		            }
	            }
                // The delete flag is passed through, so the caller decides whether the row is
                // removed from the database.
                HibernateApi.getInstance().delete(objToDelete, inDatabaseDelete);
            }
        }
	}

	@Override
	public List<Serializable> getBinsToDelete (UserContext inUserContext,
	                                          MessageCollector inMessageCollector,
	                                          Serializable inTopBinGkey) {

		List<Serializable> ownedBins = new ArrayList<Serializable>();
		// Returns the owned bin gkeys reported by findOwnedBinGkeys; a missing top bin gives an
		// empty list. The list from Arrays.asList is fixed-size, so callers cannot add to or
		// remove from it.
		AbstractBin binToDelete = (AbstractBin)HibernateApi.getInstance().get(AbstractBin.class, inTopBinGkey);
		if (binToDelete != null) {
			return Arrays.asList(binToDelete.findOwnedBinGkeys(null, false));
		}
		return ownedBins;
	}

	@Override
	public Long convertYardPathToTwoWayPath(UserContext inUserContext,
	                                        MessageCollector inMessageCollector,
	                                        Serializable inExistingPathGkey) {
		// Creates a second path from the existing path's to-vertex back to its from-vertex, with
		// the reversed path space and the same direct distance; the existing path is left as it
		// is. Returns null when the path is not found.
		GraphPath existingPath = null, newPath = null;
		existingPath = (GraphPath) HibernateApi.getInstance().get(GraphPath.class,inExistingPathGkey);
		if (existingPath != null) {
			Geometry newPathSpace = existingPath.getGrePathSpace().reverse();
			newPath = GraphPath.createGraphPath(existingPath.getGreOwningGraph(),existingPath.getGreToVertex(),existingPath.getGreFromVertex(),existingPath.getGreDirectDistanceM(),newPathSpace);
		}
		return newPath != null ? newPath.getGreGkey() : null;
	}

	@Override
	public Serializable createOrUpdateRailTrack(UserContext inUserContext, MessageCollector inMessageCollector,
	                                            Serializable inTrackPlanGkey, FieldChanges inFieldChanges) {
		// The manager creates or updates the rail track inside the plan from the field changes.
		return getYardManager().createOrUpdateRailTrack(inTrackPlanGkey, inFieldChanges);
	}

	@Override
	public Serializable createCraneTrack(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inTrackPlanGkey, FieldChanges inFieldChanges) {
		// Crane track creation is done by the manager inside the given track plan.
		return getYardManager().createCraneTrack(inTrackPlanGkey, inFieldChanges);
	}

	@Override
	public Serializable updateCraneTrack(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inCraneTrackGkey, FieldChanges inFieldChanges) {
		// Crane track update is done by the manager from the field changes.
		return getYardManager().updateCraneTrack(inCraneTrackGkey, inFieldChanges);
	}

	@Override
	public QueryResult getAllRailTracksForTrackPlans(UserContext inUserContext, MessageCollector inMessageCollector,
	                                                 Serializable[] inTrackPlanGkeys) {

		// Only polygon, parent, name and sub type are fetched for the rail tracks of the given
		// plans.
		MetafieldIdList requiredFields = new MetafieldIdList();
		requiredFields.add(BinField.ABN_POLYGON);
		requiredFields.add(BinField.ABN_PARENT_BIN);
		requiredFields.add(BinField.ABN_NAME);
		requiredFields.add(BinField.ABN_SUB_TYPE);

		return RailTrack.findAllRailTracksFromPlan(inTrackPlanGkeys, requiredFields);
	}

	@Override
	public QueryResult getAllCraneTracksForTrackPlans(UserContext inUserContext, MessageCollector inMessageCollector,
	                                                  Serializable[] inTrackPlanGkeys) {

		// Same four fields as for rail tracks, for crane tracks of the given plans.
		MetafieldIdList requiredFields = new MetafieldIdList();
		requiredFields.add(BinField.ABN_POLYGON);
		requiredFields.add(BinField.ABN_PARENT_BIN);
		requiredFields.add(BinField.ABN_NAME);
		requiredFields.add(BinField.ABN_SUB_TYPE);
		return CraneTrack.findAllCraneTracksForTrackPlans(inTrackPlanGkeys, requiredFields);
	}

	@Override
	public List<ValueObject> getConnectionPointsForYardBin(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inBinGkey) {
		// The collector is not used; the gkey-only overload does the work.
		return getConnectionPointsForYardBin(inBinGkey);
	}

	public List<ValueObject> getConnectionPointsForYardBin(Serializable inBinGkey){
		HibernateApi hibernateApi = HibernateApi.getInstance();

		List<ValueObject> vaos = new ArrayList<>();
		// Reads the bin's name, polygon and sub type first, since the sub type decides which kind
		// of connection points the bin gets. A bin that is not found gives an empty list.
		DomainQuery dq = QueryUtils.createDomainQuery("AbstractBin")
				.addDqField(BinField.ABN_NAME)
				.addDqField(BinField.ABN_POLYGON)
				.addDqField(BinField.ABN_SUB_TYPE)
				.addDqPredicate(PredicateFactory.eq(BinField.ABN_GKEY, inBinGkey));

		QueryResult qr = hibernateApi.findValuesByDomainQuery(dq);
		if (qr == null || qr.getTotalResultCount() == 0) {
			return vaos;
		}

		// This gkey could be a YardBins GKey
		Serializable primaryKey = (Serializable) qr.getValue(0, qr.getPrimaryKeyField());
		// The sub type string, not the Java class, is what the instance-of checks below inspect.
		String binName = (String) qr.getValue(0, BinField.ABN_NAME);
		String binSubType = (String) qr.getValue(0, BinField.ABN_SUB_TYPE);
		Geometry binGeometry = (Geometry) qr.getValue(0, BinField.ABN_POLYGON);
		// A yard model has no connection points of its own; each active child bin is processed by
		// a recursive call and the results concatenated.
		if (AbstractBin.isBinSubTypeInstanceOf(binSubType, YardBinModel.class)) {
			// Query for children
			dq = QueryUtils.createDomainQuery("AbstractBin")
					.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inBinGkey));
			dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
			qr = hibernateApi.findValuesByDomainQuery(dq);
			if (qr != null && qr.getTotalResultCount() > 0) {
				for (int i = 0; i < qr.getTotalResultCount(); i++) {
					Serializable childBinGkey = (Serializable) qr.getValue(i, qr.getPrimaryKeyField());
					vaos.addAll(getConnectionPointsForYardBin(childBinGkey));
				}
			}
		} else if (AbstractBin.isBinSubTypeInstanceOf(binSubType, StackBlock.class)) {
			// Stack blocks get a centroid point plus four corner points.
			vaos.addAll(getConnectionPointsForStackBlock(primaryKey));
		} else if (AbstractBin.isBinSubTypeInstanceOf(binSubType, YardSection.class)) {
			// A single section is processed alone, with no access filter and the default ascending
			// row order.
			vaos.addAll(getConnectionPointsForStackBlockSections(null, primaryKey, null, null));
		} else if (binGeometry != null) {
			// Any other bin with a polygon gets one point at the centroid of its polygon, with
			// path index 0 and no access location; a bin without a polygon contributes nothing.
			ValueObject vao = new ValueObject("AbstractBin");
			vao.setEntityPrimaryKey(primaryKey);
			vao.setFieldValue(BinField.ABN_NAME, binName);
			vao.setFieldValue(YardBizMetafield.ABN_CONNECTION_POINT, binGeometry.getCentroid());
			// The path index defaults to 0
			vao.setFieldValue(YardField.BPH_PATH_INDEX, 0);
			vaos.add(vao);
		}
		return vaos;
	}

	private List<ValueObject> getConnectionPointsForStackBlock(Serializable inStackBlockGkey) {
		HibernateApi hibernateApi = HibernateApi.getInstance();

		List<ValueObject> vaos = new ArrayList<ValueObject>();

		// Reads the block polygon, name, grid rotation angle, rotation point and invert-X flag in
		// one value query.
		DomainQuery blockDq = QueryUtils.createDomainQuery("StackBlock").addDqField(BinField.ABN_POLYGON).addDqField(BinField.ABN_NAME).addDqField(YardField.STKBLK_GEOMETRY_ROTATION).addDqField(YardField.STKBLK_GEOMETRY_ROTATION_POINT).addDqField(YardField.STKBLK_INVERT_X).addDqPredicate(PredicateFactory.eq(BinField.ABN_GKEY, inStackBlockGkey));

		QueryResult blockQr = hibernateApi.findValuesByDomainQuery(blockDq);

		if (blockQr == null || blockQr.getTotalResultCount() == 0) {
			return vaos;
		}

		// X-axis access ends: LOW marks the bottom-left and top-left corners, HIGH the
		// bottom-right and top-right ones.
		YardBinAccessEnum minXlocation = YardBinAccessEnum.LOW;
		YardBinAccessEnum maxXlocation = YardBinAccessEnum.HIGH;

		GeometryFactory gf = new GeometryFactory();

		AffineTransformation rotation = null;
		AffineTransformation inverseRotation = null;

		// The grid angle and its rotation point are read so stack polygons can be turned back into
		// an axis-aligned frame and corner points turned forward again.
		Double gridAngle = (Double) blockQr.getValue(0, YardField.STKBLK_GEOMETRY_ROTATION);
		Point rotationPoint = (Point) blockQr.getValue(0, YardField.STKBLK_GEOMETRY_ROTATION_POINT);

		// Both the angle and the point are needed; if either is missing the stored geometry is
		// used as it is and nothing is rotated.
		if (gridAngle != null && rotationPoint != null) {
			rotation = AffineTransformation.rotationInstance(gridAngle, rotationPoint.getX(), rotationPoint.getY());
			inverseRotation = AffineTransformation.rotationInstance(-gridAngle, rotationPoint.getX(), rotationPoint.getY());
		}

		Serializable blockGkey = (Serializable) blockQr.getValue(0, blockQr.getPrimaryKeyField());
		Geometry blockGeometry = (Geometry) blockQr.getValue(0, BinField.ABN_POLYGON);
		String blockBinName = (String) blockQr.getValue(0, BinField.ABN_NAME);

		// The first point is the block centroid with path index 0 and no access location; the four
		// corners follow only when the block has a polygon.
		if (blockGeometry != null && blockGeometry.getEnvelopeInternal() != null) {

			ValueObject vao = new ValueObject("AbstractBin");
			vao.setEntityPrimaryKey(blockGkey);

			vao.setFieldValue(BinField.ABN_NAME, blockBinName);
			vao.setFieldValue(YardBizMetafield.ABN_CONNECTION_POINT, blockGeometry.getCentroid());
			vao.setFieldValue(YardField.BPH_PATH_INDEX, 0);

			vaos.add(vao);


			// The corners are computed in the unrotated frame, where the envelope's min and max X
			// and Y give the true corners of the block.
			BlockEnvelope blockEnvelope = getBlockEnvelope(blockGkey, inverseRotation);

			// If the block has no stacks or a corner stack has no polygon, the corner coordinate
			// is null and JTS createPoint returns an empty point for it.
			Point cxMinY1 = gf.createPoint(blockEnvelope._bottomLeft);
			Point cxMinY2 = gf.createPoint(blockEnvelope._bottomRight);
			Point cxMaxY1 = gf.createPoint(blockEnvelope._topLeft);
			Point cxMaxY2 = gf.createPoint(blockEnvelope._topRight);

			// The corners are rotated back into the block's real orientation before being
			// returned.
			if (rotation != null) {
				cxMinY1.apply(rotation);
				cxMinY2.apply(rotation);
				cxMaxY1.apply(rotation);
				cxMaxY2.apply(rotation);
			}

			// Bottom-left corner: LOW access end on path index 0.
			vao = new ValueObject("AbstractBin");
			vao.setEntityPrimaryKey(blockGkey);
			vao.setFieldValue(BinField.ABN_NAME, blockBinName);
			vao.setFieldValue(YardBizMetafield.ABN_CONNECTION_POINT, cxMinY1);
			vao.setFieldValue(YardField.BPH_ACCESS_LOCATION, minXlocation);
			vao.setFieldValue(YardField.BPH_PATH_INDEX, 0);
			vaos.add(vao);

			// Bottom-right corner: HIGH access end on path index 0.
			vao = new ValueObject("AbstractBin");
			vao.setEntityPrimaryKey(blockGkey);
			vao.setFieldValue(BinField.ABN_NAME, blockBinName);
			vao.setFieldValue(YardBizMetafield.ABN_CONNECTION_POINT, cxMinY2);
			vao.setFieldValue(YardField.BPH_ACCESS_LOCATION, maxXlocation);
			vao.setFieldValue(YardField.BPH_PATH_INDEX, 0);
			vaos.add(vao);

			// Top-left corner: LOW access end on path index 1, the second side of the block.
			vao = new ValueObject("AbstractBin");
			vao.setEntityPrimaryKey(blockGkey);
			vao.setFieldValue(BinField.ABN_NAME, blockBinName);
			vao.setFieldValue(YardBizMetafield.ABN_CONNECTION_POINT, cxMaxY1);
			vao.setFieldValue(YardField.BPH_ACCESS_LOCATION, minXlocation);
			vao.setFieldValue(YardField.BPH_PATH_INDEX, 1);
			vaos.add(vao);

			// Top-right corner: HIGH access end on path index 1.
			vao = new ValueObject("AbstractBin");
			vao.setEntityPrimaryKey(blockGkey);
			vao.setFieldValue(BinField.ABN_NAME, blockBinName);
			vao.setFieldValue(YardBizMetafield.ABN_CONNECTION_POINT, cxMaxY2);
			vao.setFieldValue(YardField.BPH_ACCESS_LOCATION, maxXlocation);
			vao.setFieldValue(YardField.BPH_PATH_INDEX, 1);
			vaos.add(vao);
		}

		return (vaos);
	}

	/**
	 * Get the stack block envelope corners, taken from the corner stacks after undoing the block rotation.
	 */
	private BlockEnvelope getBlockEnvelope(Serializable inBlockGkey, AffineTransformation
			inInverseBlockRotation) {
		// Starts with all four corners null; a block with no active stacks returns it unchanged.
		BlockEnvelope blockEnvelope = new BlockEnvelope();

		// Stacks are ordered by ascending column index, so the first row holds the minimum column
		// and the last row the maximum one.
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack").addDqPredicate(PredicateFactory.eq
				(BinCompoundField.ABN_GRANDPARENT_BIN_GKEY, inBlockGkey)).addDqField(BlockCompoundField.AST_ROW_INDEX).addDqField(BlockField.AST_COL_INDEX).addDqOrdering(Ordering.asc(BlockField.AST_COL_INDEX));

		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

		QueryResult qr = Roastery.getHibernateApi().findValuesByDomainQuery(dq);

		int numOfStacks = qr.getTotalResultCount();

		if (numOfStacks == 0) {
			return blockEnvelope;
		}

		Long minColumnIndex = (Long) qr.getValue(0, BlockField.AST_COL_INDEX);
		// Seeds for the running minimum and maximum row in the lowest column; any row index below
		// 999999 or above -1 replaces them.
		Long prevBottomColMinRowIndex = 999999L;
		Long prevBottomColMaxRowIndex = -1L;
		Serializable bottomLeftStackGkey = null;
		Serializable bottomRightStackGkey = null;

		Long maxColumnIndex = (Long) qr.getValue(numOfStacks - 1, BlockField.AST_COL_INDEX);
		// Same seeds for the highest column.
		Long prevTopColMinRowIndex = 999999L;
		Long prevTopColMaxRowIndex = -1L;
		Serializable topLeftStackGkey = null;
		Serializable topRightStackGkey = null;

		// In the lowest column the stack with the smallest row becomes bottom-left and the one
		// with the largest row bottom-right; the highest column gives top-left and top-right the
		// same way. For columns 1 to 5 and rows 1 to 3, bottom-left is (col 1, row 1),
		// bottom-right (col 1, row 3), top-left (col 5, row 1) and top-right (col 5, row 3).
		for (int loopIndex = 0; loopIndex < numOfStacks; loopIndex++) {

			Long colIndex = (Long) qr.getValue(loopIndex, BlockField.AST_COL_INDEX);
			Long colRowIndex = (Long) qr.getValue(loopIndex, BlockCompoundField.AST_ROW_INDEX);

			// When every stack is in one column both checks match, so bottom and top corners come
			// from the same stacks.
			if (colIndex.equals(minColumnIndex)) {
				if (colRowIndex < prevBottomColMinRowIndex) {
					prevBottomColMinRowIndex = colRowIndex;
					bottomLeftStackGkey = (Serializable) qr.getValue(loopIndex, qr.getPrimaryKeyField());
				}
				if (colRowIndex > prevBottomColMaxRowIndex) {
					prevBottomColMaxRowIndex = colRowIndex;
					bottomRightStackGkey = (Serializable) qr.getValue(loopIndex, qr.getPrimaryKeyField());
				}
			}

			if (colIndex.equals(maxColumnIndex)) {
				if (colRowIndex < prevTopColMinRowIndex) {
					prevTopColMinRowIndex = colRowIndex;
					topLeftStackGkey = (Serializable) qr.getValue(loopIndex, qr.getPrimaryKeyField());
				}
				if (colRowIndex > prevTopColMaxRowIndex) {
					prevTopColMaxRowIndex = colRowIndex;
					topRightStackGkey = (Serializable) qr.getValue(loopIndex, qr.getPrimaryKeyField());
				}
			}
		}

		// Each corner is taken from its stack's polygon after undoing the block rotation; a corner
		// whose stack was not found stays null.
		if (bottomLeftStackGkey != null) {
			setBlockEnvelopeBottomLeft(blockEnvelope, bottomLeftStackGkey, inInverseBlockRotation);
		}

		if (bottomRightStackGkey != null) {
			setBlockEnvelopeBottomRight(blockEnvelope, bottomRightStackGkey, inInverseBlockRotation);
		}

		if (topLeftStackGkey != null) {
			setBlockEnvelopeTopLeft(blockEnvelope, topLeftStackGkey, inInverseBlockRotation);
		}

		if (topRightStackGkey != null) {
			setBlockEnvelopeTopRight(blockEnvelope, topRightStackGkey, inInverseBlockRotation);
		}

		return blockEnvelope;
	}


	/**
	 * Top-left takes the minimum X and maximum Y of the unrotated stack polygon's envelope; the
	 * other three setters pick the other combinations of min/max X and Y in the same way.
	 */
	private void setBlockEnvelopeTopLeft(BlockEnvelope inBlockEnvelope, Serializable inStackGkey,
										 AffineTransformation inInverseBlockRotation) {

		Geometry stackPolygon = getRestoredStackGeometry(inStackGkey, inInverseBlockRotation);

		if (stackPolygon != null) {
			inBlockEnvelope._topLeft = new Coordinate(stackPolygon.getEnvelopeInternal().getMinX(), stackPolygon.getEnvelopeInternal().getMaxY());
		}
	}

	/**
	 * Top-right uses the maximum X and maximum Y of the unrotated stack envelope.
	 */
	private void setBlockEnvelopeTopRight(BlockEnvelope inBlockEnvelope, Serializable inStackGkey,
										  AffineTransformation inInverseBlockRotation) {

		Geometry stackPolygon = getRestoredStackGeometry(inStackGkey, inInverseBlockRotation);

		if (stackPolygon != null) {
			inBlockEnvelope._topRight = new Coordinate(stackPolygon.getEnvelopeInternal().getMaxX(), stackPolygon.getEnvelopeInternal().getMaxY());
		}
	}


	/**
	 * Bottom-left uses the minimum X and minimum Y of the unrotated stack envelope.
	 */
	private void setBlockEnvelopeBottomLeft(BlockEnvelope inBlockEnvelope, Serializable inStackGkey,
											AffineTransformation inInverseBlockRotation) {

		Geometry stackPolygon = getRestoredStackGeometry(inStackGkey, inInverseBlockRotation);

		if (stackPolygon != null) {
			inBlockEnvelope._bottomLeft = new Coordinate(stackPolygon.getEnvelopeInternal().getMinX(), stackPolygon.getEnvelopeInternal().getMinY());
		}
	}

	/**
	 * Bottom-right uses the maximum X and minimum Y of the unrotated stack envelope.
	 */
	private void setBlockEnvelopeBottomRight(BlockEnvelope inBlockEnvelope, Serializable inStackGkey,
											 AffineTransformation inInverseBlockRotation) {

		Geometry stackPolygon = getRestoredStackGeometry(inStackGkey, inInverseBlockRotation);

		if (stackPolygon != null) {
			inBlockEnvelope._bottomRight = new Coordinate(stackPolygon.getEnvelopeInternal().getMaxX(), stackPolygon.getEnvelopeInternal().getMinY());
		}
	}

	private Geometry getRestoredStackGeometry(Serializable inStackGkey, AffineTransformation inInverseBlockRotation) {
		// A stack without a polygon returns null and leaves its corner unset.
		YardStack stack = (YardStack) Roastery.getHibernateApi().load(YardStack.class, inStackGkey);
		Geometry stackPolygon = null;
		if (stack.getAbnPolygon() != null) {
			// The polygon is cloned because JTS apply changes a geometry in place, and the stack
			// entity's own polygon must not be rotated.
			stackPolygon = (Geometry) stack.getAbnPolygon().clone();
			if (inInverseBlockRotation != null) {
				stackPolygon.apply(inInverseBlockRotation);
			}

		}
		return stackPolygon;
	}

	/**
	 * Get connection points (ValueObjects that contain connection point geometry) for yard sections. If a yard section
	 * gkey is given, only that section is used; otherwise the sections of the given stack block are used.
	 */
	private List<ValueObject> getConnectionPointsForStackBlockSections(Serializable inStackBlockGkey, Serializable inYardSectionGkey,
																	   YardBinAccessEnum inAccessDirection, Ordering inRowOrdering) {
		HibernateApi hibernateApi = HibernateApi.getInstance();

		List<ValueObject> vaos = new ArrayList<ValueObject>();

		// The rotation angle, rotation point and invert-Y flag are read through compound fields on
		// the section's parent block, so one section query carries the block data too.
		MetafieldId blockRotation = YardCompoundField.STKBLK_PARENT_BIN_GEOMETRY_ROTATION;
		MetafieldId blockRotationPt = YardCompoundField.STKBLK_PARENT_BIN_GEOMETRY_ROTATION_LEFT;
		MetafieldId blockInvertY = YardCompoundField.STKBLK_PARENT_BIN_INVERT_Y;

		Ordering rowOrdering = inRowOrdering; 

		// With no ordering given, sections are returned by ascending row index.
		if (inRowOrdering == null) {
			rowOrdering = Ordering.asc(BlockField.ASN_ROW_INDEX);
		}

		DomainQuery dq = QueryUtils.createDomainQuery("YardSection").addDqField(BinField.ABN_POLYGON).addDqField(BinField.ABN_NAME).addDqField(blockRotation).addDqField(blockRotationPt).addDqField(blockInvertY).addDqOrdering(rowOrdering);

		// A section gkey takes precedence; the block gkey is used only when no section gkey is
		// given.
		if (inYardSectionGkey != null) {
			dq.addDqPredicate(PredicateFactory.eq(BinField.ABN_GKEY, inYardSectionGkey));
		} else if (inStackBlockGkey != null) {
			dq.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inStackBlockGkey));
		}

		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

		QueryResult queryResult = hibernateApi.findValuesByDomainQuery(dq);

		if (queryResult == null || queryResult.getTotalResultCount() == 0) {
			return vaos;
		}

		YardBinAccessEnum minYlocation = YardBinAccessEnum.LOW;
		YardBinAccessEnum maxYlocation = YardBinAccessEnum.HIGH;
		Geometry sectionGeometry;

		GeometryFactory gf = new GeometryFactory();
		AffineTransformation rotation = null;
		AffineTransformation inverseRotation = null;

		// The rotation is read from the first result row only, since all sections of one block
		// share their parent's rotation.
		Double gridAngle = (Double) queryResult.getValue(0, blockRotation);
		Point rotationPoint = (Point) queryResult.getValue(0, blockRotationPt);

		if (gridAngle != null && rotationPoint != null) {
			rotation = AffineTransformation.rotationInstance(gridAngle, rotationPoint.getX(), rotationPoint.getY());
			inverseRotation = AffineTransformation.rotationInstance(-gridAngle, rotationPoint.getX(), rotationPoint.getY());
		}

		// For each section the polygon is turned into the unrotated frame, and points are taken at
		// the midpoint of its bottom edge and of its top edge, then rotated back. For an envelope
		// from x 0 to 400 and y 100 to 300, the points are (200, 100) and (200, 300) before
		// rotation.
		for (int i = 0; i < queryResult.getTotalResultCount(); i++) {
			sectionGeometry = (Geometry) queryResult.getValue(i, BinField.ABN_POLYGON);
			if (sectionGeometry != null) {

				if (inverseRotation != null) {
					sectionGeometry.apply(inverseRotation);
				}

				Envelope sectionEnvelope = sectionGeometry.getEnvelopeInternal();
				double minY = sectionEnvelope.getMinY();
				double maxY = sectionEnvelope.getMaxY();

				double minX = sectionEnvelope.getMinX();

				double width = sectionEnvelope.getWidth();


				Point cxMinY = gf.createPoint(new Coordinate(minX + width / 2, minY));
				Point cxMaxY = gf.createPoint(new Coordinate(minX + width / 2, maxY));

				if (rotation != null) {
					cxMinY.apply(rotation);
					cxMaxY.apply(rotation);
				}

				// Each point carries the section gkey and name, the access location it stands for
				// and path index 0.
				Serializable sectionGkey = (Serializable) queryResult.getValue(i, queryResult.getPrimaryKeyField());
				String sectionBinName = (String) queryResult.getValue(i, BinField.ABN_NAME);

				ValueObject vao = null;

				// A null direction or LOW gives the bottom-edge midpoint tagged LOW.
				if (inAccessDirection == null || inAccessDirection.equals(minYlocation)) {
					vao = new ValueObject("AbstractBin");
					vao.setEntityPrimaryKey(sectionGkey);

					vao.setFieldValue(BinField.ABN_NAME, sectionBinName);
					vao.setFieldValue(YardBizMetafield.ABN_CONNECTION_POINT, cxMinY);
					vao.setFieldValue(YardField.BPH_ACCESS_LOCATION, minYlocation);
					vao.setFieldValue(YardField.BPH_PATH_INDEX, 0);
					vaos.add(vao);
				} else if (inAccessDirection == null || inAccessDirection.equals(maxYlocation)) {
					vao = new ValueObject("AbstractBin");
					vao.setEntityPrimaryKey(sectionGkey);

					vao.setFieldValue(BinField.ABN_NAME, sectionBinName);
					vao.setFieldValue(YardBizMetafield.ABN_CONNECTION_POINT, cxMaxY);
					vao.setFieldValue(YardField.BPH_ACCESS_LOCATION, maxYlocation);
					vao.setFieldValue(YardField.BPH_PATH_INDEX, 0);
					vaos.add(vao);
				}
			}
		}

		return vaos;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List<ValueObject> getYardBinPathsForYardBin(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inBinGkey) {
		// Loads the bin and gathers its bin paths, together with those of its children where
		// applicable.
		AbstractBin yardBin = (AbstractBin) HibernateApi.getInstance().load(AbstractBin.class, inBinGkey);
		return getYardBinPathForYardBin(yardBin);
	}

	/**
	 * Get the bin paths for the yard bin and, for yard models and stack blocks, for its child bins.
	 */
	public List<ValueObject> getYardBinPathForYardBin(AbstractBin inBin) {

		HibernateApi hibernateApi = HibernateApi.getInstance();
		List<ValueObject> vaos = new ArrayList<ValueObject>();

		// A yard model owns no bin paths itself in this walk; each active child bin is processed
		// by recursion.
		if (AbstractBin.isBinInstanceOf(inBin, YardBinModel.class)) {

			DomainQuery dq = QueryUtils.createDomainQuery("AbstractBin").addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inBin.getAbnGkey()));
			dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

			@SuppressWarnings("rawtypes")
			List childEntities = hibernateApi.findEntitiesByDomainQuery(dq);

			if (childEntities != null && !childEntities.isEmpty()) {
				AbstractBin childBin;

				for (Object child : childEntities) {
					childBin = (AbstractBin) child;
					vaos.addAll(getYardBinPathForYardBin(childBin));
				}
			}
		} else {
			// Any other bin lists the active yard bin paths it owns, turning each into a value
			// object with its vertices and drawable lines.
			DomainQuery bphQuery = QueryUtils.createDomainQuery("YardBinPath").addDqPredicate(PredicateFactory.eq(YardField.BPH_OWNER_BIN, inBin.getAbnGkey()));

			bphQuery.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

			@SuppressWarnings("rawtypes")
			List yardBinPaths = hibernateApi.findEntitiesByDomainQuery(bphQuery);

			YardBinPath yardBinPath;
			ValueObject vao;
			Geometry[] geometries;

			for (Object entity : yardBinPaths) {
				yardBinPath = (YardBinPath) entity;
				// The two geometries are the lines from the ingress and egress vertex locations to
				// the bin's access point; either may be null when its vertex or the bin geometry
				// is missing.
				geometries = this.getYardBinPathGeometries(inBin, yardBinPath);

				vao = new ValueObject("YardBinPath");
				vao.setEntityPrimaryKey(yardBinPath.getPrimaryKey());

				vao.setFieldValue(YardField.BPH_OWNER_BIN, inBin.getPrimaryKey());
				vao.setFieldValue(YardCompoundField.BPH_OWNER_BIN_NAME, inBin.getAbnName());
				vao.setFieldValue(YardField.BPH_PATH_INDEX, yardBinPath.getBphPathIndex());
				vao.setFieldValue(YardField.BPH_INGRESS_IS_LOW_END, yardBinPath.getBphIngressIsLowEnd());

				// Vertex id and gkey are set only for ends that have a vertex, so absent ends have
				// no value in the object.
				if (yardBinPath.getBphIngressVertex() != null) {
					vao.setFieldValue(YardCompoundField.BPH_INGRESS_VERTEX_ID, yardBinPath.getBphIngressVertex().getGrvId());
					vao.setFieldValue(YardField.BPH_INGRESS_VERTEX, yardBinPath.getBphIngressVertex().getGrvGkey());
				}

				if (yardBinPath.getBphEgressVertex() != null) {
					vao.setFieldValue(YardCompoundField.BPH_EGRESS_VERTEX_ID, yardBinPath.getBphEgressVertex().getGrvId());
					vao.setFieldValue(YardField.BPH_EGRESS_VERTEX, yardBinPath.getBphEgressVertex().getGrvGkey());
				}

				vao.setFieldValue(YardBizMetafield.BPH_INGRESS_GEOMETRY, geometries[0]);
				vao.setFieldValue(YardBizMetafield.BPH_EGRESS_GEOMETRY, geometries[1]);

				vaos.add(vao);
			}
		}

		// Stack blocks also get the paths of their child sections, so one call on a block returns
		// paths for the block and all its rows.
		if (AbstractBin.isBinInstanceOf(inBin, StackBlock.class)) {

			DomainQuery dq = QueryUtils.createDomainQuery("AbstractBin").addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inBin.getAbnGkey()));
			dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

			@SuppressWarnings("rawtypes")
			List childEntities = hibernateApi.findEntitiesByDomainQuery(dq);

			if (childEntities != null && !childEntities.isEmpty()) {
				AbstractBin childBin;

				for (Object child : childEntities) {
					childBin = (AbstractBin) child;
					vaos.addAll(getYardBinPathForYardBin(childBin));
				}
			}

		}

		return vaos;
	}

    /**
     * Four corner coordinates of a stack block in its unrotated frame; a corner stays null when no
     * stack or stack polygon supplied it.
     */
    private static class BlockEnvelope {

        public Coordinate _bottomLeft;
        public Coordinate _bottomRight;
        public Coordinate _topLeft;
        public Coordinate _topRight;

    }

    /**
     * Picks the access-point rule by bin kind: stack blocks use their corners, sections their edge
     * midpoints, and any other bin with a polygon its centroid.
     */
    private Geometry[] getYardBinPathGeometries(AbstractBin inYardBin, YardBinPath inYardBinPath) {
        StackBlock stackBlock;
        YardSection yardSection;
        HibernateApi hibernateApi = HibernateApi.getInstance();
        Geometry[] geometries = new Geometry[2];

        if (AbstractBin.isBinInstanceOf(inYardBin, StackBlock.class)) {

            stackBlock = (StackBlock) hibernateApi.downcast(inYardBin, StackBlock.class);
            return getYardBinPathGeometriesForStackBlock(stackBlock, inYardBinPath);

        } else if (AbstractBin.isBinInstanceOf(inYardBin, YardSection.class)) {
            yardSection = (YardSection) hibernateApi.downcast(inYardBin, YardSection.class);
            return getYardBinPathGeometriesForYardSection(yardSection, inYardBinPath);

        } else if (inYardBin.getAbnPolygon() != null) {
            //bin to bin
            Geometry binGeometry = inYardBin.getAbnPolygon();
            // For a plain bin both lines end at the polygon centroid; a line is built only for an
            // end that has a vertex.
            GeometryFactory gf = new GeometryFactory();
            Geometry ingressGeometry = inYardBinPath.getBphIngressVertex() != null ? inYardBinPath.getBphIngressVertex().getGrvLocation() : null;
            Geometry egressGeometry = inYardBinPath.getBphEgressVertex() != null ? inYardBinPath.getBphEgressVertex().getGrvLocation() : null;

            if (ingressGeometry != null)
                geometries[0] = gf.createLineString(new Coordinate[]{ingressGeometry.getCoordinate(), binGeometry.getCentroid().getCoordinate()});
            if (egressGeometry != null)
                geometries[1] = gf.createLineString(new Coordinate[]{egressGeometry.getCoordinate(), binGeometry.getCentroid().getCoordinate()});

        }
        return geometries;
    }

    private Geometry[] getYardBinPathGeometriesForStackBlock(StackBlock inStackBlock, YardBinPath inYardBinPath) {
        // Returns [ingress line, egress line], each from the vertex location to a block corner; a
        // block without a polygon returns two nulls.
        Geometry[] geometries = new Geometry[2];
        //if row_index increases as position along the block's LengthX increases, bphIngressIsLowEnd == true
        YardBinAccessEnum minXlocation = YardBinAccessEnum.LOW;
        YardBinAccessEnum maxXlocation = YardBinAccessEnum.HIGH;

        // A null ingress-is-low-end flag is read as true, i.e. LOW access.
        Boolean ingressIsLowEnd = inYardBinPath.getBphIngressIsLowEnd();
        if (ingressIsLowEnd == null)
            ingressIsLowEnd = true;
        YardBinAccessEnum accessLocation = YardBinAccessEnum.LOW;
        if (!ingressIsLowEnd)
            accessLocation = YardBinAccessEnum.HIGH;
        GeometryFactory gf = new GeometryFactory();
        //get the Rotation of the block
        AffineTransformation rotation = inStackBlock.getBlockRotation();
        // The block's inverse rotation turns the polygon into the axis-aligned frame where
        // envelope extremes are the real corners.
        AffineTransformation inverseRotation = inStackBlock.getBlockInverseRotation();
        Geometry blockGeometry = inStackBlock.getAbnPolygon();
        //rotate blockGeometry so it can be offset to the origin
        if (blockGeometry != null) {
            // clone to prevent polygon shape being modified
            blockGeometry = (Geometry) blockGeometry.clone();
            // Rotating a clone keeps the entity polygon unchanged.
            if (inverseRotation != null)
                blockGeometry.apply(inverseRotation);
            //making a call to getEnvelope gives the bottom left coordinate when rotation is at the origin
            BlockEnvelope blockEnvelope = getBlockEnvelope(inStackBlock.getPrimaryKey(), inverseRotation);
            // The centroid is the fallback for both ends when the path index is neither 0 nor 1.
            Coordinate ingressCoord = blockGeometry.getCentroid().getCoordinate();
            Coordinate egressCoord = blockGeometry.getCentroid().getCoordinate();

            // Path index 0 uses the bottom corners: LOW access enters at bottom-left and leaves at
            // bottom-right, HIGH access the reverse. Path index 1 does the same with the top
            // corners.
            if (inYardBinPath.getBphPathIndex() == 0) {
                if (minXlocation.equals(accessLocation)) {
                    ingressCoord = blockEnvelope._bottomLeft;
                    egressCoord = blockEnvelope._bottomRight;
                } else if (maxXlocation.equals(accessLocation)) {
                    ingressCoord = blockEnvelope._bottomRight;
                    egressCoord = blockEnvelope._bottomLeft;
                }

            } else if (inYardBinPath.getBphPathIndex() == 1) {
                if (minXlocation.equals(accessLocation)) {
                    ingressCoord = blockEnvelope._topLeft;
                    egressCoord = blockEnvelope._topRight;
                } else if (maxXlocation.equals(accessLocation)) {
                    ingressCoord = blockEnvelope._topRight;
                    egressCoord = blockEnvelope._topLeft;
                }
            }

            Point ingressCxPoint = gf.createPoint(ingressCoord);
            Point egressCxPoint = gf.createPoint(egressCoord);
            // The chosen corners are rotated back into the block's real orientation before the
            // lines are drawn.
            if (rotation != null) {

                ingressCxPoint.apply(rotation);
                egressCxPoint.apply(rotation);
            }

            Geometry ingressGeometry = inYardBinPath.getBphIngressVertex() != null ? inYardBinPath.getBphIngressVertex().getGrvLocation() : null;
            Geometry egressGeometry = inYardBinPath.getBphEgressVertex() != null ? inYardBinPath.getBphEgressVertex().getGrvLocation() : null;
            // A line is built only when the corresponding vertex exists; the other array slot
            // stays null.
            if (ingressGeometry != null)
                geometries[0] = gf.createLineString(new Coordinate[]{ingressGeometry.getCoordinate(), ingressCxPoint.getCoordinate()});
            if (egressGeometry != null)
                geometries[1] = gf.createLineString(new Coordinate[]{egressGeometry.getCoordinate(), egressCxPoint.getCoordinate()});
        }
        return geometries;
    }

    private Geometry[] getYardBinPathGeometriesForYardSection(YardSection inYardSection, YardBinPath inYardBinPath) {
        HibernateApi hibernateApi = HibernateApi.getInstance();
        // Returns [ingress line, egress line]; both end at the same access point on the section.
        Geometry[] geometries = new Geometry[2];
        // As this is a section, pathIndex can only be 0, that is, on the Length Y axis with min and max as bottom and top respectively.
        // Get the rotation on the parent bin.
        StackBlock parentBlock = (StackBlock) hibernateApi.downcast(inYardSection.getAbnParentBin(), StackBlock.class);
        //if row_index increases as position along the block's LengthX increases, bphIngressIsLowEnd == true
        YardBinAccessEnum minYlocation = YardBinAccessEnum.LOW;
        YardBinAccessEnum maxYlocation = YardBinAccessEnum.HIGH;

        Boolean ingressIsLowEnd = inYardBinPath.getBphIngressIsLowEnd();
        // A null flag again means LOW access, i.e. the bottom edge.
        if (ingressIsLowEnd == null)
            ingressIsLowEnd = true;
        YardBinAccessEnum accessLocation = YardBinAccessEnum.LOW;
        if (!ingressIsLowEnd)
            accessLocation = YardBinAccessEnum.HIGH;
        GeometryFactory gf = new GeometryFactory();
        // The rotation comes from the parent block, so a section whose parent is not a stack block
        // cannot be handled here.
        AffineTransformation rotation = parentBlock.getBlockRotation();
        AffineTransformation inverseRotation = parentBlock.getBlockInverseRotation();
        Geometry sectionGeometry = inYardSection.getAbnPolygon();
        //rotate sectionGeometry so it can be offset to the origin
        if (sectionGeometry != null) {
            // clone to prevent polygon shape being modified
            sectionGeometry = (Geometry) sectionGeometry.clone();
            // The clone is rotated into the block's axis-aligned frame so its envelope edges line
            // up with the rows.
            if (inverseRotation != null)
                sectionGeometry.apply(inverseRotation);

            Envelope sectionEnvelope = sectionGeometry.getEnvelopeInternal();
            double minY = sectionEnvelope.getMinY();
            double maxY = sectionEnvelope.getMaxY();
            double minX = sectionEnvelope.getMinX();
            double width = sectionEnvelope.getWidth();

            // The centroid is only kept if the access location is neither LOW nor HIGH; LOW uses
            // the bottom-edge midpoint and HIGH the top-edge midpoint.
            double x = sectionGeometry.getCentroid().getX();
            double y = sectionGeometry.getCentroid().getY();

            if (minYlocation.equals(accessLocation)) {
                x = minX + (width / 2);
                y = minY;
            } else if (maxYlocation.equals(accessLocation)) {
                x = minX + (width / 2);
                y = maxY;
            }

            Point cxPoint = gf.createPoint(new Coordinate(x, y));

            // The access point is rotated back into the block's real orientation.
            if (rotation != null) {
                cxPoint.apply(rotation);
            }

            Geometry ingressGeometry = inYardBinPath.getBphIngressVertex() != null ? inYardBinPath.getBphIngressVertex().getGrvLocation() : null;
            Geometry egressGeometry = inYardBinPath.getBphEgressVertex() != null ? inYardBinPath.getBphEgressVertex().getGrvLocation() : null;
            if (ingressGeometry != null)
                geometries[0] = gf.createLineString(new Coordinate[]{ingressGeometry.getCoordinate(), cxPoint.getCoordinate()});
            if (egressGeometry != null)
                geometries[1] = gf.createLineString(new Coordinate[]{egressGeometry.getCoordinate(), cxPoint.getCoordinate()});
        }
        return geometries;
    }

    @Override
    public void deleteYardBinPathVertex(UserContext inUserContext, MessageCollector inMc, Serializable inYardBinPathGkey, Serializable inIngressVertexGkey, Serializable inEgressVertexGkey) {
        // Clearing the path's ingress and egress vertex references is done by YardUtils.
        YardUtils.clearYardBinPathVertices(inYardBinPathGkey, inIngressVertexGkey, inEgressVertexGkey);
    }

    @Override
    public void createRowVerticesAndPathsUsingBlockBinPath(UserContext inUserContext, MessageCollector inMc, Serializable inBlockBinPathGkey, FieldChanges inSectionBinPathFieldValues, Serializable inYardModelGkey) {
        // Get the specified block bin path - it has the starting and ending vertex
        HibernateApi hibernateApi = HibernateApi.getInstance();
        // The block bin path supplies the two end vertices; new row vertices are placed between
        // them along the block's graph path.
        YardBinPath blockBinPath = (YardBinPath) hibernateApi.load(YardBinPath.class, inBlockBinPathGkey);
        GraphVertex ingressVertex = blockBinPath.getBphIngressVertex();
        GraphVertex egressVertex = blockBinPath.getBphEgressVertex();
        boolean isCpathTwoWay = false;

        // Get the vertex to path ratio
        FieldChange vertexPathRatioFieldChange = inSectionBinPathFieldValues.getFieldChange(YardBizMetafield.BPH_VERTEX_PATH_RATIO);
        // The vertex-to-path ratio defaults to 1, a vertex for every section. It is removed from
        // the changes so it is not applied to the section bin paths later.
        long vertexPathRatio = 1;
        if (vertexPathRatioFieldChange != null) {
            vertexPathRatio = (Long) vertexPathRatioFieldChange.getNewValue();
            inSectionBinPathFieldValues.removeFieldChange(YardBizMetafield.BPH_VERTEX_PATH_RATIO);
        }


        // Checks run in order: ingress vertex with a location, egress vertex with a location, then
        // the two must differ. The first failure adds one SEVERE message and ends the call.
        if ((ingressVertex != null) && (ingressVertex.getGrvLocation() != null)) {
            if ((egressVertex != null) && (egressVertex.getGrvLocation() != null)) {
                if (egressVertex.equals(ingressVertex)) {
                    inMc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.CANNOT_CREATE_ROW_VERTICES_PATHS_FOR_SAME_BLOCK_VERTEX, null, null);
                    return;
                }
            } else {
                inMc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.CANNOT_CREATE_ROW_VERTICES_PATHS_EGRESS_VERTEX_UNDEFINED, null, null);
                return;
            }
        } else {
            inMc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.CANNOT_CREATE_ROW_VERTICES_PATHS_INGRESS_VERTEX_UNDEFINED, null, null);
            return;
        }

        // Verify the block vertices exists in the graph space
        DomainQuery graphPathQuery =
                QueryUtils.createDomainQuery("GraphPath")
                        .addDqField(GraphField.GRE_PATH_SPACE)
                        .addDqPredicate(PredicateFactory.conjunction()
                                .add(PredicateFactory.disjunction()
                                        .add(PredicateFactory.eq(GraphField.GRE_FROM_VERTEX, ingressVertex.getGrvGkey()))
                                        .add(PredicateFactory.eq(GraphField.GRE_FROM_VERTEX, egressVertex.getGrvGkey())))
                                .add(PredicateFactory.disjunction()
                                        .add(PredicateFactory.eq(GraphField.GRE_TO_VERTEX, ingressVertex.getGrvGkey()))
                                        .add(PredicateFactory.eq(GraphField.GRE_TO_VERTEX, egressVertex.getGrvGkey()))));

        // The query finds active graph paths whose from and to vertices are each one of the two
        // block vertices, so paths in both directions between them are returned.
        graphPathQuery.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        QueryResult graphPathQr = hibernateApi.findValuesByDomainQuery(graphPathQuery);
        Serializable graphPathGkey;
        LineString graphPathSpace;
        if (graphPathQr == null || graphPathQr.getTotalResultCount() == 0) {
            // Error: Graph space not found for the given block path
            inMc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.CANNOT_CREATE_ROW_VERTICES_PATHS_BLOCK_VERTICES_NOT_CONNECTED, null, null);
            return;
        } else {
            // The first path found is the one new vertices are snapped onto; a path without a path
            // space stops the call with an invalid-field message.
            graphPathGkey = (Serializable) graphPathQr.getValue(0, graphPathQr.getPrimaryKeyField());
            graphPathSpace = (LineString) graphPathQr.getValue(0, GraphField.GRE_PATH_SPACE);
            if (graphPathSpace == null) {
                Object[] parms = {GraphField.GRE_PATH_SPACE.getFieldId(), null};
                inMc.appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.CRUD__INVALID_FIELD_VALUE, null, parms);
                return;
            }

            // With more than one path, the link counts as two-way when the second path's line is
            // the exact reverse of the first; two-way links get reverse edges for every edge
            // created below.
            if (graphPathQr.getTotalResultCount() > 1) {
                // check for two way paths
                LineString graphPathSpace2 = (LineString) graphPathQr.getValue(1, GraphField.GRE_PATH_SPACE);
                isCpathTwoWay = graphPathSpace2.equals(graphPathSpace.reverse());
            }
        }

        List<Serializable> verticesGkeyList = new ArrayList<>();
        // Check whether the row vertices are already created for this block
        DomainQuery dq = QueryUtils.createDomainQuery("YardBinPath")
                .addDqPredicate(PredicateFactory.eq(YardField.BPH_INGRESS_VERTEX, ingressVertex.getGrvGkey()))
                .addDqPredicate(PredicateFactory.eq(YardField.BPH_EGRESS_VERTEX, egressVertex.getGrvGkey()));
        // Looks for existing yard bin paths with the same two end vertices, which means row
        // vertices may already exist for a parallel side of this block.
        Serializable[] yardBinPathGkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
        if (yardBinPathGkeys.length > 0) {
            // The first matching path's row vertices are used; if it has none and a second path
            // exists, that path's are tried.
            verticesGkeyList = getYardManager().getRowVerticesGkeysUsingBlockBinPath(yardBinPathGkeys[0]);
            if (verticesGkeyList.isEmpty() && yardBinPathGkeys.length > 1) {
                verticesGkeyList = getYardManager().getRowVerticesGkeysUsingBlockBinPath(yardBinPathGkeys[1]);
            }
        }


        // Get the sections in this block
        AbstractBin ownerBin = blockBinPath.getBphOwnerBin();
        // Only blocks that are stack blocks get row vertices; any other owner bin ends the call
        // after validation.
        if (AbstractBin.isBinInstanceOf(ownerBin, StackBlock.class)) {
            YardBinAccessEnum location = YardBinAccessEnum.LOW;
            // Path index 0 means the LOW side and 1 the HIGH side; any other value keeps LOW.
            Integer pathIndex = blockBinPath.getBphPathIndex();
            if (pathIndex != null && pathIndex == 0) {
                location = YardBinAccessEnum.LOW;
            } else if (pathIndex != null && pathIndex == 1) {
                location = YardBinAccessEnum.HIGH;
            }

            // order by row index. simulate the start and end locations if ingress not low end of block.
            Ordering rowOrdering;
            // When ingress is not at the low end, sections are walked in descending row order, so
            // the walk still starts next to the ingress vertex.
            Boolean ingressIsLowEnd = blockBinPath.getBphIngressIsLowEnd();
            if (ingressIsLowEnd != null && !ingressIsLowEnd) {
                rowOrdering = Ordering.desc(BlockField.ASN_ROW_INDEX);
            } else {
                rowOrdering = Ordering.asc(BlockField.ASN_ROW_INDEX);
            }
            // Connection points are filtered to the chosen side, one per section, in walking
            // order.
            List<ValueObject> connectionPoints = getConnectionPointsForStackBlockSections(ownerBin.getAbnGkey(), null, location, rowOrdering);
            Graph graph = ingressVertex.getGrvOwningGraph();
            GeometryFactory gf = new GeometryFactory();
            // i is the 1-based running section number; previousVertex starts at the block's
            // ingress vertex so the first edge leaves from it.
            int i = 1;
            int vertCount = verticesGkeyList.size();
            GraphVertex previousVertex = blockBinPath.getBphIngressVertex();
            for (ValueObject cxPointVao : connectionPoints) {

                // Get the section bin
                AbstractBin sectionBin = (AbstractBin) hibernateApi.load(AbstractBin.class, cxPointVao.getEntityPrimaryKey());
                GraphVertex vertex = previousVertex;
                if (sectionBin != null) {
                    // A new vertex is made for the first section and for every section whose
                    // number is a multiple of the ratio; other sections reuse the last vertex.
                    // With ratio 3, sections 1, 3, 6 and 9 get vertices.
                    if ((i % vertexPathRatio == 0) || (i == 1)) {
                        // Create a vertex and an edge for sections where the running index is
                        // multiple of the vertex to path ratio
                        Point cxPoint = (Point) cxPointVao.getFieldValue(YardBizMetafield.ABN_CONNECTION_POINT);
                        // Get nearest point on the graph space
                        Coordinate[] nearestCoords = new DistanceOp(graphPathSpace, cxPoint).closestPoints();
                        // DistanceOp's first closest point lies on the graph path line, so the new
                        // vertex sits on the existing path nearest the section's access point.
                        Point vertexPoint = gf.createPoint(nearestCoords[0]);

                        // Generate the vertex name with running index
                        String prefix = (blockBinPath.getBphPathIndex().equals(0)) ? "-" : "+";
                        // Generated ids start with - for path index 0 and + otherwise; the delete
                        // method below relies on these prefixes to find the vertices it created.
                        String vertexName = GraphVertexIdProcessor.generateUniqueVertexId(inYardModelGkey, prefix);
                        vertexName = GraphVertexIdProcessor.formatAutoGenIdForDb(vertexName);
                        vertex = GraphVertex.updateOrCreateGraphVertex(graph, vertexName, vertexPoint);
                        hibernateApi.saveOrUpdate(vertex);

                        // Create edge
                        createEdge(graph, gf, previousVertex, vertex, vertexPoint, isCpathTwoWay);

                        // When a parallel side already has row vertices, the one at the same
                        // running position is joined to the new vertex, linking the two sides row
                        // by row.
                        if (vertCount > (i - 1)) {
                            Serializable vertexGkey = verticesGkeyList.get(i - 1);
                            // If we already have a row vertex in this block row, connect it using the vertex
                            GraphVertex prevBlockVertex = (GraphVertex) HibernateApi.getInstance().load(GraphVertex.class, vertexGkey);
                            createEdge(graph, gf, prevBlockVertex, vertex, vertexPoint, isCpathTwoWay);
                        }
                    }

                    // Create and update the section bin path
                    Integer sectionPathIndex = (Integer) cxPointVao.getFieldValue(YardField.BPH_PATH_INDEX);
                    // The section's bin path is found or created for the point's path index, given
                    // the caller's changes and forced to path index 0.
                    YardBinPath sectionBinPath = YardBinPath.findOrCreateYardBinPath(sectionBin, sectionPathIndex);
                    sectionBinPath.applyFieldChanges(inSectionBinPathFieldValues);
                    sectionBinPath.setFieldValue(YardField.BPH_PATH_INDEX, 0);

                    // The new vertex becomes the section's ingress when on the LOW side and the
                    // section's ingress is not explicitly at the high end, or on the HIGH side and
                    // it is; in every other case it becomes the egress.
                    if (((YardBinAccessEnum.LOW.equals(location)) && !Boolean.FALSE.equals(sectionBinPath.getBphIngressIsLowEnd()))
                            || ((YardBinAccessEnum.HIGH.equals(location) && Boolean.FALSE.equals(sectionBinPath.getBphIngressIsLowEnd())))) {
                        sectionBinPath.setFieldValue(YardField.BPH_INGRESS_VERTEX, vertex);
                    } else {
                        sectionBinPath.setFieldValue(YardField.BPH_EGRESS_VERTEX, vertex);
                    }
                    hibernateApi.saveOrUpdate(sectionBinPath);

                    // Sections whose bin could not be loaded keep the previous vertex and do not
                    // advance the chain, though i still increases.
                    previousVertex = vertex;
                }
                i++;
            }

            // Once at least one section has been walked, the last vertex is joined to the block's
            // egress vertex; if no section bin loaded, the last vertex is still the ingress, so
            // this joins ingress to egress directly.
            if ((previousVertex != null) && (i > 1)) {
                GraphVertex vertex = blockBinPath.getBphEgressVertex();
                Point vertexPoint = (Point) vertex.getGrvLocation();
                Point previousVertexPt = (Point) previousVertex.getGrvLocation();
                // Update the graph with new path
                LineString pathSpace = gf.createLineString(new Coordinate[]{previousVertexPt.getCoordinate(), vertexPoint.getCoordinate()});
                double distanceM = pathSpace.getLength() / 100.0;
                GraphPath graphPath = GraphPath.updateOrCreateGraphPath(graph, previousVertex, vertex, distanceM, pathSpace);
                hibernateApi.saveOrUpdate(graphPath);

                // A two-way link also gets the reverse path with the reversed line.
                if (isCpathTwoWay) {
                    GraphPath reverseGraphPath = GraphPath.updateOrCreateGraphPath(graph, vertex, previousVertex, distanceM, pathSpace.reverse());
                    hibernateApi.saveOrUpdate(reverseGraphPath);
                }
            }
        }
    }

    /**
     * Joins two vertices with a straight path from the previous vertex's location to the new
     * point, creating or updating the graph path and, for two-way links, its reverse.
     */
    private void createEdge(Graph inGraph, GeometryFactory inGf, GraphVertex inPreviousVertex, GraphVertex inVertex, Point inVertexPoint, boolean inIsCpathTwoWay) {
        Point previousVertexPt = (Point) inPreviousVertex.getGrvLocation();
        // Update the graph with new path
        LineString pathSpace = inGf.createLineString(new Coordinate[]{previousVertexPt.getCoordinate(), inVertexPoint.getCoordinate()});
        // The line length divided by 100 is the distance passed to the graph path; 1200 gives
        // 12.0.
        double distanceM = pathSpace.getLength() / 100.0;
        GraphPath graphPath = GraphPath.updateOrCreateGraphPath(inGraph, inPreviousVertex, inVertex, distanceM, pathSpace);
        HibernateApi.getInstance().saveOrUpdate(graphPath);

        if (inIsCpathTwoWay) {
            GraphPath reverseGraphPath = GraphPath.updateOrCreateGraphPath(inGraph, inVertex, inPreviousVertex, distanceM, pathSpace.reverse());
            HibernateApi.getInstance().saveOrUpdate(reverseGraphPath);
        }
    }

    @Override
    public void deleteRowVerticesAndPathsUsingBlockBinPath(UserContext inUserContext, //
                                                           MessageCollector inMc,//
                                                           Serializable inBlockBinPathGkey) {
        HibernateApi hibernateApi = HibernateApi.getInstance();

        // Load the block bin path and vertices
        YardBinPath blockBinPath = (YardBinPath) hibernateApi.load(YardBinPath.class, inBlockBinPathGkey);
        // Both block vertices must exist and have locations; a missing one adds an invalid-field
        // message naming that field and stops.
        GraphVertex ingressVertex = blockBinPath.getBphIngressVertex();
        GraphVertex egressVertex = blockBinPath.getBphEgressVertex();

        if (ingressVertex == null || ingressVertex.getGrvLocation() == null) {
            // We have an invalid field value for the ingress vertex field.
            Object[] parms = new Object[2];
            parms[0] = YardField.BPH_INGRESS_VERTEX.getFieldId();
            parms[1] = null;
            inMc.appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.CRUD__INVALID_FIELD_VALUE, null, parms);
            return;
        }
        if (egressVertex == null || egressVertex.getGrvLocation() == null) {
            // We have an invalid field value for the egress vertex field.
            Object[] parms = new Object[2];
            parms[0] = YardField.BPH_EGRESS_VERTEX.getFieldId();
            parms[1] = null;
            inMc.appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.CRUD__INVALID_FIELD_VALUE, null, parms);
            return;
        }

        // Delete the section vertices whose ids carry the prefix for this block bin path.
        boolean sectionPathsDeleted = false;
        // Path index 0 selects vertex ids starting with '-', any other index those starting with '+'.
        String prefix = blockBinPath.getBphPathIndex().equals(0) ? "-" : "+";

        // Only stack blocks have sections to clean up; for other owner bins nothing is deleted and
        // the path is not rebuilt.
        AbstractBin blockBin = blockBinPath.getBphOwnerBin();
        if (AbstractBin.isBinInstanceOf(blockBin, StackBlock.class)) {

            StackBlock stackBlock = (StackBlock) hibernateApi.downcast(blockBin, StackBlock.class);

            // Sections are found as descendants of the bin type named ABM_SECTION, and each
            // section's bin path at index 0 is checked.
            List<AbstractBin> sectionList = stackBlock.findDescendantsOfBinType(BinType.findBinType("ABM_SECTION"));

            for (AbstractBin sectionBin : sectionList) {

                YardBinPath sectionBinPath = YardBinPath.findYardBinPath(sectionBin, 0);
                if (sectionBinPath != null) {
                    GraphVertex sectionIngressVertex = sectionBinPath.getBphIngressVertex();
                    GraphVertex sectionEgressVertex = sectionBinPath.getBphEgressVertex();

                    String ingressVertexId = sectionIngressVertex != null ? sectionIngressVertex.getGrvId() : "";
                    String egressVertexId = sectionEgressVertex != null ? sectionEgressVertex.getGrvId() : "";

                    // A section end vertex is deleted only when its id starts with this side's
                    // prefix, so vertices entered by hand or belonging to the other side are kept.
                    if (ingressVertexId.startsWith(prefix) && sectionIngressVertex != null) {
                        getYardManager().deleteYardVertex(sectionIngressVertex.getGrvGkey(), true);
                        sectionPathsDeleted = true;
                    }

                    if (egressVertexId.startsWith(prefix) && sectionEgressVertex != null) {
                        getYardManager().deleteYardVertex(sectionEgressVertex.getGrvGkey(), true);
                        sectionPathsDeleted = true;
                    }
                }
            }
        }


        // The direct block path is rebuilt only when at least one vertex was deleted; the length
        // divided by 100 is the distance, so 3000 gives 30.0.
        if (sectionPathsDeleted) {
            // If any section vertices were deleted, update or create the block path between the block's
            // ingress and egress vertices.
            Point ingressLocation = (Point) ingressVertex.getGrvLocation();
            Point egressLocation = (Point) egressVertex.getGrvLocation();

            // Compute the new path space, path length and update the path.
            GeometryFactory geometryFactory = new GeometryFactory();
            LineString graphPathSpace = geometryFactory.createLineString(new Coordinate[]{
                ingressLocation.getCoordinate(), egressLocation.getCoordinate()});
            double distanceM = graphPathSpace.getLength() / 100d;

            GraphPath graphPath = GraphPath.updateOrCreateGraphPath(ingressVertex.getGrvOwningGraph(), ingressVertex, egressVertex, distanceM, graphPathSpace);
            hibernateApi.saveOrUpdate(graphPath);
        }
    }

    @Override
    public List<Serializable> getRowVerticesGkeysUsingBlockBinPath(UserContext inUserContext, //
                                                                   MessageCollector inMc,//
                                                                   Serializable inBlockBinPathGkey) {
        // The manager returns the row vertex gkeys tied to the block bin path.
        return getYardManager().getRowVerticesGkeysUsingBlockBinPath(inBlockBinPathGkey);
    }

    @Override
    public void moveBinAndDescendants(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inBinGkey, Double inDx, Double inDy) {
        HibernateApi hibernateApi = HibernateApi.getInstance();

        // The bin is loaded and the manager moves it and all its descendants by the given X and Y
        // offsets.
        AbstractBin bin = (AbstractBin) hibernateApi.load(AbstractBin.class, inBinGkey);

        getYardManager().moveBinAndDescendants(bin, inDx, inDy);
    }

    @Override
    public Boolean yardBinModelIsReadyForXps(UserContext inUserContext, MessageCollector inMc, Serializable inYardBinModelGkey,
                                             Observer inObserver) {

        // The validator is given this facade, the context and the collector; an observer is
        // attached before validation so it sees all progress.
        YardValidator yardValidator = new YardValidator(inUserContext, inMc, this, inYardBinModelGkey);
        if (inObserver != null) {
            yardValidator.addObserver(inObserver);
        }
        return yardValidator.validate();
    }

    @Override
    public Boolean yardBinModelIsReadyForXps(UserContext inUserContext, MessageCollector inMc, Serializable inYardBinModelGkey) {
        // Same validation with no progress observer.
        return yardBinModelIsReadyForXps(inUserContext, inMc, inYardBinModelGkey, null);
    }

    @Override
    public void regenerateGeometriesForRailTrack(UserContext inUserContext, MessageCollector inMc, Serializable inRailTrackGkey, FieldChanges inChanges) {
        // The manager regenerates the rail track geometries from the given changes and reports
        // through the collector.
        getYardManager().regenerateGeometriesForRailTrack(inUserContext, inMc, inRailTrackGkey, inChanges);
    }

    @Override
    public void generateYardPathSpaces(UserContext inUserContext, MessageCollector inMc, Serializable inYardModelGkey) {
        HibernateApi hibernateApi = Roastery.getHibernateApi();

        // The model is loaded and the manager generates path spaces for it.
        YardBinModel model = (YardBinModel) hibernateApi.load(YardBinModel.class, inYardModelGkey);

        getYardManager().generateYardPathSpaces(model);
    }

    @Override
    public void deleteYardPath(UserContext inUserContext, MessageCollector inMc, Serializable inYardPathGkey, boolean inDatabaseDelete) {

        HibernateApi ha = HibernateApi.getInstance();
        // Loads the graph path and deletes it; the flag decides whether the database delete is
        // done.
        GraphPath yardPath = (GraphPath) ha.load(GraphPath.class, inYardPathGkey);
        ha.delete(yardPath, inDatabaseDelete);

    }

    /* (non-Javadoc)
    * @see com.talbero.yard.portal.IYardBizFacade#deleteYardPaths(com.talbero.framework.portal.UserContext, com.talbero.framework.util.message.MessageCollector, java.io.Serializable[], boolean)
    */
    @Override
    public void deleteYardPaths(UserContext inUserContext, MessageCollector inMc, Serializable[] inYardPathGkeys, boolean inDatabaseDelete) {

        // Each path gkey is loaded and deleted in turn with the same flag.
        HibernateApi ha = HibernateApi.getInstance();
        GraphPath yardPath;
        for (Serializable yardPathGkey : inYardPathGkeys) {
            yardPath = (GraphPath) ha.load(GraphPath.class, yardPathGkey);
            ha.delete(yardPath, inDatabaseDelete);
        }
    }

    @Override
    public void deleteYardVertex(UserContext inUserContext, MessageCollector inMc, Serializable inYardVertexGkey, boolean inDatabaseDelete) {

        // Vertex deletion is done by the manager with the caller's database-delete flag.
        getYardManager().deleteYardVertex(inYardVertexGkey, inDatabaseDelete);

    }

    @Override
    public void deletePrestageLocation(UserContext inUserContext, MessageCollector inMc, Serializable inPrestageLocationGkey, boolean inDatabaseDelete) {

        // The public entry point forwards to the private helper, which does not need the context
        // or collector.
        deletePrestageLocation(inPrestageLocationGkey, inDatabaseDelete);
    }

    private void deletePrestageLocation(Serializable inPrestageLocationGkey, boolean inDatabaseDelete) {
        HibernateApi ha = HibernateApi.getInstance();
        // Every transfer zone association that references the location's block is deleted before
        // the location itself, with the same delete flag.
        PrestageLocation prestageLocation = (PrestageLocation) ha.load(PrestageLocation.class, inPrestageLocationGkey);
        // Delete the transfer zone associations referencing the location's block first
        List<TransferZoneAssociation> list = TransferZoneAssociation.findAllTransferZoneAssociationsReferencingBin(prestageLocation.getPslBlock());
        for (TransferZoneAssociation tzAssociation : list) {
            ha.delete(tzAssociation, inDatabaseDelete);
        }
        ha.delete(prestageLocation, inDatabaseDelete);
    }

    @Override
    public void deleteTransferZoneAssociation(UserContext inUserContext, MessageCollector inMc, Serializable inTZAssociationGkey, boolean inDatabaseDelete) {

        HibernateApi ha = HibernateApi.getInstance();
        // Loads the association and deletes it with the caller's flag.
        TransferZoneAssociation tzAssociation = (TransferZoneAssociation) ha.load(TransferZoneAssociation.class, inTZAssociationGkey);
        ha.delete(tzAssociation, inDatabaseDelete);

    }

    @Override
    public void deleteYardMapReferencePoints(UserContext inUserContext, MessageCollector inMc, Serializable inYardModelGkey, boolean inDatabaseDelete) {
        HibernateApi ha = HibernateApi.getInstance();

        // Every reference point whose bin model is the given one is deleted; there is no active
        // filter, so obsolete points are deleted too.
        DomainQuery dq = QueryUtils.createDomainQuery("YardMapReferencePoint");
        dq.addDqPredicate(PredicateFactory.eq(YardField.YMRP_BIN_MODEL, inYardModelGkey));

        List list = ha.findEntitiesByDomainQuery(dq);

        for (Object entity : list) {
            ha.delete(entity, inDatabaseDelete);
        }

    }

    @Override
    public void deleteBerthMarker(UserContext inUserContext, MessageCollector inMc, Serializable inBerthMarkerGkey, boolean inDatabaseDelete) {

        HibernateApi ha = HibernateApi.getInstance();
        // Loads the berth marker and deletes it with the caller's flag.
        BerthMarker bm = (BerthMarker) ha.load(BerthMarker.class, inBerthMarkerGkey);
        ha.delete(bm, inDatabaseDelete);

    }

    @Override
    public void deleteOriginTransform(UserContext inUserContext, MessageCollector inMc, Serializable inOriginTransformGkey, boolean inDatabaseDelete) {

        HibernateApi ha = HibernateApi.getInstance();
        // Loads the origin transform and deletes it with the caller's flag.
        YardOriginTransform originTransform = (YardOriginTransform) ha.load(YardOriginTransform.class, inOriginTransformGkey);
        ha.delete(originTransform, inDatabaseDelete);

    }

    @Override
    public Serializable createOrUpdateBerthMarker(UserContext inUserContext, MessageCollector inMc, Serializable inBerthGkey, Serializable inBerthMarkerGkey, FieldChanges inFcs) {

        HibernateApi ha = HibernateApi.getInstance();

        // We may need to create or update the Berth Marker
        BerthMarker bm;
        // A null marker gkey creates a new marker on the berth; otherwise the existing marker is
        // loaded and only the changes are applied.
        if (inBerthMarkerGkey == null) {

            // This is a new berth marker. Load the Berth and use it to create the BerthMarker
            Berth berth = (Berth) ha.load(Berth.class, inBerthGkey);

            // Owning berth, name and type are set by createBerthMarker, so they are removed before
            // applyFieldChanges runs.
            inFcs.removeFieldChange(YardField.BHM_OWNING_BERTH);

            // Name
            String markerName = (String) getNewValue(YardField.BHM_NAME, inFcs);
            inFcs.removeFieldChange(YardField.BHM_NAME);

            // Type
            BerthMarkerTypeEnum typeEnum = (BerthMarkerTypeEnum) getNewValue(YardField.BHM_TYPE, inFcs);
            inFcs.removeFieldChange(YardField.BHM_TYPE);

            // Location
            Geometry location = (Geometry) getNewValue(YardField.BHM_LOCATION, inFcs);

            // We need to create a new BerthMarker
            bm = BerthMarker.createBerthMarker(berth, markerName, typeEnum);

            // Set the location separately
            bm.updateLocation(location);

        } else {
            // This is an existing berth marker that will be updated
            bm = (BerthMarker) ha.load(BerthMarker.class, inBerthMarkerGkey);
        }

        // Now apply all the field changes and persist the changes
        bm.applyFieldChanges(inFcs);
        // For a new marker the location is still in the changes, so applyFieldChanges writes it
        // again after updateLocation.
        ha.update(bm);

        return bm.getBhmGkey();
    }

    @Override
    public Serializable createBerthMarkerCopy(UserContext inUserContext, MessageCollector inMc, Serializable inSourceBerthMarkerKey, FieldChanges inFcs) {

        HibernateApi ha = HibernateApi.getInstance();

        // shallowCopy copies the source marker into the new one using the model gkey from the
        // changes and the value 1L; the caller's changes then override copied values before the
        // clone is saved.
        BerthMarker sourceBm = (BerthMarker) ha.load(BerthMarker.class, inSourceBerthMarkerKey);
        BerthMarker cloneBm = new BerthMarker();

        Serializable yardMdlGkey = (Serializable) getNewValue(YardCompoundField.BHM_MODEL, inFcs);

        // Copy the values from the source marker into the clone
        sourceBm.shallowCopy(BerthMarker.class, yardMdlGkey, 1L, cloneBm);

        cloneBm.applyFieldChanges(inFcs);

        ha.saveOrUpdate(cloneBm);

        return cloneBm.getBhmGkey();
    }


    @Override
    public void moveBerthMarker(UserContext inUserContext, MessageCollector inMc, Serializable inBerthMarkerGkey, Double inDx, Double inDy) {
        HibernateApi hibernateApi = HibernateApi.getInstance();

        BerthMarker bm = (BerthMarker) hibernateApi.load(BerthMarker.class, inBerthMarkerGkey);

        // Translate the marker location
        AffineTransformation translation = AffineTransformation.translationInstance(inDx, inDy);
        // The location is cloned before translating, because JTS apply moves a geometry in place;
        // the marker is changed only through updateLocation.
        Geometry bmLocation = (Geometry) bm.getBhmLocation().clone();
        bmLocation.apply(translation);
        bm.updateLocation(bmLocation);
        hibernateApi.update(bm);

    }

    @Override
    public QueryResult getBerthMarkersForBerths(UserContext inUserContext, MessageCollector inMc, Serializable[] inBerthGkeys) {

        // Only the name, location and ingress/egress vertex ids are fetched for the markers of the
        // given berths.
        MetafieldIdList requiredFields = new MetafieldIdList();
        requiredFields.add(YardField.BHM_NAME);
        requiredFields.add(YardField.BHM_LOCATION);
        requiredFields.add(YardCompoundField.BHM_INGRESS_VERTEX_ID);
        requiredFields.add(YardCompoundField.BHM_EGRESS_VERTEX_ID);

        return Berth.findAllBerthMarkersFromBerth(inBerthGkeys, requiredFields);

    }

    @Override
    public void updateYardBinModel(UserContext inUserContext, MessageCollector inMc, Serializable inYardModelGkey, FieldChanges inFieldChanges) {
        // A missing model throws BizFailure instead of using the collector.
        final HibernateApi hibernateApi = HibernateApi.getInstance();
        final YardBinModel yardBinModel = (YardBinModel) hibernateApi.get(YardBinModel.class, inYardModelGkey);
        if (yardBinModel == null) {
            throw BizFailure.create(YardPropertyKeys.CANNOT_FIND_YARD_MODEL, null, inYardModelGkey);
        } else {
            final Double longitude = yardBinModel.getAbnGeodeticAnchorLongitude();
            final Double latitude = yardBinModel.getAbnGeodeticAnchorLatitude();
            final Double orientation = yardBinModel.getAbnGeodeticAnchorOrientation();

            // An anchor value that is already set cannot be changed here: a change to longitude,
            // latitude or orientation is dropped when the model already has that value, so only
            // null anchor fields can be filled in.
            if (longitude != null && inFieldChanges.hasFieldChange(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE)) {
                inFieldChanges.removeFieldChange(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE);
            }
            if (latitude != null && inFieldChanges.hasFieldChange(BinField.ABN_GEODETIC_ANCHOR_LATITUDE)) {
                inFieldChanges.removeFieldChange(BinField.ABN_GEODETIC_ANCHOR_LATITUDE);
            }
            if (orientation != null && inFieldChanges.hasFieldChange(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION)) {
                inFieldChanges.removeFieldChange(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION);
            }

            yardBinModel.applyFieldChanges(inFieldChanges);
            hibernateApi.update(yardBinModel);
        }
    }

    @Override
    public Serializable createPrestageLocation(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inPrestageGroupGkey, FieldChanges inFieldChanges) {

        HibernateApi hibernateApi = Roastery.getHibernateApi();

        // Load the block
        Serializable stackBlocGkey = (Serializable) getNewValue(YardField.PSL_BLOCK, inFieldChanges);
        // The block comes from the location's block field change, which must be present.
        StackBlock stackBlock = (StackBlock) hibernateApi.load(StackBlock.class, stackBlocGkey);

        // Load the group
        PrestageGroup prestageGroup = (PrestageGroup) hibernateApi.load(PrestageGroup.class, inPrestageGroupGkey);

        // The new location is created in the group for the block; its display rectangle is then
        // set from the offsets or regenerated.
        PrestageLocation prestageLocation = PrestageLocation.createPrestageLocation(prestageGroup, stackBlock);
        updatePrestageLocationDisplayRectangle(inUserContext, inMessageCollector, prestageLocation, inFieldChanges);
        return prestageLocation.getPslGkey();
    }

    @Override
    public Serializable createOrUpdateTrackPlan(UserContext inUserContext, MessageCollector inMc, Serializable inYardModelGkey, Serializable inEntityGkey, FieldChanges inFieldChanges) {
        // When creating a track plan, the field changes will contain the name of the track plan.
        // The internal names are computed from it rather than taken from the field changes directly.
        HibernateApi ha = HibernateApi.getInstance();
        // A null entity gkey means create: the name comes from the changes, and a duplicate plan
        // name in the model throws before anything is created.
        YardBinModel yardBinModel = (YardBinModel) ha.load(YardBinModel.class, inYardModelGkey);
        Serializable trackPlanGkey = null;
        if (inEntityGkey == null) {
            // Create the new track plan object

            String binName = (String) getNewValue(BinField.ABN_NAME, inFieldChanges);

            // Check whether a duplicate track plan already exists
            checkDuplicateTrackPlan(inUserContext, inMc, inYardModelGkey, binName);

            TrackPlan trackPlan = TrackPlan.findOrCreateTrackPlan(yardBinModel, binName);
            // Standard and alternate internal names are computed by the plan and replace whatever
            // name the changes would set.
            trackPlan.updateName(trackPlan.computeInternalBinName(BinNameTypeEnum.STANDARD));
            trackPlan.updateNameAlt(trackPlan.computeInternalBinName(BinNameTypeEnum.ALTERNATE));

            // Ancestors are generated before the changes are applied and the plan saved.
            trackPlan.generateBinAncestors();
            trackPlan.applyFieldChanges(inFieldChanges);

            // Save and return the track plan's gkey
            ha.saveOrUpdate(trackPlan);
            trackPlanGkey = trackPlan.getAbnGkey();

        } else {
            // An existing plan is updated through updateTrackPlan, which may also regenerate
            // display geometry.
            trackPlanGkey = updateTrackPlan(inUserContext, inMc, inEntityGkey, inFieldChanges);
        }

        return trackPlanGkey;
    }

    @Override
    public
    @NotNull
    Serializable updateTrackPlan(UserContext inUserContext, MessageCollector inMc, @NotNull Serializable inTrackPlanGkey, @NotNull FieldChanges inFieldChanges) {
        HibernateApi hibernateApi = Roastery.getHibernateApi();

        // Get the Track Plan
        TrackPlan trackPlan = (TrackPlan) hibernateApi.load(TrackPlan.class, inTrackPlanGkey);
        // A gkey that loads nothing is returned unchanged with no error.
        if (trackPlan == null) {
            // No track plan found, just return the gkey passed
            return inTrackPlanGkey;
        }

        // Apply the fields and update
        trackPlan.applyFieldChanges(inFieldChanges);
        hibernateApi.update(trackPlan);

        // Changing the spots right-to-left setting regenerates the plan's display geometries.
        if (inFieldChanges.hasFieldChange(YardField.TPP_SPOTS_SHOW_R2_L)) {
            regenerateDisplayGeometriesForTrackPlan(inUserContext, inMc, inTrackPlanGkey);
        }

        return trackPlan.getAbnGkey();
    }

    @Override
    public Serializable createOrUpdateBerth(UserContext inUserContext, MessageCollector inMc, Serializable inYardModelGkey, Serializable inEntityGkey, FieldChanges inFieldChanges) {
        // When creating a berth, the field changes will contain the name of the berth.
        // The internal names are computed from it rather than taken from the field changes directly.
        HibernateApi ha = HibernateApi.getInstance();
        // Same create-or-load shape as track plans, with the duplicate berth check on the name.
        YardBinModel yardBinModel = (YardBinModel) ha.load(YardBinModel.class, inYardModelGkey);

        Berth berth;
        if (inEntityGkey == null) {

            String binName = (String) getNewValue(BinField.ABN_NAME, inFieldChanges);

            // Check whether a duplicate berth already exists
            checkDuplicateBerth(inUserContext, inMc, inYardModelGkey, binName);

            // Create the new berth object
            berth = Berth.findOrCreateBerth(yardBinModel, binName);
            // Standard and alternate internal names are computed by the berth from its name.
            berth.updateName(berth.computeInternalBinName(BinNameTypeEnum.STANDARD));
            berth.updateNameAlt(berth.computeInternalBinName(BinNameTypeEnum.ALTERNATE));
        } else {

            // Berth exists, load it.
            berth = (Berth) ha.load(Berth.class, inEntityGkey);
        }

        // Apply the fields and save the berth.
        berth.applyFieldChanges(inFieldChanges);
        // Changes are applied to new and existing berths alike, then saved.
        ha.saveOrUpdate(berth);

        return berth.getAbnGkey();
    }

    @Override
    public Serializable createOrUpdateNonStackBlock(UserContext inUserContext, MessageCollector inMc, Serializable inYardModelGkey, Serializable inEntityGkey, FieldChanges inFieldChanges) {
        // When creating a non-stack block, the field changes will contain the name of the block.
        // The internal names are computed from it rather than taken from the field changes directly.
        HibernateApi ha = HibernateApi.getInstance();
        // Same shape again for non-stack blocks; the duplicate check looks at all yard blocks in
        // the model, not only non-stack ones.
        YardBinModel yardBinModel = (YardBinModel) ha.load(YardBinModel.class, inYardModelGkey);

        NonStackBlock block;
        if (inEntityGkey == null) {

            String binName = (String) getNewValue(BinField.ABN_NAME, inFieldChanges);

            // Check whether a duplicate yard block already exists
            checkDuplicateYardBlock(inUserContext, inMc, inYardModelGkey, binName);

            // Create the new block object
            block = NonStackBlock.findOrCreateNonStackBlock(yardBinModel, binName);
            // Internal names are computed and ancestors generated only for a new block.
            block.updateName(block.computeInternalBinName(BinNameTypeEnum.STANDARD));
            block.updateNameAlt(block.computeInternalBinName(BinNameTypeEnum.ALTERNATE));
            block.generateBinAncestors();
        } else {

            // Block exists, load it.
            block = (NonStackBlock) ha.load(NonStackBlock.class, inEntityGkey);
        }

        // Apply the fields and save the block.
        block.applyFieldChanges(inFieldChanges);
        ha.saveOrUpdate(block);

        return block.getAbnGkey();
    }

	@Override
	public String[] generateVertexId(UserContext inUserContext, MessageCollector inMc, Serializable inYardModelGkey, int inIdCount, String inAutoGenVertexIdPrefix) {
		// Produces the requested number of unique vertex ids for the model with the given prefix.
		return GraphVertexIdProcessor.generateUniqueVertexIds(inYardModelGkey, inIdCount, inAutoGenVertexIdPrefix);
	}

	@Override
	public Boolean vertexAlreadyExists(UserContext inUserContext, MessageCollector inMc, String inVtxId, Serializable inYardModelGkey) {
		// True when a vertex with that id already exists under the model.
		GraphVertex vertex = GraphVertex.findVertexByIdAndOwningBin(inVtxId, inYardModelGkey);
		return vertex != null;
	}

	@Override
	public List<HibernatingObjRef> getBinObjRefsInDeleteOrder(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inTopBinGkey) {
		// Collects the keys of everything the top bin owns in delete order, then clears the top
		// bin's foreign-key references already, before any delete happens.
		List<HibernatingObjRef> keysForObjectsToDelete = new ArrayList<HibernatingObjRef>();
		AbstractBin binToDelete = (AbstractBin) HibernateApi.getInstance().get(AbstractBin.class, inTopBinGkey);
		if (binToDelete != null) {
			binToDelete.addOwnedObjectKeysToListInDeleteOrder(keysForObjectsToDelete, false, false);
			binToDelete.clearFKRefsBeforeDelete();
		}
		return keysForObjectsToDelete;
	}

	@Override
	public void deleteBinModelObjsInOrder(UserContext inUserContext, MessageCollector inMessageCollector, List<HibernatingObjRef> inObjsToDelete, boolean inDatabaseDelete) {
		// Each reference is fetched with get, so objects already gone are skipped; bins clear
		// their foreign-key references right before their delete.
		for (HibernatingObjRef objRef : inObjsToDelete) {
			Serializable objGkey = objRef.getObjGkey();
			Class objClass = objRef.getEntityClass();
			HibernatingEntity objToDelete = (HibernatingEntity) HibernateApi.getInstance().get(objClass, objGkey);
			if (objToDelete != null) {
				if (objToDelete instanceof AbstractBin) {
					((AbstractBin) objToDelete).clearFKRefsBeforeDelete();
				}
				HibernateApi.getInstance().delete(objToDelete, inDatabaseDelete);
			}
		}
	}

	@Override
	public List<ValueHolder> getAllNullSpatialYardBlocks(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardModelGkey, MetafieldIdList inFields) {
		// Returns the caller's fields for active bins directly under the model that have no
		// polygon and whose block type is not LOGICAL.
		DomainQuery dq = QueryUtils.createDomainQuery("AbstractBin");
		dq.addDqFields(inFields); 
		dq.addDqPredicate(PredicateFactory.isNull(BinField.ABN_POLYGON));
		dq.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inYardModelGkey));
		dq.addDqPredicate(PredicateFactory.ne(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.LOGICAL));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		return qr.getRetrievedResults();
	}

	@Override
	public List<ValueHolder> getAllNullSpatialBerthMarkers(UserContext inUserContext, MessageCollector inMc, Serializable inYardModelGkey, MetafieldIdList inRequiredFields) {
		// Returns active berth markers of the model that have no location.
		DomainQuery dq = QueryUtils.createDomainQuery("BerthMarker")
				.addDqFields(inRequiredFields)
				.addDqPredicate(PredicateFactory.isNull(YardField.BHM_LOCATION))
				.addDqPredicate(PredicateFactory.eq(YardCompoundField.BHM_MODEL, inYardModelGkey));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		return qr.getRetrievedResults();
	}

	@Override
	public List<ValueHolder> getAllNullSpatialVertices(UserContext inUserContext, MessageCollector inMc, Serializable inYardModelGkey) {
		// Returns the ids of active vertices in graphs owned by the model that have no location.
		DomainQuery dq = QueryUtils.createDomainQuery("GraphVertex")
				.addDqField(GraphField.GRV_ID)
				.addDqPredicate(PredicateFactory.isNull(GraphField.GRV_LOCATION))
				.addDqPredicate(PredicateFactory.eq(GraphCompoundField.GRV_GRAPH_OWNING_BIN, inYardModelGkey));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		return qr.getRetrievedResults();
	}

	@Override
	public Serializable updatePrestageLocation(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inPrestageLocationGkey, FieldChanges inFieldChanges) {
		HibernateApi hibernateApi = Roastery.getHibernateApi();
		// When a block change is present its gkey is written to the location's block field before
		// the display rectangle is updated and the location saved.
		PrestageLocation prestageLocation = (PrestageLocation) hibernateApi.load(PrestageLocation.class, inPrestageLocationGkey);

		// Update stack gkey if needed
		if (inFieldChanges.hasFieldChange(YardField.PSL_BLOCK)) {
			Serializable stackGkey = (Serializable) inFieldChanges.getFieldChange(YardField.PSL_BLOCK).getNewValue();
			prestageLocation.setFieldValue(YardField.PSL_BLOCK, stackGkey);
		}

		// Update display rectangle
		updatePrestageLocationDisplayRectangle(inUserContext, inMessageCollector, prestageLocation, inFieldChanges);
		hibernateApi.update(prestageLocation);
		// Returns the gkey that was passed in, not one read from the entity.
		return inPrestageLocationGkey;
	}

	private void updatePrestageLocationDisplayRectangle(UserContext inUserContext, MessageCollector inMessageCollector, PrestageLocation inOutPrestageLocation, FieldChanges inFieldChanges) {
		Geometry displayRectangle = null;
		TrackPlan trackPlan = inOutPrestageLocation.getPslPrestageGroup().getPsgTrackPlan();
		// With all four offsets the rectangle is built from (left, bottom) with sizes bottom−top
		// and right−left: left 10, right 50, top 5, bottom 25 gives corner (10, 25) and sizes 20
		// and 40.
		if (hasMandatoryFields(inFieldChanges, new MetafieldId[]{YardBizMetafield.PSL_TOP_OFFSET, YardBizMetafield.PSL_BOTTOM_OFFSET, YardBizMetafield.PSL_LEFT_OFFSET, YardBizMetafield.PSL_RIGHT_OFFSET})) {
			Long pslTopOffset = (Long) getNewValue(YardBizMetafield.PSL_TOP_OFFSET, inFieldChanges);
			Long pslBottomOffset = (Long) getNewValue(YardBizMetafield.PSL_BOTTOM_OFFSET, inFieldChanges);
			Long pslLeftOffset = (Long) getNewValue(YardBizMetafield.PSL_LEFT_OFFSET, inFieldChanges);
			Long pslRightOffset = (Long) getNewValue(YardBizMetafield.PSL_RIGHT_OFFSET, inFieldChanges);
			displayRectangle = JTSUtils.createRectangle(new Coordinate(pslLeftOffset, pslBottomOffset), pslBottomOffset - pslTopOffset, pslRightOffset - pslLeftOffset);
			inOutPrestageLocation.setFieldValue(YardField.PSL_DISPLAY_RECTANGLE, displayRectangle);
		} else {
			// Without all four offsets, the manager regenerates the display geometry of prestage
			// locations for the whole track plan.
			getYardManager().regeneratePrestageLocationsXPSDisplayGeometry(trackPlan.getAbnGkey());
		}
	}

	@Override
	public Serializable updateRailTrack(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inRailTrackGkey, FieldChanges inFieldChanges) {
		HibernateApi hibernateApi = Roastery.getHibernateApi();
		RailTrack track = (RailTrack) hibernateApi.load(RailTrack.class, inRailTrackGkey);
		MetafieldId[] mandatoryFields = new MetafieldId[]{YardBizMetafield.TPT_TOP_OFFSET, YardBizMetafield.TPT_WIDTH, YardBizMetafield.TPS_LEFT_OFFSET, YardBizMetafield.TPS_LENGTH};
		// When the track top offset, width, spot left offset and spot length are all given, the
		// fixed display boundaries of the track and its spots are recomputed.
		if (hasMandatoryFields(inFieldChanges, mandatoryFields)) {
			List<TrackSpot> spots = TrackSpot.findAllSpotsForTrack(inRailTrackGkey, true);
			Long trackTopOffset = (Long) getNewValue(YardBizMetafield.TPT_TOP_OFFSET, inFieldChanges);
			Long trackWidthPixels = (Long) getNewValue(YardBizMetafield.TPT_WIDTH, inFieldChanges);
			Long spotLeftOffset = (Long) getNewValue(YardBizMetafield.TPS_LEFT_OFFSET, inFieldChanges);
			Long spotLengthPixels = (Long) getNewValue(YardBizMetafield.TPS_LENGTH, inFieldChanges);
			YardUtils.updateFixedTrackAndSpotDisplayBoundary(track, spots, trackTopOffset, trackWidthPixels, spotLeftOffset, spotLengthPixels);
		}
		// The four offset fields are removed either way, so they are never applied to the track
		// itself.
		removeFieldChanges(mandatoryFields, inFieldChanges);
		track.applyFieldChanges(inFieldChanges);
		hibernateApi.update(track);
		return inRailTrackGkey;
	}

	@Override
	public String computeTrackBinName(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inTrackPlanGkey, String inRailTrackCode) {
		TrackPlan trackPlan = (TrackPlan) HibernateApi.getInstance().load(TrackPlan.class, inTrackPlanGkey);
		// The bin name is derived from the plan and the track code by RailTrack.
		return RailTrack.computeBinNameFromPlanAndTrackName(trackPlan, inRailTrackCode);
	}

	@Override
	public void checkDuplicateYardBlock(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardModelGkey, String inBinName) {
		// A block with the same name in the model throws a BizFailure wrapping a violation,
		// instead of adding to the collector; create methods call this before creating.
		YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, inYardModelGkey);
		AbstractYardBlock block = AbstractYardBlock.findAbstractYardBlock(yardBinModel, inBinName);
		if (block != null) {
			BizViolation bv = BizViolation.create(YardPropertyKeys.DUPLICATE_ABSTRACT_YARD_BLOCK_WITH_NAME, null, inBinName);
      throw BizFailure.wrap(bv);
		}
	}

	@Override
	public void checkDuplicateTrackPlan(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardModelGkey, String inTrackPlanName) {
		// Throws when the model already has a track plan with this name.
		YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, inYardModelGkey);
		TrackPlan trackPlan = TrackPlan.findTrackPlanFromParentBinAndName(yardBinModel, inTrackPlanName);
		if (trackPlan != null) {
			BizViolation bv = BizViolation.create(YardPropertyKeys.DUPLICATE_TRACK_PLAN_WITH_NAME, null, inTrackPlanName);
      throw BizFailure.wrap(bv);
		}
	}

	@Override
	public void checkDuplicateBerth(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardModelGkey, String inBerthName) {
		// Throws when the model already has a berth with this code.
		YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, inYardModelGkey);
		Berth berth = Berth.findBerthFromModelAndCode(yardBinModel, inBerthName);
		if (berth != null) {
			BizViolation bv = BizViolation.create(YardPropertyKeys.DUPLICATE_BERTH_WITH_NAME, null, inBerthName);
      throw BizFailure.wrap(bv);
		}
	}

	@Override
	public void checkDuplicateRailTrack(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inTrackPlanGkey, String inTrackName) {
		// Throws when the plan already has a track with this name; the message includes the track
		// and plan names.
		TrackPlan trackPlan = (TrackPlan) HibernateApi.getInstance().load(TrackPlan.class, inTrackPlanGkey);
		RailTrack track = RailTrack.findRailTrackFromPlanAndName(trackPlan, inTrackName);
		if (track != null) {
			BizViolation bv = BizViolation.create(YardPropertyKeys.DUPLICATE_TRACK_WITH_NAME_AND_PLAN, null, inTrackName, trackPlan.getAbnName());
      throw BizFailure.wrap(bv);
		}
	}

	@Override
	public void checkDuplicateOriginTransform(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardModelGkey, String inOriginTransformId) {
		// Throws when the model already has an origin transform with this id.
		YardOriginTransform originTransform = YardOriginTransform.findOriginTransformFromParentBinAndId(inYardModelGkey, inOriginTransformId);
		if (originTransform != null) {
			BizViolation bv = BizViolation.create(YardPropertyKeys.LABEL_DUPLICATE_ORIGIN_TRANSFORM, null, inOriginTransformId);
			throw BizFailure.wrap(bv);
		}
	}

	@Override
	public Serializable updateOriginTransform(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inOriginTransformGkey, Serializable inYardModelGkey, FieldChanges inFieldChanges) {
		// Loads the transform, recomputes its XY from its longitude/latitude and applies the
		// changes.
		YardOriginTransform originTransform = YardOriginTransform.hydrate(inOriginTransformGkey);
		processOriginTransformFieldChanges(inYardModelGkey, inFieldChanges, originTransform);
		return originTransform.getXyshiftGkey();
	}

	/**
	 * Longitude comes from the spatial X change when present, otherwise from the stored value;
	 * latitude likewise from spatial Y.
	 */
	private void processOriginTransformFieldChanges(Serializable inYardModelGkey, FieldChanges inFieldChanges, YardOriginTransform inOriginTransform) {
		Double longitude;
		if (inFieldChanges.hasFieldChange(YardField.XYSHIFT_SPATIAL_X_COORD)) {
			longitude = (Double) getNewValue(YardField.XYSHIFT_SPATIAL_X_COORD, inFieldChanges);
		} else {
			longitude = inOriginTransform.getXyshiftSpatialXCoord();
		}
		Double latitude;
		if (inFieldChanges.hasFieldChange(YardField.XYSHIFT_SPATIAL_Y_COORD)) {
			latitude = (Double) getNewValue(YardField.XYSHIFT_SPATIAL_Y_COORD, inFieldChanges);
		} else {
			latitude = inOriginTransform.getXyshiftSpatialYCoord();
		}

		GeometryFactory gf = new GeometryFactory();
		Point xyPoint = null;
		// Without both values, or with fewer than two reference points, there is no XY point and
		// the call throws.
		if (latitude != null && longitude != null) {
			Point longLatPoint = gf.createPoint(new Coordinate(longitude, latitude));
			xyPoint = getXYPointInCmFromLongLatPoint(inYardModelGkey, longLatPoint);
		}

		if (xyPoint == null) {
			BizViolation bv = BizViolation.create(YardPropertyKeys.ERROR_CALCULATING_XY_FROM_LAT_LONG_POINT, null, inOriginTransform.getXyshiftId());
			throw BizFailure.wrap(bv);
		}

		// The computed X and Y replace any XY the caller supplied.
		inFieldChanges.removeFieldChange(YardField.XYSHIFT_X_COORD);
		inFieldChanges.removeFieldChange(YardField.XYSHIFT_Y_COORD);
		inFieldChanges.setFieldChange(YardField.XYSHIFT_X_COORD, xyPoint.getX());
		inFieldChanges.setFieldChange(YardField.XYSHIFT_Y_COORD, xyPoint.getY());
		inOriginTransform.applyFieldChanges(inFieldChanges);
	}

	@Override
	public Point getXYPointInCmFromLongLatPoint(Serializable inYardModelGkey, Point inLongLatPoint) {
		// Null when the model has fewer than two reference points; only the first two in the list
		// are used.
		Point xyPoint = null;
		HibernateApi ha = HibernateApi.getInstance();
		YardBinModel yardBinModel = (YardBinModel) ha.load(YardBinModel.class, inYardModelGkey);

		//Retrieve Reference Points
		List<YardMapReferencePoint> yardMapReferencePoints = YardMapReferencePoint.findYardMapReferencePointsForYardModel(yardBinModel);
		if (!yardMapReferencePoints.isEmpty()) {
			if (yardMapReferencePoints.size() < 2) {
				// at least 2 reference points are needed to calculate the X and Y coordinates in CM
				return xyPoint;
			} else {
				YardMapReferencePoint refPoint1 = yardMapReferencePoints.get(0);
				YardMapReferencePoint refPoint2 = yardMapReferencePoints.get(1);
				GeometryFactory gf = new GeometryFactory();
				Point xy1 = gf.createPoint(new Coordinate(refPoint1.getYmrpMapXCoord(), refPoint1.getYmrpMapYCoord()));
				Point lonLat1 = gf.createPoint(new Coordinate(refPoint1.getYmrpSpatialXCoord(), refPoint1.getYmrpSpatialYCoord()));
				Point xy2 = gf.createPoint(new Coordinate(refPoint2.getYmrpMapXCoord(), refPoint2.getYmrpMapYCoord()));
				Point lonLat2 = gf.createPoint(new Coordinate(refPoint2.getYmrpSpatialXCoord(), refPoint2.getYmrpSpatialYCoord()));

				// Converts in two steps with the same reference pair: longitude/latitude to map
				// space, then map space to XY.
				Point mapPoint = JTSUtils.transformLonLatCoordsToPoint(inLongLatPoint, xy1, xy2, lonLat1, lonLat2);
				xyPoint = JTSUtils.transformPointCoordsToCmPoint(mapPoint, xy1, xy2, lonLat1, lonLat2);
			}
		}
		return xyPoint;
	}

	@Override
	public Serializable createOrUpdateOriginTransform(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inOriginTransformGkey, Serializable inYardModelGkey, FieldChanges inFieldChanges) {
		HibernateApi ha = HibernateApi.getInstance();
		YardBinModel yardBinModel = (YardBinModel) ha.load(YardBinModel.class, inYardModelGkey);
		YardOriginTransform originTransform;

		// A null gkey checks for a duplicate id (which throws) and finds or creates the transform;
		// otherwise the existing one is loaded.
		if (inOriginTransformGkey == null) {
			String xyShiftId = (String) getNewValue(YardField.XYSHIFT_ID, inFieldChanges);
			checkDuplicateOriginTransform(inUserContext, inMessageCollector, inYardModelGkey, xyShiftId);
			originTransform = YardOriginTransform.findOrCreateOriginTransform(yardBinModel, xyShiftId);
		} else {
			originTransform = (YardOriginTransform) ha.load(YardOriginTransform.class, inOriginTransformGkey);
		}

		processOriginTransformFieldChanges(inYardModelGkey, inFieldChanges, originTransform);
		originTransform.applyFieldChanges(inFieldChanges);
		return originTransform.getXyshiftGkey();
	}

	@Override
	@Nullable
	public String getYardNameFromYardModel(UserContext inUserContext, MessageCollector inMessageCollector, @NotNull Serializable inYardModelGkey) {
		// Null when the model or its owning yard is missing, or when the yard name is blank.
		YardBinModel yardBinModel = YardBinModel.hydrate(inYardModelGkey);
		if (yardBinModel != null) {
			Yard yard = yardBinModel.getYrdmdlOwningYard();
			if (yard != null) {
				String yardName = yard.getYrdName();
				if (StringUtils.isNotBlank(yardName)) {
					return yardName;
				}
			}
		}
		return null;
	}

	@Override
	public void anchorRailTrack(UserContext inUserContext, MessageCollector inMc, Serializable inRailTrackGkey,
								FieldChanges inChanges) {
		HibernateApi hibernateApi = Roastery.getHibernateApi();
		RailTrack track = (RailTrack) hibernateApi.load(RailTrack.class, inRailTrackGkey);
		// The new centre line comes from the changes and is saved before the rail track geometries
		// are regenerated from the same changes.
		Geometry trackCenterLine = (Geometry) getNewValue(BinField.ABN_CENTERLINE, inChanges);
		track.setFieldValue(BinField.ABN_CENTERLINE, trackCenterLine);
		hibernateApi.update(track);
		regenerateGeometriesForRailTrack(inUserContext, inMc, inRailTrackGkey, inChanges);
	}

	@Override
	public void cascadeNameTableToBins(UserContext inUserContext, MessageCollector inMc, Serializable[] inNameTableGkeys) {
		// Stack blocks and then sections that use any of the given name tables refresh the cached
		// names of all their descendants.
		Serializable[] stackBlocks = StackBlock.findAllStackBlocksReferringToBinNameTable(inNameTableGkeys);
		for (Serializable stackBlockGkey : stackBlocks) {
			AbstractBin.updateCachedBinNamesForDescendants(inUserContext, stackBlockGkey, inMc);
		}
		Serializable[] sections = YardSection.findAllSectionsReferringToBinNameTable(inNameTableGkeys);
		for (Serializable sectionGkey : sections) {
			AbstractBin.updateCachedBinNamesForDescendants(inUserContext, sectionGkey, inMc);
		}
	}

    @Override
    public void regenerateAllBinsNameInYardModel(final UserContext inUserContext, MessageCollector inMc,
                                                 Serializable inYardModelGkey) {
        // Refreshes cached bin names under every stack block in the model; sections are reached as
        // descendants of their blocks.
        Serializable[] stackBlocks = StackBlock.findAllStackBlocksInYardModel(inYardModelGkey);
        for (Serializable stackBlockGkey : stackBlocks) {
            AbstractBin.updateCachedBinNamesForDescendants(inUserContext, stackBlockGkey, inMc);
        }
    }

    @Override
    public Serializable createOrUpdateBerthModel(final UserContext inUserContext, final MessageCollector inMc,
                                                 final Serializable inBerthModelGkey, final FieldChanges inChanges) {
        // A null gkey creates a new berth model; changes are applied and saved before the complex
        // link, so a new model already has its gkey.
        HibernateApi ha = Roastery.getHibernateApi();
        BerthModel berthModel;
        if (inBerthModelGkey != null) {
            berthModel = (BerthModel) ha.load(BerthModel.class, inBerthModelGkey);
        } else {
            berthModel = new BerthModel();
        }
        berthModel.applyFieldChanges(inChanges);
        ha.saveOrUpdate(berthModel);
        // With a complex change, the complex is loaded and given this berth model's gkey.
        if (inChanges.hasFieldChange(YardField.BRM_COMPLEX)) {
            Serializable complexGkey = (Serializable) getNewValue(YardField.BRM_COMPLEX, inChanges);
            Complex complex = (Complex) ha.load(Complex.class, complexGkey);
            //Update this berth details back to complex
            complex.updateBerthModelGkey(berthModel.getBrmGkey());
        }
        return berthModel.getBrmGkey();
    }

    @Override
    public void reviewDuplicateBins(UserContext inUserContext, MessageCollector inMc, Serializable inYardModelGkey) {
        // Duplicate bin names are reviewed by the name validator, which reports through the
        // collector.
        YardModelBinNameValidator.reviewDuplicateBins(inYardModelGkey, inMc);
    }

    @Override
    public Boolean hasDescendants(UserContext inUserContext, MessageCollector inMessageCollector,
                                  Serializable inBinGkey) {
        // Descendant check is done by YardBinModel on the bin gkey.
        return YardBinModel.hasDescendants(inBinGkey);
    }

    @Override
    public Boolean reviewBinNameTablesReferences(UserContext inUserContext, MessageCollector inMessageCollector,
                                                 Serializable[] inBinNameTableGkeys) {
        // True when any stack block or section refers to any of the given name tables.
        Serializable[] stackBlockGkeys =
                StackBlock.findAllStackBlocksReferringToBinNameTable(inBinNameTableGkeys);
        Serializable[] sectionGkeys =
                YardSection.findAllSectionsReferringToBinNameTable(inBinNameTableGkeys);

        return (stackBlockGkeys.length > 0 || sectionGkeys.length > 0);
    }

    @Override
    public Boolean reviewBinNameReferences(UserContext inUserContext, MessageCollector inMessageCollector,
                                                 Serializable[] inBinNameGkeys) {
        // Only the first gkey is loaded, and its name table decides the answer for the whole
        // array; a null or empty array gives false.
        boolean result = false;  // Default the return flag to false.
        if (inBinNameGkeys != null && inBinNameGkeys.length > 0) {
            HibernateApi ha = HibernateApi.getInstance();
            BinName binName = (BinName) ha.load(BinName.class, inBinNameGkeys[0]);
            BinNameTable binNameTable = binName.getBnmNameTable();
            Serializable binNameTableGkey = binNameTable.getBntGkey();
            Serializable[] stackBlockGkeys =
                    StackBlock.findAllStackBlocksReferringToBinNameTable(new Serializable[]{binNameTableGkey});
            Serializable[] sectionGkeys =
                    YardSection.findAllSectionsReferringToBinNameTable(new Serializable[]{binNameTableGkey});

            result = stackBlockGkeys.length > 0 || sectionGkeys.length > 0;
        }
        return result;
    }

    @Override
    public void deleteBinNameTable(UserContext inUserContext, MessageCollector inMc,
                                   Serializable[] inBinNameTableGkeys) {
        BinNameTable binNameTable;
        HibernateApi ha = HibernateApi.getInstance();
        for (Serializable binNameTableGkey : inBinNameTableGkeys) {
            // Each table is loaded and deleted in turn.
            binNameTable = (BinNameTable) HibernateApi.getInstance().load(BinNameTable.class, binNameTableGkey);
            ha.delete(binNameTable);
        }
    }

    @Override
    public void deleteBinName(UserContext inUserContext, MessageCollector inMc,
                              Serializable[] inBinNameGkey) {
        HibernateApi ha = HibernateApi.getInstance();
        BinName binName;
        for (Serializable binNameGkey : inBinNameGkey) {
            // Each bin name is loaded and deleted in turn.
            binName = (BinName)HibernateApi.getInstance().load(BinName.class, binNameGkey);
            ha.delete(binName);
        }
    }

    @Override
    public List<ValueObject> reviewStackBlockNamingSchemes(UserContext inUserContext,
                                                         MessageCollector inMessageCollector,
                                                         Serializable inYardModelGkey) {
        // Lists the model's stack blocks whose host and UI naming schemes do not match, with
        // sample names so the user can compare them.
        List<ValueObject> stackBlocksVoList = new ArrayList<>();
        Serializable[] stackBlocks = StackBlock.findAllStackBlocksInYardModel(inYardModelGkey);
        for (Serializable stackBlockGkey : stackBlocks) {
            StackBlock stackBlock = (StackBlock)HibernateApi.getInstance().get(StackBlock.class, stackBlockGkey);
            String hostNameScheme = stackBlock.getAyblkLabelSchemeHost();
            String uiNameScheme = stackBlock.getAyblkLabelUIFullPosition();
            // An unset label scheme matches only when the other label scheme is unset as well.
            if (!compareHostAndUiNamingSchemes(hostNameScheme, uiNameScheme)) {
                ValueObject vo = new ValueObject("StackBlock");
                // Sample names use standard names at two stacks: min row with max column (stored
                // as the top-left names) and max row with min column (stored as the bottom-right
                // names). A name is null when the stack or UI scheme is missing.
                String pointAHostName = computeBinHostName(BinNameTypeEnum.STANDARD, stackBlock.getMinRow(),
                        stackBlock.getMaxColumn(), stackBlockGkey);
                String pointAUiName = computeBinUiName(BinNameTypeEnum.STANDARD, stackBlock.getMinRow(),
                        stackBlock.getMaxColumn(), stackBlockGkey);
                String pointBHostName = computeBinHostName(BinNameTypeEnum.STANDARD, stackBlock.getMaxRow(),
                        stackBlock.getMinColumn(), stackBlockGkey);
                String pointBUiName = computeBinUiName(BinNameTypeEnum.STANDARD, stackBlock.getMaxRow(),
                        stackBlock.getMinColumn(), stackBlockGkey);
                vo.setPrimaryKeyField(BinField.ABN_GKEY);
                vo.setEntityPrimaryKey(stackBlockGkey);
                vo.setFieldValue(BinField.ABN_NAME, stackBlock.getAbnName());
                vo.setFieldValue(YardField.AYBLK_LABEL_SCHEME_HOST, hostNameScheme);
                vo.setFieldValue(YardField.AYBLK_LABEL_U_I_FULL_POSITION, uiNameScheme);
                vo.setFieldValue(YardBizMetafield.STKBLK_TOP_LEFT_STACK_HOST_NAME, pointAHostName);
                vo.setFieldValue(YardBizMetafield.STKBLK_TOP_LEFT_STACK_UI_NAME, pointAUiName);
                vo.setFieldValue(YardBizMetafield.STKBLK_BOTTOM_RIGHT_STACK_HOST_NAME, pointBHostName);
                vo.setFieldValue(YardBizMetafield.STKBLK_BOTTOM_RIGHT_STACK_UI_NAME, pointBUiName);
                stackBlocksVoList.add(vo);
            }
        }
        return stackBlocksVoList;
    }

    /**
     * Tries three matches in order: the plain comparison; the same after removing delimiters from
     * the UI scheme; and finally checking that every piece of the host scheme, split after each
     * digit, appears in the UI scheme.
     */
    private boolean compareHostAndUiNamingSchemes(String inHostNameScheme, String inUiNameScheme) {
        boolean result = false;
        result = compareNamingSchemes(inHostNameScheme, inUiNameScheme);
        if (!result && inHostNameScheme != null && inUiNameScheme != null) {
            inUiNameScheme = removeDelimiters(inUiNameScheme);
            result = compareNamingSchemes(inHostNameScheme, inUiNameScheme);
            if (!result) {
                String finalInUiNameScheme = inUiNameScheme;
                // Splitting after each digit turns host B2R3 into B2 and R3; a UI scheme R3B2
                // contains both, so the schemes match. A host scheme with no digits is one piece
                // and must appear whole.
                result = Arrays.asList(removeDelimiters(inHostNameScheme).split("(?<=\\d)")).stream().
                        filter(inS -> !(finalInUiNameScheme.contains(inS))).collect(Collectors.toList()).isEmpty();
            }
        }
        return result;
    }

    private boolean compareNamingSchemes(String inHostNameScheme, String inUiNameScheme) {
        // Matches when the schemes are equal, or when the host scheme equals the UI scheme without
        // its last two characters. A UI scheme shorter than two characters is only compared as a
        // whole. A null scheme matches only another null scheme.
        if (inHostNameScheme == null || inUiNameScheme == null) {
            // Two nulls match and one null never does.
            return inHostNameScheme == inUiNameScheme;
        }
        // Example: host ABC matches UI ABC and also UI ABCxy, since the last two characters are
        // dropped; UI ABxy does not match.
        return (inHostNameScheme.equals(inUiNameScheme) ? true:
                (inUiNameScheme.length() >= 2
                        && inHostNameScheme.equals(inUiNameScheme.substring(0, inUiNameScheme.length() - 2))));
    }

    /**
     * Each delimiter in the block naming list that occurs in the scheme is passed to Spring's
     * deleteAny, which removes every occurrence of each of its characters.
     */
    private String removeDelimiters(String inUiNameScheme) {
        List<String> delimitersList = new ArrayList<>();
        String[] blocknamingDelimeters = YardModelConstants.BLOCK_NAMING_DELIMITERS;
        for (String delimiter : blocknamingDelimeters) {
            if (inUiNameScheme.contains(delimiter)) {
                delimitersList.add(delimiter);
            }
        }
        for (String delimiter : delimitersList) {
            inUiNameScheme = org.springframework.util.StringUtils.deleteAny(inUiNameScheme, delimiter);
        }
        return inUiNameScheme;
    }

    private String computeBinUiName(BinNameTypeEnum inBinNameType, Long inRowIndex, Long inColIndex,
                                    Serializable inStackBlockGkey) {

        // Builds the UI name from the block name and the row and column names through the block's
        // UI label scheme; null when there is no scheme, or no section at that row, or no stack at
        // that column.
        AbstractYardBlock stackBlock = (AbstractYardBlock)HibernateApi.getInstance().load(AbstractYardBlock.class, inStackBlockGkey);
        YardSection yardSection = YardSection.findYardSectionFromBlockAndRowIndex(stackBlock, inRowIndex);
        AbstractStack yardStack =
                (yardSection == null ? null : yardSection.findStackFromColIndex(inColIndex.longValue()));
        String uiNamingScheme = stackBlock.getAyblkLabelUIFullPosition();
        String result;
        PositionLabelScheme pls = null;
        if (uiNamingScheme != null) {
            pls = new PositionLabelScheme(uiNamingScheme);
        }
        if (pls != null && yardStack != null) {
            result =
                    pls.getFormattedYardPosition(null, stackBlock.getAbnName(), yardSection.getRowName(inBinNameType),
                            yardStack.getColumnName(inBinNameType), null);
        } else {
            result = null;
        }
        return result;
    }

    public String computeBinHostName(BinNameTypeEnum inBinNameType, Long inRowIndex, Long inColIndex,
                                     Serializable inStackBlockGkey) {
        // The host name is the stack's internal bin name for the given name type; null when the
        // section or stack is not found.
        AbstractYardBlock stackBlock = (AbstractYardBlock)HibernateApi.getInstance().load(AbstractYardBlock.class, inStackBlockGkey);
        YardSection yardSection = YardSection.findYardSectionFromBlockAndRowIndex(stackBlock, inRowIndex);

        YardStack yardStack = (yardSection == null ? null : (YardStack) yardSection.findStackFromColIndex(inColIndex.longValue()));
        return (yardStack == null ? null : yardStack.computeInternalBinName(inBinNameType));
    }

    /**
     * Creates a domain query for Blocks which have either standard row, alternate row or tier names which are OBSOLETE.
     *
     * @param inUserContext used for common parameters
     * @param inMessageCollector Collects messages if any
     * @param inYardModelGkey the yard model which we want to query.
     * @param inFetchFields - fields to fetch in the query results
     * @return Domain query for blocks.
     */
    @Override
    public DomainQuery getBlocksWithObsBinNameTableDq(UserContext inUserContext, MessageCollector inMessageCollector,
                                             Serializable inYardModelGkey, MetafieldIdList inFetchFields){
        // Only blocks that have an obsolete row or tier are returned
        Junction binNameTableClause = new Disjunction();
        binNameTableClause.add(PredicateFactory.eq(YardCompoundField.ABL_CONV_ID_ROW_STD_LIFE_CYCLE_STATE,
                LifeCycleStateEnum.OBSOLETE)).
                add(PredicateFactory.eq(YardCompoundField.ABL_CONV_ID_ROW_ALT_LIFE_CYCLE_STATE,
                    LifeCycleStateEnum.OBSOLETE)).
                add(PredicateFactory.eq(YardCompoundField.ABL_CONV_ID_TIER_LIFE_CYCLE_STATE,
                    LifeCycleStateEnum.OBSOLETE));

        // Filters on the model as direct parent; the query is returned unrun so the caller can add
        // fields, paging or more predicates.
        DomainQuery dq = QueryUtils.createDomainQuery("StackBlock")
            .addDqFields(inFetchFields)
            .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inYardModelGkey))
            .addDqPredicate(binNameTableClause);
        return dq;
    }

    /**
     * Creates a domain query for Sections which have names which are OBSOLETE.
     *
     * @param inUserContext used for common parameters
     * @param inMessageCollector Collects messages if any
     * @param inYardModelGkey the yard model which we want to query.
     * @param inFetchFields - fields to fetch in the query results
     * @return Domain query for Sections.
     */
    @Override
    public DomainQuery getSectionsWithObsBinNameTableDq(UserContext inUserContext,
                                              MessageCollector inMessageCollector,
                                              Serializable inYardModelGkey, MetafieldIdList inFetchFields){

        // Only sections that have an obsolete name are returned
        Junction binNameTableClause = new Disjunction();
        binNameTableClause.add(PredicateFactory.eq(YardCompoundField.YSN_CONV_ID_COL_LIFE_CYCLE_STATE,
                LifeCycleStateEnum.OBSOLETE)).
                add(PredicateFactory.eq(YardCompoundField.YSN_CONV_ID_COL_40_LIFE_CYCLE_STATE,
                    LifeCycleStateEnum.OBSOLETE));

        // Sections are matched through their grandparent bin, since the block lies between them
        // and the model.
        DomainQuery dq = QueryUtils.createDomainQuery("YardSection")
            .addDqFields(inFetchFields)
            .addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN_GKEY,
                    inYardModelGkey))
            .addDqPredicate(binNameTableClause);
        return dq;
    }

    /**
     * Updates references for section
     * @param inUserContext the user context for performing the op
     * @param inMc Collects messages if any
     * @param inSectionGkey the section to be updated
     * @param inChanges the fields that changed
     */
    @Override
    public void updateSectionBinNameTableReference(UserContext inUserContext,
                                                   MessageCollector inMc,
                                                   Serializable inSectionGkey,
                                                   FieldChanges inChanges) {
       // Changes are applied and saved, then cached names of all descendants are refreshed every
       // time, unlike the block variant which only refreshes for some fields.
       HibernateApi ha = Roastery.getHibernateApi();
       YardSection section = (YardSection)ha.load(YardSection.class, inSectionGkey);
       section.applyFieldChanges(inChanges);
       ha.update(section);
       AbstractBin.updateCachedBinNamesForDescendants(inUserContext, inSectionGkey, inMc);
    }

    /**
     * Updates references for Stack block
     * @param inUserContext the user context for performing the op
     * @param inMc Collects messages if any
     * @param inStackBlockGkey the stack block to be updated
     * @param inChanges the fields that changed
     */
    @Override
    public void updateStackBlockBinNameTableReference(UserContext inUserContext,
                                                      MessageCollector inMc,
                                                      Serializable inStackBlockGkey,
                                                      FieldChanges inChanges) {
       // Saves the changes first; names below the block are refreshed only when a row name table
       // or the host scheme changed.
       HibernateApi ha = Roastery.getHibernateApi();
       StackBlock stackBlock = (StackBlock)ha.load(StackBlock.class, inStackBlockGkey);
       stackBlock.applyFieldChanges(inChanges);
       ha.update(stackBlock);
       // Bin names are regenerated only when the row tables or the host label scheme changed
       boolean doRegenerateBinNames =
               (inChanges.hasFieldChange(BlockField.ABL_CONV_ID_ROW_STD) ||
               inChanges.hasFieldChange(BlockField.ABL_CONV_ID_ROW_ALT) ||
               inChanges.hasFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST));
       if (doRegenerateBinNames) {
          AbstractBin.updateCachedBinNamesForDescendants(inUserContext, inStackBlockGkey, inMc);
       }
    }

    /**
     * Utility to get the tier index for the tier name specified
     * @param inUserContext the user context for performing the op
     * @param inMc the message collector
     * @param inStackGkey the gkey for the stack
     * @param inTierName the tier name
     * @return the tier index if found, otherwise null
     */
    @Override
    public Long getTierIndexFromName(UserContext inUserContext, MessageCollector inMc, Serializable inStackGkey, String inTierName) {
        Long tier = null;
        // Null when the stack is not found or the stack finds no tier with that name.
        YardStack stack = (YardStack) Roastery.getHibernateApi().load(YardStack.class, inStackGkey);
        if (stack != null) {
            tier = stack.getTierIndexFromName(inTierName);
        }
        return tier;
    }

    /**
     * Utility to find missing required logical blocks and create them in the given yard model
     * @param inUserContext the user context for performing the op
     * @param inMc the message collector
     * @param inYardBinModelGkey the Yard Model gkey
     */
    @Override
    public void findAndCreateMissingRequiredLogicalBlocks(UserContext inUserContext, MessageCollector inMc, Serializable inYardBinModelGkey) {

        //Get the default host names of the required logical blocks
        IMessageTranslatorProvider translatorProvider = (IMessageTranslatorProvider) PortalApplicationContext.getBean("messageTranslatorProvider");
        // Default host names are read from English messages whatever the user's locale, so
        // generated logical blocks get the same names everywhere.
        MessageTranslator messageTranslator = translatorProvider.getMessageTranslator(Locale.ENGLISH);
        Map<String, String> defaultLogicalBlockHostNamesMap = getDefaultLogicalBlockHostNamesMap(messageTranslator);

        //Get whether rail license exists
        ArgoRailManager argoRailManager = (ArgoRailManager) Roastery.getBean("argoRailManager");
        // The rail check is passed on so the model can decide which required logical blocks apply.
        boolean isRailLicensed = argoRailManager.isRailConfigured(inUserContext);


        Set<String> createdMissingLogicalBlocks = YardBinModel.findAndCreateMissingRequiredLogicalBlocks(inYardBinModelGkey, defaultLogicalBlockHostNamesMap, isRailLicensed);

        // The warning lists each created purpose that maps to a known enum as description(key),
        // joined by commas: purposes X and Y give "descX(X), descY(Y)". Purposes with no enum are
        // left out.
        if (createdMissingLogicalBlocks != null && !createdMissingLogicalBlocks.isEmpty()) {
            String[] newlyCreatedLogicalBlocks = createdMissingLogicalBlocks.toArray(new String[0]);
            StringBuffer sb = new StringBuffer();
            int count = 0;
            for (String blockPurpose : newlyCreatedLogicalBlocks) {
                YardBlockPurposeEnum blockPurposeEnum = YardBlockPurposeEnum.getEnum(blockPurpose);
                if (blockPurposeEnum != null) {
                    String blockPurposeDesc = messageTranslator.getMessage(blockPurposeEnum.getDescriptionPropertyKey());
                    if (count != 0) {
                        sb.append(", ");
                    }
                    sb.append(blockPurposeDesc);
                    sb.append("(");
                    sb.append(blockPurpose);
                    sb.append(")");
                    count++;
                }
            }
            LOGGER.warn("The Yard Model was missing the required Logical blocks - " + sb + ". These Logical blocks have been created.");
        }
    }

    private Map<String, String> getDefaultLogicalBlockHostNamesMap(MessageTranslator inMessageTranslator) {
        // Maps ten purpose keys to their translated default host names.
        Map<String, String> defaultLogicalBlockHostNamesMap = new HashMap<>();
        defaultLogicalBlockHostNamesMap.put(YardBlockPurposeEnum.RAMP.getKey(), inMessageTranslator.getMessage(YardPropertyKeys.LOGICAL_BLOCK_RAMP_DEFAULT_HOST_NAME));
        defaultLogicalBlockHostNamesMap.put(YardBlockPurposeEnum.EQPC.getKey(), inMessageTranslator.getMessage(YardPropertyKeys.LOGICAL_BLOCK_EQPC_DEFAULT_HOST_NAME));
        defaultLogicalBlockHostNamesMap.put(YardBlockPurposeEnum.COMM.getKey(), inMessageTranslator.getMessage(YardPropertyKeys.LOGICAL_BLOCK_COMM_DEFAULT_HOST_NAME));
        defaultLogicalBlockHostNamesMap.put(YardBlockPurposeEnum.FDEC.getKey(), inMessageTranslator.getMessage(YardPropertyKeys.LOGICAL_BLOCK_FDEC_DEFAULT_HOST_NAME));
        defaultLogicalBlockHostNamesMap.put(YardBlockPurposeEnum.TIPC.getKey(), inMessageTranslator.getMessage(YardPropertyKeys.LOGICAL_BLOCK_TIPC_DEFAULT_HOST_NAME));
        defaultLogicalBlockHostNamesMap.put(YardBlockPurposeEnum.TQCD.getKey(), inMessageTranslator.getMessage(YardPropertyKeys.LOGICAL_BLOCK_TQCD_DEFAULT_HOST_NAME));
        defaultLogicalBlockHostNamesMap.put(YardBlockPurposeEnum.GOUT.getKey(), inMessageTranslator.getMessage(YardPropertyKeys.LOGICAL_BLOCK_GOUT_DEFAULT_HOST_NAME));
        defaultLogicalBlockHostNamesMap.put(YardBlockPurposeEnum.APRN.getKey(), inMessageTranslator.getMessage(YardPropertyKeys.LOGICAL_BLOCK_APRN_DEFAULT_HOST_NAME));
        defaultLogicalBlockHostNamesMap.put(YardBlockPurposeEnum.DVRC.getKey(), inMessageTranslator.getMessage(YardPropertyKeys.LOGICAL_BLOCK_DVRC_DEFAULT_HOST_NAME));
        defaultLogicalBlockHostNamesMap.put(YardBlockPurposeEnum.CITC.getKey(), inMessageTranslator.getMessage(YardPropertyKeys.LOGICAL_BLOCK_CITC_DEFAULT_HOST_NAME));
        return defaultLogicalBlockHostNamesMap;
    }

    /**
     * Utility to find and create missing Track Plan and TZ associations in the given yard model
     * @param inUserContext the user context for performing the op
     * @param inMc the message collector
     * @param inYardBinModelGkey the Yard Model gkey
     */
    @Override
    public void findAndCreateMissingTrackPlanTzAssc(UserContext inUserContext, MessageCollector inMc, Serializable inYardBinModelGkey) {
        // The model creates the missing associations and returns their names; when any were made
        // they are logged in one warning, joined by commas.
        Set<String> createdMissingTrackPlanTzAssc = YardBinModel.createTrackPlanTzAsscForRemainingPreStageLocs(inYardBinModelGkey);
        if (createdMissingTrackPlanTzAssc != null && !createdMissingTrackPlanTzAssc.isEmpty()) {
            String[] newlyCreatedTrackPlanTzAssc = createdMissingTrackPlanTzAssc.toArray(new String[0]);
            StringBuilder sb = new StringBuilder();
            int count = 0;
            for (String tzAssc : newlyCreatedTrackPlanTzAssc) {
                if (count != 0) {
                    sb.append(", ");
                }
                sb.append(tzAssc);
                count++;
            }
            LOGGER.warn("The Yard Model was missing the Track Plan TZ associations with the Prestage Locations . " + sb + ". These TZ associations have been created.");
        }
    }

	@Override
	@Nullable
	public Serializable findOrCreateYardBinModel(UserContext inUserContext, MessageCollector inMc, Serializable inYardGkey) {
		Yard yard = (Yard)HibernateApi.getInstance().load(Yard.class, inYardGkey);
		// The model is found or created using the yard's location id; null when nothing comes
		// back.
		YardBinModel model = YardBinModel.findOrCreateYardBinModel(yard.getLocId(), yard);
		return model != null ? model.getPrimaryKey() : null;
	}

	@Override
	public Boolean isTrackSpotRelative(UserContext inUserContext, MessageCollector inMc, Serializable inTrackPlanGkey) {
		TrackPlan trackPlan = (TrackPlan)HibernateApi.getInstance().load(TrackPlan.class, inTrackPlanGkey);
		// The relative-spots flag is read straight from the loaded plan.
		return trackPlan.getTppSpotsAreRelative();
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void updateYardStack(UserContext inUc, MessageCollector inMc, Serializable inStackGKey, FieldChanges inChanges) {
		YardStack stack = YardStack.hydrate(inStackGKey);
		if(stack == null) {
			LOGGER.error(String.format("Yard stack [gkey=%s] does not exist!", inStackGKey));
			return;
		}

		// The new minimum z index and vertical minimum are each taken from the changes when
		// present, otherwise from the stack.
		Long zIndexMin = inChanges.hasFieldChange(BinField.ABN_Z_INDEX_MIN) ? (Long) getNewValue(BinField.ABN_Z_INDEX_MIN,
				inChanges) : stack.getAbnZIndexMin();
		Double verticalMin = inChanges.hasFieldChange(BinField.ABN_VERTICAL_MIN) ? (Double) getNewValue(BinField.ABN_VERTICAL_MIN,
				inChanges) : stack.getAbnVerticalMin();
		// A minimum z index above 1 needs a non-zero vertical minimum; z 3 with a vertical minimum
		// of null or 0.0 adds a SEVERE message and nothing is applied.
		if(zIndexMin != null && zIndexMin > 1l && (verticalMin == null || verticalMin == 0.0)) {
			inMc.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.YARD_STACK_VERTICAL_MIN_NOT_VALID, null, null);
			return;
		}
		else {
			stack.applyFieldChanges(inChanges);
		}

		/*
		 * When the zIndex min is changed to ground level (1 or none), the stack takes over
		 * the lengths allowed from its owning YardSection.
		 */
		if(inChanges.hasFieldChange(BinField.ABN_Z_INDEX_MIN)) {
			zIndexMin = (Long) inChanges.getFieldChange(BinField.ABN_Z_INDEX_MIN).getNewValue();
			if(zIndexMin == null || zIndexMin <= 1l)
				stack.consumeLengthsAllowedFromOwningSection();
		}

		// The stack is saved after any lengths were taken from its section.
		Roastery.getHibernateApi().update(stack);
	}

	/**
	 * @see IYardBizFacade#findAllYardStacksOwnedByBlock(UserContext, MessageCollector, Serializable)
	 */
	@Override
	public Serializable[] findAllYardStacksOwnedByBlock(UserContext inUc, MessageCollector inMc, @NotNull Serializable inOwningBlockGkey) {
		// Returns the gkeys of stacks owned by the block, as found by YardStack.
		return YardStack.findAllYardStacksOwnedByBlock(inOwningBlockGkey);
	}

	@Override
	public Serializable[] findAllStackStatusKeys(UserContext inUserContext, MessageCollector inMc) {
		// No predicate, so every stack status key is returned, including obsolete ones.
		DomainQuery dq = QueryUtils.createDomainQuery("StackStatus");
		return HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
	}

	@Override
	public Serializable[] findAllMoveKindAllowedKeys(UserContext inUserContext, MessageCollector inMc) {
		// No predicate, so every move-kind-allowed key is returned.
		DomainQuery dq = QueryUtils.createDomainQuery("MoveKindAllowed");
		return HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
	}

	@Override
	public void cleanupStackStatuses(UserContext inUserContext, MessageCollector inMc, Serializable[] inStackStatusGkeys) {

		// Fixes each stack status in turn: no bin clears the bin name; an obsolete bin clears both
		// bin and name; otherwise a stored name that differs from the bin's real name, after
		// trimming, is replaced.
		for (Serializable ssGkey : inStackStatusGkeys) {
			StackStatus stackStatus = (StackStatus)HibernateApi.getInstance().load(StackStatus.class, ssGkey);
			if(stackStatus != null) {
				AbstractBin absBin = stackStatus.getStackstatusBin();
				if(absBin == null) {
					LOGGER.warn("Stack status " + ssGkey + ": bin=null => setting binname to null");
					stackStatus.setStackstatusBinName(null);
				}
				else {
					if(LifeCycleStateEnum.OBSOLETE.equals(absBin.getLifeCycleState())) {
						LOGGER.warn("Stack status " + ssGkey + ": bin is OBSOLETE => setting bin and binname to null");
						stackStatus.setStackstatusBin(null);
						stackStatus.setStackstatusBinName(null);
					}
					else if(!absBin.getAbnName().equals(StringUtils.trim(stackStatus.getStackstatusBinName()))) {
					LOGGER.warn("Stack status " + ssGkey + ": bin name is " + stackStatus.getStackstatusBinName()
							+ "; changing it to correspond to real bin name " + absBin.getAbnName());
							stackStatus.setStackstatusBinName(absBin.getAbnName());
					}
				}
			}
		}
	}

	@Override
	public void cleanupMoveKindsAllowed(UserContext inUserContext, MessageCollector inMc, Serializable[] inMoveKindAllowedGkeys) {
		// Same three repairs as for stack statuses; here the stored name is compared without
		// trimming.
		for (Serializable mkaGkey : inMoveKindAllowedGkeys) {
			MoveKindAllowed moveKindAllowed = (MoveKindAllowed)HibernateApi.getInstance().load(MoveKindAllowed.class,
					mkaGkey);
			if(moveKindAllowed != null) {
				AbstractBin absBin = moveKindAllowed.getMovekindallowedBin();
				if(absBin == null) {
					LOGGER.warn("Move kind allowed " + mkaGkey + ": bin=null => setting binname to null");
					moveKindAllowed.setMovekindallowedBinName(null);
				}
				else {
					if(LifeCycleStateEnum.OBSOLETE.equals(absBin.getLifeCycleState())) {
						LOGGER.warn("Move kind allowed " + mkaGkey + ": bin is OBSOLETE => setting bin and binname to null");
						moveKindAllowed.setMovekindallowedBin(null);
						moveKindAllowed.setMovekindallowedBinName(null);
					}
					else if(!absBin.getAbnName().equals(moveKindAllowed.getMovekindallowedBinName())) {
						LOGGER.warn("Stack status " + mkaGkey + ": bin name is " + moveKindAllowed.getMovekindallowedBinName()
								+ "; changing it to correspond to real bin name " + absBin.getAbnName());
						moveKindAllowed.setMovekindallowedBinName(absBin.getAbnName());
					}
				}
			}
		}
	}

	/**
	 * Updates a section with changes.
	 *
	 * @param inUserContext  User context
	 * @param inMc           Container for recording all errors or messages discovered during the execution
	 * @param inSectionGkey	Section to be updated
	 * @param inChanges	changes to apply
	 */
	@Override
	public void updateYardSection(UserContext inUserContext, MessageCollector inMc, Serializable inSectionGkey, FieldChanges inChanges) {
		// Loads the section, applies the changes and saves it, with no name refresh.
		YardSection section = YardSection.hydrate(inSectionGkey);
		section.applyFieldChanges(inChanges);
		HibernateApi.getInstance().update(section);
	}

	/**
	 * Method creates a transfer zone association 
	 * @see IYardBizFacade#createTransferZoneAssociation(UserContext, MessageCollector, Serializable, FieldChanges)
	 */
	@Override
	public Serializable createTransferZoneAssociation(UserContext inUserContext, MessageCollector inMc, Serializable inYardModelGkey, FieldChanges inChanges) {
		// Both the stowage bin and the transfer zone bin field changes must be present; their
		// values are used without a null check.
		YardBinModel inYardBinModel = (YardBinModel)HibernateApi.getInstance().load(YardBinModel.class, inYardModelGkey);
		final Serializable stowageBinGkey = (Serializable)inChanges.getFieldChange(YardBizMetafield.TZA_STOWAGE_BIN).getNewValue();
		final Serializable transferZoneBinGkey = (Serializable)inChanges.getFieldChange(YardBizMetafield.TZA_TRANSFER_ZONE_BIN).getNewValue();
		AbstractBin stowageBlockBin = (AbstractBin)HibernateApi.getInstance().load(AbstractBin.class, stowageBinGkey);

		// Validate if the transtainer has association with yard blocks or asc or track.
		YardBlockTypeEnum stowageBlockType = YardBlockTypeEnum.UNKNOWN;
		// Block type is only known for stack blocks; other stowage bins stay UNKNOWN.
		if (AbstractBin.isBinInstanceOf(stowageBlockBin, StackBlock.class)){
			StackBlock stowageBlock = StackBlock.downcast(stowageBlockBin);
			stowageBlockType = stowageBlock.getAyblkBlockType();
		}
		StackBlock inTransferZoneBlock = (StackBlock)HibernateApi.getInstance().load(StackBlock.class, transferZoneBinGkey);

		// A transtainer transfer zone may only be tied to a track plan or to an ASC or transtainer
		// block; anything else is rejected.
		if (YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER.equals(inTransferZoneBlock.getAyblkBlockType())
				&& !AbstractBin.isBinInstanceOf(stowageBlockBin, TrackPlan.class)
				&& stowageBlockType != YardBlockTypeEnum.ASC
				&& stowageBlockType != YardBlockTypeEnum.TRANSTAINER){
			BizViolation bv = BizViolation.create(YardPropertyKeys.CANNOT_CREATE_TRANSTAINER_TZ_ASSOCIATION,
					null, inTransferZoneBlock.getAbnName());
			// The rejection is shown in a dialog instead of the collector, and null is returned
			// with nothing created.
			MessageDialog.showMessageDialog(bv, null, YardPropertyKeys.LABEL_ADD_TZ_ASSOCIATION);
			return null;
		}

		// Optional values default when absent: no group name, block-end association NONE, and
		// start and end indexes 0.
		String inGroupName = null;
		if (inChanges.getFieldChange(YardBizMetafield.TZA_GROUP_NAME) != null){
			inGroupName = (String) inChanges.getFieldChange(YardBizMetafield.TZA_GROUP_NAME).getNewValue();
		}

		//Default to NONE if block end association not provided.
		TZBlockAssociationEnum inBlockEndAssociation = TZBlockAssociationEnum.NONE;
		if (inChanges.getFieldChange(YardBizMetafield.TZA_LOCATION) != null){
			inBlockEndAssociation = (TZBlockAssociationEnum)inChanges.getFieldChange(YardBizMetafield.TZA_LOCATION).getNewValue();
		}

		Long inStartLocIndex = 0L;
		if (inChanges.getFieldChange(YardBizMetafield.TZA_START_LOC_INDEX) != null){
			inStartLocIndex = (Long)inChanges.getFieldChange(YardBizMetafield.TZA_START_LOC_INDEX).getNewValue();
		}

		Long inEndLocIndex = 0L;
		if (inChanges.getFieldChange(YardBizMetafield.TZA_END_LOC_INDEX) != null){
			inEndLocIndex = (Long)inChanges.getFieldChange(YardBizMetafield.TZA_END_LOC_INDEX).getNewValue();
		}

		// An existing association with the same values is reused instead of creating a duplicate.
		TransferZoneAssociation tzAssociation = TransferZoneAssociation.findOrCreateTransferZoneAssociation(inYardBinModel, stowageBlockBin,
				inTransferZoneBlock, inGroupName, inBlockEndAssociation, inStartLocIndex, inEndLocIndex);
		return tzAssociation.getTzaGkey();
	}

	/**
	 * Method updates a transfer zone association.
	 * @see IYardBizFacade#updateTransferZoneAssociation(UserContext, MessageCollector, Serializable, Serializable, FieldChanges)
	 */
	@Override
	public void updateTransferZoneAssociation(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inTZAssociationGkey, Serializable inYardModelGkey, FieldChanges inOutFieldChanges) {
		// Loads the association, applies the changes and saves it.
		TransferZoneAssociation tzAssociation = TransferZoneAssociation.hydrate(inTZAssociationGkey);
		tzAssociation.applyFieldChanges(inOutFieldChanges);
		HibernateApi.getInstance().update(tzAssociation);
	}

	@Override
	public Serializable createOrUpdateTransferZoneAssociation(UserContext inUserContext,
															  MessageCollector inMessageCollector,
															  Serializable inEntityGkey, Serializable inYardModelGkey,
															  FieldChanges inOutFieldChanges) {
		final HibernateApi ha = HibernateApi.getInstance();
		Serializable tzAssociationGkey;

		// A null gkey creates through createTransferZoneAssociation, which can return null when
		// rejected; otherwise the changes are applied to the loaded association.
		if (inEntityGkey == null) {
			tzAssociationGkey = createTransferZoneAssociation(inUserContext, inMessageCollector, inYardModelGkey,
					inOutFieldChanges);
		} else {
			final TransferZoneAssociation tzAssociation = (TransferZoneAssociation) ha.load(TransferZoneAssociation.class,
					inEntityGkey);
			tzAssociation.applyFieldChanges(inOutFieldChanges);
			tzAssociationGkey = inEntityGkey;
		}

		return tzAssociationGkey;
	}

	/**
	 * @see IYardBizFacade#populateYardStoreForBinRequest(UserContext, MessageCollector, IYardBinStoreRequest, YardStore)
	 */
	@Override
	public void populateYardStoreForBinRequest(UserContext inUserContext, MessageCollector inMc, IYardBinStoreRequest inBinStoreRequest, YardStore inOutYardStore) {
		IYardStoreBuilder yardStoreBuilder = (IYardStoreBuilder)Roastery.getBean("yardStoreBuilder");
		// The store builder bean fills the caller's store for the bin request.
		yardStoreBuilder.populateYardStoreForBinRequest(inBinStoreRequest,inOutYardStore);
	}

	/**
	 * @see IYardBizFacade#addAdditionalEntityInfoToYardStore(UserContext, MessageCollector, IYardBinStoreRequest, YardStore)
	 */
	@Override
	public void addAdditionalEntityInfoToYardStore(UserContext inUserContext, MessageCollector inMc, IYardBinStoreRequest inBinStoreRequest, YardStore inOutYardStore) {
		IYardStoreBuilder yardStoreBuilder = (IYardStoreBuilder)Roastery.getBean("yardStoreBuilder");
		// The store builder adds extra entity data to the caller's store.
		yardStoreBuilder.addAdditionalEntityInfo(inBinStoreRequest,inOutYardStore);
	}

	/**
	 * @see IYardBizFacade#getTrackName(UserContext, MessageCollector, String)
	 */
	@Override
	public String getTrackName(UserContext inUserContext, MessageCollector inMessageCollector, String inRailTrackAbnName) {
		// Returns the track name part that RailTrack extracts from the full bin name.
		return RailTrack.getRailTrackNameString(inRailTrackAbnName);
	}

	@Override
	public ValueHolder getPolygonForBin(UserContext inUserContext, MessageCollector inMessageCollector, String inEntity, Serializable inYardModelGkey) {
		ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils) Roastery.getBean("spatialBinUtils");
		// Only the polygon of the named entity is fetched.
		return spatialBinUtils.getBinValuesFromGkey(inEntity, new MetafieldIdList(new MetafieldId[]{BinField.ABN_POLYGON}), inYardModelGkey);
	}

	@Override
	public ValueHolder getLogicalBlockFromGkey(UserContext inContext, MessageCollector inCollector, Serializable inBlockGkey) {
		ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils) Roastery.getBean("spatialBinUtils");
		// Same display field list as the stack block lookups, read through AbstractYardBlock so
		// logical blocks can be fetched too.
		return spatialBinUtils.getBinValuesFromGkey("AbstractYardBlock", new MetafieldIdList(new MetafieldId[]{BinField.ABN_PARENT_BIN, BinField.ABN_NAME,
				BinField.ABN_NAME_ALT, YardField.STKBLK_ROTATE90, YardField.STKBLK_INVERT_X, YardField.STKBLK_INVERT_Y, YardField.STKBLK_DIRECTION,
				YardField.STKBLK_PIXELS_BETWEEN, YardField.STKBLK_PIXELS_STACK_LENGTH, YardField.STKBLK_PIXELS_STACK_WIDTH,
				YardField.STKBLK40S_EXTEND_ASCENDING, YardField.AYBLK_BLOCK_TYPE, BinField.ABN_POLYGON}),
				inBlockGkey);
	}

	private static IArgoYardUtils getYardUtils() {
		// Looks up the argo yard utils bean by name on each call.
		return (IArgoYardUtils) Roastery.getBean("argoYardUtils");
	}

	/**
	 * Default section fields: parent, names, row index, roadway column and the two access-blocked
	 * flags.
	 */
	private static final MetafieldIdList YARD_SECTION_FIELDS = new MetafieldIdList(new MetafieldId[]{
			BinField.ABN_PARENT_BIN,
			BinField.ABN_NAME,
			BinField.ABN_NAME_ALT,
			BlockField.ASN_ROW_INDEX,
			YardField.YRDSCTN_ROADWAY_COLUMN,
			YardField.YRDSCTN_IS_ACCESS_BLOCKED_AT_FIRST_COLUMN,
			YardField.YRDSCTN_IS_ACCESS_BLOCKED_AT_LAST_COLUMN});

	private static final double METER_TO_CM_FACTOR = 100D;

	private static final String CHE_SHORT_NAME = "Che Short Name";

	private static final String BLOCK_NAME = "Block Name";

	/**
	 * Finds the top and left edges of a four-cornered track plan polygon from the directions of
	 * its first, second and last corners as seen from its centroid.
	 */
	private class TrackPlanReferenceEdges {

		private Geometry _trackPlanGeom;
		private LineString _trackPlanTopEdgde;
		private LineString _trackPlanLeftEdgde;


		TrackPlanReferenceEdges(Geometry inTrackPlanGeom) {
			this._trackPlanGeom = inTrackPlanGeom;
		}

		public LineString getTrackPlanTopEdgde() {
			return _trackPlanTopEdgde;
		}

		public LineString getTrackPlanLeftEdgde() {
			return _trackPlanLeftEdgde;
		}

		public TrackPlanReferenceEdges calculateReferenceEdges(){

			// A null geometry leaves both edges null.
			if(_trackPlanGeom == null)
				return this;

			Coordinate[] trackPlanGeomCoords = _trackPlanGeom.getCoordinates();
			int numCoords = trackPlanGeomCoords.length;
			// A closed four-cornered polygon repeats its first point at the end, so fewer than
			// five coordinates means fewer than four corners.
			if (numCoords < 5) {
				//A closed polygon with four corners has at least five coordinates.
				LOGGER.error("TrackPlan geometry is invalid. Track Plan should have four corners. Number of corners clicked=" + (numCoords - 1) );
				return this;
			}
			else {
				Coordinate startPoint = trackPlanGeomCoords[0];
				Coordinate secondPoint = trackPlanGeomCoords[1];
				Coordinate lastPoint = trackPlanGeomCoords[numCoords - 2];
				Coordinate centroid = _trackPlanGeom.getCentroid().getCoordinate();

				// The direction from centroid to corner is shifted by 360 and taken modulo 360 so
				// all three values are non-negative before they are compared.
				double centroidAndStartPointLineSlope = (360 + Angle.angle(centroid, startPoint)) % 360;
				double centroidAndSecondPointLineSlope = (360 + Angle.angle(centroid, secondPoint)) % 360;
				double centroidAndLastPointLineSlope = (360 + Angle.angle(centroid, lastPoint)) % 360;

				_trackPlanTopEdgde = null;
				_trackPlanLeftEdgde = null;
				// If the value falls from last to start to second, the top edge is start–second
				// and the left edge start–last; if it rises, the two are swapped. If neither order
				// holds, for example when the values straddle the wrap point, both edges stay
				// null.
				if (centroidAndLastPointLineSlope > centroidAndStartPointLineSlope && centroidAndStartPointLineSlope > centroidAndSecondPointLineSlope) {
					_trackPlanTopEdgde = new GeometryFactory().createLineString(new Coordinate[]{startPoint, secondPoint});
					_trackPlanLeftEdgde = new GeometryFactory().createLineString(new Coordinate[]{startPoint, lastPoint});
				} else if (centroidAndLastPointLineSlope < centroidAndStartPointLineSlope && centroidAndStartPointLineSlope < centroidAndSecondPointLineSlope) {
					_trackPlanTopEdgde = new GeometryFactory().createLineString(new Coordinate[]{startPoint, lastPoint});
					_trackPlanLeftEdgde = new GeometryFactory().createLineString(new Coordinate[]{startPoint, secondPoint});
				}

			}
			return this;
		}


	}

	/**
	 * @see IYardBizFacade#getDeckingPenaltyExtensionQueryForBroadestViewableScope(UserContext, MessageCollector)
	 */
	@Override
	public DomainQuery getDeckingPenaltyExtensionQueryForBroadestViewableScope(UserContext inUserContext,
			MessageCollector inMessageCollector) {
		// Starts from Extension rows visible at the broadest scope the user can see and keeps only
		// the decking penalty type.
		DomainQuery dq = ScopedQueryUtils.getEntityQueryForBroadestViewableScope(inUserContext, "Extension",
				ExtensionField.EXT_SCOPE_LEVEL, ExtensionField.EXT_SCOPE_GKEY);
		dq.addDqPredicate(PredicateFactory.eq(ExtensionField.EXT_TYPE, "DECKING_PENALTY_CODE_EXTENSION"));
		// Sorted by name, and for equal names by descending scope level.
		dq.addDqOrderings(new Ordering[]{Ordering.asc(ExtensionField.EXT_NAME), Ordering.desc(ExtensionField.EXT_SCOPE_LEVEL)});
		IExtensionBizFacade extFacade = (IExtensionBizFacade) PortalApplicationContext.getBean("extensionBizFacade");
		// The extension facade then narrows the query to allowed extensions before it is returned.
		dq = extFacade.decorateDqWithAllowdExtensions(inUserContext, inMessageCollector, dq);
		return dq;
	}

	@Nullable
	@Override
	public Tuple<Long, String> getRtgLaneGkeyAndNameFromBlockGkey(UserContext inUserContext
			, MessageCollector inOutMessageCollector, @NotNull Serializable inBlockGkey) {
		// A BizViolation becomes a SEVERE message with its own key and parameters; any other
		// exception becomes a generic request failure with its message. Null is returned in both
		// cases.
		Tuple<Long, String> laneGkeyAndName = null;
		try {
			laneGkeyAndName = getYardManager().getLaneGkeyAndNameFromBlockGkey(inBlockGkey);
		} catch (BizViolation inException) {
			inOutMessageCollector.appendMessage(MessageLevel.SEVERE, inException.getMessageKey(),
					null, inException.getParms());
		} catch (Exception inException) {
			inOutMessageCollector.appendMessage(MessageLevel.SEVERE, FrameworkUiPropertyKeys.FAILURE__REQUEST,
					inException.getLocalizedMessage(), null);
		}

		return laneGkeyAndName;
	}

	

	@Override
	public DomainQuery getRtgLanesForYardBinModelDq(UserContext inUserContext, MessageCollector inMessageCollector, @NotNull Serializable inYardModelGkey, MetafieldIdList inFields) {
		// The query for the model's RTG lanes is built by the manager.
		return getYardManager().getRtgLanesForYardBinModelDq(inYardModelGkey, inFields);
	}


	@Override
	public Boolean rtgLanesAreReferenced(UserContext inUserContext, MessageCollector inMc, @NotNull Serializable[] inBinGroupGKeys) {
		// True when the manager finds references to any of the given lanes.
		return getYardManager().areRtgLanesReferenced(inBinGroupGKeys);
	}


	@Override
	public void clearRefsAndDeleteRtgLanes(UserContext inUserContext, MessageCollector inMc, @NotNull Serializable[] inBinGroupGKeys) {
		// The manager clears references to the lanes and deletes them.
		getYardManager().clearRefsAndDeleteRtgLanes(inBinGroupGKeys);
	}


	@Override
	public void findSharedParametersData(@NotNull UserContext inUserContext, @NotNull MessageCollector inCollector, @NotNull List<ValueHolder> inOutVhList, @NotNull Map<Long, Tuple<String, String>> inOutYardInfo) {
		// Fills the caller's list with all shared parameters, then maps each one's yard key to the
		// yard id and name; parameters whose yard cannot be found are skipped.
		SharedParameters.findAllSharedParameters(inOutVhList);
		HibernateApi hibernateApi = Roastery.getHibernateApi();
    for (ValueHolder vao : inOutVhList) {
			Long yardKey = (Long) vao.getFieldValue(XpsField.SHAREDPARAMETERS_YARD);
      Yard yard = (Yard) hibernateApi.get(Yard.class, yardKey);
      if (yard == null) {
        continue;
      }
      inOutYardInfo.put(yardKey, Tuple.create(yard.getId(), yard.getYrdName()));
		}
	}


	@Override
	public Map<String, Map<String, String>> getSharedParamrtersPenaltyData(UserContext inUserContext, MessageCollector inMc, String inParamId, Serializable inYardGkey) {
		// Returns the parameter values as nested maps.
		return SharedParameters.getSharedParameterParmsAsMap(inParamId, inYardGkey);
	}


	@Override
	@Nullable
	public LineString getCraneTrackLineStringForYardOriginId(@NotNull UserContext inUserContext, @Nullable MessageCollector inMc, @Nullable Serializable inYardBinModelGkey, @NotNull String inYardOriginId) {
		// The centre line of the crane track tied to the origin id, or null when there is none.
		CraneTrack ct = CraneTrack.findCraneTrackForOriginId(inYardBinModelGkey, inYardOriginId);
		if (ct != null) {
			return (LineString) ct.getAbnCenterline();
		} else {
			return null;
		}
	}

	
	@Override
	public void assignCheRange(@NotNull UserContext inUserContext, @NotNull MessageCollector inOutMessageCollector, @NotNull String inOperatorId, @NotNull String inComplexId, @NotNull String inFacilityId, @NotNull String inYardId, @NotNull String inBlockName, @NotNull String inCheShortName) {
        // Validation runs first; any error in the collector, including one there before the call,
        // stops the assignment.
        assignCheRangeValidate(inUserContext, inOutMessageCollector, inOperatorId, inComplexId, inFacilityId, inYardId, inBlockName, inCheShortName);
        if (inOutMessageCollector.hasError()) {
    		return;
    	}

        // The yard, block and CHE are looked up again; validation has already ensured each exists.
        Serializable yardGKey = getYardGreyByScopeCoordinates(inOperatorId, inComplexId, inFacilityId, inYardId);
        Yard yard = Yard.hydrate(yardGKey);
        YardBinModel yardBinModel = YardBinModel.downcast(yard.getYrdBinModel());
        AbstractYardBlock block = AbstractYardBlock.findAbstractYardBlock(yardBinModel, inBlockName);
        Che che = Che.findCheByShortName(inCheShortName, yard);

        // Manager errors go to the collector: a BizViolation with its key and parameters, anything
        // else as a generic request failure.
        try {
            getYardManager().assignCheRange(che, yard, block);
        } catch (BizViolation inException){
            inOutMessageCollector.appendMessage(MessageLevel.SEVERE, inException.getMessageKey(), null, inException.getParms());
        } catch (Exception inException){
            inOutMessageCollector.appendMessage(MessageLevel.SEVERE, FrameworkUiPropertyKeys.FAILURE__REQUEST,
                                                inException.getLocalizedMessage(), null);
        }

    }

	
	@Override
	public void assignCheRangeToLaneContainingBlock(@NotNull UserContext inUserContext, @NotNull MessageCollector inOutMessageCollector, @NotNull String inOperatorId, @NotNull String inComplexId, @NotNull String inFacilityId, @NotNull String inYardId, @NotNull String inBlockName, @NotNull String inCheShortName) {
        // Same validation and lookups as assignCheRange; only the manager call differs.
        assignCheRangeValidate(inUserContext, inOutMessageCollector, inOperatorId, inComplexId, inFacilityId, inYardId, inBlockName, inCheShortName);
        if (inOutMessageCollector.hasError()) {
    		return;
    	}

        Serializable yardGKey = getYardGreyByScopeCoordinates(inOperatorId, inComplexId, inFacilityId, inYardId);
        Yard yard = Yard.hydrate(yardGKey);
        YardBinModel yardBinModel = YardBinModel.downcast(yard.getYrdBinModel());
        AbstractYardBlock block = AbstractYardBlock.findAbstractYardBlock(yardBinModel, inBlockName);
        Che che = Che.findCheByShortName(inCheShortName, yard);

        try {
            getYardManager().assignCheRangeToLaneContainingBlock(che, yard, block);
        } catch (BizViolation inException){
            inOutMessageCollector.appendMessage(MessageLevel.SEVERE, inException.getMessageKey(), null, inException.getParms());
        } catch (Exception inException){
            inOutMessageCollector.appendMessage(MessageLevel.SEVERE, FrameworkUiPropertyKeys.FAILURE__REQUEST,
                                                inException.getLocalizedMessage(), null);
        }

    }


	/**
	 * Checks in order CHE name, block name, the four scope ids, yard, yard model, block, logical
	 * block, ASC block and CHE. The first failure adds one SEVERE message and returns, so at most
	 * one message is added.
	 */
	private void assignCheRangeValidate(UserContext inUserContext, MessageCollector inOutMessageCollector, String inOperatorId, String inComplexId, String inFacilityId, String inYardId, String inBlockName, String inCheShortName) {
		if(StringUtils.trimToEmpty(inCheShortName).isEmpty()){
			inOutMessageCollector.appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.VALIDATION_REQUIRED_FIELD, null, new Object[]{"Che Short Name"});
			return;
		}

		if(StringUtils.trimToEmpty(inBlockName).isEmpty()){
			inOutMessageCollector.appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.VALIDATION_REQUIRED_FIELD, null, new Object[]{"Block Name"});
			return;
		}

		if (StringUtils.trimToEmpty(inOperatorId).isEmpty() || StringUtils.trimToEmpty(inComplexId).isEmpty() || StringUtils.trimToEmpty(inFacilityId).isEmpty() || StringUtils.trimToEmpty(inYardId).isEmpty()){
			inOutMessageCollector.appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.YARD_SCOPE_REQUIRED, null, null);
			return;
		}

		Serializable yardGKey = getYardGreyByScopeCoordinates(inOperatorId, inComplexId, inFacilityId, inYardId);
		Yard yard = Yard.hydrate(yardGKey);

		if(yard == null){
			inOutMessageCollector.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.CANNOT_FIND_YARD_MODEL, null, new Object[]{inYardId});
			return;
		}

		YardBinModel yardBinModel = YardBinModel.downcast(yard.getYrdBinModel());
		if (yardBinModel == null) {
			inOutMessageCollector.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.YARD__INVALID_YARD_MODEL, null, null);
			return;
		}

		AbstractYardBlock block = AbstractYardBlock.findAbstractYardBlock(yardBinModel, inBlockName);
		if (block == null) {
			inOutMessageCollector.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.NO_BLOCK_FOUND, null, new Object[]{inBlockName});
			return;
		}

		if (block.isLogicalBlock()) {
			inOutMessageCollector.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.CANNOT_ASSIGN_CHE_RANGE_FOR_LOGICAL_BLOCK, null, new Object[]{inBlockName});
			return;
		}

		if (YardBlockTypeEnum.ASC.equals(block.getAyblkBlockType())) {
			inOutMessageCollector.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.CANNOT_ASSIGN_CHE_RANGE_FOR_ASC_BLOCK, null, new Object[]{inBlockName});
			return;
		}

		Che che = Che.findCheByShortName(inCheShortName, yard);
		if (che == null) {
			inOutMessageCollector.appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.XPE_CHE_NOT_FOUND, null, new Object[]{inCheShortName});
			return;
		}
	}


	private Serializable getYardGreyByScopeCoordinates(String inOperatorId, String inComplexId, String inFacilityId, String inYardId){
		// Each id is trimmed and upper-cased before building scope coordinates, so " op1 " becomes
		// "OP1"; the yard-level coordinate is returned.
		ScopeCoordinates scopeCoordinates = N4EntityScoper.buildScopeCoordinates(inOperatorId.trim().toUpperCase(), inComplexId.trim().toUpperCase(), inFacilityId.trim().toUpperCase(), inYardId.trim().toUpperCase());
		return scopeCoordinates.getScopeLevelCoord(ArgoScope.YARD.intValue());
	}


	
	@Override
	public void generateBinCoordinateDetails(@NotNull UserContext inUserContext, @Nullable MessageCollector inMc, @NotNull Serializable inBinGkey) {
		// The manager generates coordinate details for the bin.
		getYardManager().generateBinCoordinateDetails(inBinGkey);
	}


	
	@Override
	public Serializable updateBinCoordinateDetail(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardModelGkey, Serializable inBinCoordGkey, FieldChanges inFieldChanges) {
		// The manager updates the coordinate detail and returns its gkey.
		return getYardManager().updateBinCoordinateDetail(inYardModelGkey, inBinCoordGkey, inFieldChanges);
	}


	
	@Override
	public Serializable addBinCoordinateDetail(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardModelGkey, FieldChanges inFieldChanges) {
		// A new coordinate detail is added by the manager from the changes.
		return getYardManager().addNewGeometryCoordinate(inYardModelGkey, inFieldChanges);
	}


	
	@Override
	public void deleteBinCoordinateDetail(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inBinCoordDetailGkey) {
		// The manager's check must pass first; if it fails the error is logged and nothing is
		// deleted.
		if (!getYardManager().deleteBinCoordinateDetail(inBinCoordDetailGkey)) {
			LOGGER.error("deleteBinCoordinateDetail: Could not delete BinCoordinateDetail.");
			return;
		}
		BinCoordinateDetail bcd = (BinCoordinateDetail) HibernateApi.getInstance().load(BinCoordinateDetail.class, inBinCoordDetailGkey);
		// The sequence number and owner bin are read before the delete, since the entity cannot be
		// read afterwards; the manager then moves later details of that owner up past the removed
		// sequence.
		int sequenceNumberDeleted = bcd.getBcdSequence();
		AbstractBin ownerBin = bcd.getBcdOwnerBin();
		HibernateApi.getInstance().delete(bcd);
		getYardManager().moveUpBinCoordinateDetail(ownerBin, sequenceNumberDeleted);

	}


	
	@Override
	public void findOrCreateGraph(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardModelGkey,
								  String inGraphName) {
		// The manager finds or creates the named graph for the model.
		getYardManager().findOrCreateGraph(inYardModelGkey, inGraphName);
	}
}
