/*
 * Builds an in-memory yard fixture for tests and answers yard-bin lookups from it. The yard store
 * is built at field initialization from four arrays of name parts; initialize then builds three
 * units, UFVs placed at slot, block-level and null positions, two TBDUs, two points of work with
 * their shifts and work queues, four CHEs and four work instructions, in that order, because later
 * objects take references to earlier ones. The UFVs and WIs are then gathered into lists, a test
 * scheduler is created, and getTestYardCacheProvider supplies the cache provider. getBlock,
 * getSection and getStack find bins in the store and cast them to the needed type.
 */
package com.talbero.yard;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.CheJobStepStateEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.cache.TestYardInventory;
import com.talbero.yard.portal.cache.IYardCacheProvider;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreStack;
import com.talbero.yard.portal.yardbinstore.response.YardStoreBlock;

import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.junit.After;
import org.testng.annotations.AfterMethod;

import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;
import rx.subscriptions.CompositeSubscription;

/**
 * Provides in-memory value objects for yard testing
 */
public abstract class AbstractYardEntitiesDataSet implements IYardEntities {

    protected static final String POW_0 = "POW0";
    protected static final String WS_0 = "WS0";
    protected static final String WQ_0 = "WQ0";
    protected static final String POW_1 = "POW1";
    protected static final String WS_1 = "WS1";
    protected static final String WQ_1 = "WQ1";
    protected static final String CHE_0 = "CHE0";
    protected static final String CHE_1 = "CHE1";
    protected static final String CHE_2 = "CHE2";
    protected static final String CHE_3 = "CHE3";

    private static final Logger LOGGER = Logger.getLogger(AbstractYardEntitiesDataSet.class);

    /**
     * Static and non-final, so a value changed by one test class is seen by every other class
     * sharing this JVM.
     */
    protected static Long _yardGkey = 6L;
    protected static String _yardLocId = "TEST";

    /**
     * Runs during field initialization, before any constructor body, so lookups work even if
     * initialize is never called. Position strings used below, such as M00A00.0, take one entry
     * from each array in order: M00, A, 00 and 0.
     */
    protected IYardStore _yardStore = createYardStore(new String[]{"M00","K00"},
            new String[]{"A","B","C","D","E","F","G","H","I","J"},
            new String[]{"00","01","02","03","04","05","06","07","08","09","10","11"},
            new String[]{"0","1","2","3","4"});

    /**
     * These holders stay null until initialize runs; tests must call it first.
     */
    protected ValueHolder _wi2,_wi1,_wi0, _wi0Tbdu0;
    protected ValueHolder _u0,_u1,_u2;
    protected ValueHolder _ufv0, _ufv1, _ufv2, _ufv3, _ufv4, _ufvGenBlockPos, _ufvNullPos;
    protected ValueHolder _tbdu0, _tbdu1;
    protected List<ValueHolder> _testPosValueHolders;

    protected CompositeSubscription _subscriptions;
    protected TestYardInventory _yardInventory;


    /**
     * Equipment type keys stored on the units and TBDUs below; _eqTyp0_id and _eqTyp2_id hold the
     * same string while their keys differ.
     */
    Long _eqTyp0_gkey = 80L;
    Long _eqTyp1_gkey = 81L;
    Long _eqTyp2_gkey = 82L;

    String _eqTyp0_id = "2200";
    String _eqTyp1_id = "4200";
    String _eqTyp2_id = "2200";

    Long _eq0_gkey = 90L;
    Long _eq1_gkey = 91L;
    Long _eq2_gkey = 92L;

    protected ValueHolder _pow0;
    protected ValueHolder _ws0;
    protected ValueHolder _wq0;
    protected ValueHolder _pow1;
    protected ValueHolder _ws1;
    protected ValueHolder _wq1;
    protected ValueHolder _che0;
    protected ValueHolder _che1;
    protected ValueHolder _che2;
    protected ValueHolder _che3;

    protected ImmutableList<ValueHolder> _wisInYard;
    protected ImmutableList<ValueHolder> _ufvsInYard;

    protected IYardCacheProvider _yardCacheProvider;
    protected TestScheduler _testScheduler;

    public void initialize() {
        // Setup our yard entities for testing

        double u0Wt = 20.0;
        double u1Wt = 21.0;

        // Establish a single unit for use in multiple UFVs
        _u0 = new ValueObject("Unit");
        // A raw ImmutableMap.Builder is used, so put takes any key and value types and the
        // assignment to the typed builder is unchecked. Each unit gets category, freight kind, OOG
        // flag, primary equipment key, class, type key and id, basic length and weight in
        // kilograms.
        ImmutableMap.Builder<MetafieldId, Object> builder = new ImmutableMap.Builder()
                .put(UnitField.UNIT_CATEGORY, UnitCategoryEnum.DOMESTIC)
                .put(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.BBK)
                .put(UnitField.UNIT_IS_OOG, false)
                .put(UnitField.UNIT_PRIMARY_EQ, _eq0_gkey)
                .put(UnitField.UNIT_PRIMARY_EQ_CLASS, EquipClassEnum.CONTAINER)
                .put(UnitField.UNIT_PRIMARY_EQTYPE, _eqTyp0_gkey)
                .put(UnitField.UNIT_PRIMARY_EQTYPE_ID, _eqTyp0_id)
                .put(UnitField.UNIT_PRIMARY_EQ_BASIC_LENGTH, EquipBasicLengthEnum.BASIC20)
                .put(UnitField.UNIT_GOODS_AND_CTR_WT_KG, u0Wt);

        ((ValueObject)_u0).setEntityPrimaryKey(100L);
        ((ValueObject)_u0).setFieldValues(builder.build());

        // Differs from _u0 in category EXPORT, freight kind FCL, equipment and type keys 91 and
        // 81, length BASIC40 and weight 21.0.
        _u1 = new ValueObject("Unit");
        ImmutableMap.Builder<MetafieldId, Object> builder1 = new ImmutableMap.Builder()
                .put(UnitField.UNIT_CATEGORY, UnitCategoryEnum.EXPORT)
                .put(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL)
                .put(UnitField.UNIT_IS_OOG, false)
                .put(UnitField.UNIT_PRIMARY_EQ, _eq1_gkey)
                .put(UnitField.UNIT_PRIMARY_EQ_CLASS, EquipClassEnum.CONTAINER)
                .put(UnitField.UNIT_PRIMARY_EQTYPE, _eqTyp1_gkey)
                .put(UnitField.UNIT_PRIMARY_EQTYPE_ID, _eqTyp1_id)
                .put(UnitField.UNIT_PRIMARY_EQ_BASIC_LENGTH, EquipBasicLengthEnum.BASIC40)
                .put(UnitField.UNIT_GOODS_AND_CTR_WT_KG, u1Wt);

        ((ValueObject)_u1).setEntityPrimaryKey(101L);
        ((ValueObject)_u1).setFieldValues(builder1.build());

        // Same as _u1 apart from equipment key 92 and type key 82 with id 2200; the weight reuses
        // u1Wt, so it is also 21.0.
        _u2 = new ValueObject("Unit");
        ImmutableMap.Builder<MetafieldId, Object> builder2 = new ImmutableMap.Builder()
                .put(UnitField.UNIT_CATEGORY, UnitCategoryEnum.EXPORT)
                .put(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL)
                .put(UnitField.UNIT_IS_OOG, false)
                .put(UnitField.UNIT_PRIMARY_EQ, _eq2_gkey)
                .put(UnitField.UNIT_PRIMARY_EQ_CLASS, EquipClassEnum.CONTAINER)
                .put(UnitField.UNIT_PRIMARY_EQTYPE, _eqTyp2_gkey)
                .put(UnitField.UNIT_PRIMARY_EQTYPE_ID, _eqTyp2_id)
                .put(UnitField.UNIT_PRIMARY_EQ_BASIC_LENGTH, EquipBasicLengthEnum.BASIC40)
                .put(UnitField.UNIT_GOODS_AND_CTR_WT_KG, u1Wt);

        ((ValueObject)_u2).setEntityPrimaryKey(102L);
        ((ValueObject)_u2).setFieldValues(builder2.build());



        // UFVs - give each a unique id and a location

        // Establish UFVs
        _ufv0 = createUfvValueObject(0L, "M00A00.0", _u0);
        // Units are shared across UFVs: _u0 backs _ufv0, _ufv2, _ufv4 and _ufvNullPos, and _u1
        // backs _ufv1, _ufv3 and _ufvGenBlockPos, so a change to one unit's field values shows
        // through each of them.
        _ufv1 = createUfvValueObject(1L, "M00A00.1", _u1);
        _ufv2 = createUfvValueObject(2L, "M00A00.2", _u0);
        _ufv3 = createUfvValueObject(3L, "M00A00.3", _u1);
        _ufv4 = createUfvValueObject(4L, "M00A00.4", _u0);

        // -- Block-level position
        _ufvGenBlockPos = createUfvValueObject(5L, "M00", _u1);

        // -- NULL Positions
        _ufvNullPos = createUfvValueObject(6L, null, _u0);

        // -- TBDU (to be discharged units)
        _tbdu0 = createTbduValueObject(0L, _eqTyp0_gkey, _eqTyp0_id, EquipBasicLengthEnum.BASIC20);
        // Each TBDU repeats the type key, id and basic length of a unit: _tbdu0 matches _u0 and
        // _tbdu1 matches _u1.
        _tbdu1 = createTbduValueObject(1L, _eqTyp1_gkey, _eqTyp1_id, EquipBasicLengthEnum.BASIC40);

        // Establish PointOfWork (POW) and Shift data
        ValueObject pow0 = new ValueObject("PointOfWork");
        // The CHE id 1L equals the primary key given to che1 below, and ws0's owner 0L equals this
        // point of work's key.
        pow0.setEntityPrimaryKey(0L);
        pow0.setFieldValue(ArgoField.POINTOFWORK_NAME, POW_0);
        pow0.setFieldValue(ArgoField.POINTOFWORK_CHE_ID, 1L);

        ValueObject ws0 = new ValueObject("WorkShift");
        ws0.setEntityPrimaryKey(0L);
        ws0.setFieldValue(ArgoField.WORKSHIFT_SHIFT_NAME, WS_0);
        ws0.setFieldValue(ArgoField.WORKSHIFT_OWNER_POW, 0L);

        // The keys are read back from ws0 and pow0 and cast to Long; the casts succeed because
        // both were set with Long values just above.
        ValueObject wq0 = createWqValueObject(0L,
                WQ_0,
                0.0,
                (Long) ws0.getEntityPrimaryKey(),
                (Long) pow0.getEntityPrimaryKey(),
                POW_0,
                1L); // CHE 1's

        // Mirrors pow0, ws0 and wq0 with key 1, CHE id 2L and 1.0 in place of 0.0.
        ValueObject pow1 = new ValueObject("PointOfWork");
        pow1.setEntityPrimaryKey(1L);
        pow1.setFieldValue(ArgoField.POINTOFWORK_NAME, POW_1);
        pow1.setFieldValue(ArgoField.POINTOFWORK_CHE_ID, 2L);

        ValueObject ws1 = new ValueObject("WorkShift");
        ws1.setEntityPrimaryKey(1L);
        ws1.setFieldValue(ArgoField.WORKSHIFT_SHIFT_NAME, WS_1);
        ws1.setFieldValue(ArgoField.WORKSHIFT_OWNER_POW, 1L);


        ValueObject wq1 = createWqValueObject(1L,
                WQ_1,
                1.0,
                (Long) ws1.getEntityPrimaryKey(),
                (Long) pow1.getEntityPrimaryKey(),
                POW_1,
                2L); // CHE 2's

        // Square away the object references so we can build the WIs
        _pow0 = pow0;
        // The fields are assigned only after the local objects are fully populated, since the WIs
        // built below read them.
        _ws0 = ws0;
        _wq0 = wq0;
        _pow1 = pow1;
        _ws1 = ws1;
        _wq1 = wq1;

        // Establish CHE refs
        ValueObject che0 = new ValueObject("Che");
        // All four CHEs start IDLE, and each primary key matches the digit in its short name.
        che0.setEntityPrimaryKey(0L);
        che0.setFieldValue(ArgoField.CHE_SHORT_NAME, CHE_0);
        che0.setFieldValue(ArgoField.CHE_JOB_STEP_STATE_ENUM, CheJobStepStateEnum.IDLE);

        ValueObject che1 = new ValueObject("Che");
        che1.setEntityPrimaryKey(1L);
        che1.setFieldValue(ArgoField.CHE_SHORT_NAME, CHE_1);
        che1.setFieldValue(ArgoField.CHE_JOB_STEP_STATE_ENUM, CheJobStepStateEnum.IDLE);

        ValueObject che2 = new ValueObject("Che");
        che2.setEntityPrimaryKey(2L);
        che2.setFieldValue(ArgoField.CHE_SHORT_NAME, CHE_2);
        che2.setFieldValue(ArgoField.CHE_JOB_STEP_STATE_ENUM, CheJobStepStateEnum.IDLE);

        ValueObject che3 = new ValueObject("Che");
        che3.setEntityPrimaryKey(3L);
        che3.setFieldValue(ArgoField.CHE_SHORT_NAME, CHE_3);
        che3.setFieldValue(ArgoField.CHE_JOB_STEP_STATE_ENUM, CheJobStepStateEnum.IDLE);

        // Square away the ref objects for use in WI creation
        _che0 = che0;
        _che1 = che1;
        _che2 = che2;
        _che3 = che3;

        // Establish actual WIs
        _wi0 = createWiValueObject(0L, "M00B00.0", 1.0, _ufv0,  _wq0,  _che0,  _che3, WiMoveKindEnum.VeslLoad);
        // Each WI gets a key, a position in row B of block M00, 1.0, a UFV, a work queue, two CHEs
        // and move kind VeslLoad; _wi2 passes null for its work queue, and _che3 is one of the two
        // CHEs in all three.
        _wi1 = createWiValueObject(1L, "M00B00.1", 1.0, _ufv1, _wq1,  _che1,  _che3, WiMoveKindEnum.VeslLoad);
        _wi2 = createWiValueObject(2L, "M00B00.2", 1.0, _ufv2,  null, _che3, _che2, WiMoveKindEnum.VeslLoad);
        // Built from a TBDU instead of a UFV, and takes no work queue or CHE arguments.
        _wi0Tbdu0 = createWiValueObjectForTbdu(3L, "M00B00.3", 1.0, _tbdu0, WiMoveKindEnum.VeslLoad);

        // The list order is the three slot UFVs _ufv0 to _ufv3, then the block-level and the
        // null-position UFV.
        _ufvsInYard = ImmutableList.of(
                _ufv0,
                _ufv1,
                _ufv2,
                _ufv3,
                _ufvGenBlockPos,
                _ufvNullPos);

        _wisInYard = ImmutableList.of(
                _wi0,
                _wi1,
                _wi2,
                _wi0Tbdu0);

        // Test set of ValueHolders covering the UFVs and WIs in the yard
        ImmutableList<ValueHolder> testVhs = new ImmutableList.Builder()
                .addAll(_ufvsInYard)
                .addAll(_wisInYard)
                .build();

        // Holds the same ten entries as testVhs: the six UFVs first, then the four WIs.
        _testPosValueHolders = new ImmutableList.Builder()
                .addAll(_ufvsInYard)
                .addAll(_wisInYard)
                .build();

        // The scheduler is assigned before the provider call, so an overriding
        // getTestYardCacheProvider can already read _testScheduler.
        _testScheduler = Schedulers.test();
        _yardCacheProvider = getTestYardCacheProvider();

        // The combined list is written through its toString at warn level so it appears under most
        // logger settings.
        LOGGER.warn("_testValueHolders: " + testVhs);
    }

    /**
     * Returns null here, which leaves _yardCacheProvider null; a subclass that needs a provider
     * overrides this method.
     */
    @Nullable
    public IYardCacheProvider getTestYardCacheProvider() {
        return null;
    }

    /**
     * Carries both the JUnit and the TestNG after-test annotations, so either runner calls it
     * after each test method; the body here is empty.
     */
    @After
    @AfterMethod
    public void dispose() {
    }


    // IYardEntities support
    @Override
    public YardStoreBlock getBlock(String inStoreBinName) {
        // The cast throws ClassCastException if the named bin is not a YardStoreBlock; a null
        // result passes the cast and is returned as null.
        return (YardStoreBlock)_yardStore.findYardStoreBin(inStoreBinName);
    }

    @Override
    public IYardStoreSection getSection(String inStoreBinName) {
        // Same lookup as getBlock, cast to a section; naming a bin of another type throws
        // ClassCastException.
        return (IYardStoreSection)_yardStore.findYardStoreBin(inStoreBinName);
    }

    @Override
    public IYardStoreStack getStack(String inStoreBinName) {
        // Same lookup again, cast to a stack, with the same ClassCastException rule for a bin of
        // another type.
        return (IYardStoreStack)_yardStore.findYardStoreBin(inStoreBinName);
    }

}
