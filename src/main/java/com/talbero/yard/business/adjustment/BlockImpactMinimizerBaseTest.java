/*
 * Base JUnit fixture for block impact minimizer tests: each test builds one yard scope, imports an
 * Excel scenario into it and rebuilds the live position cache before the test body runs. setUp
 * drives the sequence: change the yard model, purge units and import the scenario in separate
 * Hibernate sessions, then rebuild and check the cache. Scope keys live in private fields of
 * BaseArgoTestCase, which getSuperField and setSuperField reach by reflection. Subclasses get a
 * data provider and solve strategy wired to a mock solver that shares one config provider per test
 * instance.
 */
package com.talbero.yard.business.adjustment;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IEntitySetManager;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.FrameworkConfig;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FrameworkTestUtils;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.util.importer.AbstractExcelDataImporter;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.model.BaseYardTestCase;
import com.talbero.yard.portal.ILivePositionableCache;
import com.talbero.yard.portal.cache.IYardCacheProvider;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.FlushMode;
import org.jetbrains.annotations.NotNull;

public class BlockImpactMinimizerBaseTest extends BaseYardTestCase {

  /**
   * Constructor.
   *
   * @param inBaseTestCaseName the test name to pass to the super constructor
   * @param inExcelSpreadsheet the excel scenario file to load as test data
   */
  public BlockImpactMinimizerBaseTest(String inBaseTestCaseName, String inExcelSpreadsheet) {
    // Keeps the scenario workbook name; setupTestData imports it on every setUp.
    super( inBaseTestCaseName );
    _excel_sheet = inExcelSpreadsheet;
  }

  /**
   * The setUp method is invoked once before each test method is called.
   *
   * @throws Exception
   */
  @Override
  public void setUp() throws Exception {
    // The base setUp must run first, since it may call initializeTestScopes, which creates the
    // yard that the steps below rely on.
    super.setUp();

    // disabling the live data caching for the test cases
    FrameworkTestUtils.updateGlobalConfigSetting( FrameworkConfig.ENABLE_LIVE_DATA_CACHING, Boolean.FALSE );
    System.setProperty( "com.talbero.max_broadcast_max_seconds_in_polling", "1");

    // The model change runs before the import, so the scenario data loads against this model.
    changeModelForYard1111( YARD_MODEL_CODE );
    setupTestData();

    IYardCacheProvider cacheProvider = ( IYardCacheProvider ) PortalApplicationContext.getBean( "yardCacheProvider" );
    // The yard key is read back from the base class's private field, which initializeTestScopes
    // filled in.
    long yardGKey = ( Long ) getSuperField( "_yrd1111Gkey" );
    // The rebuild runs after the import, so the cache reflects the scenario's units; the assertion
    // then checks that a cache can be obtained for the yard.
    YardTestUtils.rebuildLivePositionableCacheForYard( yardGKey );
    Optional<ILivePositionableCache> livePositionableCache = cacheProvider.getLivePositionableCache( yardGKey, true );
    assertTrue( "Could not create LivePositionableCache for yard[gkey=1]",
                livePositionableCache.isPresent() );
  }

  /**
   * The tearDown method is invoked once after each test method is called.
   *
   * @throws Exception
   */
  @Override
  public void tearDown() throws Exception {
    super.tearDown();
  }

  @SuppressWarnings("unchecked")
  private void setupTestData() {
    LogUtils.forceLogAtInfo(LOGGER, String.format("loading from excel(%s)", _excel_sheet));
    try {
      // Units are purged in one session and the scenario is imported in a second, so the import
      // starts from an empty unit set.
      startHibernateAtYard1111();
      // start with empty data set
      purgeAllUnits();
      endHibernate();

      // Start the Hibernate session again and import the scenario data
      startHibernateAtYard1111();

      AbstractExcelDataImporter<MessageCollector> testScenarioExcelDataImporter = getTestScenarioExcelDataImporter( _excel_sheet);
      assertNotNull( testScenarioExcelDataImporter );
      MessageCollector messageCollector = testScenarioExcelDataImporter.execute();
      // The collector's messages are joined into the failure text, so an import error shows every
      // message at once.
      assertFalse( "Error found: " + StringUtils.join( messageCollector.getMessages(), "\n" ),
                   messageCollector.hasError() );

   } finally {
      // The session is ended even when an assertion fails, so no session is left open for
      // tearDown.
      endHibernate();
    }

    LogUtils.forceLogAtInfo( LOGGER, String.format("loaded excel(%s)" , _excel_sheet ) );
  }


  @SuppressWarnings("unchecked")
  private static AbstractExcelDataImporter<MessageCollector> getTestScenarioExcelDataImporter(@NotNull String inTestdataWorksheetFilename) {
    try {
      // The Groovy script is loaded by its path and its String constructor is called with the
      // workbook name.
      Class groovyClass = ArgoTestUtil.getGroovyClass(DATA_IMPORT_INVOKER);
      return (AbstractExcelDataImporter) groovyClass.getDeclaredConstructor(String.class).newInstance(inTestdataWorksheetFilename);
    } catch (Exception e ) {
      // fail throws an assertion error, so the null return is there only because the method must
      // return a value.
      fail( e.getMessage() );
      return null;
    }
  }

  @NotNull
  protected IBlockImpactMinimizerDataProvider getBlockImpactAnalyzerDataProvider() throws BizViolation {
    IBlockImpactMinimizerDataProvider  groovyDataProvider = BlockImpactMinimizerTestUtils.createTestDataProvider();
    assertNotNull( groovyDataProvider );
    // The mock solver is built from getTestConfigProvider, so the provider's impact offset is set
    // to 240 seconds before use.
    groovyDataProvider.setProblemSolver( BlockImpactMinimizerTestUtils.getMockProblemSolver( getTestConfigProvider() ) );
    return groovyDataProvider;
  }

  protected IBlockImpactMinimizerSolveStrategy getTestSolveStrategy( IBlockImpactMinimizerDataProvider inDataProvider )
      throws BizViolation {
    IBlockImpactMinimizerSolveStrategy ss = BlockImpactMinimizerTestUtils.createTestSolveStrategy();
    // This solver is built from the config provider field directly, so it sees whatever offset was
    // set on that object before.
    ss.setProblemSolver( BlockImpactMinimizerTestUtils.getMockProblemSolver( inDataProvider, _testConfigProvider ) );
    return ss;
  }

  protected IBlockImpactMinimizerConfigProvider getTestConfigProvider() {
    IBlockImpactMinimizerConfigProvider config = _testConfigProvider;
    // 4 minutes converts to 240 seconds; each call sets it again on the same shared provider
    // object.
    config.setBlockImpactOffset( TimeUnit.MINUTES.toSeconds( 4L ) );
    return config;
  }


  final Object getSuperField(@NotNull String inFieldName) {
    try {
      // getDeclaredField looks only at fields declared on BaseArgoTestCase itself, so the field
      // must be declared there; a missing or inaccessible field yields null.
      Field field = BaseArgoTestCase.class.getDeclaredField( inFieldName );
      field.setAccessible( true );
      return field.get( this );
    } catch (NoSuchFieldException inE) {
      return null;
    } catch (IllegalAccessException inE) {
      return null;
    }
  }

  final void setSuperField(@NotNull String inFieldNam, @NotNull Object inValue) {
    try {
      // A missing or inaccessible field is ignored and nothing is set.
      Field field = BaseArgoTestCase.class.getDeclaredField( inFieldNam );
      field.setAccessible( true );
      field.set( this, inValue );
    } catch (NoSuchFieldException inE) {
    } catch (IllegalAccessException inE) {
    }
  }

  @Override
  public void initializeTestScopes() {
    // The scope is built only while the base class's yard key is unset.
    if (getSuperField( "_yrd1111Gkey") == null) {
      startHibernateWithGlobalUser();
      // don't flush until we're ready.
      HibernateApi.getInstance().setFlushMode(FlushMode.COMMIT);
      // The operator and complex are created under the global user and written when the session
      // ends, so the complex key exists before a user context scoped to it is requested.
      Operator opr1 = Operator.findOrCreateOperator( "OPR1", "OPR1");
      Complex cpx11 = Complex.findOrCreateComplex( "CPX11", "CPX11", opr1, "CST6CDT");

      setSuperField("_opr1Gkey", opr1.getOprGkey());
      setSuperField("_cpx11Gkey", cpx11.getCpxGkey());
      endHibernate(); // write the data

      IEntitySetManager esm = (IEntitySetManager) Roastery.getBean( "entitySetManager" );
      ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
      // Facility and yard creation run under a system user scoped to complex CPX11, whose key is
      // read back from the base class.
      UserContext userContext = contextProvider.getSystemUserContextForScope( ScopeEnum.COMPLEX, (Serializable)getSuperField( "_cpx11Gkey"), Roastery.getBeanFactory() );

      startHibernateWithUser( userContext );

      esm.ensureEntitySetsForOperator(ContextHelper.getThreadOperator(), true );
      // don't flush until we're ready.
      HibernateApi.getInstance().setFlushMode(FlushMode.COMMIT);
      // The flush mode is set back to COMMIT in this new session, so none of the facility, yard,
      // file-load or reference-data writes are flushed until endHibernate.
      Facility fcy111 = Facility.findOrCreateFacility( "FCY111", "FCY111", cpx11, getRoutingPoint1() );
      Yard yrd1111 = Yard.findOrCreateYard( "YRD1111", "YRD1111", fcy111 );

      // clean up extra yards at this facility since other cases will get confused if they try to load data at a yard
      // that is not theirs.
      Set yardSet = fcy111.getFcyYrdSet();
      if (yardSet != null) {
        for (Object ob : yardSet) {
          Yard yard = (Yard) ob;
          if (yard != null && !"YRD1111".equals(yard.getYrdId())) {
            _hibernateApi.delete(yard, false);
          }
        }
      }
      // The facility and yard keys are saved in the base class, where later setUp steps read the
      // yard key.
      setSuperField("_fcy111Gkey", fcy111.getFcyGkey());
      setSuperField("_yrd1111Gkey", yrd1111.getYrdGkey());

      loadYardFile(yrd1111, "testdata/lpc_yard.nyd");
      loadSparcsSettingsFile( yrd1111,  "testdata/agw_sparcs_settings.txt");
      EquipType.createReferenceDataForTests();

      AbstractBin model = yrd1111.getYrdBinModel();
      // The bin model key is taken while the session is open; it is null when the yard has no
      // model.
      Serializable yrd1111modelGkey = model != null ? model.getAbnGkey() : null;

      endHibernate();

      // Upper level modules are initialized only after the yard data has been written by
      // endHibernate.
      esm.initializeUpperLevelModules();

      Serializable yardGKey = ( Long ) getSuperField( "_yrd1111Gkey" );
      // The base-class field holds a property name; Boolean.getBoolean is true only when a system
      // property of that name equals "true", ignoring case, and false when the name is null or the
      // property is not set.
      if( Boolean.getBoolean((String)getSuperField( "USE_EMPTY_YARD_BIN_MODEL")) )
        setUpEmptyBinModel(yardGKey, yrd1111modelGkey);
      else
        setUpPersistentBinModel(yardGKey, yrd1111modelGkey);
    }
  }

  /**
   * Changes the yard model with that identified by the input inCode parameter
   *
   * @param inCode String holding the name of the nyb model which is to be assigned to yard
   */
  @Override
  protected void changeModelForYard1111( String inCode ) {
    startHibernateAtYard1111();
    YardTestUtils.changeModelForYard1111( inCode );
    endHibernate();
  }

  public void startHibernateAtCpx21() {
    // The session is opened with the test user context for complex 11.
    UserContext uc = getTestUserContextAtCpx11();
    startHibernateWithUser(uc);
  }


  protected void purgeAllUnits() {
    UnitManager unitManager = (UnitManager) Roastery.getBean( "unitManager" );
    DomainQuery dq = QueryUtils.createDomainQuery("Unit");
    // Every Unit entity is fetched by one domain query and purged one at a time; the caller must
    // already have a Hibernate session open.
    for (Unit unit : (List<Unit>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
      unitManager.purgeUnit(unit);
    }
    // The flush sends the purge to the database before the caller ends the session and opens a new
    // one for the import.
    HibernateApi.getInstance().flush();
  }


  // helper available to the test subclasses
  protected BlockImpactMinimizerTestHelperClass _helper = new BlockImpactMinimizerTestHelperClass( "BlockImpactMinimizerTestHelperClass" );

  /**
   * One config provider per test instance, shared by getTestConfigProvider and
   * getTestSolveStrategy.
   */
  private final IBlockImpactMinimizerConfigProvider _testConfigProvider = BlockImpactMinimizerTestUtils.createTestConfigProvider();
  private final String _excel_sheet;

  private static final Logger LOGGER = Logger.getLogger(BlockImpactMinimizerBaseTest.class);
  
  /**
   * Script path resolved by getTestScenarioExcelDataImporter.
   */
  private static final String DATA_IMPORT_INVOKER = "test/extension/importer/GroovyScenarioExcelDataImporter.groovy";

  private static final String BLOCK_IMPACT_MINIMIZER_CONFIG_PROVIDER_PATH = "extension/system/BlockImpactMinimizerDefaultConfigurationProvider.groovy";
  /**
   * Model code that setUp assigns to the yard before the scenario import.
   */
  private static final String YARD_MODEL_CODE = "97911";
}
