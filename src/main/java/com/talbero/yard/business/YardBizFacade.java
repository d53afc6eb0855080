package com.talbero.yard.business;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.api.ISpatialBinUtils;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.BerthModel;
import com.talbero.yard.business.model.BerthsTextFileReader;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardModelReader;
import com.talbero.yard.portal.IYardBizFacade;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YardBizFacade implements IYardBizFacade {

	/**
	 * Returns the new value of a field only when the change set holds that field; a change that
	 * sets the field to null and an absent field both give null.
	 */
	@Nullable private static Object getNewValue(MetafieldId inFieldId, FieldChanges inFieldChanges) {
		Object newValue = null;
		if (inFieldChanges.hasFieldChange(inFieldId)) {
			newValue = inFieldChanges.getFieldChange(inFieldId).getNewValue();
		}
		return newValue;
	}

	/**
	 * Strips the listed fields from the change set in place; fields not present are passed to
	 * removeFieldChange as well.
	 */
	private static void removeFieldChanges(MetafieldId[] inRemoveFields,
										   FieldChanges inOutFieldChanges) {
		for (MetafieldId field : inRemoveFields) {
			inOutFieldChanges.removeFieldChange(field);
		}
	}

	/**
	 * True only when every listed field has a change entry; an empty list of mandatory fields
	 * gives true.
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
	 * Looks up the yard manager bean by name on each call instead of caching it.
	 */
	private static IYardManager getYardManager() {
		return (IYardManager)Roastery.getBean("yardManager");
	}

	@Override
	public List<ValueHolder> getLogicalBlocksForYard(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardModelGkey, MetafieldIdList inFields) {
		// Queries logical non-stack blocks directly under the given yard model, with the caller
		// choosing the returned fields.
		DomainQuery dq = QueryUtils.createDomainQuery("NonStackBlock");
		dq.addDqFields(inFields);
		dq.addDqPredicate(PredicateFactory.eq(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.LOGICAL));
		dq.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inYardModelGkey));
		// Obsolete blocks are filtered out, so only active logical blocks are returned.
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		return qr.getRetrievedResults();
	}

    @Override
    public void getLogicalBlocksFromSettingsFile(@NotNull UserContext inUserContext, @NotNull MessageCollector inMessageCollector, @NotNull Serializable inYardGkey) throws UnsupportedEncodingException {
		Yard yard = (Yard)HibernateApi.getInstance().load(Yard.class, inYardGkey);

		if (yard != null) {
			YardBinModel yardBinModel = (YardBinModel)HibernateApi.getInstance().downcast(yard.getYrdBinModel(), YardBinModel.class);
			if (yardBinModel != null) {
				List<AbstractYardBlock> logicalBlocks = yardBinModel.findLogicalYardBlocks();
				// Logical blocks are read from the settings file only when the model has none yet,
				// so a repeat call never adds a second set of logical blocks.
				if (logicalBlocks.isEmpty()) {
					String settingsFile = yard.getYrdSparcsSettings();
					if (settingsFile != null) {
						byte[] settingsFileBytes = null;
						// The settings text is encoded as US-ASCII before parsing; characters
						// outside ASCII become replacement bytes, and an unsupported charset name
						// surfaces as the declared UnsupportedEncodingException.
						settingsFileBytes = settingsFile.getBytes("ASCII");
						YardModelReader.getLogicalBlocksFromSettingsFile(yardBinModel, settingsFileBytes);
					}
				}
			}
		}
	}

    @Override
    public void updateOrCreateBerthModelForComplex(@NotNull UserContext inUserContext, @NotNull MessageCollector inMessageCollector, @NotNull Serializable inComplexGkey, @NotNull byte[] inBerthsTextFileBytes) {
		Complex complex = (Complex)HibernateApi.getInstance().load(Complex.class, inComplexGkey);

		if (complex != null) {
			// The complex's berth model is found or created before the reader runs, so
			// initialisation always has a model to fill.
			BerthModel.findOrCreateBerthModel(complex);
			BerthsTextFileReader berthsTextFileReader = new BerthsTextFileReader(inBerthsTextFileBytes);

			try {
				berthsTextFileReader.initBerthModelForComplex(complex);
			} catch (BizFailure f) {
				// A parse or business failure is recorded in the collector instead of thrown, so
				// the call returns normally and the caller must inspect the collector for errors.
				inMessageCollector.registerExceptions(f);
			}
		}
	}

    @Override
    public void updateOrCreateBerthModelForOneYardBinModel(@NotNull UserContext inUserContext, @NotNull MessageCollector inMessageCollector, @NotNull Serializable inYardBinModelGkey,
														   @NotNull byte[] inBerthsTextFileBytes) {
		// The yard bin model is hydrated from its key; a null result skips the whole update
		// silently.
		YardBinModel yardBinModel = YardBinModel.hydrate(inYardBinModelGkey);

		if (yardBinModel != null) {
			// This chain assumes the model has an owning yard and that yard a facility; only the
			// complex at the end is null-checked.
			Complex complex = yardBinModel.getYrdmdlOwningYard().getYrdFacility().getFcyComplex();
			// The complex is required only as a guard here; the reader works on the yard bin model
			// itself.
			if (complex != null) {
				BerthsTextFileReader berthsTextFileReader = new BerthsTextFileReader(inBerthsTextFileBytes);
				try {
					berthsTextFileReader.initBerthModelForYardBinModel(yardBinModel,false);
				} catch (BizFailure f) {
					inMessageCollector.registerExceptions(f);
				}
			}
		}
	}

    @Override
    public void updateOrCreateBerthModelForComplexAndYardBinModel(@NotNull UserContext inUserContext, @NotNull MessageCollector inMessageCollector, @NotNull String inYardId) {
		// The facility comes from the user context, and the yard is looked up by its id within
		// that facility, so the same id in another facility is not matched.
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
							// Passing true here, against false in the byte-array variant, selects
							// the reader's other mode for the same yard bin model; the berth text
							// comes from the yard record rather than from the caller.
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
		YardBinModel yardModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, inBinModelGkey);
		// An unset model name is returned as an empty string, never null, so callers can display
		// it directly.
		String modelName = "";
		String fieldString = yardModel.getFieldString(YardField.YRDMDL_MODEL_NAME);
		if(fieldString != null) {
			modelName = fieldString;
		}
		return modelName;
	}

	@Override
	public String getYardModelName(UserContext inContext, MessageCollector inCollector) {
		// The yard key comes from the user context; the loaded yard and its downcast model are
		// used without null checks, so a yard with no bin model fails on the field read.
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
		// Bin reads go through the spatial utilities bean, with the entity name and field list
		// chosen by the caller.
		ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils) Roastery.getBean("spatialBinUtils");
		return spatialBinUtils.getBinValuesFromGkey(inEntityName, inMetafieldIdList, inBinGkey);
	}

	@Override
    public QueryResult getYardBlocksForYard(UserContext inContext, MessageCollector inCollector) {
        Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(inContext));
        AbstractBin yardBinModel = yard.getYrdBinModel();
        // A yard without a bin model passes a null owner key to the bin lookup rather than failing
        // here; what that lookup returns for a null owner is decided by the spatial utilities.
        Serializable yardBinModelGkey = (yardBinModel != null) ? yardBinModel.getAbnGkey() : null;
        ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils) Roastery.getBean("spatialBinUtils");
        // Returns all yard blocks owned by the current yard's model with their geometry and block
        // type; the overload below does the same for an explicit model key.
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
		// Non-stack blocks also carry their label settings, which the general block query leaves
		// out.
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
        Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(inContext));
        AbstractBin yardBinModel = yard.getYrdBinModel();
        Serializable yardBinModelGkey = (yardBinModel != null) ? yardBinModel.getAbnGkey() : null;
        ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils) Roastery.getBean("spatialBinUtils");
        // Track plans are read with name, subtype and geometry only.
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
		Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(inUserContext));
		AbstractBin yardBinModel = yard.getYrdBinModel();
		Serializable yardBinModelGkey = (yardBinModel != null) ? yardBinModel.getAbnGkey() : null;
		ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils) Roastery.getBean("spatialBinUtils");
		// Berths owned by the current yard's model, with the same fields as track plans.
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
        // The block is loaded by key without a null check on the result before reading its maximum
        // tier.
        StackBlock stackBlock = (StackBlock) HibernateApi.getInstance().load(StackBlock.class, inBlockGkey);
        return stackBlock.getMaxTier();
    }

	@Override
	@Nullable
	public ValueHolder getStackBlockFromName(UserContext inContext, MessageCollector inCollector, String inBlockName) {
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
		// The selector lookup by name can match several blocks; only the first row is returned,
		// and an empty result yields null rather than an error.
		return (qr.getTotalResultCount() > 0) ? qr.getValueHolder(0) : null;
	}

	@Override
	@Nullable
	public ValueHolder getStackBlockFromGkey(UserContext inContext, MessageCollector inCollector, Serializable inBlockGkey) {
		ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils) Roastery.getBean("spatialBinUtils");
		// Reads one stack block by key with the same display fields used by the lookup by name.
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
		// Section fields include both standard and alternate row names and whether access is
		// blocked at either end column.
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
		// As with block names, only the first section whose row index matches is returned, and
		// null when none matches.
		return (qr.getTotalResultCount() > 0) ? qr.getValueHolder(0) : null;
	}

	@Override
	@Nullable
	public ValueHolder getYardStackFromGkey(UserContext inContext, MessageCollector inCollector, Serializable inStackGkey) {
		ISpatialBinUtils spatialBinUtils = (ISpatialBinUtils)Roastery.getBean("spatialBinUtils");
		// Stack reads return only names and the column index within the parent section.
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
		QueryResult qr = spatialBinUtils.getValuesForOwnedBinFromSelector("YardStack",
				new MetafieldIdList(
						BinField.ABN_PARENT_BIN,
						BinField.ABN_NAME,
						BinField.ABN_NAME_ALT,
						BlockField.AST_COL_INDEX
				),
				inSectionGkey,
				BlockField.AST_COL_INDEX, inColumnIndex);
		// Returns the first stack at the given column index within the section, or null when the
		// section has no such column.
		return (qr.getTotalResultCount() > 0) ? qr.getValueHolder(0) : null;
	}

	@Override
	public QueryResult getYardSectionsForYardBlock(UserContext inContext, MessageCollector inCollector, Serializable inBlockGkey) {
		// Delegates to the four-argument form with the shared default section field list.
		return getYardSectionsForYardBlock(inContext, inCollector, inBlockGkey, YARD_SECTION_FIELDS);
	}
}
