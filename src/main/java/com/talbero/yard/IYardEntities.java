/*
 * Builds in-memory value objects for unit facility visits, placeholder (TBD) units, work
 * instructions and work queues, and a small yard store tree of blocks, sections, stacks and slots.
 * The work-instruction builders do not look anything up: they copy fields out of holders the
 * caller has already built, so the usual order is to create the unit or TBD-unit record first and
 * pass it in. Unit data is stored on the work instruction under compound field ids that chain
 * through WI_UYV_UFV or WI_TBD_UNIT, built by the two getWiQualified helpers. The unit, TBD-unit
 * and work-instruction builders each set facility key 1. Implementers supply the block, section
 * and stack lookups by name.
 */
package com.talbero.yard;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.DefaultUserContextProvider;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.util.UnitValueObjectDecorator;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.cache.TestUnitValueObjectDecorator;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreStack;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;
import com.talbero.yard.portal.yardbinstore.response.YardStore;
import com.talbero.yard.portal.yardbinstore.response.YardStoreBlock;
import com.talbero.yard.portal.yardbinstore.response.YardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.YardStoreStack;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/**
 * Mixes default builders for test data with three abstract name lookups, so an implementing class
 * gets the builders and only has to resolve bins by name.
 */
public interface IYardEntities {

	/**
	 * Both constants wrap a record in a TestUnitValueObjectDecorator, one from a bare value object
	 * and one from an entity name plus holder, through its two constructors.
	 */
	public static final Function<ValueObject, UnitValueObjectDecorator> DECORATE = TestUnitValueObjectDecorator::new;
	public static final BiFunction<String, ValueHolder, UnitValueObjectDecorator> DECORATE_FOR_ENTITY = TestUnitValueObjectDecorator::new;



    /**
     * Keys the visit by inPrimaryKey and copies the unit's primary equipment, type, weight and
     * basic length from UNIT_* fields into the matching UFV_* fields; inUnitValueHolder must be
     * non-null because it is dereferenced at once.
     */
    @Nullable
	default ValueObject createUfvValueObject( Long inPrimaryKey, String inPosSlot, ValueHolder inUnitValueHolder ) {

		ValueObject vao = new ValueObject( "UnitFacilityVisit" );
		vao.setPrimaryKeyField( UnitField.UFV_GKEY );
		vao.setEntityPrimaryKey( inPrimaryKey );
		vao.setFieldValue( UnitField.UFV_GKEY, inPrimaryKey );
		vao.setFieldValue( UnitField.UFV_POS_SLOT, inPosSlot );
		vao.setFieldValue( UnitField.UFV_UNIT, inUnitValueHolder.getEntityPrimaryKey() );
		vao.setFieldValue( UnitField.UFV_PRIMARY_EQ, inUnitValueHolder.getFieldValue( UnitField.UNIT_PRIMARY_EQ ) );
		vao.setFieldValue( UnitField.UFV_PRIMARY_EQ_CLASS, inUnitValueHolder.getFieldValue( UnitField.UNIT_PRIMARY_EQ_CLASS ) );
		vao.setFieldValue( UnitField.UFV_PRIMARY_EQTYPE, inUnitValueHolder.getFieldValue( UnitField.UNIT_PRIMARY_EQTYPE ) );
		vao.setFieldValue( UnitField.UFV_PRIMARY_EQTYPE_ID, inUnitValueHolder.getFieldValue( UnitField.UNIT_PRIMARY_EQTYPE_ID ) );
		vao.setFieldValue( UnitField.UFV_GOODS_AND_CTR_WT_KG, inUnitValueHolder.getFieldValue( UnitField.UNIT_GOODS_AND_CTR_WT_KG ) );
		vao.setFieldValue( UnitField.UFV_PRIMARY_EQ_BASIC_LENGTH, inUnitValueHolder.getFieldValue( UnitField.UNIT_PRIMARY_EQ_BASIC_LENGTH ) );

		// Facility key 1 matches the value the TBD-unit and work-instruction builders write, so
		// records made here agree on facility.
		vao.setFieldValue( UnitField.UFV_FACILITY, Long.valueOf(1L ));
		vao.setFieldValue( UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.YARD );

		return vao;
	}

	/**
	 * Describes a unit known only by equipment type id, type key and basic length; the primitive
	 * inEqType is boxed to Long before storing.
	 */
	@Nullable
	default ValueObject createTbduValueObject(Long inPrimaryKey, long inEqType, String inEqTypeId, EquipBasicLengthEnum inBasicLength) {

		ValueObject vao = new ValueObject( "TbdUnit" );
		vao.setPrimaryKeyField( UnitField.TBDU_GKEY );
		vao.setEntityPrimaryKey( inPrimaryKey );
		vao.setFieldValue( UnitField.TBDU_GKEY, inPrimaryKey );
		vao.setFieldValue( UnitField.TBDU_EQTYPE_ID, inEqTypeId );
		vao.setFieldValue( UnitField.TBDU_EQUIP_TYPE, Long.valueOf(inEqType) );
		vao.setFieldValue( UnitField.TBDU_EQTYPE_BASIC_LENGTH, inBasicLength );
		vao.setFieldValue( UnitField.TBDU_FACILITY, Long.valueOf(1L ));

		return vao;
	}

	/**
	 * Creates a PLANNED work instruction with every definite, almost-current, almost-imminent,
	 * imminent and alarm flag false. inUfvValueHolder is required, while the work queue, ITV and
	 * CHE holders are optional and a null one just leaves its fields unset.
	 */
	@Nullable
	default ValueObject createWiValueObject(Long inPrimaryKey, String inPosSlot, Double inMoveNumber, ValueHolder inUfvValueHolder, ValueHolder inWqValueHolder, ValueHolder inItvValueHolder, ValueHolder inCheValueHolder, WiMoveKindEnum inMoveKind) {

		ValueObject vao = new ValueObject( "WorkInstruction" );
		vao.setPrimaryKeyField( MovesField.WI_GKEY );
		vao.setEntityPrimaryKey( inPrimaryKey );
		vao.setFieldValue( MovesField.WI_GKEY, inPrimaryKey );
		vao.setFieldValue( MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED );
		vao.setFieldValue( MovesField.WI_MOVE_KIND, inMoveKind );
		vao.setFieldValue( MovesField.WI_MOVE_NUMBER, inMoveNumber );
		vao.setFieldValue( MovesField.WI_IS_DEFINITE_MOVE, Boolean.FALSE );
		vao.setFieldValue( MovesField.WI_IS_ALMOST_CURRENT, Boolean.FALSE );
		vao.setFieldValue( MovesField.WI_IS_ALMOST_IMMINENT, Boolean.FALSE );
		vao.setFieldValue( MovesField.WI_IS_IMMINENT_MOVE, Boolean.FALSE );
		vao.setFieldValue( MovesField.WI_HAS_ACTIVE_ALARM, Boolean.FALSE );
		vao.setFieldValue( UnitField.WI_POS_SLOT, inPosSlot );
		vao.setFieldValue( UnitField.WI_POS_LOC_TYPE, LocTypeEnum.YARD );

		// The same visit key goes into both WI_UFV_GKEY and the WI_UYV_UFV link, so the
		// instruction reaches the visit either way.
		vao.setFieldValue( UnitField.WI_UFV_GKEY, inUfvValueHolder.getEntityPrimaryKey() );
		vao.setFieldValue( MovesCompoundField.WI_UYV_UFV, inUfvValueHolder.getEntityPrimaryKey() );
		// Each unit field is written under WI_UYV_UFV followed by the UFV field, so reading that
		// compound id on the instruction returns the visit's value.
		vao.setFieldValue( getWiQualifiedFieldForUfvField( UnitField.UFV_UNIT ), inUfvValueHolder.getFieldValue( UnitField.UFV_UNIT ) );
		vao.setFieldValue( getWiQualifiedFieldForUfvField( UnitField.UFV_PRIMARY_EQ ), inUfvValueHolder.getFieldValue( UnitField.UFV_PRIMARY_EQ ) );
		vao.setFieldValue( getWiQualifiedFieldForUfvField( UnitField.UFV_PRIMARY_EQ_CLASS ), inUfvValueHolder.getFieldValue( UnitField.UFV_PRIMARY_EQ_CLASS ) );
		vao.setFieldValue( getWiQualifiedFieldForUfvField( UnitField.UFV_PRIMARY_EQTYPE ), inUfvValueHolder.getFieldValue( UnitField.UFV_PRIMARY_EQTYPE ) );
		vao.setFieldValue( getWiQualifiedFieldForUfvField( UnitField.UFV_PRIMARY_EQTYPE_ID ), inUfvValueHolder.getFieldValue( UnitField.UFV_PRIMARY_EQTYPE_ID ) );
		vao.setFieldValue( getWiQualifiedFieldForUfvField( UnitField.UFV_GOODS_AND_CTR_WT_KG ), inUfvValueHolder.getFieldValue( UnitField.UFV_GOODS_AND_CTR_WT_KG ) );
		vao.setFieldValue( getWiQualifiedFieldForUfvField( UnitField.UFV_PRIMARY_EQ_BASIC_LENGTH ), inUfvValueHolder.getFieldValue( UnitField.UFV_PRIMARY_EQ_BASIC_LENGTH ) );

		// Every field read here is one that createWqValueObject fills, so a holder from that
		// builder supplies all of them; for example WQ_CRANE_ID lands in WI_WQ_SHIFT_POW_CHE_ID.
		if (inWqValueHolder != null) {
			vao.setFieldValue( MovesField.WI_WORK_QUEUE, inWqValueHolder.getEntityPrimaryKey() );
			vao.setFieldValue( MovesCompoundField.WI_WQ_SHIFT, inWqValueHolder.getFieldValue( MovesField.WQ_FIRST_RELATED_SHIFT ) );
			vao.setFieldValue( MovesCompoundField.WI_WQ_SHIFT_POW, inWqValueHolder.getFieldValue( MovesCompoundField.WQ_SHIFT_POW ) );
			vao.setFieldValue( MovesCompoundField.WI_WQ_SHIFT_POW_CHE_ID, inWqValueHolder.getFieldValue( MovesCompoundField.WQ_CRANE_ID ) );
			vao.setFieldValue( MovesCompoundField.WI_WQ_SHIFT_POW_NAME, inWqValueHolder.getFieldValue( MovesCompoundField.WQ_POW_NAME ) );
			vao.setFieldValue( MovesCompoundField.WI_WQ_NAME, inWqValueHolder.getFieldValue( MovesField.WQ_NAME ) );
			vao.setFieldValue( MovesCompoundField.WI_WQ_IS_BLUE, inWqValueHolder.getFieldValue( MovesField.WQ_IS_BLUE ) );
			vao.setFieldValue( MovesCompoundField.WI_WQ_ORDER, inWqValueHolder.getFieldValue( MovesField.WQ_ORDER ) );
		}

		// ITV and CHE holders read the same CHE_SHORT_NAME and job step fields but store them in
		// separate WI fields.
		if (inItvValueHolder != null) {
			vao.setFieldValue( MovesField.WI_ITV, inItvValueHolder.getEntityPrimaryKey() );
			vao.setFieldValue( MovesCompoundField.WI_ITV_SHORT_NAME, inItvValueHolder.getFieldValue( ArgoField.CHE_SHORT_NAME ) );
			vao.setFieldValue( MovesCompoundField.WI_ITV_JOB_STEP_STATE, inItvValueHolder.getFieldValue( ArgoField.CHE_JOB_STEP_STATE_ENUM ) );
		}

		if (inCheValueHolder != null) {
			vao.setFieldValue( MovesField.WI_CHE, inCheValueHolder.getEntityPrimaryKey() );
			vao.setFieldValue( MovesCompoundField.WI_CHE_SHORT_NAME, inCheValueHolder.getFieldValue( ArgoField.CHE_SHORT_NAME ) );
			vao.setFieldValue( MovesCompoundField.WI_CHE_JOB_STEP_STATE, inCheValueHolder.getFieldValue( ArgoField.CHE_JOB_STEP_STATE_ENUM ) );
		}

		vao.setFieldValue( UnitField.WI_FACILITY, Long.valueOf(1L ));

		return vao;
	}


	/**
	 * Same planned defaults as createWiValueObject, but linked to a TBD unit through WI_TBD_UNIT
	 * and carrying no work queue, ITV or CHE data.
	 */
	@Nullable
	default ValueObject createWiValueObjectForTbdu(Long inPrimaryKey, String inPosSlot, Double inMoveNumber, ValueHolder inTbduValueHolder, WiMoveKindEnum inMoveKind) {

		ValueObject vao = new ValueObject( "WorkInstruction" );
		vao.setPrimaryKeyField( MovesField.WI_GKEY );
		vao.setEntityPrimaryKey( inPrimaryKey );
		vao.setFieldValue( MovesField.WI_GKEY, inPrimaryKey );
		vao.setFieldValue( MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED );
		vao.setFieldValue( MovesField.WI_MOVE_KIND, inMoveKind );
		vao.setFieldValue( MovesField.WI_MOVE_NUMBER, inMoveNumber );
		vao.setFieldValue( MovesField.WI_IS_DEFINITE_MOVE, Boolean.FALSE );
		vao.setFieldValue( MovesField.WI_IS_ALMOST_CURRENT, Boolean.FALSE );
		vao.setFieldValue( MovesField.WI_IS_ALMOST_IMMINENT, Boolean.FALSE );
		vao.setFieldValue( MovesField.WI_IS_IMMINENT_MOVE, Boolean.FALSE );
		vao.setFieldValue( MovesField.WI_HAS_ACTIVE_ALARM, Boolean.FALSE );
		vao.setFieldValue( UnitField.WI_POS_SLOT, inPosSlot );
		vao.setFieldValue( MovesField.WI_TBD_UNIT, inTbduValueHolder.getEntityPrimaryKey() );
		// The visit link is set to null outright so that this instruction has no visit.
		vao.setFieldValue( MovesCompoundField.WI_UYV_UFV, null );
		// Equipment fields go under WI_TBD_UNIT followed by the TBDU field, the counterpart of the
		// visit mapping in the other builder.
		vao.setFieldValue( getWiQualifiedFieldForTbduField( UnitField.TBDU_EQUIP_TYPE ), inTbduValueHolder.getFieldValue( UnitField.TBDU_EQUIP_TYPE ) );
		vao.setFieldValue( getWiQualifiedFieldForTbduField( UnitField.TBDU_EQTYPE_ID ), inTbduValueHolder.getFieldValue( UnitField.TBDU_EQTYPE_ID ) );
		vao.setFieldValue( getWiQualifiedFieldForTbduField( UnitField.TBDU_EQTYPE_BASIC_LENGTH ), inTbduValueHolder.getFieldValue( UnitField.TBDU_EQTYPE_BASIC_LENGTH ) );

		vao.setFieldValue( UnitField.WI_POS_LOC_TYPE, LocTypeEnum.YARD );
		vao.setFieldValue( UnitField.WI_FACILITY, Long.valueOf(1L ));

		return vao;
	}




	/**
	 * For example UFV_UNIT becomes the compound path WI_UYV_UFV then UFV_UNIT.
	 */
	default MetafieldId getWiQualifiedFieldForUfvField( MetafieldId inUfvMetafieldId ) {
		return MetafieldIdFactory.getCompoundMetafieldId( MovesCompoundField.WI_UYV_UFV, inUfvMetafieldId );
	}

	default MetafieldId getWiQualifiedFieldForTbduField( MetafieldId inTbduMetafieldId ) {
		return MetafieldIdFactory.getCompoundMetafieldId( MovesCompoundField.WI_TBD_UNIT, inTbduMetafieldId );
	}

	/**
	 * Builds every combination of the four name arrays. Block, section and stack keys come from
	 * one counter in depth-first order starting at 1, and child names are the parent name plus the
	 * suffix. Blocks {"A","B"}, sections {"1","2"} and stacks {"01"} give A=1, A1=2, A101=3, A2=4,
	 * A201=5, B=6. An empty sections array leaves each block with no children.
	 */
	public default IYardStore createYardStore( String[] inBlockNames, String[] inSectionNames, String[] inStackNames, String[] inTierNames ) {

		long currentGkey = 0;
		IYardStore yardStore = new YardStore();


		for ( String blockName : inBlockNames ) {
			// The casts to YardStore are needed because the name index, slot map and index
			// builders exist only on the concrete class, not on IYardStore.
			YardStoreBlock yardBlock = new YardStoreBlock( ++currentGkey, blockName, 0L, LocTypeEnum.YARD, 0L );
			yardStore.addBlock( yardBlock );
			((YardStore)yardStore).indexYardStoreBinByName( yardBlock );

			for ( int i=0; i < inSectionNames.length; i++ ) {

				// Each section's sequence is its array index cast to long, and the stacks below
				// use the same scheme.
				YardStoreSection yardStoreSection = new YardStoreSection( ++currentGkey, yardBlock.getBinName() + inSectionNames[i], (long) i, yardBlock );
				yardBlock.addChildBin( yardStoreSection );
				((YardStore)yardStore).indexYardStoreBinByName( yardStoreSection );

				for ( int j=0; j < inStackNames.length; j++ ) {
					YardStoreStack yardStoreStack = new YardStoreStack( ++currentGkey, yardStoreSection.getBinName() + inStackNames[j], (long) j, yardStoreSection );
					yardStoreSection.addChildBin( yardStoreStack );
					((YardStore)yardStore).indexYardStoreBinByName( yardStoreStack );

					for ( int k=0; k < inTierNames.length; k++ ) {
						// Slots take no counter value: each is identified by its tier index k and
						// keeps the raw tier name without a prefix.
						YardSlot yardSlot = new YardSlot( ( long ) k, inTierNames[k], yardStoreStack );
						( ( YardStore ) yardStore ).addYardSlotToMap( yardSlot );
						yardStoreStack.addChildSlot( yardSlot );
					}
				}
			}

			// Each block is finished only after its whole subtree has been added, and before the
			// next block begins.
			yardStore.finishBlockInitialization( yardBlock.getBinGKey() );
		}
		((YardStore)yardStore).buildStackStatusIndex( new HashMap<>(), new HashMap<>() );
		((YardStore)yardStore).buildMoveKindAllowedIndex( new HashMap<>(), new HashMap<>() );

		// The stack-status and move-kind indexes are built once, from empty maps, after every
		// block is finished.
		return yardStore;
	}

	/**
	 * Creates a new DefaultUserContextProvider on every call and returns its system context.
	 */
	public static UserContext getSystemUserContext() {
		UserContext userContext = new DefaultUserContextProvider().getSystemUserContext();
		return userContext;
	}

	/**
	 * WQ_IS_BLUE is always TRUE, and the pow key, pow name and crane id go under the compound
	 * fields that createWiValueObject reads back.
	 */
	default ValueObject createWqValueObject( Long inWqGkey, String inWqName, Double inWqOrder, Long inWsGkey, Long inPowGkey, String inPowName, Long inPowCheId  ) {
		ValueObject wq = new ValueObject( "WorkQueue" );
		wq.setEntityPrimaryKey( inWqGkey );
		wq.setFieldValue( MovesField.WQ_GKEY, inWqGkey );
		wq.setFieldValue( MovesField.WQ_NAME, inWqName );
		wq.setFieldValue( MovesField.WQ_IS_BLUE, Boolean.TRUE );
		wq.setFieldValue( MovesField.WQ_ORDER, inWqOrder );
		wq.setFieldValue( MovesField.WQ_FIRST_RELATED_SHIFT, inWsGkey );
		wq.setFieldValue( MovesCompoundField.WQ_SHIFT_POW, inPowGkey );
		wq.setFieldValue( MovesCompoundField.WQ_POW_NAME, inPowName );
		wq.setFieldValue( MovesCompoundField.WQ_CRANE_ID, inPowCheId );

		return wq;
	}

	/**
	 * Name lookups each implementer must provide; their behaviour for unknown names depends on the
	 * implementation.
	 */
	YardStoreBlock getBlock( String inBlockName );

	IYardStoreSection getSection( String inSectionName );

	IYardStoreStack getStack( String inStackName );

	/**
	 * A mutable holder for one ExecutorService, which can be swapped through the setter after
	 * construction.
	 */
	class ExecutorServiceProvider {

		ExecutorService _executorService;

		public ExecutorServiceProvider( ExecutorService inExecutorService ) {
			_executorService = inExecutorService;
		}

		public ExecutorService getExecutorService() {
			return _executorService;
		}

		public void setExecutorService( ExecutorService inExecutorService ) {
			_executorService = inExecutorService;
		}
	}

}
