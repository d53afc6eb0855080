/* Stand-in for the platform's com.talbero.argo.test.BaseArgoTestCase, which is not in this tree. */
package com.talbero.argo.test;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.model.AbstractPurgeManager;
import com.talbero.framework.business.model.PurgeQuery;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.argo.ArgoField;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.services.business.rules.EventType;
import com.talbero.spatial.business.model.AbstractBin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Date;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import junit.framework.TestCase;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.SAXException;

/**
 * Base of the argo-level test cases (JUnit 3 style). Provides the test scopes OPR1 / CPX11 / FCY111 / YRD1111 (and
 * their siblings, made when first asked for), user contexts at each scope, "hibernate" sessions (a transaction bound
 * to the thread with a user context) and file helpers.
 */
public class BaseArgoTestCase extends TestCase {
    /** System property: when "true" tests set up an empty yard bin model instead of the persistent one. */
    protected static final String USE_EMPTY_YARD_BIN_MODEL = "argo.test.useEmptyYardBinModel";
    public static final String TEST_USER_ID = "testuser";
    public static final String ADMIN_USER_ID = "admin";
    private static final String TIME_ZONE = "CST6CDT";
    private static final long MILLIS_PER_DAY = 24L * 60L * 60L * 1000L;

    protected HibernateApi _hibernateApi = HibernateApi.getInstance();
    private Serializable _opr1Gkey;
    private Serializable _cpx11Gkey;
    private Serializable _fcy111Gkey;
    private Serializable _yrd1111Gkey;
    private TransactionParms _outerParms;
    private boolean _inHibernate;

    public BaseArgoTestCase() {
    }

    public BaseArgoTestCase(String inName) {
        super(inName);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        initializeTestScopes();
    }

    @Override
    protected void tearDown() throws Exception {
        if (_inHibernate) {
            endHibernate();
        }
        super.tearDown();
    }

    /** Makes OPR1, CPX11, FCY111 and YRD1111 (once). */
    public void initializeTestScopes() {
        if (_yrd1111Gkey == null) {
            Operator opr1 = Operator.findOrCreateOperator("OPR1", "OPR1");
            Complex cpx11 = Complex.findOrCreateComplex("CPX11", "CPX11", opr1, TIME_ZONE);
            Facility fcy111 = Facility.findOrCreateFacility("FCY111", "FCY111", cpx11, getRoutingPoint1());
            Yard yrd1111 = Yard.findOrCreateYard("YRD1111", "YRD1111", fcy111);
            _opr1Gkey = opr1.getOprGkey();
            _cpx11Gkey = cpx11.getCpxGkey();
            _fcy111Gkey = fcy111.getFcyGkey();
            _yrd1111Gkey = yrd1111.getYrdGkey();
        }
    }

    /** Gives the test user the admin role: the admin user's context is used where the tests ask for it. */
    public void createAndAssignAdminRole() {
        initializeTestScopes();
    }

    // ---- scopes ----

    public RoutingPoint getRoutingPoint1() {
        return RoutingPoint.findOrCreateRoutingPoint("RP1", "RP001");
    }

    private static Complex complex(String inOprId, String inCpxId) {
        return Complex.findOrCreateComplex(inCpxId, inCpxId, Operator.findOrCreateOperator(inOprId, inOprId), TIME_ZONE);
    }

    private Facility facility(String inOprId, String inCpxId, String inFcyId) {
        return Facility.findOrCreateFacility(inFcyId, inFcyId, complex(inOprId, inCpxId), getRoutingPoint1());
    }

    private Yard yard(String inFcyId, String inYrdId) {
        return Yard.findOrCreateYard(inYrdId, inYrdId, facility("OPR1", "CPX11", inFcyId));
    }

    public Operator getOpr1() {
        initializeTestScopes();
        return HibernateApi.getInstance().get(Operator.class, _opr1Gkey);
    }

    public Complex getCpx11() {
        initializeTestScopes();
        return Complex.hydrate(_cpx11Gkey);
    }

    public Facility getFcy111() {
        initializeTestScopes();
        return HibernateApi.getInstance().get(Facility.class, _fcy111Gkey);
    }

    public Complex getCpx21() {
        return complex("OPR2", "CPX21");
    }

    public Facility getFcy211() {
        return facility("OPR2", "CPX21", "FCY211");
    }

    public Yard getYrd1111() {
        initializeTestScopes();
        return Yard.hydrate(_yrd1111Gkey);
    }

    public Long getYrd1111Gkey() {
        initializeTestScopes();
        return (Long) _yrd1111Gkey;
    }

    public Yard getYrd1121() {
        return yard("FCY112", "YRD1121");
    }

    public Yard getYrd1131() {
        return yard("FCY113", "YRD1131");
    }

    public Yard getYrd1141() {
        return yard("FCY114", "YRD1141");
    }

    // ---- user contexts ----

    private static UserContext userAt(String inUserId, ScopeEnum inScope, Serializable inKey) {
        UserContext system = ContextHelper.getSystemUserContextForScope(inScope, (Long) inKey);
        return new UserContext(inUserId, system.getScopeCoordinate());
    }

    public UserContext getTestUserContextGlobal() {
        return new UserContext(TEST_USER_ID, ScopeCoordinates.GLOBAL_SCOPE);
    }

    /** The test user at the yard YRD1111. */
    public UserContext getTestUserContext() {
        return getTestUserContextAtYrd1111();
    }

    /** The user context of the running session, else the test user's at YRD1111. */
    public UserContext getTestUser() {
        TransactionParms parms = TransactionParms.getBoundParms();
        return parms != null ? parms.getUserContext() : getTestUserContext();
    }

    public UserContext getTestUserContextAtOpr1() {
        return userAt(TEST_USER_ID, ScopeEnum.OPERATOR, getOpr1().getOprGkey());
    }

    public UserContext getTestUserContextAtCpx11() {
        return userAt(TEST_USER_ID, ScopeEnum.COMPLEX, getCpx11().getCpxGkey());
    }

    public UserContext getTestUserContextAtCpx21() {
        return userAt(TEST_USER_ID, ScopeEnum.COMPLEX, complex("OPR2", "CPX21").getCpxGkey());
    }

    public UserContext getTestUserContextAtFcy111() {
        return userAt(TEST_USER_ID, ScopeEnum.FACILITY, getFcy111().getFcyGkey());
    }

    public UserContext getTestUserContextAtFcy112() {
        return userAt(TEST_USER_ID, ScopeEnum.FACILITY, facility("OPR1", "CPX11", "FCY112").getFcyGkey());
    }

    public UserContext getTestUserContextAtFcy211() {
        return userAt(TEST_USER_ID, ScopeEnum.FACILITY, getFcy211().getFcyGkey());
    }

    public UserContext getTestUserContextAtYrd1111() {
        return userAt(TEST_USER_ID, ScopeEnum.YARD, getYrd1111Gkey());
    }

    public UserContext getTestUserContextAtYrd1112() {
        return userAt(TEST_USER_ID, ScopeEnum.YARD, yard("FCY111", "YRD1112").getYrdGkey());
    }

    public UserContext getTestUserContextAtYrd1121() {
        return userAt(TEST_USER_ID, ScopeEnum.YARD, getYrd1121().getYrdGkey());
    }

    public UserContext getTestUserContextAtYrd1131() {
        return userAt(TEST_USER_ID, ScopeEnum.YARD, getYrd1131().getYrdGkey());
    }

    public UserContext getTestUserContextAtYrd1141() {
        return userAt(TEST_USER_ID, ScopeEnum.YARD, getYrd1141().getYrdGkey());
    }

    public UserContext getAdminUserContextAtYrd1111() {
        return userAt(ADMIN_USER_ID, ScopeEnum.YARD, getYrd1111Gkey());
    }

    // ---- sessions ----

    public PersistenceTemplate<?> sessionForYard1111() {
        return new PersistenceTemplate(getTestUserContextAtYrd1111());
    }

    public PersistenceTemplate sessionForYard1121() {
        return new PersistenceTemplate(getTestUserContextAtYrd1121());
    }

    public PersistenceTemplate sessionForYard1141() {
        return new PersistenceTemplate(getTestUserContextAtYrd1141());
    }

    public PersistenceTemplate sessionForFacility111() {
        return new PersistenceTemplate(getTestUserContextAtFcy111());
    }

    public PersistenceTemplate sessionForCpx11() {
        return new PersistenceTemplate(getTestUserContextAtCpx11());
    }

    /** Opens a session (a transaction bound to this thread) as inUserContext; endHibernate closes it. */
    public void startHibernateWithUser(UserContext inUserContext) {
        if (_inHibernate) {
            endHibernate();
        }
        _outerParms = TransactionParms.bind(new TransactionParms(inUserContext, MessageCollectorFactory.createMessageCollector()));
        _inHibernate = true;
        _hibernateApi = HibernateApi.getInstance();
    }

    public void startHibernate() {
        startHibernateWithUser(getTestUserContext());
    }

    public void startHibernateWithGlobalUser() {
        startHibernateWithUser(getTestUserContextGlobal());
    }

    public void startHibernateAtYard1111() {
        startHibernateWithUser(getTestUserContextAtYrd1111());
    }

    public void startHibernateAtYard1121() {
        startHibernateWithUser(getTestUserContextAtYrd1121());
    }

    public void startHibernateAtYard1131() {
        startHibernateWithUser(getTestUserContextAtYrd1131());
    }

    public void startHibernateAtFcy111() {
        startHibernateWithUser(getTestUserContextAtFcy111());
    }

    public void startHibernateAtCpx11() {
        startHibernateWithUser(getTestUserContextAtCpx11());
    }

    /** Flushes and closes the session opened by a startHibernate method. */
    public void endHibernate() {
        endTransactionAndSession(true);
    }

    /** Closes the session; with inCommit its changes are flushed (the in-memory store keeps them either way). */
    public void endTransactionAndSession(boolean inCommit) {
        if (_inHibernate) {
            if (inCommit) {
                HibernateApi.getInstance().flush();
            }
            TransactionParms.bind(_outerParms);
            _outerParms = null;
            _inHibernate = false;
        }
    }

    // ---- settings ----

    public <T> void setSetting(Config<T> inConfig, T inValue) {
        new ConfigProvider().persistConfigSetting(getTestUser(), inConfig, inValue, 0, null);
    }

    // ---- files and documents ----

    public static Document loadDocumentFromClasspathStatic(String inPath) {
        try (InputStream in = ArgoUtils.getFileInputStream(inPath)) {
            return new SAXBuilder().build(in);
        } catch (IOException | JDOMException e) {
            throw new IllegalStateException("cannot load XML document " + inPath + ": " + e, e);
        }
    }

    public Document loadDocumentFromClasspath(String inPath) {
        return loadDocumentFromClasspathStatic(inPath);
    }

    public Document buildDocumentFromByteArray(byte[] inBytes) {
        try {
            return new SAXBuilder().build(new ByteArrayInputStream(inBytes));
        } catch (IOException | JDOMException e) {
            throw new IllegalStateException("cannot parse XML document: " + e, e);
        }
    }

    public static byte[] loadBinaryFileFromClasspath(String inPath) {
        return ArgoUtils.loadBinaryFileFromDisk(inPath);
    }

    /** Imports the SNX document as inUserContext; a violation fails the test. */
    public void importSnx(Document inDocument, UserContext inUserContext) {
        try {
            ArgoUtils.importSnx(inDocument, inUserContext);
        } catch (BizViolation bv) {
            failOnException("SNX import failed", bv);
        }
    }

    // ---- assertions ----

    public static void failOnException(String inMessage, Exception inException) {
        fail(inMessage + ": " + inException);
    }

    public static void failOnSevereError(MessageCollector inCollector, String inMessage) {
        if (inCollector != null && inCollector.hasError()) {
            fail(inMessage + ": " + inCollector.toCompactString());
        }
    }

    public static void assertTrueResponseSuccess(MessageCollector inCollector) {
        assertTrueResponseSuccess("response has errors", inCollector);
    }

    public static void assertTrueResponseSuccess(String inMessage, MessageCollector inCollector) {
        assertFalse(inMessage + ": " + (inCollector == null ? "" : inCollector.toCompactString()),
                inCollector != null && inCollector.hasError());
    }

    public static void assertResponseFailed(MessageCollector inCollector, PropertyKey inKey) {
        assertTrue("expected message " + inKey + " in " + inCollector.toCompactString(), inCollector.containsMessage(inKey));
    }

    /** The query inActual has the shape of inExpected: same entity, fields, orderings and number of predicates. */
    public void verifyQueryText(DomainQuery inActual, DomainQuery inExpected) {
        assertNotNull("no query", inActual);
        assertEquals("entity", inExpected.getEntityName(), inActual.getEntityName());
        assertEquals("fields", String.valueOf(inExpected.getMetafieldIds()), String.valueOf(inActual.getMetafieldIds()));
        assertEquals("orderings", String.valueOf(inExpected.getDqOrderings()), String.valueOf(inActual.getDqOrderings()));
        assertEquals("predicates", inExpected.getDqPredicates().size(), inActual.getDqPredicates().size());
    }

    public static void sleep(int inMillis) {
        try {
            Thread.sleep(inMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A time old enough for records stamped with it to be purged under the days setting inDaysSetting. */
    public Date getValidDateForPurging(Config inDaysSetting) {
        Object days = inDaysSetting.getValue(getTestUserContextAtYrd1111());
        long dayCount = days instanceof Number ? ((Number) days).longValue() : Long.parseLong(String.valueOf(days));
        return new Date(System.currentTimeMillis() - (dayCount + 1) * MILLIS_PER_DAY);
    }

    /** Runs every purge manager bean: deletes what each purge query finds, as the test user at YRD1111. */
    public void invokePurgeBean() {
        UserContext uc = getTestUserContextAtYrd1111();
        long now = System.currentTimeMillis();
        for (AbstractPurgeManager manager : Roastery.getBeanFactory().getBeansOfType(AbstractPurgeManager.class).values()) {
            for (PurgeQuery query : manager.getPurgeQueries(uc, now).values()) {
                new PersistenceTemplate(uc).invokeRunnable(() -> HibernateApi.getInstance().deleteByDomainQuery(query.getDomainQuery()))
                        .throwIfError();
            }
        }
    }

    /** A vessel visit inId at FCY111 (its line operator inLineId is kept as the visit's details are not modelled here). */
    public CarrierVisit createTestVesselVisit(String inId, String inLineId) {
        return CarrierVisit.findOrCreateVesselVisit(getFcy111(), inId);
    }

    /** inPrefix followed by inDigits digits, different on each call of the run. */
    public String getUniqueId(String inPrefix, int inDigits) {
        return ArgoTestUtil.getUniqueId(inPrefix, inDigits);
    }

    /** Writes what the current session holds to the store. */
    public void flushHibernate() {
        _hibernateApi.flush();
    }

    /** Deletes the carrier visits with id inId (and their visit details) from the store. */
    public void purgeCarrierVisit(String inId) {
        DomainQuery dq = QueryUtils.createDomainQuery("CarrierVisit").addDqPredicate(PredicateFactory.eq(ArgoField.CV_ID, inId));
        for (Object cv : _hibernateApi.findEntitiesByDomainQuery(dq)) {
            if (((CarrierVisit) cv).getCvCvd() != null) {
                _hibernateApi.delete(((CarrierVisit) cv).getCvCvd());
            }
            _hibernateApi.delete(cv);
        }
    }

    /** The XML text must be well formed and valid against the schema inSchemaPath (from the class path or disk). */
    public static void assertXmlValidationSuccess(String inXml, String inSchemaPath) {
        try (InputStream xsd = ArgoUtils.getFileInputStream(inSchemaPath)) {
            Schema schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new StreamSource(xsd));
            schema.newValidator().validate(new StreamSource(new StringReader(inXml)));
        } catch (IOException | SAXException e) {
            fail("XML not valid against " + inSchemaPath + ": " + e);
        }
    }

    /** Stores the XPS compiled yard file inPath (class path or disk) on the yard. */
    public void loadYardFile(Yard inYard, String inPath) {
        inYard.setYrdCompiledYard(loadBinaryFileFromClasspath(inPath));
    }

    /** Stores the SPARCS settings file inPath (class path or disk) on the yard. */
    public void loadSparcsSettingsFile(Yard inYard, String inPath) {
        inYard.setYrdSparcsSettings(new String(loadBinaryFileFromClasspath(inPath), java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The yard works on the bin model inModelGkey; without one, the model is built from the yard's XPS files. */
    public void setUpPersistentBinModel(Serializable inYardGkey, Serializable inModelGkey) {
        UserContext uc = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, (Long) inYardGkey);
        new PersistenceTemplate(uc).invokeCallable(() -> {
            Yard yard = Yard.hydrate(inYardGkey);
            if (inModelGkey != null) {
                yard.setYrdBinModel(HibernateApi.getInstance().get(AbstractBin.class, inModelGkey));
            } else {
                ((IArgoYardUtils) Roastery.getBean(IArgoYardUtils.BEAN_ID)).updateOrCreateYardModelFromXpsFiles(uc, inYardGkey);
            }
            return null;
        }).throwIfError();
    }

    /** The yard works on no (an empty) bin model. */
    public void setUpEmptyBinModel(Serializable inYardGkey, Serializable inModelGkey) {
        UserContext uc = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, (Long) inYardGkey);
        new PersistenceTemplate(uc).invokeRunnable(() -> Yard.hydrate(inYardGkey).setYrdBinModel(null)).throwIfError();
    }

    public VesselVisitFinder getVvFinder() {
        return new VesselVisitFinder();
    }

    /** Makes the vessel visits tests need. */
    public static class VesselVisitFinder {
        /** The vessel visit inVisitId at inFacility (the vessel and voyage details are not kept by this stand-in). */
        public CarrierVisit createTestVesselVisit(Facility inFacility, String inVesselClassId, String inLineId, String inVesselName,
                                                  String inVisitId, String inVesselId, String inServiceId, String inIbVoyage,
                                                  String inObVoyage, String inIbCallNbr, String inObCallNbr, Date inEta) {
            return CarrierVisit.findOrCreateVesselVisit(inFacility, inVisitId);
        }
    }

    /**
     * The service event type inId (an EventEnum id) applying to inAppliesTo. Event types exist for the event enums
     * only, so the description and parent are those of the enum.
     */
    public EventType findOrCreateEventType(String inId, String inDescription, LogicalEntityEnum inAppliesTo, EventType inParentType) {
        EventEnum eventEnum = EventEnum.getEnum(inId);
        if (eventEnum == null) {
            throw new IllegalArgumentException("no event " + inId);
        }
        return EventType.resolveIEventType(eventEnum);
    }
}
