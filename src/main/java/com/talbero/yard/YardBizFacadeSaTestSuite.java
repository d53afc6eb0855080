/*
 * Exercises the yard business facade, fetched as the "yardBizFacade" bean, against a live test
 * database. Most tests follow one rhythm: open a Hibernate session at facility 111 or yard 1111,
 * find or build bins, graphs, track plans, markers or transforms, note their gkeys, end the
 * session, call one facade method with a fresh MessageCollector, then reopen a session to check
 * what was stored. Some tests use PersistenceTemplate callbacks instead and carry keys out through
 * one-element arrays. The private helpers near the end purge or rebuild data by fixed codes, so
 * tests can run again on the same database. The nested ApiDataTest builds a small set of bins and
 * compiles the yard file from them.
 */
package com.talbero.yard;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.GraphVertexIdProcessor;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.api.GraphCompoundField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinName;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphPath;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.yard.business.YardTestUtils;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.business.atoms.BerthMarkerTypeEnum;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.BaseYardTestCase;
import com.talbero.yard.business.model.Berth;
import com.talbero.yard.business.model.BerthMarker;
import com.talbero.yard.business.model.PrestageGroup;
import com.talbero.yard.business.model.PrestageLocation;
import com.talbero.yard.business.model.RailTrack;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.TrackSpot;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardBinPath;
import com.talbero.yard.business.model.YardBinTestUtils;
import com.talbero.yard.business.model.YardMapReferencePoint;
import com.talbero.yard.business.model.YardOriginTransform;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.business.model.YardTestScope;
import com.talbero.yard.portal.IYardBizFacade;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * JUnit 3 test case built on the inventory test base, which supplies the sessions, the user
 * contexts at facility 111, facility 211 and yard 1111, and the shared _hibernateApi used
 * throughout.
 */
public class YardBizFacadeSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * JUnit 3 passes the test method name here, and the base class later uses it to run that
	 * method.
	 */
	public YardBizFacadeSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * Builds a suite from every public method whose name starts with "test", found by reflection
	 * in the JUnit 3 way.
	 */
	public static Test suite() {
		return new TestSuite(YardBizFacadeSaTestSuite.class);
	}

	/**
	 * Makes sure yard 1111's model has stack polygons before any test runs. It probes stack E01B
	 * in one session at facility 111, and only if that stack or its polygon is missing does it
	 * open a second session at yard 1111 to generate fake polygons for every bin. On a rerun the
	 * probe finds the polygon and the costly setup is skipped. A new BaseYardTestCase, named after
	 * the current test, is then made for tests that need yard scopes.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		boolean stackPolygonFound = false;
		String yardId = "";
		startHibernateAtFcy111();
		Yard yard = getYrd1111();
		AbstractBin yardModel = yard.getYrdBinModel();
		String sampleStackName = "E01B";
		// The lookup returns an AbstractBin, so it is downcast to YardStack to reach its polygon.
		// The next line checks it for null before reading that polygon, so a missing stack counts
		// the same as a stack without a polygon.
		YardStack testStack = (YardStack)HibernateApi.getInstance().downcast(yardModel.findDescendantBinFromInternalSlotString(sampleStackName, null), YardStack.class);
		stackPolygonFound = (testStack != null && testStack.getAbnPolygon() != null);
		// The yard id is read while the session is still open, because the yard entity is not
		// touched again after endHibernate.
		yardId = yard.getYrdId();
		endHibernate();
		
		// Polygons are generated only when the probe failed, which keeps setUp cheap once the
		// shared model has been prepared.
		if (!stackPolygonFound) {
			startHibernateAtYard1111();
			YardBinTestUtils.setupFakeBinPolygons(getTestUserContextAtFcy111(), null, yardId);
			endHibernate();
		}

        // Each test gets its own helper instance, and tearDown drops it again.
        _baseYardTestCase = new BaseYardTestCase(getName());
	}
	
	/**
	 * Runs the base teardown first, then clears the per-test helper so no later test sees this
	 * one's instance.
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();

		_baseYardTestCase = null;
	}

	public void testYardModelReadyForXps() {
		// This code tests that, after a new Facility has been created, the api detects that the 
		// a yard in the facility, which has an Undefined YardModel, reports the correct error message 
		// thru the api.

		String yardId = "TST201";
		String yardName = "TST201";
		String yardModelId = "TST201";

		Serializable yrdBinModelGkey = null;

		startHibernateAtFcy111();
		Facility fcy = getFcy111();
		// findOrCreate reuses yard TST201 and its model on a rerun. The null-polygon assertion
		// below therefore also requires that no earlier run gave this model a polygon.
		Yard yrd = Yard.findOrCreateYard(yardId, yardName, fcy);
		YardBinModel yrdModel = YardBinModel.findOrCreateYardBinModel(yardModelId, yrd);
		assertNotNull(yrdModel);
		// Only the gkey is kept past endHibernate. The facade is later handed this key rather than
		// the entity.
		yrdBinModelGkey = yrdModel.getAbnGkey();
		assertNull(yrdModel.getAbnPolygon());
		endHibernate();

		// The facade is looked up after the session has ended, so the call below runs with no test
		// session open.
		IYardBizFacade bizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");

		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		// The user context is yard 1111's even though the model belongs to the TST201 yard at
		// facility 111. The model is picked out by the gkey argument alone.
		boolean result = bizFacade.yardBinModelIsReadyForXps(getTestUserContextAtYrd1111(), mc, yrdBinModelGkey);
		assertFalse("Expected yard model to be not ready for use by XPS", result);
		// The check must both return false and record the no-polygon message key. Either one alone
		// fails the test.
		assertTrue(mc.containsMessage(YardPropertyKeys.YARD__NO_POLYGON_FOR_MODEL));
	}

	/**
	 * Looks up block E through the model's slot-string search, then asks the facade for that
	 * block's sections and expects more than five, among them section E04.
	 */
	public void testGetYardSectionsForYardBlock() {
		// This code tests load yard sections for Yard Block.

		startHibernateAtYard1111();
		// The yard key comes from the yard 1111 user context, so the same seeded model is used by
		// every read-only test in this suite.
		Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(getTestUserContextAtYrd1111()));
		AbstractBin model = yard.getYrdBinModel();
		AbstractBin yardBlock = model.findDescendantBinFromInternalSlotString(SAMPLE_BLOCK_NAME, null);
		assertNotNull(yardBlock);
		// The gkey is cast to a primitive long, the key type these facade queries take.
		long yardBlockGkey = (long)yardBlock.getAbnGkey();
		endHibernate();

        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        QueryResult sections = yardBizFacade.getYardSectionsForYardBlock(getTestUserContextAtYrd1111(), mc, yardBlockGkey);
        assertTrue(sections.getTotalResultCount() > 5);

        boolean foundSection = false;
        // Scans the rows from 0 to the total count minus one and stops at the first section named
        // E04. A null name is skipped rather than failing the test.
        for (int i = 0; i < sections.getTotalResultCount(); i++) {
            String sectionName = (String) sections.getValue(i, BinField.ABN_NAME);
            if(sectionName != null && sectionName.equals(SAMPLE_SECTION_NAME)) {
                foundSection = true;
                break;
            }
        }
        assertTrue(foundSection);
    }

    /**
     * Same pattern as the section test, one level down: finds section E04, asks for its stacks,
     * and expects more than five of them with stack E04B among them.
     */
    public void testGetYardStacksForYardSection() {
        // This code tests load stacks for section.

			startHibernateAtYard1111();
			Yard yard = (Yard)HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(getTestUserContextAtYrd1111()));
			AbstractBin model = yard.getYrdBinModel();
			AbstractBin yardSection = model.findDescendantBinFromInternalSlotString(SAMPLE_SECTION_NAME, null);
			assertNotNull(yardSection);
			long yardSectionGkey = (long)yardSection.getAbnGkey();
			endHibernate();

        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        QueryResult stacks = yardBizFacade.getYardStacksForYardSection(getTestUserContextAtYrd1111(), mc, yardSectionGkey);
        assertTrue(stacks.getTotalResultCount() > 5);

        boolean foundStack = false;
        // A stack row with a null name is passed over, and only an exact match with E04B ends the
        // scan.
        for (int i = 0; i < stacks.getTotalResultCount(); i++) {
            String stackName = (String) stacks.getValue(i, BinField.ABN_NAME);
            if(stackName != null && stackName.equals(SAMPLE_STACK_NAME)) {
                foundStack = true;
                break;
            }
        }
        assertTrue(foundStack);
    }

    /**
     * Resolves section E04 to its gkey, then asks the facade for the stack in column 2 of that
     * section.
     */
    public void testGetYardStackByColumnAndSectionKey() {

			// This code tests load stack by using column name and section gkey.
			startHibernateAtYard1111();
			Yard yard = (Yard)HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(getTestUserContextAtYrd1111()));
			AbstractBin model = yard.getYrdBinModel();
			AbstractBin yardSection = model.findDescendantBinFromInternalSlotString(SAMPLE_SECTION_NAME, null);
			assertNotNull(yardSection);
			long yardSectionGkey = (long)yardSection.getAbnGkey();
			endHibernate();

			IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
			MessageCollector mc = MessageCollectorFactory.createMessageCollector();

			// Column index 2 of section E04 is expected to be stack E04B. The name is read from
			// the returned ValueHolder by the bin name field.
			ValueHolder results = yardBizFacade.getYardStackFromSectionAndColumn(getTestUserContextAtYrd1111(), mc, yardSectionGkey, 2L);
			String stackName = (String) results.getFieldValue(BinField.ABN_NAME);

			assertEquals(SAMPLE_STACK_NAME, stackName);
	}

	/**
	 * Round-trips stack E04B: the gkey found through the model is handed to the facade, which must
	 * give back a holder carrying the same name.
	 */
	public void testGetYardStackByKey() {

			// This code tests load stack by using the stack gkey.
			startHibernateAtYard1111();
			Yard yard = (Yard)HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(getTestUserContextAtYrd1111()));
			AbstractBin model = yard.getYrdBinModel();
			AbstractBin yardStack = model.findDescendantBinFromInternalSlotString(SAMPLE_STACK_NAME, null);
			assertNotNull(yardStack);
			long yardStackGkey = (long)yardStack.getAbnGkey();
			endHibernate();

			IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
			MessageCollector mc = MessageCollectorFactory.createMessageCollector();

			ValueHolder results = yardBizFacade.getYardStackFromGkey(getTestUserContextAtYrd1111(), mc, yardStackGkey);
			String stackName = (String) results.getFieldValue(BinField.ABN_NAME);

			assertEquals(SAMPLE_STACK_NAME, stackName);
	}

	/**
	 * Round-trips section E04 through its gkey, the same way as the stack test.
	 */
	public void testGetYardSectionByKey() {

			startHibernateAtYard1111();
			Yard yard = (Yard)HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(getTestUserContextAtYrd1111()));
			AbstractBin model = yard.getYrdBinModel();
			AbstractBin yardSection = model.findDescendantBinFromInternalSlotString(SAMPLE_SECTION_NAME, null);
			assertNotNull(yardSection);
			long yardSectionGkey = (long)yardSection.getAbnGkey();
			endHibernate();

			IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
			MessageCollector mc = MessageCollectorFactory.createMessageCollector();
			ValueHolder results = yardBizFacade.getYardSectionFromSectionGKey(getTestUserContextAtYrd1111(), mc, yardSectionGkey);
			String sectionName = (String) results.getFieldValue(BinField.ABN_NAME);

			assertEquals(SAMPLE_SECTION_NAME, sectionName);
	}

	/**
	 * No session is needed here, because the facade takes the block name itself and not a gkey
	 * found beforehand.
	 */
	public void testGetStackBlockByBlockName() {


			IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
			MessageCollector mc = MessageCollectorFactory.createMessageCollector();

			ValueHolder results = yardBizFacade.getStackBlockFromName(getTestUserContextAtYrd1111(), mc, SAMPLE_BLOCK_NAME);
			String blockName = (String) results.getFieldValue(BinField.ABN_NAME);

			assertEquals(SAMPLE_BLOCK_NAME, blockName);
	}

	/**
	 * Round-trips block E through its gkey and checks the name in the returned holder.
	 */
	public void testGetStackBlockByKey() {

			startHibernateAtYard1111();
			Yard yard = (Yard)HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(getTestUserContextAtYrd1111()));
			AbstractBin model = yard.getYrdBinModel();
			AbstractBin yardBlock = model.findDescendantBinFromInternalSlotString(SAMPLE_BLOCK_NAME, null);
			assertNotNull(yardBlock);
			long yardBlockGkey = (long) yardBlock.getAbnGkey();
			endHibernate();

			IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
			MessageCollector mc = MessageCollectorFactory.createMessageCollector();
			ValueHolder results = yardBizFacade.getStackBlockFromGkey(getTestUserContextAtYrd1111(), mc, yardBlockGkey);
			String blockName = (String) results.getFieldValue(BinField.ABN_NAME);

			assertEquals(SAMPLE_BLOCK_NAME, blockName);
	}

	/**
	 * Block E of the seeded yard 1111 model is expected to report a maximum tier of exactly 3.
	 */
	public void testGetMaxTierForStackBlock() {


			startHibernateAtYard1111();
			Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(getTestUserContextAtYrd1111()));
			AbstractBin model = yard.getYrdBinModel();
			AbstractBin yardBlock = model.findDescendantBinFromInternalSlotString(SAMPLE_BLOCK_NAME, null);
			assertNotNull(yardBlock);
			long yardBlockGkey = (long) yardBlock.getAbnGkey();
			endHibernate();

			IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
			MessageCollector mc = MessageCollectorFactory.createMessageCollector();
			long maxTier = yardBizFacade.getMaxTierForStackBlock(getTestUserContextAtYrd1111(), mc, yardBlockGkey);

			assertEquals(3, maxTier);
	}

    public void testGetYardBlocksForYard() {
        // This code tests load stack blocks in the given yard and test that there are at least 10 blocks and the
        // block 'E' is in the result.

			IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
			MessageCollector mc = MessageCollectorFactory.createMessageCollector();

            // Takes no model key. The blocks come from the yard named by the user context.
            QueryResult blocks = yardBizFacade.getYardBlocksForYard(getTestUserContextAtYrd1111(), mc);
            assertTrue(blocks.getTotalResultCount() > 10);

            boolean foundBlock = false;
            // The loop looks for the block named E. A null block name is skipped, and the loop
            // ends at the first match.
            for (int i = 0; i < blocks.getTotalResultCount(); i++) {
                String blockName = (String) blocks.getValue(i, BinField.ABN_NAME);
                if(blockName != null && blockName.equals("E")) {
                    foundBlock = true;
                    break;
                }
            }
            assertTrue(foundBlock);
    }

    public void testGetYardModelName() {
        // This code tests checks bin model name for a given bin model gkey

			startHibernateAtYard1111();
			// The context is kept in a local and reused for the facade call after the session has
			// ended.
			UserContext userContext = getTestUserContextAtYrd1111();
			Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(getTestUserContextAtYrd1111()));
			long ymGkey = (long) yard.getYrdBinModel().getAbnGkey();
			endHibernate();

			IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
			MessageCollector mc = MessageCollectorFactory.createMessageCollector();
			String yardName = yardBizFacade.getYardModelName(userContext, mc, ymGkey);

			// The seeded model for yard 1111 is expected to be named Lyttelton.
			assertEquals("Lyttelton", yardName);
	}

	public void testGetYardModelBinsIntersectingXYCircle() {
        // This code tests getting all the bins intersecting an XY Circle

			startHibernateAtYard1111();
			UserContext userContext = getTestUserContextAtYrd1111();
			Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(getTestUserContextAtYrd1111()));
			long ymGkey = (long) yard.getYrdBinModel().getAbnGkey();
			endHibernate();

			IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
			MessageCollector mc = MessageCollectorFactory.createMessageCollector();
			// The centre and radius are in centimetres, as the Cm suffixes show. A radius of 10000
			// cm around (110, 1366715) only needs to touch one bin for the test to pass.
			double testCentreXCoordCm = 110.0;
			double testCentreYCoordCm = 1366715.0;
			double testRadiusCm = 10000.0;

			QueryResult result = yardBizFacade.getYardBinsIntersectingXYCircle(userContext, mc, ymGkey, testCentreXCoordCm,
                    testCentreYCoordCm, testRadiusCm);

			assertTrue(result.getTotalResultCount() > 0);
	}

	public void testGetYardModelBinsIntersectingLatLongCircle() {
        // This code tests getting all the bins intersecting an LatLong Circle

			startHibernateAtYard1111();
			UserContext userContext = getTestUserContextAtYrd1111();
			Yard yard = (Yard)HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(getTestUserContextAtYrd1111()));
			long ymGkey = (long)yard.getYrdBinModel().getAbnGkey();
			endHibernate();

			IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
			// The field list names the columns the facade should return for each bin: name,
			// alternate name, polygon, parent bin name and bin type id.
			MetafieldIdList mfs = new MetafieldIdList(new MetafieldId[]{BinField.ABN_NAME, BinField.ABN_NAME_ALT, BinField.ABN_POLYGON, BinCompoundField.ABN_PARENT_BIN_NAME, BinCompoundField.ABN_BIN_TYPE_ID});
			MessageCollector mc = MessageCollectorFactory.createMessageCollector();

        // This is a coordinate in Lyttelton yard.
			double testCentreLatitudeDeg = 37.92476996416472;
			double testCentreLongitudeDeg = -122.26197508021941;
			// A radius of 1000 cm around the latitude and longitude below must catch at least one
			// bin.
			double testRadiusCm = 1000.0;

        QueryResult result = yardBizFacade.getYardBinsIntersectingLatLongCircle(
                userContext, mc, ymGkey, mfs, testCentreLatitudeDeg, testCentreLongitudeDeg, testRadiusCm);

			assertTrue(result.getTotalResultCount() > 0);
	}

	public void testGetYardModelLatLongAnchorInfo() {
			// This code tests getting lat/lng of the anchor for bin model xy.

			startHibernateAtYard1111();
			UserContext userContext = getTestUserContextAtYrd1111();
			Yard yard = (Yard)HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(getTestUserContextAtYrd1111()));
			long ymGkey = (long)yard.getYrdBinModel().getAbnGkey();
			endHibernate();

			IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
			MessageCollector mc = MessageCollectorFactory.createMessageCollector();
			ValueHolder result = yardBizFacade.getYardModelLatLongAnchorInfo(userContext, mc, ymGkey);
			// Only the presence of anchor data is checked. None of its values are asserted.
			assertTrue(result != null);
	}

	public void testGetYardUfvsWithinXYCircle() {

			startHibernateAtYard1111();
			// The yard gkey is captured as a Long while the session is open and passed to the
			// facade after it ends.
			Long yardGkey = null;
			UserContext userContext = getTestUserContextAtYrd1111();
			Yard yard = (Yard)HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(getTestUserContextAtYrd1111()));
			yardGkey = yard.getYrdGkey();
			Facility facility = yard.getYrdFacility();
			Complex complex = facility.getFcyComplex();
			// All four containers share the equipment type code 2200. Each position string is a
			// stack name plus a dot suffix, and each comes with an XY point.
			String eqType = "2200";
			String yardCntr1Id = "PJIU000001";
			String yardCntr2Id = "PJIU000002";
			String yardCntr5Id = "PJIU000005";
			String yardCntr6Id = "PJIU000006";
			String sameStackName = "F01B";
			String otherStackName = "E01B";
			// Two containers sit in stack F01B and two in E01B. The centre used below, (150,
			// 480620), is about 40620 from the farthest point, (0, 440000), so all four points lie
			// well inside the radius of 100000.
			YardBinTestUtils.setUpOneUfv(this, yard, complex, eqType, yardCntr1Id, sameStackName + ".2", new GeometryFactory().createPoint(new Coordinate(0.0, 480610.0)));
			YardBinTestUtils.setUpOneUfv(this, yard, complex, eqType, yardCntr2Id, sameStackName + ".1", new GeometryFactory().createPoint(new Coordinate(0.0, 480610.0)));
			YardBinTestUtils.setUpOneUfv(this, yard, complex, eqType, yardCntr5Id, otherStackName + ".2", new GeometryFactory().createPoint(new Coordinate(244.0, 440000.0)));
			YardBinTestUtils.setUpOneUfv(this, yard, complex, eqType, yardCntr6Id, otherStackName + ".1", new GeometryFactory().createPoint(new Coordinate(0.0, 440000.0)));
			endHibernate();

			IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
			MetafieldIdList mfs = new MetafieldIdList(new MetafieldId[]{UnitField.UFV_UNIT_ID, UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH,
					UnitField.UFV_PRIMARY_EQTYPE_HEIGHT, UnitField.UFV_POS_SLOT});
			MessageCollector mc = MessageCollectorFactory.createMessageCollector();

            double testCentreXCoordCm = 150.0;
			double testCentreYCoordCm = 480620.0;
			double testRadiusCm = 100000.0;
			// Only a non-null list is asserted. How many of the four seeded containers come back
			// is not checked.
			List<ValueHolder> result = yardBizFacade.getYardUfvsWithinXYCircle(userContext, mc,
                    yardGkey, mfs, testCentreXCoordCm, testCentreYCoordCm, testRadiusCm);
			assertTrue(result != null);
	}

	public void testGetYardUfvsWithinLatLongCircle() {

			startHibernateAtYard1111();
			Long yardGkey = null;
			UserContext userContext = getTestUserContextAtYrd1111();
			Yard yard = (Yard)HibernateApi.getInstance().load(Yard.class, ContextHelper.getYardKey(getTestUserContextAtYrd1111()));
			yardGkey = yard.getYrdGkey();
			Facility facility = yard.getYrdFacility();
			Complex complex = facility.getFcyComplex();
			// Two equipment type codes are used. Containers 7 and 8 get position "F.1" with XY
			// points, and containers 1, 2, 9, 5 and 6 get stack positions with no point.
			String eqType20 = "2200";
			String eqType40 = "4400";
			String yardCntr1Id = "PJIU000001";
			String yardCntr2Id = "PJIU000002";
			String yardCntr5Id = "PJIU000005";
			String yardCntr6Id = "PJIU000006";
			String yardCntr7Id = "PJIU000007";
			String yardCntr8Id = "PJIU000008";
			String yardCntr9Id = "PJIU000009";
			String sameStackName = "F01B";
			String pairedStackName = "F01A";
			String otherStackName = "E01B";
			YardBinTestUtils.setUpOneUfv(this, yard, complex, eqType40, yardCntr7Id, "F.1", new GeometryFactory().createPoint(new Coordinate(450.0, 360610.0)));
			YardBinTestUtils.setUpOneUfv(this, yard, complex, eqType20, yardCntr8Id, "F.1", new GeometryFactory().createPoint(new Coordinate(450.0, 360915.0)));
			// No point - will still get found by LatLon circle
			YardBinTestUtils.setUpOneUfv(this, yard, complex, eqType20, yardCntr1Id, sameStackName + ".2", null);
			YardBinTestUtils.setUpOneUfv(this, yard, complex, eqType20, yardCntr2Id, sameStackName + ".1", null);
			YardBinTestUtils.setUpOneUfv(this, yard, complex, eqType40, yardCntr9Id, pairedStackName + ".1", null);
			YardBinTestUtils.setUpOneUfv(this, yard, complex, eqType20, yardCntr5Id, otherStackName + ".2", null);
			YardBinTestUtils.setUpOneUfv(this, yard, complex, eqType20, yardCntr6Id, otherStackName + ".1", null);
			endHibernate();

			IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
			MetafieldIdList mfs = new MetafieldIdList(new MetafieldId[]{UnitField.UFV_UNIT_ID, UnitField.UFV_PRIMARY_EQ_NOMINAL_LENGTH,
					UnitField.UFV_PRIMARY_EQTYPE_HEIGHT, UnitField.UFV_POS_SLOT});
			MessageCollector mc = MessageCollectorFactory.createMessageCollector();

        // Coordinate in Lyttelton yard.
			double testCentreLatitudeDeg = 37.834523;
			double testCentreLongitudeDeg = -122.27215;
			double testRadiusCm = 1000.0;
			List<ValueHolder> result = yardBizFacade.getYardUfvsWithinLatLongCircle(userContext, mc, yardGkey, mfs,
					testCentreLatitudeDeg, testCentreLongitudeDeg, testRadiusCm);
			assertTrue(result != null);
			// Seven containers are seeded in total. At least five of them, which matches the five
			// without points, must fall inside the 1000 cm circle around the given latitude and
			// longitude.
			assertTrue(result.size() >= 5);
	}

	/**
	 * Builds an 8 by 8 stack block, moves it to (20000, 0), and links an ingress and an egress
	 * vertex with paths both ways. It then has the facade generate row vertices along the block's
	 * bin path, and checks that each consecutive pair of the returned vertex gkeys is joined by a
	 * path in both directions. The vertices and paths are deleted again through the facade at the
	 * end.
	 */
	public void testCreateRowVerticesAndPathsUsingBlockBinPath() {
	  // This code tests that createRowVerticesAndPathsUsingBlockBinPath() creates row vertices connected by paths in both directions.

	  final Long inAnchorXcm = 20000L;
	  final Long inAnchorYcm = 0L;
	  final String fromVtxId = "INGS";
	  final String toVtxId = "EGRS";

	  Serializable yardModelGkey = null;
	  Serializable stackBlockGkey = null;
	  Serializable yardBinPathGkey = null;
	  Serializable graphGkey = null;

	  startHibernateAtYard1111();
	  Exception exception = null;

	  // The whole setup runs inside try/finally so the session is always ended, by one of two
	  // paths depending on whether an exception occurred.
	  try {
		  Yard yard = (Yard) _hibernateApi.load(Yard.class,ContextHelper.getYardKey(getTestUserContextAtYrd1111()));
		  AbstractBin model = yard.getYrdBinModel();
		  yardModelGkey = model.getPrimaryKey();

		  // Create block (has no slots)
		  StackBlock rtgBlock = YardTestUtils.findOrCreateStackBlock("BLRV", YardTestUtils.getDefaultRtgBlockFieldChanges());
		  // findOrCreate reuses block BLRV on reruns. The section and stack call below is passed
		  // true as its last argument.
		  stackBlockGkey = rtgBlock.getAbnGkey();

		  // Rows and columns 1 through 8 from the class constants give the block an 8 by 8 grid of
		  // stacks.
		  YardTestUtils.createOrUpdateSectionsAndStacks(rtgBlock,FIRST_COLUMN, LAST_COLUMN,FIRST_ROW, LAST_ROW,YardTestUtils.getDefaultRtgSectionFieldChanges(), true);
		  rtgBlock.getAbnPolygon();
		  // The block must have at least one descendant of bin type ABM_STACK, or the grid
		  // creation above did nothing.
		  List<AbstractBin> list = rtgBlock.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));
		  assertTrue(!list.isEmpty());
		  AbstractBin stack = list.get(0);
		  stack.getAbnPolygon();

		  // Move the rowBlock to its destination location, with the bottom left corner at inAnchorX, inAnchorY, in cm
		  IYardManager yardManager = (IYardManager)Roastery.getBean("yardManager");
		  // Moves the block and all of its descendants so that the anchor lands at (20000, 0). The
		  // Long values are unboxed to doubles for the call.
		  yardManager.moveBinAndDescendantsToAnchor(rtgBlock, inAnchorXcm.doubleValue(), inAnchorYcm.doubleValue());

		  Graph graph = Graph.findOrCreateGraph(model, "PRIMARY");
		  graphGkey = graph.getGrgGkey();
		  // The two vertices sit at (19000, 21000) and (26000, 21000), so the straight line
		  // between them is 7000 long.
		  Point fromVtxPoint = new GeometryFactory().createPoint(new Coordinate(19000.0, 21000.0));
		  GraphVertex fromVertex = GraphVertex.updateOrCreateGraphVertex(graph, fromVtxId, fromVtxPoint);
		  Point toVtxPoint = new GeometryFactory().createPoint(new Coordinate(26000.0, 21000.0));
		  GraphVertex toVertex = GraphVertex.updateOrCreateGraphVertex(graph, toVtxId, toVtxPoint);

		  LineString pathSpace = new GeometryFactory().createLineString(new Coordinate[] {fromVertex.getGrvLocation().getCoordinate(), toVertex.getGrvLocation().getCoordinate()});
		  // The path length is divided by 100 to give metres: 7000 / 100 = 70 for these vertices.
		  double distanceM = pathSpace.getLength() / 100.0;
		  GraphPath fromToPath = GraphPath.updateOrCreateGraphPath(graph, fromVertex, toVertex, distanceM, pathSpace);
		  // The return path uses the reversed line, so each direction's geometry starts at its own
		  // from-vertex.
		  GraphPath toToPath = GraphPath.updateOrCreateGraphPath(graph, toVertex, fromVertex, distanceM, pathSpace.reverse());

		  // Create block grid paths
		  YardBinPath binPath = YardBinPath.findOrCreateYardBinPath(rtgBlock, 0);
		  yardBinPathGkey = binPath.getBphGkey();
		  binPath.setFieldValue(YardField.BPH_INGRESS_VERTEX, fromVertex);
		  binPath.setFieldValue(YardField.BPH_EGRESS_VERTEX, toVertex);
	  } catch (Exception e) {
		  exception = e;
		  throw new RuntimeException(e);
	  } finally {
		  // On failure the transaction and session end through endTransactionAndSession(false)
		  // instead of the usual endHibernate.
		  if (exception != null) {
			  endTransactionAndSession(false);
		  }else {
			  endHibernate();
		  }
	  }

	  List<Serializable> list;

	  // Generate and query the vertices that were created for the block
	  MessageCollector mc = MessageCollectorFactory.createMessageCollector();
	  IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
	  FieldChanges fcs = new FieldChanges();
	  // An empty FieldChanges is passed, so the facade gets no vertex path ratio here, unlike in
	  // testCreateLimitedRowVertices.
	  yardBizFacade.createRowVerticesAndPathsUsingBlockBinPath(getTestUserContextAtYrd1111(), mc, yardBinPathGkey, fcs, yardModelGkey);
	  list = yardBizFacade.getRowVerticesGkeysUsingBlockBinPath(getTestUserContextAtYrd1111(), mc, yardBinPathGkey);

	  // A new session is opened so that the path lookups below read what the facade stored.
	  startHibernateAtYard1111();
	  // Iterate thru the list of vertices
	  if (list != null && list.size() > 1) {
		  for (int i = 0; i < list.size() - 1; i++) {
			  Serializable prevVertex = list.get(i);
			  Serializable nextVertex = list.get(i + 1);

			  // Verify that there exists a GRE from the prevVertex to the nextVertex and vice versa in the graph
			  GraphPath graphPath = GraphPath.findGraphPath(graphGkey, prevVertex, nextVertex);
			  assertNotNull("No path between Row FromVertexGkey=" + prevVertex + " to ToVertexGkey=" + nextVertex, graphPath);
			  GraphPath gpath = GraphPath.findGraphPath(graphGkey, nextVertex, prevVertex);
			  assertNotNull("No path between Row FromVertexGkey=" + nextVertex + " ToVertexGkey=" + prevVertex, gpath);
		  }
	  }
	  endHibernate();

	  //Delete vertices and paths
	  yardBizFacade.deleteRowVerticesAndPathsUsingBlockBinPath(getTestUserContextAtYrd1111(), mc, yardBinPathGkey);
	}

	/**
	 * Same scenario as the bin-path test, but it runs through PersistenceTemplate callbacks, uses
	 * an 8 by 8 block STRAD anchored at (30000, 0), and sets a vertex path ratio of 3 before the
	 * row vertices are generated.
	 */
	public void testCreateLimitedRowVertices() {

        // This code tests that createRowVerticesAndPathsUsingBlockBinPath() with a vertex path ratio creates row vertices connected by paths in both directions.

        final Long inAnchorXcm = 30000L;
        final Long inAnchorYcm = 0L;
        final String fromVtxId = "INGS";
        final String toVtxId = "EGRS";

        // Returns for final callbacks
        final Serializable[] yardModelGkey = new Serializable[1];
        final Serializable[] yardBinPathGkey = new Serializable[1];
        final Serializable[] graphGkey = new Serializable[1];

        PersistenceTemplate persistenceTemplate = new PersistenceTemplate(getTestUserContextAtYrd1111());
        // invoke runs the callback in a transaction for yard 1111 and returns the collector that
        // assertTrueResponseSuccess checks just below.
        MessageCollector messageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Yard yard = ContextHelper.getThreadYard();
                // This is a Java assert, so it checks only when the JVM runs with assertions
                // enabled.
                assert yard != null;
                AbstractBin model = yard.getYrdBinModel();
                yardModelGkey[0] = model.getPrimaryKey();

                String STRADDLE_BLK_CODE = "STRAD";

                // Create block (has no slots)
                StackBlock stradBlock = YardTestUtils.findOrCreateStackBlock(STRADDLE_BLK_CODE, YardTestUtils.getDefaultStraddleBlockFieldChanges());

                // Create sections/stacks
                YardTestUtils.createOrUpdateSectionsAndStacks(stradBlock, 1, 8, 1, 8, YardTestUtils.getDefaultRtgSectionFieldChanges(), true);
                stradBlock.getAbnPolygon();
                List<AbstractBin> list = stradBlock.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));
                assertTrue(!list.isEmpty());
                AbstractBin stack = list.get(0);
                stack.getAbnPolygon();

                // Move the rowBlock to its destination location, with the bottom left corner at inAnchorX, inAnchorY, in cm
                IYardManager yardManager = (IYardManager) Roastery.getBean("yardManager");
                // The anchor moves 10000 further along X than in the bin-path test, so the two
                // test blocks are placed apart.
                yardManager.moveBinAndDescendantsToAnchor(stradBlock, inAnchorXcm.doubleValue(), inAnchorYcm.doubleValue());

                Graph graph = Graph.findOrCreateGraph(model, "PRIMARY");
                graphGkey[0] = graph.getGrgGkey();
                // The vertices are at (29000, 31000) and (36000, 31000), 7000 apart, which gives a
                // distanceM of 70.
                Point fromVtxPoint = new GeometryFactory().createPoint(new Coordinate(29000.0, 31000.0));
                GraphVertex fromVertex = GraphVertex.updateOrCreateGraphVertex(graph, fromVtxId, fromVtxPoint);
                Point toVtxPoint = new GeometryFactory().createPoint(new Coordinate(36000.0, 31000.0));
                GraphVertex toVertex = GraphVertex.updateOrCreateGraphVertex(graph, toVtxId, toVtxPoint);

                LineString pathSpace = new GeometryFactory().createLineString(new Coordinate[] {fromVertex.getGrvLocation().getCoordinate(), toVertex.getGrvLocation().getCoordinate()});
                double distanceM = pathSpace.getLength() / 100.0;
                GraphPath fromToPath = GraphPath.updateOrCreateGraphPath(graph, fromVertex, toVertex, distanceM, pathSpace);
                GraphPath toToPath = GraphPath.updateOrCreateGraphPath(graph, toVertex, fromVertex, distanceM, pathSpace.reverse());

                // Create block grid paths
                YardBinPath binPath = YardBinPath.findOrCreateYardBinPath(stradBlock, 0);
                yardBinPathGkey[0] = binPath.getBphGkey();
                binPath.setFieldValue(YardField.BPH_INGRESS_VERTEX, fromVertex);
                binPath.setFieldValue(YardField.BPH_EGRESS_VERTEX, toVertex);
            }
        });
        assertTrueResponseSuccess(messageCollector);
        final List<Serializable> list;
        // Generate and query the vertices that were created for the block
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();

        IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
        FieldChanges fcs = new FieldChanges();
        // A vertex path ratio of 3 is the only field change sent. The loop below still expects
        // every consecutive pair of the returned vertices to be linked both ways.
        fcs.setFieldChange(YardBizMetafield.BPH_VERTEX_PATH_RATIO, 3);
        yardBizFacade.createRowVerticesAndPathsUsingBlockBinPath(getTestUserContextAtYrd1111(), mc, yardBinPathGkey[0], fcs, (Serializable) yardModelGkey[0]);
        list = yardBizFacade.getRowVerticesGkeysUsingBlockBinPath(getTestUserContextAtYrd1111(), mc, yardBinPathGkey[0]);

        // The link checks run in a second callback at yard 1111, which reads list and graphGkey
        // through final captures.
        messageCollector = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Iterate thru the list of vertices
                if (list != null && list.size() > 1) {
                    for (int i = 0; i < list.size() - 1; i++) {
                        Serializable prevVertex = list.get(i);
                        Serializable nextVertex = list.get(i + 1);

                        // Verify that there exists a GRE from the prevVertex to the nextVertex and vice versa in the graph
                        GraphPath graphPath = GraphPath.findGraphPath(graphGkey[0], prevVertex, nextVertex);
                        assertNotNull("No path between Row FromVertexGkey=" + prevVertex + " to ToVertexGkey=" + nextVertex, graphPath);
                        GraphPath gpath = GraphPath.findGraphPath(graphGkey[0], nextVertex, prevVertex);
                        assertNotNull("No path between Row FromVertexGkey=" + nextVertex + " ToVertexGkey=" + prevVertex, gpath);
                    }
                }
            }
        });
        assertTrueResponseSuccess(messageCollector);

        //Delete vertices and paths
        yardBizFacade.deleteRowVerticesAndPathsUsingBlockBinPath(getTestUserContextAtYrd1111(), mc, yardBinPathGkey[0]);
    }

	/**
	 * Builds track plan TKPN with relative spots and asks the facade to create track KR1 on it.
	 * The track display boundary and its single spot are then expected to be the same rectangle, x
	 * from 1 to 99 and y from 2 to 4.
	 */
	public void testCreateOrUpdateRelativeRailTrack() {

			// This test creates a rail track with relative spots for a rectangular track plan.
			final String trackPlanNm = "TKPN";
			final String trackName = "KR1";
			final Double trackWidth = 2.0;
			final Double spotLength = 10.0;

			startHibernateAtYard1111();
			Yard yard = (Yard) _hibernateApi.load(Yard.class, ContextHelper.getYardKey(getTestUserContextAtYrd1111()));
			AbstractBin model = yard.getYrdBinModel();
			// Any TKPN plan left over from a run, including the fixed-spot test's run, is deleted.
			// flush pushes that delete to the database before findOrCreate looks up the same name.
			purgeExistingTrackPlan(model, trackPlanNm);
			_hibernateApi.flush();
			TrackPlan trackPlan = TrackPlan.findOrCreateTrackPlan(model, trackPlanNm);
			// The plan outline is a closed ring, first and last point equal, spanning x 100 to
			// 10100 and y 100 to 700.
			LinearRing ring = new GeometryFactory().createLinearRing(new Coordinate[] {
					new Coordinate(100.0, 700.0), new Coordinate(10100.0, 700.0), new Coordinate(10100.0, 100.0), new Coordinate(100.0, 100.0), new Coordinate(100.0, 700.0)
			});
			trackPlan.setFieldValue(BinField.ABN_POLYGON, ring);
			// Relative spots are switched on. Together with the single spot expected below, this
			// is what sets this test apart from the fixed-spot one.
			trackPlan.setFieldValue(YardField.TPP_SPOTS_ARE_RELATIVE, true);
			Serializable trackPlanGkey = trackPlan.getAbnGkey();

			Coordinate[] trackCoords = new Coordinate[2];
			// The centreline runs from (200, 400) to (10000, 390), dropping 10 in Y over its
			// length, and lies inside the plan ring.
			trackCoords[0] = new Coordinate(200.0, 400.0);
			trackCoords[1] = new Coordinate(10000.0, 390.0);
			Geometry trackLineString = new GeometryFactory().createLineString(trackCoords);
			// The field changes are built inside the session but used only after it ends. They
			// hold plain values: a geometry, a name and two doubles.
			FieldChanges fieldChanges = new FieldChanges();
			fieldChanges.setFieldChange(BinField.ABN_CENTERLINE, trackLineString);
			fieldChanges.setFieldChange(BinField.ABN_NAME, trackName);
			fieldChanges.setFieldChange(YardBizMetafield.TPT_TRACK_WIDTH, trackWidth);
			fieldChanges.setFieldChange(YardBizMetafield.TPS_SPOT_LENGTH, spotLength);
			endHibernate();

			MessageCollector mc = MessageCollectorFactory.createMessageCollector();
			IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
			// The facade returns the new track's gkey, and the next session loads the track by it.
			Serializable trackGkey = yardBizFacade.createOrUpdateRailTrack(getTestUserContextAtYrd1111(), mc, trackPlanGkey, fieldChanges);
			startHibernateAtYard1111();
			assertNotNull("RailTrack was not created.", trackGkey);
			RailTrack track = (RailTrack) _hibernateApi.load(RailTrack.class, trackGkey);
			Geometry trackDisplayBoundary = track.getTptDisplayBoundary();
			assertNotNull("Rail track does not have display boundary.", trackDisplayBoundary);
			// A JTS rectangle check with positive area rules out both a bent outline and a
			// collapsed one.
			assertTrue("Rail track display boundary is not a rectangle", trackDisplayBoundary.isRectangle() && trackDisplayBoundary.getArea() > 0.0);
			Envelope trackDisplayBoundaryEnvelope = trackDisplayBoundary.getEnvelopeInternal();
			assertEquals(trackDisplayBoundaryEnvelope.getMinX(), 1.0);
			assertEquals(trackDisplayBoundaryEnvelope.getMaxX(), 99.0);
			assertEquals(trackDisplayBoundaryEnvelope.getMinY(), 2.0);
			assertEquals(trackDisplayBoundaryEnvelope.getMaxY(), 4.0);

			DomainQuery dq = QueryUtils.createDomainQuery(TrackSpot.class.getSimpleName()).addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, trackGkey));
			List<TrackSpot> spots = (List<TrackSpot>) _hibernateApi.findEntitiesByDomainQuery(dq);
			assertNotNull("Rail track does not have spots", spots);
			// Relative spots give exactly one spot, and its display envelope below is the same as
			// the track's.
			assertEquals(spots.size(), 1);

			TrackSpot spot = spots.get(0);
			Geometry spotDispBoundary = spot.getTpsDisplayBoundary();
			assertNotNull("Track spot does not have display boundary.", spotDispBoundary);
			assertTrue("Track spot display boundary is not a rectangle.", spotDispBoundary.isRectangle() && spotDispBoundary.getArea() > 0.0);
			Envelope spotDisplayBoundaryEnvelope = spotDispBoundary.getEnvelopeInternal();
			assertEquals(spotDisplayBoundaryEnvelope.getMinX(), 1.0);
			assertEquals(spotDisplayBoundaryEnvelope.getMaxX(), 99.0);
			assertEquals(spotDisplayBoundaryEnvelope.getMinY(), 2.0);
			assertEquals(spotDisplayBoundaryEnvelope.getMaxY(), 4.0);
			endHibernate();
	}

	/**
	 * Same plan and centreline as the relative test, but with fixed spots, named KR2, and with
	 * four more display values sent: top offset 400, display width 600, spot left offset 800 and
	 * spot length 1800. The track envelope is still expected to be x 1 to 99 and y 2 to 4, now
	 * with nine spots.
	 */
	public void testCreateOrUpdateFixedRailTrack() {

			// This test creates a rail track with fixed spots for a rectangular track plan.
			final String trackPlanNm = "TKPN";
			final String trackName = "KR2";
			final Double trackWidth = 2.0;
			final Double spotLength = 10.0;
			final Long trackTopOffset = 400L;
			final Long trackDisplayWidth = 600L;
			final Long spotLeftOffset = 800L;
			final Long spotDisplayLength = 1800L;

			startHibernateAtYard1111();
			Yard yard = (Yard) _hibernateApi.load(Yard.class, ContextHelper.getYardKey(getTestUserContextAtYrd1111()));
			AbstractBin model = yard.getYrdBinModel();
			purgeExistingTrackPlan(model, trackPlanNm);
			_hibernateApi.flush();
			TrackPlan trackPlan = TrackPlan.findOrCreateTrackPlan(model, trackPlanNm);
			LinearRing ring = new GeometryFactory().createLinearRing(new Coordinate[] {
					new Coordinate(100.0, 700.0), new Coordinate(10100.0, 700.0), new Coordinate(10100.0, 100.0), new Coordinate(100.0, 100.0), new Coordinate(100.0, 700.0)
			});
			trackPlan.setFieldValue(BinField.ABN_POLYGON, ring);
			// Fixed spots are chosen here, and with a spot length of 10 the facade is expected to
			// cut the track into nine spots rather than one.
			trackPlan.setFieldValue(YardField.TPP_SPOTS_ARE_RELATIVE, false);
			Serializable trackPlanGkey = trackPlan.getAbnGkey();

			Coordinate[] trackCoords = new Coordinate[2];
			trackCoords[0] = new Coordinate(200.0,  400.0);
			trackCoords[1] = new Coordinate(10000.0, 390.0);
			Geometry trackLineString = new GeometryFactory().createLineString(trackCoords);
			FieldChanges fieldChanges = new FieldChanges();
			fieldChanges.setFieldChange(BinField.ABN_CENTERLINE, trackLineString);
			fieldChanges.setFieldChange(BinField.ABN_NAME, trackName);
			fieldChanges.setFieldChange(YardBizMetafield.TPT_TRACK_WIDTH, trackWidth);
			fieldChanges.setFieldChange(YardBizMetafield.TPS_SPOT_LENGTH, spotLength);
			fieldChanges.setFieldChange(YardBizMetafield.TPT_TOP_OFFSET, trackTopOffset);
			fieldChanges.setFieldChange(YardBizMetafield.TPT_WIDTH, trackDisplayWidth);
			fieldChanges.setFieldChange(YardBizMetafield.TPS_LEFT_OFFSET, spotLeftOffset);
			fieldChanges.setFieldChange(YardBizMetafield.TPS_LENGTH, spotDisplayLength);
			endHibernate();

			MessageCollector mc = MessageCollectorFactory.createMessageCollector();
			IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
			Serializable trackGkey = yardBizFacade.createOrUpdateRailTrack(getTestUserContextAtYrd1111(), mc, trackPlanGkey, fieldChanges);
			startHibernateAtYard1111();
			assertNotNull("RailTrack was not created.", trackGkey);
			RailTrack track = (RailTrack) _hibernateApi.load(RailTrack.class, trackGkey);
			Geometry trackDisplayBoundary = track.getTptDisplayBoundary();
			assertNotNull("Rail track does not have display boundary.", trackDisplayBoundary);
			assertTrue("Rail track display boundary is not a rectangle", trackDisplayBoundary.isRectangle() && trackDisplayBoundary.getArea() > 0.0);
			Envelope trackDisplayBoundaryEnvelope = trackDisplayBoundary.getEnvelopeInternal();
			assertEquals(trackDisplayBoundaryEnvelope.getMinX(), 1.0);
			assertEquals(trackDisplayBoundaryEnvelope.getMaxX(), 99.0);
			assertEquals(trackDisplayBoundaryEnvelope.getMinY(), 2.0);
			assertEquals(trackDisplayBoundaryEnvelope.getMaxY(), 4.0);

			DomainQuery dq = QueryUtils.createDomainQuery(TrackSpot.class.getSimpleName()).addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, trackGkey));
			List<TrackSpot> spots = (List<TrackSpot>) _hibernateApi.findEntitiesByDomainQuery(dq);
			assertNotNull("Rail track does not have spots", spots);
			assertEquals(spots.size(), 9);

			// Assert that all Track Spots are valid rectangles.
			for (TrackSpot spot : spots) {
				Geometry spotDispBoundary = spot.getTpsDisplayBoundary();
				assertNotNull("Track spot does not have display boundary.", spotDispBoundary);
				assertTrue("Track spot display boundary is not a rectangle.", spotDispBoundary.isRectangle() && spotDispBoundary.getArea() > 0.0);
			}

			// Assert the first spot is in the correct location.
			TrackSpot spot = spots.get(0);
			Geometry spotDispBoundary = spot.getTpsDisplayBoundary();
			Envelope spotDisplayBoundaryEnvelope = spotDispBoundary.getEnvelopeInternal();
			// The first spot spans x from 1 to 11 and shares the track's y band from 2 to 4.
			assertEquals(spotDisplayBoundaryEnvelope.getMinX(), 1.0);
			assertEquals(spotDisplayBoundaryEnvelope.getMaxX(), 11.0);
			assertEquals(spotDisplayBoundaryEnvelope.getMinY(), 2.0);
			assertEquals(spotDisplayBoundaryEnvelope.getMaxY(), 4.0);
			endHibernate();
	}

	/**
	 * Creates a fixed-spot track LAU on plan TKLN with spot length 10, for nine spots, then
	 * regenerates its geometry with spot length 20. The track envelope stays the same, while the
	 * spot count falls to four and the first spot widens to x 1 to 25.
	 */
	public void testRegenerateGeometriesForFixedRailTrack() {

			// This test creates a rail track with fixed spots and regenerates its geometries with a new spot length.
			final String trackPlanNm = "TKLN";
			final String trackName = "LAU";
			final Double trackWidth = 2.0;
			final Double spotLength = 10.0;
			final Double spotLength2 = 20.0;

			startHibernateAtYard1111();
			Yard yard = (Yard) _hibernateApi.load(Yard.class, ContextHelper.getYardKey(getTestUserContextAtYrd1111()));
			AbstractBin model = yard.getYrdBinModel();
			purgeExistingTrackPlan(model, trackPlanNm);
			_hibernateApi.flush();
			TrackPlan trackPlan = TrackPlan.findOrCreateTrackPlan(model, trackPlanNm);
			LinearRing ring = new GeometryFactory().createLinearRing(new Coordinate[] {
					new Coordinate(100.0, 700.0), new Coordinate(10100.0, 700.0), new Coordinate(10100.0, 100.0), new Coordinate(100.0, 100.0), new Coordinate(100.0, 700.0)
			});
			trackPlan.setFieldValue(BinField.ABN_POLYGON, ring);
			trackPlan.setFieldValue(YardField.TPP_SPOTS_ARE_RELATIVE, false);
			Serializable trackPlanGkey = trackPlan.getAbnGkey();

			Coordinate[] trackCoords = new Coordinate[2];
			trackCoords[0] = new Coordinate(200.0,  400.0);
			trackCoords[1] = new Coordinate(10000.0, 390.0);
			Geometry trackLineString = new GeometryFactory().createLineString(trackCoords);
			FieldChanges fieldChanges = new FieldChanges();
			fieldChanges.setFieldChange(BinField.ABN_CENTERLINE, trackLineString);
			fieldChanges.setFieldChange(BinField.ABN_NAME, trackName);
			fieldChanges.setFieldChange(YardBizMetafield.TPT_TRACK_WIDTH, trackWidth);
			fieldChanges.setFieldChange(YardBizMetafield.TPS_SPOT_LENGTH, spotLength);
			endHibernate();

			MessageCollector mc = MessageCollectorFactory.createMessageCollector();
			IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
			Serializable trackGkey = yardBizFacade.createOrUpdateRailTrack(getTestUserContextAtYrd1111(), mc, trackPlanGkey, fieldChanges);
			startHibernateAtYard1111();
			// flush runs at the start of the new session, before the new track is loaded for
			// checking.
			_hibernateApi.flush();
			assertNotNull("RailTrack was not created.", trackGkey);
			RailTrack track = (RailTrack) _hibernateApi.load(RailTrack.class, trackGkey);
			Geometry trackDisplayBoundary = track.getTptDisplayBoundary();
			assertNotNull("Rail track does not have display boundary.", trackDisplayBoundary);
			assertTrue("Rail track display boundary is not a rectangle", trackDisplayBoundary.isRectangle() && trackDisplayBoundary.getArea() > 0.0);
			Envelope trackDisplayBoundartyEnvelope = trackDisplayBoundary.getEnvelopeInternal();
			assertEquals(trackDisplayBoundartyEnvelope.getMinX(), 1.0);
			assertEquals(trackDisplayBoundartyEnvelope.getMaxX(), 99.0);
			assertEquals(trackDisplayBoundartyEnvelope.getMinY(), 2.0);
			assertEquals(trackDisplayBoundartyEnvelope.getMaxY(), 4.0);

			DomainQuery dq = QueryUtils.createDomainQuery(TrackSpot.class.getSimpleName()).addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, trackGkey));
			List<TrackSpot> spots = (List<TrackSpot>) _hibernateApi.findEntitiesByDomainQuery(dq);
			assertNotNull("Rail track does not have spots", spots);
			assertEquals(spots.size(), 9);

			// Assert that all Track Spots are valid rectangles.
			for (TrackSpot spot : spots) {
				Geometry spotDispBoundary = spot.getTpsDisplayBoundary();
				assertNotNull("Track spot does not have display boundary.", spotDispBoundary);
				assertTrue("Track spot display boundary is not a rectangle.", spotDispBoundary.isRectangle() && spotDispBoundary.getArea() > 0.0);
			}
			endHibernate();

			// NOW try recreating spot geometries with new spot length
			startHibernateAtYard1111();
			// The track is loaded only to take its gkey. That gkey is read after endHibernate,
			// from the object loaded here.
			track = (RailTrack) _hibernateApi.load(RailTrack.class, trackGkey);
			// Only the width and the new spot length of 20 are sent. The centreline and name stay
			// as stored.
			FieldChanges fieldChanges2 = new FieldChanges();
			fieldChanges2.setFieldChange(YardBizMetafield.TPT_TRACK_WIDTH, trackWidth);
			fieldChanges2.setFieldChange(YardBizMetafield.TPS_SPOT_LENGTH, spotLength2);
			endHibernate();
			yardBizFacade.regenerateGeometriesForRailTrack(getTestUserContextAtYrd1111(), mc, track.getAbnGkey(), fieldChanges2);
			startHibernateAtYard1111();
			track = (RailTrack) _hibernateApi.load(RailTrack.class, trackGkey);
			trackDisplayBoundary = track.getTptDisplayBoundary();
			assertNotNull("Rail track does not have display boundary.", trackDisplayBoundary);
			assertTrue("Rail track display boundary is not a rectangle", trackDisplayBoundary.isRectangle() && trackDisplayBoundary.getArea() > 0.0);
			trackDisplayBoundartyEnvelope = trackDisplayBoundary.getEnvelopeInternal();
			assertEquals(trackDisplayBoundartyEnvelope.getMinX(), 1.0);
			assertEquals(trackDisplayBoundartyEnvelope.getMaxX(), 99.0);
			assertEquals(trackDisplayBoundartyEnvelope.getMinY(), 2.0);
			assertEquals(trackDisplayBoundartyEnvelope.getMaxY(), 4.0);

			dq = QueryUtils.createDomainQuery(TrackSpot.class.getSimpleName()).addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, trackGkey));
			spots = (List<TrackSpot>) _hibernateApi.findEntitiesByDomainQuery(dq);
			assertNotNull("Rail track does not have spots", spots);
			// Doubling the spot length from 10 to 20 is expected to reduce the nine spots to four.
			assertEquals(spots.size(), 4);

			// Assert that all Track Spots are valid rectangles.
			for (TrackSpot spot : spots) {
				Geometry spotDispBoundary = spot.getTpsDisplayBoundary();
				assertNotNull("Track spot does not have display boundary.", spotDispBoundary);
				assertTrue("Track spot display boundary is not a rectangle.", spotDispBoundary.isRectangle() && spotDispBoundary.getArea() > 0.0);
			}

			// Assert the first spot is in the correct location.
			TrackSpot spot = spots.get(0);
			Geometry spotDispBoundary = spot.getTpsDisplayBoundary();
			Envelope spotDisplayBoundaryEnvelope = spotDispBoundary.getEnvelopeInternal();
			assertEquals(spotDisplayBoundaryEnvelope.getMinX(), 1.0);
			// The first regenerated spot ends at x 25, against 11 before regeneration, while its y
			// band stays from 2 to 4.
			assertEquals(spotDisplayBoundaryEnvelope.getMaxX(), 25.0);
			assertEquals(spotDisplayBoundaryEnvelope.getMinY(), 2.0);
			assertEquals(spotDisplayBoundaryEnvelope.getMaxY(), 4.0);
			endHibernate();
	}

	/**
	 * Builds a relative track plan with one rail track LT1 and a prestage group EXP, and moves
	 * block E to sit just above the track. It then has the facade create a prestage location that
	 * points at block E, and checks that the location gets a rectangular display boundary.
	 */
	public void testCreateOrUpdatePrestageLocation() {

			// This test creates a Prestage location and relates the location to an existing stack block
			final String trackPlanName = "TP3499";
			final String prestageGroupName = "EXP";
			final Long psgHeight = 200L;
			final Long psgLength = 400L;
			final Long psgWidth = 200L;
			final Long tptDisplayWidth = 2200L;

			startHibernateAtYard1111();
			Yard yard = (Yard) _hibernateApi.load(Yard.class, ContextHelper.getYardKey(getTestUserContextAtYrd1111()));
			AbstractBin model = yard.getYrdBinModel();
			// The model is downcast to YardBinModel because StackBlock.findStackBlock needs that
			// type.
			YardBinModel ydm = (YardBinModel) _hibernateApi.downcast(model, YardBinModel.class);

			//Create a rectangular track plan
			TrackPlan trackPlan = TrackPlan.findOrCreateTrackPlan(model, trackPlanName);
			trackPlan.setFieldValue(YardField.TPP_SPOTS_ARE_RELATIVE, Boolean.TRUE);
			// The plan outline is the square from 0 to 1000 on both axes.
			LinearRing ring = new GeometryFactory().createLinearRing(new Coordinate[] {
					new Coordinate(0.0, 1000.0), new Coordinate(1000.0, 1000.0), new Coordinate(1000.0, 0.0), new Coordinate(0.0, 0.0), new Coordinate(0.0, 1000.0)
			});
			trackPlan.setFieldValue(BinField.ABN_POLYGON, ring);
			// The track occupies the band x 100 to 850, y 550 to 600. Its centreline below runs
			// along y 575, midway through that band.
			LinearRing ring1 = new GeometryFactory().createLinearRing(new Coordinate[] {
					new Coordinate(100.0, 600.0), new Coordinate(850.0, 600.0), new Coordinate(850.0, 550.0), new Coordinate(100.0, 550.0), new Coordinate(100.0, 600.0)
			});
			Geometry railTrackCenterline = new GeometryFactory().createLineString(new Coordinate[] {
					new Coordinate(100.0, 575.0), new Coordinate(850.0, 575.0)
			});
			// applyFieldChanges can throw BizViolation. It is turned into a test failure that
			// carries the violation's message.
			try {
				RailTrack railTrack = RailTrack.findOrCreateRailTrack(trackPlan, "LT1");
				FieldChanges trackChanges = new FieldChanges();
				trackChanges.setFieldChange(BinField.ABN_CENTERLINE, railTrackCenterline);
				trackChanges.setFieldChange(BinField.ABN_POLYGON, ring1);
				trackChanges.setFieldChange(YardField.TPT_DISPLAY_BOUNDARY, ring1);
				railTrack.applyFieldChanges(trackChanges);
			} catch (BizViolation inBizViolation) {
					fail(inBizViolation.getMessage());
			}

			//Create prestage group
			PrestageGroup prestageGroup = PrestageGroup.findOrCreatePrestageGroup(trackPlan, prestageGroupName);
			Serializable prestageGrpGkey = prestageGroup.getPsgGkey();

			//Find stack block
			StackBlock stackBlock = StackBlock.findStackBlock(ydm, "E");
			LinearRing ring2 = new GeometryFactory().createLinearRing(new Coordinate[] {
					new Coordinate(150.0, 800.0), new Coordinate(800.0, 800.0), new Coordinate(800.0, 700.0), new Coordinate(150.0, 700.0), new Coordinate(150.0, 800.0)
			});
			stackBlock.setFieldValue(BinField.ABN_POLYGON, ring2);

			//create prestage location
			FieldChanges fieldChanges = new FieldChanges();
			// The only field change passed is the block's gkey. The group is chosen by the
			// separate gkey argument.
			fieldChanges.setFieldChange(YardField.PSL_BLOCK, stackBlock.getAbnGkey());

			endHibernate();

			MessageCollector mc = MessageCollectorFactory.createMessageCollector();
			IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
			Serializable prestageLocGkey = yardBizFacade.createPrestageLocation(getTestUserContextAtYrd1111(), mc, prestageGrpGkey, fieldChanges);
			startHibernateAtYard1111();

			assertNotNull("PrestageLocation was not created", prestageLocGkey);
			PrestageLocation prestageLocation = (PrestageLocation) _hibernateApi.load(PrestageLocation.class, prestageLocGkey);
			assertNotNull("No PrestageLocation exists for gkey " + prestageLocGkey, prestageLocation);

			//Verify displayBoundary of the prestage location
			Geometry displayBoundary = prestageLocation.getPslDisplayRectangle();
			assertNotNull("PrestageLocation does not have display boundary.", displayBoundary);
			assertTrue("Prestage location display boundary is NOT a rectangle", displayBoundary.isRectangle() && displayBoundary.getArea() > 0.0);

			endHibernate();

	}
	
	/**
	 * Runs four separate yard 1111 transactions: one to build a block, plan, group and location;
	 * one to delete the group and check that it is left OBSOLETE; one to create a new group under
	 * the same name and check that it is ACTIVE; and one to delete the plan with everything it
	 * owns.
	 */
	public void testDeleteTrackPlanWithObsoletePrestageGroup() {

		final String psgName                 = "PAD";
		final String stackBlockCode          = "STB12";
		final String trackPlanCode           = "TP12";
		// One-element arrays carry gkeys between the callbacks, because anonymous classes can only
		// capture effectively final locals.
		final Serializable[] stackBlkGkey = new Serializable[1];
		final Serializable[] trackPlanGkey = new Serializable[1];
		final Serializable[] psgGkey = new Serializable[1];
		final Serializable[] pslGkey = new Serializable[1];
		
		
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        
        //Set up a stack block, a track plan, a prestage group and a prestage location
	    MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
			    //Create stack block
				AbstractBin model = getYrd1111().getYrdBinModel();
				YardBinModel yardModel = (YardBinModel) _hibernateApi.downcast(model, YardBinModel.class);
			    StackBlock sBlock = StackBlock.findOrCreateStackBlock(yardModel, stackBlockCode);						
				stackBlkGkey[0] = sBlock.getAbnGkey();
				
				//Create ONE Track plan
			    TrackPlan tPlan = TrackPlan.findOrCreateTrackPlan(model, trackPlanCode);
			    trackPlanGkey[0] = tPlan.getAbnGkey();
			    
			    //Create 1 Prestage Group
			    PrestageGroup psg = PrestageGroup.findOrCreatePrestageGroup(tPlan,psgName);
			    psgGkey[0] = psg.getPsgGkey();
			    
			    //Create 1 prestage Location and relate it to the prestage group
			    PrestageLocation psl = PrestageLocation.updateOrCreatePrestageLocation(psg, sBlock, null);				
			    pslGkey[0] = psl.getPslGkey();
			}
		});
	    assertTrueResponseSuccess(mc);
	    
	    //Delete the prestage group and verify that it becomes obsolete
	    mc = ptYard1.invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
				//delete the prestage group
				PrestageGroup psg = (PrestageGroup)_hibernateApi.load(PrestageGroup.class, psgGkey[0]);
				// The assertion that follows expects the deleted group object to report the
				// OBSOLETE life-cycle state.
				_hibernateApi.delete(psg);
				assertTrue("Unable to delete Prestage group", LifeCycleStateEnum.OBSOLETE.equals(psg.getLifeCycleState()));
			}
		});
	    assertTrueResponseSuccess(mc);
	    
	    //Verify that another active prestage group can be created with the same name as the older(deleted) group
	    
	    mc = ptYard1.invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
				//Create another prestage group with the same named as the older one
				TrackPlan tPlan = (TrackPlan)_hibernateApi.load(TrackPlan.class, trackPlanGkey[0]);
				// createPrestageGroup is used rather than findOrCreate, so a new group has to come
				// out under name PAD even though an obsolete group of that name exists.
				PrestageGroup psg = PrestageGroup.createPrestageGroup(tPlan,psgName);
				assertTrue("Unable to create an Active Prestage group entity", psg!= null && LifeCycleStateEnum.ACTIVE.equals(psg.getLifeCycleState()));	
			}
		});
	    assertTrueResponseSuccess(mc);
	    
	    mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			
			@Override
			protected void doInTransaction() {
			    // remove the track plan created above.
			    if(trackPlanGkey[0] != null)
			    {
					// Deletes the plan and the objects it owns, so a rerun's findOrCreate starts
					// clean. The null check skips this if the first callback never set the key.
					AbstractBin.deleteBinAndOwnedObjects(trackPlanGkey[0], true);			    	
			    }
			}
		});
	    assertTrueResponseSuccess(mc);	    
	}

	/**
	 * Makes two vertices with no location, joined by zero-length paths both ways, then deletes the
	 * first through the facade. A domain query by its gkey must then find nothing.
	 */
	public void testDeleteYardVertex() {
		final String vertexId = "307711";
		final String vertexId2 = "307712";
		Serializable vertexGkey = null;
		startHibernateAtYard1111();
		Yard yard = (Yard)_hibernateApi.load(Yard.class, ContextHelper.getYardKey(getTestUserContextAtYrd1111()));
		AbstractBin model = yard.getYrdBinModel();
		Graph graph = Graph.findOrCreateGraph(model, "PRIMARY");
		GraphVertex vertex = GraphVertex.updateOrCreateGraphVertex(graph, vertexId, null);
		vertexGkey = (Serializable)vertex.getGrvGkey();
		GraphVertex vertex2 = GraphVertex.updateOrCreateGraphVertex(graph, vertexId2, null);
		// Paths in both directions mean the deleted vertex is used as the from-vertex of one path
		// and the to-vertex of the other.
		GraphPath graphPath = GraphPath.updateOrCreateGraphPath(graph, vertex, vertex2, 0d, null);
		GraphPath tograph = GraphPath.updateOrCreateGraphPath(graph, vertex2, vertex, 0d, null);
		endHibernate();
		
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
		// The last argument, true, is passed unchanged in every deleteYardVertex call in this
		// suite.
		yardBizFacade.deleteYardVertex(getTestUserContextAtYrd1111(), mc, vertexGkey, true);

		startHibernateAtYard1111();
		DomainQuery dq = QueryUtils.createDomainQuery("GraphVertex")
				.addDqPredicate(PredicateFactory.eq(GraphField.GRV_GKEY, vertexGkey));
		List vertices = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		assertTrue("Graph vertex was NOT deleted", vertices.isEmpty());
		endHibernate();
	}

	/**
	 * Moves vertex 312032 from (50, 200) to (50, 500) through the facade. The path from 312031
	 * must then still end at the moved vertex, and its direct distance must change to 4.
	 */
	public void testMoveYardVertex() {
		final String fromVtxId = "312031";
		final String toVtxId = "312032";
		Serializable toVtxGkey = null;
		Serializable fromVtxGkey = null;
		Serializable yardModelGkey = null;
		Serializable pathGkey = null;
		startHibernateAtYard1111();
		Yard yard = (Yard)_hibernateApi.load(Yard.class, ContextHelper.getYardKey(getTestUserContextAtYrd1111()));
		AbstractBin model = yard.getYrdBinModel();
		yardModelGkey = model.getPrimaryKey();
		Graph graph = Graph.findOrCreateGraph(model, "PRIMARY");
		Point fromVtxPoint = new GeometryFactory().createPoint(new Coordinate(50.0, 100.0));
		GraphVertex fromVertex = GraphVertex.updateOrCreateGraphVertex(graph, fromVtxId, fromVtxPoint);
		fromVtxGkey = fromVertex.getPrimaryKey();
		Point toVtxPoint = new GeometryFactory().createPoint(new Coordinate(50.0, 200.0));
		GraphVertex toVertex = GraphVertex.updateOrCreateGraphVertex(graph, toVtxId, toVtxPoint);
		toVtxGkey = toVertex.getGrvGkey();
		
		LineString pathSpace = new GeometryFactory().createLineString(new Coordinate[] {fromVertex.getGrvLocation().getCoordinate(), toVertex.getGrvLocation().getCoordinate()});
		// Here the path distance is the raw line length, 100, with no division by 100, unlike the
		// row-vertex tests.
		GraphPath path = GraphPath.updateOrCreateGraphPath(graph, fromVertex, toVertex, pathSpace.getLength(), pathSpace);
		pathGkey = path.getPrimaryKey();
		endHibernate();
		
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");

		Coordinate toVtxNewCoord = new Coordinate(50.0, 500.0);
		Point toVtxNewPoint = new GeometryFactory().createPoint(toVtxNewCoord);
		FieldChanges fcs = new FieldChanges();
		// The vertex to update is named by its gkey in string form, placed in the UI id field, and
		// the new point travels in the location field.
		fcs.setFieldChange(YardBizMetafield.GRV_ID_UI_VALUE, toVtxGkey.toString());
		fcs.setFieldChange(GraphField.GRV_LOCATION, toVtxNewPoint);
		String graphName = "PRIMARY";
		// The empty list is the last argument. The graph is chosen by the name PRIMARY within the
		// given model.
		yardBizFacade.createOrUpdateYardVertex(getTestUserContextAtYrd1111(), mc, yardModelGkey, graphName, fcs, new ArrayList<>());
		
		startHibernateAtYard1111();
		toVertex = (GraphVertex)_hibernateApi.load(GraphVertex.class, toVtxGkey);
		assertTrue("Vertex is not moved to new location", toVtxNewCoord.equals(toVertex.getGrvLocation().getCoordinate()));
		path = (GraphPath)_hibernateApi.load(GraphPath.class, pathGkey);
		assertTrue("To vertex of the path is NOT updated", toVertex.equals(path.getGreToVertex()));
		// The vertices now stand 400 apart, from y 100 to y 500, and the expected 4 is 400 / 100,
		// the same scaling the row-vertex tests apply.
		assertTrue("Path space associated to the moved vertex is not updated", path.getGreDirectDistanceM().doubleValue()==4d);
		endHibernate();
		
		//cleanup test data
		yardBizFacade.deleteYardVertex(getTestUserContextAtYrd1111(), mc, fromVtxGkey, true);
		yardBizFacade.deleteYardVertex(getTestUserContextAtYrd1111(), mc, toVtxGkey, true);
	}

	/**
	 * Sends six paths through processYardNodePath into the PRIMARY graph of a dedicated model
	 * KRKYDM, two one-way and four two-way, then checks that the facade's UI segregation puts them
	 * into separate one-way and two-way lists with complete fields.
	 */
	public void testYardPathSegregator() {
		final String myYardId = "KRKYRD24";
		final String myYbmId = "KRKYDM";
		final String vtx1 = "KRKV1";
		final String vtx2 = "KRKV2";
		final String vtx3 = "KRKV3";
		final String vtx4 = "KRKV4";
		final String vtx5 = "KRKV5";
		final String vtx6 = "KRKV6";
		final String vtx7 = "V11";
		final String vtx8 = "+36";
		final String vtx9 = "V12";
		final String vtx10 = "-10";

		Serializable yardModelGkey = null;
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");

		startHibernateAtFcy111();
		Yard myYard = Yard.findOrCreateYard(myYardId, myYardId, getFcy111());
		YardBinModel myYbm = YardBinModel.findOrCreateYardBinModel(myYbmId, myYard);
		yardModelGkey = myYbm.getPrimaryKey();
		// Only the model's paths are purged here, not its vertices, before the paths are rebuilt.
		purgeExistingYardPaths(yardModelGkey);
		endHibernate();

		Point vtx1Location = new GeometryFactory().createPoint(new Coordinate(50.0, 100.0));
		Point vtx2Location = new GeometryFactory().createPoint(new Coordinate(50.0, 1100.0));
		LineString path1Space = new GeometryFactory().createLineString(new Coordinate[] {vtx1Location.getCoordinate(), vtx2Location.getCoordinate()});
		FieldChanges path1Values = getYardPathFieldChanges(vtx1, vtx1Location, vtx2, vtx2Location, Boolean.FALSE, path1Space);
		// Path 1 runs vertically from (50, 100) to (50, 1100) and is flagged one-way, FALSE. The
		// empty key array and the three empty lists are passed in every call.
		yardBizFacade.processYardNodePath(getTestUserContextAtYrd1111(), mc, yardModelGkey, path1Values, new Serializable[0], new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), "PRIMARY");

		Point vtx3Location = new GeometryFactory().createPoint(new Coordinate(1000.0, 100.0));
		Point vtx4Location = new GeometryFactory().createPoint(new Coordinate(1000.0, 1100.0));
		LineString path2Space = new GeometryFactory().createLineString(new Coordinate[] {vtx3Location.getCoordinate(), vtx4Location.getCoordinate()});
		FieldChanges path2Values = getYardPathFieldChanges(vtx3, vtx3Location, vtx4, vtx4Location, Boolean.TRUE, path2Space);
		yardBizFacade.processYardNodePath(getTestUserContextAtYrd1111(), mc, yardModelGkey, path2Values, new Serializable[0], new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), "PRIMARY");

		Point vtx5Location = new GeometryFactory().createPoint(new Coordinate(500.0, 500.0));
		Point vtx6Location = new GeometryFactory().createPoint(new Coordinate(1500.0, 500.0));
		LineString path3Space = new GeometryFactory().createLineString(new Coordinate[] {vtx5Location.getCoordinate(), vtx6Location.getCoordinate()});
		FieldChanges path3Values = getYardPathFieldChanges(vtx5, vtx5Location, vtx6, vtx6Location, Boolean.FALSE, path3Space);
		yardBizFacade.processYardNodePath(getTestUserContextAtYrd1111(), mc, yardModelGkey, path3Values, new Serializable[0], new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), "PRIMARY");

		// Path 4 joins the same vertices 5 and 6 as path 3, but runs through (500, 1000) and
		// (1500, 1000) and is two-way. The same vertex pair is therefore sent once as one-way and
		// once as two-way.
		LineString path4Space = new GeometryFactory().createLineString(new Coordinate[] {vtx5Location.getCoordinate(), new Coordinate(500.0, 1000.0), new Coordinate(1500.0, 1000.0), vtx6Location.getCoordinate()});
		FieldChanges path4Values = getYardPathFieldChanges(vtx5, vtx5Location, vtx6, vtx6Location, Boolean.TRUE, path4Space);
		yardBizFacade.processYardNodePath(getTestUserContextAtYrd1111(), mc, yardModelGkey, path4Values, new Serializable[0], new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), "PRIMARY");

		MetafieldIdList requiredFields = new MetafieldIdList();
		requiredFields.add(GraphField.GRE_PATH_SPACE);
		requiredFields.add(YardCompoundField.GRE_FROM_VERTEX_UI_ID);
		requiredFields.add(YardCompoundField.GRE_TO_VERTEX_UI_ID);
		requiredFields.add(GraphCompoundField.GRE_DIRECT_DISTANCE_M);

		Map<String, List<ValueObject>> pathMap = yardBizFacade.getSegregatedYardPathsForUi(getTestUserContextAtYrd1111(), mc, yardModelGkey, "PRIMARY", requiredFields);

		Point vtx7Location = new GeometryFactory().createPoint(new Coordinate(50.0, 1500.0));
		Point vtx8Location = new GeometryFactory().createPoint(new Coordinate(500.0, 1500.0));
		// The line for path 5 repeats each end vertex as the next interior point, so its four
		// coordinates hold only two distinct points.
		LineString path5Space = new GeometryFactory().createLineString(new Coordinate[] {vtx7Location.getCoordinate(), new Coordinate(50.0, 1500.0), new Coordinate(500.0, 1500.0), vtx8Location.getCoordinate()});
		FieldChanges path5Values = getYardPathFieldChanges(vtx7, vtx7Location, vtx8, vtx8Location, Boolean.TRUE, path5Space);
		yardBizFacade.processYardNodePath(getTestUserContextAtYrd1111(), mc, yardModelGkey, path5Values, new Serializable[0], new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), "PRIMARY");

		Point vtx9Location = new GeometryFactory().createPoint(new Coordinate(1500.0, 2000.0));
		Point vtx10Location = new GeometryFactory().createPoint(new Coordinate(1500.0, 1500.0));
		LineString path6Space = new GeometryFactory().createLineString(new Coordinate[] {vtx9Location.getCoordinate(), new Coordinate(1500.0, 2000.0), new Coordinate(1500.0, 1500.0), vtx10Location.getCoordinate()});
		FieldChanges path6Values = getYardPathFieldChanges(vtx9, vtx9Location, vtx10, vtx10Location, Boolean.TRUE, path6Space);
		yardBizFacade.processYardNodePath(getTestUserContextAtYrd1111(), mc, yardModelGkey, path6Values, new Serializable[0], new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), "PRIMARY");

		// The map is fetched again after paths 5 and 6 exist. This second result is the one the
		// assertions use.
		pathMap = yardBizFacade.getSegregatedYardPathsForUi(getTestUserContextAtYrd1111(), mc, yardModelGkey, "PRIMARY", requiredFields);
		assertTrue("No Yard path found", pathMap != null && !pathMap.isEmpty());

		List<ValueObject> oneWayPaths = pathMap.get("ONE_WAY_PATHS");
		// The expected counts follow from the flags passed in: paths 1 and 3 were sent as FALSE,
		// giving 2 one-way, and paths 2, 4, 5 and 6 as TRUE, giving 4 two-way.
		assertTrue("Expected 2 one-way paths from yard path segregator", oneWayPaths != null && oneWayPaths.size() == 2);

		List<ValueObject> twoWayPaths = pathMap.get("TWO_WAY_PATHS");
		assertTrue("Expected 4 two-way paths from yard path segregator", twoWayPaths != null && twoWayPaths.size() == 4);

		//Validate the attribute value from one-way paths
		validateGrapPathValues(oneWayPaths);

		//Validate the attribute value from two-way paths
		validateGrapPathValues(twoWayPaths);
	}

	/**
	 * Checks that every path in the list has a non-empty line, non-empty from and to UI ids, and a
	 * distance above zero. An empty list passes without any check.
	 */
	private void validateGrapPathValues(List<ValueObject> inPaths) {
		for (ValueObject vObj : inPaths) {
			//check pathSpace geometry
			LineString pathSpace = (LineString)vObj.getFieldValue(GraphField.GRE_PATH_SPACE);
			assertTrue("Yard path geometry is undefined", pathSpace != null && !pathSpace.isEmpty());

			//check from vertex id
			String fromVertex = (String)vObj.getFieldValue(YardCompoundField.GRE_FROM_VERTEX_UI_ID);
			assertTrue("Yard path from vertex is undefined", fromVertex != null && !fromVertex.isEmpty());

			//check to vertex id
			String toVertex = (String)vObj.getFieldValue(YardCompoundField.GRE_TO_VERTEX_UI_ID);
			assertTrue("Yard path to vertex is undefined", toVertex != null && !toVertex.isEmpty());

			//check path distance
			Double distance = (Double)vObj.getFieldValue(GraphCompoundField.GRE_DIRECT_DISTANCE_M);
			assertTrue("Yard path distance is undefined", distance != null && distance > 0.0);
		}
	}

	/**
	 * Packs one path request. The vertex ids go in the biz metafields, while the vertex points go
	 * in the graph's from- and to-vertex fields, and the two-way flag and line go alongside them.
	 */
	private static FieldChanges getYardPathFieldChanges(String inFromVtxId, Point inFromVtxLocation, String inToVtxId, Point inToVtxLocation, Boolean inIsTwoWayPath, LineString inPathSpace) {
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(YardBizMetafield.FROM_VERTEX_ID, inFromVtxId);
		fcs.setFieldChange(GraphField.GRE_FROM_VERTEX, inFromVtxLocation);
		fcs.setFieldChange(YardBizMetafield.TO_VERTEX_ID, inToVtxId);
		fcs.setFieldChange(GraphField.GRE_TO_VERTEX, inToVtxLocation);
		fcs.setFieldChange(YardBizMetafield.GRE_IS_TWO_WAY_PATH, inIsTwoWayPath);
		fcs.setFieldChange(GraphField.GRE_PATH_SPACE, inPathSpace);
		return fcs;
	}

	/**
	 * Must run inside an open session, because it queries and deletes through _hibernateApi. It
	 * selects every path whose graph is owned by the given model, and callers run it before
	 * purgeExistingYardVertices.
	 */
	private void purgeExistingYardPaths(Serializable inYardModelGkey) {

		DomainQuery dq = QueryUtils.createDomainQuery(GraphPath.class.getSimpleName())
				.addDqPredicate(PredicateFactory.eq(GraphCompoundField.GRE_GRAPH_OWNING_BIN, inYardModelGkey));
		List<GraphPath> existingPaths = _hibernateApi.findEntitiesByDomainQuery(dq);
		for (GraphPath path : existingPaths) {
			_hibernateApi.delete(path, true);
		}
	}

	/**
	 * Deletes every vertex of any graph owned by the model, matched by the graph's owning bin.
	 * Callers remove the paths first.
	 */
	private void purgeExistingYardVertices(Serializable inYardModelGkey) {

		DomainQuery dq = QueryUtils.createDomainQuery(GraphVertex.class.getSimpleName())
				.addDqPredicate(PredicateFactory.eq(GraphCompoundField.GRV_GRAPH_OWNING_BIN, inYardModelGkey));
		List<GraphVertex> vertices = _hibernateApi.findEntitiesByDomainQuery(dq);
		for (GraphVertex vertex : vertices) {
			_hibernateApi.delete(vertex, true);
		}
	}

	/**
	 * Builds model YRD2ML with row, column and tier name tables and a one-stack block KRKSK1, and
	 * checks that the stack is named KR01C1. Renaming row 1 and cascading the row table must turn
	 * the name into KRW1C1, and renaming column 1 followed by a regeneration of the whole model
	 * must turn it into KRW1K1.
	 */
	public void testRegenerateBinNames() {
		final String myYardId			= "KRKYRD2";
		final String myYbmId			= "YRD2ML";
		final String stackBlockCode		= "KRKSK1";
		final String slotFullName 		= "KR01C1";
		final String regenSlotFullName1 = "KRW1C1";
		final String regenSlotFullName2 = "KRW1K1";

		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");

		startHibernateAtFcy111();
		Yard myYard = Yard.findOrCreateYard(myYardId, myYardId, getFcy111());
		YardBinModel myYbm = YardBinModel.findOrCreateYardBinModel(myYbmId, myYard);
		Serializable yardModelGkey = myYbm.getPrimaryKey();
		//Create bin name table, for stack blocks
		final String KRKRNM = "KRKR";
		final String KRKCNM = "KRKC";
		final String KRKTNM = "KRKT";
		// The three tables are keyed 1, 2 and 3 within the model. findOrCreate means a rerun
		// reuses them, together with any user names set on their entries.
		BinNameTable rowNameTable = BinNameTable.findOrCreateBinNameTable(1L, KRKRNM, myYbm);

		BinName rowName1 =	BinName.findOrCreateBinName(rowNameTable, 1L, "R01");
		Serializable rowName1Gkey = rowName1.getPrimaryKey();
		BinName rowName2 = BinName.findOrCreateBinName(rowNameTable, 2L, "R02");
		Serializable rowNameTableGkey = rowNameTable.getPrimaryKey();

		BinNameTable columnNameTable = BinNameTable.findOrCreateBinNameTable(2L, KRKCNM, myYbm);
		BinName colName1 = BinName.findOrCreateBinName(columnNameTable, 1L, "C1");
		Serializable columnName1Gkey = colName1.getPrimaryKey();
		BinName.findOrCreateBinName(columnNameTable, 2L, "C2");
		Serializable columnNameTableGkey = columnNameTable.getPrimaryKey();

		BinNameTable tierNameTable = BinNameTable.findOrCreateBinNameTable(3L, KRKTNM, myYbm);
		BinName.findOrCreateBinName(tierNameTable, 1L, "T1");
		BinName.findOrCreateBinName(tierNameTable, 2L, "T2");
		Serializable tierNameTableGkey = tierNameTable.getPrimaryKey();

		endHibernate();

		startHibernateAtFcy111();
		myYbm = (YardBinModel)_hibernateApi.load(YardBinModel.class, yardModelGkey);
		StackBlock stackBlock = StackBlock.findStackBlock(myYbm, stackBlockCode);
		// A block left over from an earlier run is deleted with everything it owns, so that the
		// facade below creates it fresh.
		if(stackBlock != null) {
			AbstractBin.deleteBinAndOwnedObjects(stackBlock.getAbnGkey(), true);
		}
		endHibernate();

		FieldChanges stackBlockChanges = new FieldChanges();
		stackBlockChanges.setFieldChange(BinField.ABN_NAME, stackBlockCode);
		stackBlockChanges.setFieldChange(YardField.AYBLK_LABEL_U_I_FULL_POSITION, "B1R3C2T1");
		stackBlockChanges.setFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST, "B1R3C2");
		stackBlockChanges.setFieldChange(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.TRANSTAINER);
		stackBlockChanges.setFieldChange(YardField.AYBLK_BLOCK_PURPOSE, YardBlockPurposeEnum.BLCK);
		// The row table is used for both the standard and the alternate row convention, and the
		// tier table for tiers. The column table is attached later, in the section request.
		stackBlockChanges.setFieldChange(BlockField.ABL_CONV_ID_ROW_STD, rowNameTableGkey);
		stackBlockChanges.setFieldChange(BlockField.ABL_CONV_ID_ROW_ALT, rowNameTableGkey);
		stackBlockChanges.setFieldChange(BlockField.ABL_CONV_ID_TIER, tierNameTableGkey);

		//Set container vertical tier levels, with Tier 1 on ground.
		stackBlockChanges.setFieldChange(BinField.ABN_Z_INDEX_MIN, 1);
		stackBlockChanges.setFieldChange(BinField.ABN_Z_INDEX_MAX, 1);
		stackBlockChanges.setFieldChange(YardField.STKBLK_DEFAULT_COL_WIDTH_CM, 243.84d);
		stackBlockChanges.setFieldChange(YardField.STKBLK_DEFAULT_ROW_WIDTH_CM,609.6d);

		// A null existing gkey asks for a new block. The two trailing numbers are passed through
		// unchanged.
		Serializable stkBlkGkey = yardBizFacade.createOrUpdateStackBlock(getTestUserContextAtYrd1111(), mc, yardModelGkey, null, stackBlockChanges, 10.0, 100.0);

		//create section for the stack block
		FieldChanges fcs = new FieldChanges();
		// First and last row and column are all 1, which yields one section holding one stack. The
		// stack is found below by row index 1 and column index 1.
		fcs.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_ROW, 1);
		fcs.setFieldChange(YardBizMetafield.FORM_DATA_LAST_ROW, 1);
		fcs.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_COLUMN, 1);
		fcs.setFieldChange(YardBizMetafield.FORM_DATA_LAST_COLUMN, 1);
		fcs.setFieldChange(BlockField.ASN_CONV_ID_COL, columnNameTableGkey);
		yardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUserContextAtYrd1111(), mc, stkBlkGkey, fcs);

		Serializable stackGkey;
		//Validate bin names are set correct after creating blocks from front end
		startHibernateAtYard1111();
		stackBlock = (StackBlock)_hibernateApi.load(StackBlock.class ,stkBlkGkey);
		YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(stackBlock,1L);
		YardStack stack = YardStack.findYardStackFromSectionAndColumnIndex(section, 1L);
		// In the expected names the row name follows a leading K and the column name comes last: K
		// + R01 + C1 gives KR01C1.
		assertTrue("Test data setup : slot name is NOT set correct", stack != null && slotFullName.equals(stack.getAbnName()));
		stackGkey = stack.getAbnGkey();
		endHibernate();

		startHibernateAtYard1111();
		rowName1 = (BinName)_hibernateApi.load(BinName.class, rowName1Gkey);
		// The row's user name is changed from R01 to RW1 and saved with update before the cascade
		// is called.
		rowName1.setFieldValue(BinField.BNM_USER_NAME, "RW1");
		_hibernateApi.update(rowName1);
		endHibernate();

		//cascade the changed row name table to the bins
		yardBizFacade.cascadeNameTableToBins(getTestUserContextAtYrd1111(), mc, new Serializable[]{rowNameTableGkey});
		startHibernateAtYard1111();
		stack = (YardStack)_hibernateApi.load(YardStack.class, stackGkey);
		assertTrue("Slot name is NOT regenerated properly after changing the bin name table", regenSlotFullName1.equals(stack.getAbnName()));
		endHibernate();

		startHibernateAtYard1111();
		colName1 = (BinName)_hibernateApi.load(BinName.class, columnName1Gkey);
		colName1.setFieldValue(BinField.BNM_USER_NAME, "K1");
		_hibernateApi.update(colName1);
		endHibernate();

		// The column rename to K1 is not cascaded. Regenerating the whole model is expected to
		// pick it up, giving K + RW1 + K1 = KRW1K1.
		yardBizFacade.regenerateAllBinsNameInYardModel(getTestUserContextAtYrd1111(), mc, yardModelGkey);

		startHibernateAtYard1111();
		stack = (YardStack)_hibernateApi.load(YardStack.class, stackGkey);
		assertTrue("Slot name is NOT regenerated properly after changing the bin name table and regenerating bin names for all bin under the given yard model", regenSlotFullName2.equals(stack.getAbnName()));
		endHibernate();
	}

	/**
	 * After the model's vertices and paths are purged, a request for one id must return V1. Once a
	 * vertex named V0089 exists, a request for two ids must return V8A and V8B.
	 */
	public void testVertexIdGeneration() {
		final String yardId = "KRKYRD3";
		final String formatedVtxId = "V0089";
		final String firstVtxId = "V1";
		final String generatedId1 = "V8A";
		final String generatedId2 = "V8B";
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");

		startHibernateAtFcy111();
		Serializable yardModelGkey = createOrUpdateYardWithBinModel(yardId, getFcy111());
		YardBinModel yardModel = (YardBinModel)_hibernateApi.load(YardBinModel.class, yardModelGkey);
		Graph graph = Graph.findOrCreateGraph(yardModel, "PRIMARY");
		Serializable primaryGraphGkey = graph.getPrimaryKey();
		
		//Purge existing yard vertices, yard paths
		purgeExistingYardPaths(yardModelGkey);
		purgeExistingYardVertices(yardModelGkey);
		endHibernate();

		// The count argument is 1 here and 2 further down, and the array holds that many ids in
		// order.
		String[] genIds = yardBizFacade.generateVertexId(getTestUserContextAtFcy111(), mc, yardModelGkey, 1, GraphVertexIdProcessor.AUTO_GEN_VERTEX_ID_PREFIX);
		assertNotNull("No ID generated from processor", genIds);
		assertEquals("Generated id of the first vertex for the given yard model does not follow the format", firstVtxId, genIds[0]);


		//store new vertex with formated id
		startHibernateAtFcy111();
		graph = (Graph)_hibernateApi.load(Graph.class, primaryGraphGkey);
		// The vertex is stored with a null location. Only its id is used by the next generation
		// request.
		GraphVertex.updateOrCreateGraphVertex(graph, formatedVtxId, null);
		endHibernate();

		//check the generated id
		genIds = yardBizFacade.generateVertexId(getTestUserContextAtFcy111(), mc, yardModelGkey, 2, GraphVertexIdProcessor.AUTO_GEN_VERTEX_ID_PREFIX);
		assertNotNull("No ID generated from processor", genIds);
		assertEquals("Multiple id generation request - first id from the processor does not follow the format", generatedId1, genIds[0]);
		assertEquals("Multiple id generation request - second id from the processor does not follow the format", generatedId2, genIds[1]);
	}

	/**
	 * Saves two map reference points for model KRKYRD4, checks that exactly two are found, deletes
	 * them all through the facade, and expects none to remain.
	 */
	public void testDeleteYardMapReferencePoint() {
		final String yardId = "KRKYRD4";
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");

		startHibernateAtFcy111();
		Serializable yardModelGkey = createOrUpdateYardWithBinModel(yardId, getFcy111());

		//create 2 test reference points
		YardMapReferencePoint rp1 = new YardMapReferencePoint();
		rp1.setFieldValue(YardField.YMRP_MAP_X_COORD, 10d);
		rp1.setFieldValue(YardField.YMRP_MAP_Y_COORD, 10d);
		rp1.setFieldValue(YardField.YMRP_SPATIAL_X_COORD, 5.391d);
		rp1.setFieldValue(YardField.YMRP_SPATIAL_Y_COORD, 5.491d);
		rp1.setFieldValue(YardField.YMRP_BIN_MODEL, yardModelGkey);
		_hibernateApi.save(rp1);

		YardMapReferencePoint rp2 = new YardMapReferencePoint();
		rp2.setFieldValue(YardField.YMRP_MAP_X_COORD, 50d);
		rp2.setFieldValue(YardField.YMRP_MAP_Y_COORD, 50d);
		rp2.setFieldValue(YardField.YMRP_SPATIAL_X_COORD, 6.391d);
		rp2.setFieldValue(YardField.YMRP_SPATIAL_Y_COORD, 6.491d);
		rp2.setFieldValue(YardField.YMRP_BIN_MODEL, yardModelGkey);
		_hibernateApi.save(rp2);

		YardBinModel ybm = (YardBinModel)_hibernateApi.load(YardBinModel.class, yardModelGkey);
		List<YardMapReferencePoint> referencePoints = YardMapReferencePoint.findYardMapReferencePointsForYardModel(ybm);
		// Exactly two points are required, so points left over from an earlier failed run would
		// break this setup check.
		assertTrue("Test data set up - yard model does NOT have reference point set yet", referencePoints != null && referencePoints.size()==2);
		endHibernate();

		yardBizFacade.deleteYardMapReferencePoints(getTestUserContextAtFcy111(), mc, yardModelGkey, true);

		startHibernateAtFcy111();
		ybm = (YardBinModel)_hibernateApi.load(YardBinModel.class, yardModelGkey);		
		referencePoints = YardMapReferencePoint.findYardMapReferencePointsForYardModel(ybm);
		assertTrue("Yard map reference points are NOT delete from database after calling 'YardBizFacade.deleteYardMapReferencePoints()' api", referencePoints.isEmpty());
		endHibernate();
	}

	/**
	 * Saves two map reference points for model SKXYSHIFTC, then creates origin transform COORDSYS1
	 * through the facade. It checks the id, description, longitude, latitude and 45-degree
	 * rotation against the values sent, then deletes the transform.
	 */
	public void testCreateOrUpdateOriginTransform() {
		final String yardId = "SKXYSHIFTC";
		final String xyshiftId = "COORDSYS1";
		final String xyshiftDesc = "COORDSYS1";
		final Double xyshiftXCoord = 84419.95d;
		final Double xyshiftYCoord = 87496.48d;
		final Double xyshiftLongitude = -118.20855000887d;
		final Double xyshiftLatitude = 33.75376441052d;
		final Double angleOfRotationInDeg = 45d;
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");

		startHibernateAtFcy111();
		Serializable yardModelGkey = createOrUpdateYardWithBinModel(yardId, getFcy111());

		//Create 2 unique map reference points before creating the origin transform
		YardMapReferencePoint referencePoint1 = new YardMapReferencePoint();
		// The two reference points are saved before the transform is created, as the method's own
		// comment says this must happen.
		YardBinTestUtils.setRefPointFields(referencePoint1, yardModelGkey, 1050d, 1414d, -118.2085024d, 33.75198251d);
		_hibernateApi.save(referencePoint1);

		YardMapReferencePoint referencePoint2 = new YardMapReferencePoint();
		YardBinTestUtils.setRefPointFields(referencePoint2, yardModelGkey, 3003d, 2230d, -118.2138996d, 33.7628013d);
		_hibernateApi.save(referencePoint2);
		endHibernate();

		FieldChanges originTransformFcs = new FieldChanges();
		originTransformFcs.setFieldChange(YardField.XYSHIFT_BIN_MODEL, yardModelGkey);
		originTransformFcs.setFieldChange(YardField.XYSHIFT_ID, xyshiftId);
		originTransformFcs.setFieldChange(YardField.XYSHIFT_DESCRIPTION, xyshiftDesc);
		originTransformFcs.setFieldChange(YardField.XYSHIFT_X_COORD, xyshiftXCoord);
		originTransformFcs.setFieldChange(YardField.XYSHIFT_Y_COORD, xyshiftYCoord);
		originTransformFcs.setFieldChange(YardField.XYSHIFT_SPATIAL_X_COORD, xyshiftLongitude);
		originTransformFcs.setFieldChange(YardField.XYSHIFT_SPATIAL_Y_COORD, xyshiftLatitude);
		originTransformFcs.setFieldChange(YardField.XYSHIFT_ROTATION_ANGLE_DEG, angleOfRotationInDeg);

		// A null first key asks for a new transform. The model is given both as an argument and as
		// the XYSHIFT_BIN_MODEL field.
		Serializable originTransformGkey = yardBizFacade.createOrUpdateOriginTransform(getTestUserContextAtFcy111(), mc, null, yardModelGkey, originTransformFcs);

		startHibernateAtYard1111();
		assertNotNull("YardOriginTransform was not created.", originTransformGkey);
		YardOriginTransform xyshift = (YardOriginTransform)_hibernateApi.load(YardOriginTransform.class, originTransformGkey);
		assertEquals(xyshiftId, xyshift.getXyshiftId());
		assertEquals(xyshiftDesc, xyshift.getXyshiftDescription());
		// For X and Y only the presence of a value is checked, not the values 84419.95 and
		// 87496.48 that were sent.
		assertNotNull(xyshift.getXyshiftXCoord());
		assertNotNull(xyshift.getXyshiftYCoord());
		assertEquals(xyshiftLongitude, xyshift.getXyshiftSpatialXCoord());
		assertEquals(xyshiftLatitude, xyshift.getXyshiftSpatialYCoord());
		assertEquals(angleOfRotationInDeg, xyshift.getXyshiftRotationAngleDeg());
		endHibernate();

		// The transform is deleted. The two reference points saved above are left in place.
		yardBizFacade.deleteOriginTransform(getTestUserContextAtFcy111(), mc, originTransformGkey, true);
	}

	/**
	 * Saves two origin transforms for model SKXYSHIFTD directly, deletes each one through the
	 * facade by gkey, and expects the model to have none left.
	 */
	public void testDeleteYardOriginTransform() {
		final String yardId = "SKXYSHIFTD";
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
		Serializable originTransform1Gkey = null;
		Serializable originTransform2Gkey = null;

		startHibernateAtFcy111();
		Serializable yardModelGkey = createOrUpdateYardWithBinModel(yardId, getFcy111());
		YardOriginTransform originTransform1 = new YardOriginTransform();
		setYardOriginTransformFields(originTransform1, yardModelGkey, "SKOT1", "SKOT1", 1000d, 1000d, 4.259806d, 51.286114d, 0d);
		_hibernateApi.save(originTransform1);
		// The gkey is read right after save, inside the session, so it is available for the facade
		// calls after endHibernate.
		originTransform1Gkey = originTransform1.getXyshiftGkey();

		YardOriginTransform originTransform2 = new YardOriginTransform();
		setYardOriginTransformFields(originTransform2, yardModelGkey, "SKOT2", "SKOT2", 2000d, 2000d, 4.2598061d, 51.286115d, 0d);
		_hibernateApi.save(originTransform2);
		originTransform2Gkey = originTransform2.getXyshiftGkey();

		YardBinModel ybm = (YardBinModel)_hibernateApi.load(YardBinModel.class, yardModelGkey);
		List<YardOriginTransform> originTransforms = YardOriginTransform.findYardOriginTransformsForYardModel(ybm);
		assertTrue("Test data set up - yard model does NOT have any origin transform", originTransforms != null && !originTransforms.isEmpty());
		endHibernate();

		yardBizFacade.deleteOriginTransform(getTestUserContextAtFcy111(), mc, originTransform1Gkey, true);
		yardBizFacade.deleteOriginTransform(getTestUserContextAtFcy111(), mc, originTransform2Gkey, true);

		startHibernateAtFcy111();
		ybm = (YardBinModel)_hibernateApi.load(YardBinModel.class, yardModelGkey);
		originTransforms = YardOriginTransform.findYardOriginTransformsForYardModel(ybm);
		assertTrue("Yard Origin Transforms are NOT deleted from database after calling 'YardBizFacade.deleteOriginTransform()' api", originTransforms.isEmpty());
		endHibernate();
	}

	/**
	 * Sets every field an origin transform needs on an unsaved entity. The double arguments are
	 * boxed when they are stored as field values.
	 */
	private static void setYardOriginTransformFields(YardOriginTransform inYardOriginTransform, Serializable inYrdModelGkey, String inXyShiftId, String inXyShiftDescription,
													 double inXCoord, double inYCoord, double inLon, double inLat, double inAngleOfRotationInDeg) {
		inYardOriginTransform.setFieldValue(YardField.XYSHIFT_BIN_MODEL, inYrdModelGkey);
		inYardOriginTransform.setFieldValue(YardField.XYSHIFT_ID, inXyShiftId);
		inYardOriginTransform.setFieldValue(YardField.XYSHIFT_DESCRIPTION, inXyShiftDescription);
		inYardOriginTransform.setFieldValue(YardField.XYSHIFT_X_COORD, inXCoord);
		inYardOriginTransform.setFieldValue(YardField.XYSHIFT_Y_COORD, inYCoord);
		inYardOriginTransform.setFieldValue(YardField.XYSHIFT_SPATIAL_X_COORD, inLon);
		inYardOriginTransform.setFieldValue(YardField.XYSHIFT_SPATIAL_Y_COORD, inLat);
		inYardOriginTransform.setFieldValue(YardField.XYSHIFT_ROTATION_ANGLE_DEG, inAngleOfRotationInDeg);
	}

	/**
	 * Creates two paths between located vertices and one between unlocated ones, all with distance
	 * 0 and no line. The facade must then give the first two a line and a positive distance, and
	 * leave the third without a line.
	 */
	public void testGenerateYardPathSpace() {
		final String yardId = "KRKYRD5";
		final String vtxId1 = "KRKVX1";
		final String vtxId2 = "KRKVX2";
		final String vtxId3 = "KRKVX3";
		final String vtxId4 = "KRKVX4";
		final String vtxId5 = "KRKVX5";
		final String vtxId6 = "KRKVX6";
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");

		startHibernateAtFcy111();
		Serializable yrdMdlGkey = createOrUpdateYardWithBinModel(yardId, getFcy111());
		
		//Purge existing yard vertices, yard paths
		purgeExistingYardPaths(yrdMdlGkey);
		purgeExistingYardVertices(yrdMdlGkey);
		endHibernate();
		
		//Create two paths between located vertices and one path between vertices without location
		startHibernateAtFcy111();		
		YardBinModel yardModel = (YardBinModel)_hibernateApi.load(YardBinModel.class, yrdMdlGkey);
		Graph graph = Graph.findOrCreateGraph(yardModel, "PRIMARY");
		
		// Path 1 runs vertically, from (10, 10) to (10, 1010), and path 2 horizontally, from (50,
		// 50) to (1050, 50). Each is 1000 long.
		Point vtx1Location = new GeometryFactory().createPoint(new Coordinate(10.0, 10.0));
		GraphVertex vtx1 = GraphVertex.updateOrCreateGraphVertex(graph, vtxId1, vtx1Location);
		Point vtx2Location = new GeometryFactory().createPoint(new Coordinate(10.0, 1010.0));
		GraphVertex vtx2 = GraphVertex.updateOrCreateGraphVertex(graph, vtxId2, vtx2Location);
		Point vtx3Location = new GeometryFactory().createPoint(new Coordinate(50.0, 50.0));
		GraphVertex vtx3 = GraphVertex.updateOrCreateGraphVertex(graph, vtxId3, vtx3Location);
		Point vtx4Location = new GeometryFactory().createPoint(new Coordinate(1050.0, 50.0));
		GraphVertex vtx4 = GraphVertex.updateOrCreateGraphVertex(graph, vtxId4, vtx4Location);

		GraphPath path1 = GraphPath.updateOrCreateGraphPath(graph, vtx1, vtx2, 0d, null);
		Serializable path1Gkey = path1.getPrimaryKey();
		GraphPath path2 = GraphPath.updateOrCreateGraphPath(graph, vtx3, vtx4, 0d, null);
		Serializable path2Gkey = path2.getPrimaryKey();
		GraphVertex vtx5 = GraphVertex.updateOrCreateGraphVertex(graph, vtxId5, null);
		GraphVertex vtx6 = GraphVertex.updateOrCreateGraphVertex(graph, vtxId6, null);
		GraphPath path3 = GraphPath.updateOrCreateGraphPath(graph, vtx5, vtx6, 0d, null);
		Serializable path3Gkey = path3.getPrimaryKey();
		endHibernate();

		//call generateYardPathSpaces api
		yardBizFacade.generateYardPathSpaces(getTestUserContextAtFcy111(), mc, yrdMdlGkey);
		
		startHibernateAtFcy111();
		path1 = (GraphPath)_hibernateApi.load(GraphPath.class, path1Gkey);
		assertGeneratedPathSpace(path1);
		
		path2 = (GraphPath)_hibernateApi.load(GraphPath.class, path2Gkey);
		assertGeneratedPathSpace(path2);
		
		path3 = (GraphPath)_hibernateApi.load(GraphPath.class, path3Gkey);
		// Vertices 5 and 6 have no location, so no line can be made for path 3 and it must stay
		// null.
		assertNull("Path with NULL spatial vertices cannot have path space associated to it", path3.getGrePathSpace());
		endHibernate();
	}

	/**
	 * A generated path must have a line and a direct distance above zero. A path still at its
	 * initial 0 fails.
	 */
	private void assertGeneratedPathSpace(GraphPath inGraphPath) {
		assertNotNull("Path does NOT have spatial location", inGraphPath.getGrePathSpace());
		assertTrue("Length of the path is NOT calculated", inGraphPath.getGreDirectDistanceM().doubleValue() > 0d);
	}

	/**
	 * Needs an open session. The one id is used as yard id, yard name and model id, and
	 * findOrCreate lets reruns reuse both the yard and the model.
	 */
	private static Serializable createOrUpdateYardWithBinModel(String inYardId, Facility inFacility) {
		Yard yard = Yard.findOrCreateYard(inYardId, inYardId, inFacility);
		YardBinModel model = YardBinModel.findOrCreateYardBinModel(inYardId, yard);
		return model.getPrimaryKey();
	}

	/**
	 * Creates three vertices in model KRKYRD6, two of them without a location, and expects the
	 * facade to return exactly those two.
	 */
	public void testGetAllNullSpatialYardVertices() {
		final String yardId = "KRKYRD6";
		final String vtxId1 = "KRKVTX1";
		final String vtxId2 = "KRKVTX2";
		final String vtxId3 = "KRKVTX3";
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");

		startHibernateAtFcy111();
		Serializable yardModelGkey = createOrUpdateYardWithBinModel(yardId, getFcy111());

		//Purge existing yard vertices, yard paths
		purgeExistingYardPaths(yardModelGkey);
		purgeExistingYardVertices(yardModelGkey);
		endHibernate();

		startHibernateAtFcy111();
		YardBinModel binModel = (YardBinModel)_hibernateApi.load(YardBinModel.class, yardModelGkey);
		Graph primaryGraph = Graph.findOrCreateGraph(binModel, "PRIMARY");
		GraphVertex.updateOrCreateGraphVertex(primaryGraph, vtxId1, null);
		GraphVertex.updateOrCreateGraphVertex(primaryGraph, vtxId2, null);
		GraphVertex.updateOrCreateGraphVertex(primaryGraph, vtxId3, new GeometryFactory().createPoint(new Coordinate(50, 40)));
		endHibernate();

		List<ValueHolder> nullVertices = yardBizFacade.getAllNullSpatialVertices(getTestUserContextAtFcy111(), mc, yardModelGkey);
		assertNotNull("Yard models has 2 null spatial vertices; but the api returned nothing.", nullVertices);
		assertTrue("Yard models has 2 null spatial vertices; but the api returned " + nullVertices.size(), nullVertices.size() == 2);
	}

	/**
	 * Works at facility 211. It rebuilds berth KRKBER1 with two unlocated markers and one located
	 * marker, and expects the facade to return the two without a location.
	 */
	public void testGetAllNullSpatialBerthMarkers() {
		final String yardId = "KRKYRD7";
		final String berthName = "KRKBER1";
		final String marker1 = "KRKMKR1";
		final String marker2 = "KRKMKR2";
		final String marker3 = "KRKMKR3";
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");

		UserContext uc = getTestUserContextAtFcy211();
		// The session runs under the facility 211 context, and the yard is created at facility 211
		// to match.
		startHibernateWithUser(uc);
		Serializable yardModelGkey = createOrUpdateYardWithBinModel(yardId, getFcy211());

		YardBinModel ybm = (YardBinModel)_hibernateApi.load(YardBinModel.class, yardModelGkey);

		//remove Berth if existing from earlier test
		purgeExistingBerth(ybm, berthName);
		// flush makes the berth delete reach the database before findOrCreateBerth looks up the
		// same name.
		_hibernateApi.flush();

		//create 2 new markers with locations undefined, 1 with defined location
		ybm = (YardBinModel)_hibernateApi.load(YardBinModel.class, yardModelGkey);
		Berth berth = Berth.findOrCreateBerth(ybm, berthName);
		BerthMarker.findOrCreateBerthMarker(berth, marker1, BerthMarkerTypeEnum.BOLLARD);
		BerthMarker.findOrCreateBerthMarker(berth, marker2, BerthMarkerTypeEnum.SLIP);
		BerthMarker markerWithLocation = BerthMarker.findOrCreateBerthMarker(berth, marker3, BerthMarkerTypeEnum.BOLLARD);
		// Only marker 3 gets a point, at (10, 10). It is saved with update, so just the two others
		// should count as unlocated.
		markerWithLocation.setFieldValue(YardField.BHM_LOCATION, new GeometryFactory().createPoint(new Coordinate(10,10)));
		_hibernateApi.update(markerWithLocation);
		endHibernate();

		MetafieldIdList reqFields = new MetafieldIdList();
		// Only the marker name is requested for each returned holder.
		reqFields.add(YardField.BHM_NAME);
		List<ValueHolder> nullMarkers = yardBizFacade.getAllNullSpatialBerthMarkers(getTestUserContextAtFcy211(), mc, yardModelGkey, reqFields);
		assertNotNull("Yard models has 2 null spatial Berth Markers; but the api returned nothing.", nullMarkers);
		assertTrue("Yard models has 2 null spatial Berth Markers; but the api returned " + nullMarkers.size(), nullMarkers.size() == 2);
	}

	/**
	 * Creates yard Y33122 through the yard test helper, gives its model a square polygon, and adds
	 * block S33122 with no sections. The readiness check must then record the empty-block message.
	 */
	public void testYardModelWithEmptyStackBlockForXps() {

		// This code tests that, after a new Yard has been created, the api detects that a stack block is present in the Yard model with no child sections in it.

		String yardId = "Y33122";
		String stackBlockCode = "S33122";
		// Both null arguments are passed as they are. The scope that comes back gives the new
		// yard's gkey.
		YardTestScope testScope = _baseYardTestCase.initializeYardTestScope(yardId, null, null);

		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		// A system user context scoped to the new yard is used both for the session and for the
		// facade call.
		UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, (Long) testScope.getYrdGkey(), Roastery.getBeanFactory());

		startHibernateWithUser(userContext);

		Yard yard = (Yard)_hibernateApi.load(Yard.class,testScope.getYrdGkey());
		YardBinModel yardModel = YardBinModel.findOrCreateYardBinModel(yardId, yard);
		Serializable yardModelGkey = yardModel.getPrimaryKey();

		// The model is given a square polygon, 50 to 100 on each axis, unlike the model in
		// testYardModelReadyForXps, which is left with none.
		LinearRing ring = new GeometryFactory().createLinearRing(new Coordinate[]{new Coordinate(50, 100), new Coordinate(100, 100), new Coordinate(100, 50), new Coordinate(50, 50),new Coordinate(50, 100)});
		yardModel.setFieldValue(BinField.ABN_POLYGON, ring);

		// Create a stack block, but not any sections in it.
		StackBlock.findOrCreateStackBlock(yardModel, stackBlockCode);
		endHibernate();

		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
		// Whether the check returns or throws, the empty-block message must be in the collector. A
		// thrown exception alone does not make the test pass.
		try {
			// The message is checked both after a normal return and in the catch block.
			yardBizFacade.yardBinModelIsReadyForXps(userContext, mc, yardModelGkey);
			assertTrue("Yard Model has a Stack Block with NO section in it; but system does NOT report about it while validating whether the Yard Model is ready for XPS", mc.containsMessage(YardPropertyKeys.YARD__MODEL_HAS_EMPTY_STACK_BLOCK));
		} catch (Exception ex) {
			// Should have added a message to the collector to report the empty stack block in the Yard Model
			assertTrue("Yard Model has a Stack Block with NO section in it; but system does NOT report about it while validating whether the Yard Model is ready for XPS", mc.containsMessage(YardPropertyKeys.YARD__MODEL_HAS_EMPTY_STACK_BLOCK));
		}
	}

	/**
	 * Creates block SSBC with default widths and spacings, clears those defaults on the stored
	 * block, then creates sections for rows 1 to 3 and columns 1 to 4 twice, first with the
	 * 20-foot and then with the 40-foot section length. After each pass every section must carry
	 * the length just sent. The block is deleted at the end.
	 */
	public void testYardSectionPhysicalLengthInCm() {
	  //This code ensures that section length in cm is updated during creation and update of section.

		Serializable modelGkey = null;
		startHibernateAtYard1111();
		AbstractBin model = getYrd1111().getYrdBinModel();
		modelGkey = model.getAbnGkey();
		endHibernate();
		IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		FieldChanges stackBlockFieldChanges = new FieldChanges();
		stackBlockFieldChanges.setFieldChange(BinField.ABN_NAME, TEST_YARD_SECTION_STACK_BLOCK_CODE);
		// The defaults are 1000 for row and column width and 5 for row and column spacing. They
		// are cleared again further down, before any section is made.
		stackBlockFieldChanges.setFieldChange(YardField.STKBLK_DEFAULT_ROW_WIDTH_CM, new Double(1000));
		stackBlockFieldChanges.setFieldChange(YardField.STKBLK_DEFAULT_COL_WIDTH_CM, new Double(1000));
		stackBlockFieldChanges.setFieldChange(YardField.STKBLK_DEFAULT_ROW_SPACING_CM, new Double(5));
		stackBlockFieldChanges.setFieldChange(YardField.STKBLK_DEFAULT_COL_SPACING_CM, new Double(5));
		stackBlockFieldChanges.setFieldChange(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.TRANSTAINER);
		Serializable stackBlockGkey = yardBizFacade.createOrUpdateStackBlock(getTestUserContextAtYrd1111(), mc, modelGkey, null, stackBlockFieldChanges, 0.0, 0.0);

		// The collector's text is used as the failure message, so any error it holds appears in
		// the report.
		assertFalse(mc.toString(), mc.hasError());
		startHibernateAtYard1111();
		AbstractBin model1 = getYrd1111().getYrdBinModel();
		AbstractBin stackBlockAbn = model1.findDescendantBinFromInternalSlotString(TEST_YARD_SECTION_STACK_BLOCK_CODE, null);
		assertNotNull(stackBlockAbn);
		// All four defaults are nulled on the stored block. The section requests below therefore
		// cannot take widths or spacings from them.
		stackBlockAbn.setFieldValue(YardField.STKBLK_DEFAULT_COL_WIDTH_CM, null);
		stackBlockAbn.setFieldValue(YardField.STKBLK_DEFAULT_ROW_WIDTH_CM, null);
		stackBlockAbn.setFieldValue(YardField.STKBLK_DEFAULT_ROW_SPACING_CM, null);
		stackBlockAbn.setFieldValue(YardField.STKBLK_DEFAULT_COL_SPACING_CM, null);
		assertNull(stackBlockAbn.getFieldValue(YardField.STKBLK_DEFAULT_ROW_WIDTH_CM));

		endHibernate();
		FieldChanges createSectionFieldChanges = new FieldChanges();
		createSectionFieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_ROW, 1);
		createSectionFieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_ROW, 3);
		createSectionFieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_COLUMN, 1);
		createSectionFieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_COLUMN, 4);
		// The same field-change object goes through both calls. The helper overwrites its length,
		// so the second pass sends the 40-foot value.
		createYardSectionsAndTestSectionLength(yardBizFacade, mc, stackBlockGkey, createSectionFieldChanges, YardBinModel.SECTION_LENGTH_20_FEET_IN_CM);
		createYardSectionsAndTestSectionLength(yardBizFacade, mc, stackBlockGkey, createSectionFieldChanges, YardBinModel.SECTION_LENGTH_40_FEET_IN_CM);
		AbstractBin.deleteBinAndOwnedObjects(stackBlockGkey, mc, true);
		assertFalse(mc.toString(), mc.hasError());
	}

    /**
     * Sets the section length on the caller's FieldChanges, which changes them in place, creates
     * or updates the sections, and reads them back with the length field. Three sections are
     * expected, matching rows 1 to 3, not the four columns, and every one must hold exactly the
     * length sent.
     */
    private void createYardSectionsAndTestSectionLength(IYardBizFacade inYardBizFacade, MessageCollector inMc, Serializable inStackBlockGkey, FieldChanges inCreateSectionFieldChanges, Double inSectionPhysicalLength) {
        inCreateSectionFieldChanges.setFieldChange(YardField.YRDSCTN_SECTION_LENGTH_CM, inSectionPhysicalLength);
        inYardBizFacade.createOrUpdateYardSectionsForStackBlock(getTestUserContextAtYrd1111(), inMc, inStackBlockGkey, inCreateSectionFieldChanges);
      assertFalse(inMc.toString(), inMc.hasError());
      MetafieldIdList requiredFields = new MetafieldIdList();
      requiredFields.add(YardField.YRDSCTN_SECTION_LENGTH_CM);
      QueryResult sections = inYardBizFacade.getYardSectionsForYardBlock(getTestUserContextAtYrd1111(), inMc, inStackBlockGkey, requiredFields);
      assertTrue(sections.getTotalResultCount() == 3);
      for (int i = 0; i < sections.getTotalResultCount(); i++) {
          Double sectionPhysicalLength = (Double) sections.getValue(i, YardField.YRDSCTN_SECTION_LENGTH_CM);
          assertTrue(inSectionPhysicalLength.equals(sectionPhysicalLength));
      }
    }

	/**
	 * Deletes the named berth and everything it owns, if it exists. It needs an open session, and
	 * a missing berth is simply skipped.
	 */
	private void purgeExistingBerth(YardBinModel inOwningYardModel, String inBerthCode) {
		Berth berth = Berth.findBerthFromModelAndCode(inOwningYardModel, inBerthCode);
		if (berth != null) {
			AbstractBin.deleteBinAndOwnedObjects(berth.getPrimaryKey(), true);
		}
	}

	/**
	 * Deletes the named track plan under the given bin, together with the bins it owns. If there
	 * is no such plan it does nothing.
	 */
	private void purgeExistingTrackPlan(AbstractBin inParentBin, String inPlanName) {
		TrackPlan trackPlan = TrackPlan.findTrackPlanFromParentBinAndName(inParentBin, inPlanName);
		if (trackPlan != null) {
			AbstractBin.deleteBinAndOwnedObjects(trackPlan.getPrimaryKey(), true);
		}
	}

	/**
	 * Hands this test case to the nested class, which drives the sessions through the
	 * BaseArgoTestCase methods.
	 */
	public void testApiDataWhenWritingYardFile() {
		  ApiDataTest.doApiDataTest(this);
	}


	/**
	 * Builds a non-stack block, a stack block with sections, a track plan and a rail track in yard
	 * 1111's model, then compiles the yard file for the model. Any collector error fails the test.
	 * The four codes name the bins that the cleanup removes both before and after the run.
	 */
	private static class ApiDataTest {
		static final String TEST_NON_STACK_BLOCK_CODE = "YBFN";
		static final String TEST_STACK_BLOCK_CODE = "YBFS";
		static final String TEST_TRACK_PLAN_CODE = "YBFP";
		static final String TEST_TRACK_CODE = "YFT";
		
		/**
		 * Runs the cleanup first, so that leftovers from an aborted run cannot collide with the
		 * codes created here. Each facade call is followed by an error check on the shared
		 * collector.
		 */
		public static void doApiDataTest(BaseArgoTestCase inBaseArgoTestCase) {
			//clean existing yard block if there
			doCleanup(inBaseArgoTestCase);
			Serializable modelGkey = null;
			inBaseArgoTestCase.startHibernateAtYard1111();
			AbstractBin model = inBaseArgoTestCase.getYrd1111().getYrdBinModel();
			modelGkey = model.getAbnGkey();
			inBaseArgoTestCase.endHibernate();
			IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
			MessageCollector mc = MessageCollectorFactory.createMessageCollector();
			FieldChanges nonStackBlockFieldChanges = new FieldChanges();
			nonStackBlockFieldChanges.setFieldChange(BinField.ABN_NAME, TEST_NON_STACK_BLOCK_CODE);
			// The non-stack block is LOGICAL with purpose GRND, and the stack block below is a
			// TRANSTAINER.
			nonStackBlockFieldChanges.setFieldChange(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.LOGICAL);
			nonStackBlockFieldChanges.setFieldChange(YardField.AYBLK_BLOCK_PURPOSE, YardBlockPurposeEnum.GRND);
			yardBizFacade.createOrUpdateNonStackBlock(inBaseArgoTestCase.getTestUserContextAtYrd1111(),mc, modelGkey, null, nonStackBlockFieldChanges);
			assertFalse(mc.toString(), mc.hasError());
			//"Create a stack block with default properties"
			FieldChanges stackBlockFieldChanges = new FieldChanges(); 
			stackBlockFieldChanges.setFieldChange(BinField.ABN_NAME, TEST_STACK_BLOCK_CODE);
			stackBlockFieldChanges.setFieldChange(YardField.STKBLK_DEFAULT_ROW_WIDTH_CM, new Double(1000));
			stackBlockFieldChanges.setFieldChange(YardField.STKBLK_DEFAULT_COL_WIDTH_CM, new Double(1000));
			stackBlockFieldChanges.setFieldChange(YardField.STKBLK_DEFAULT_ROW_SPACING_CM, new Double(5));
			stackBlockFieldChanges.setFieldChange(YardField.STKBLK_DEFAULT_COL_SPACING_CM, new Double(5));
			stackBlockFieldChanges.setFieldChange(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.TRANSTAINER);
			Serializable stackBlockGkey = yardBizFacade.createOrUpdateStackBlock(inBaseArgoTestCase.getTestUserContextAtYrd1111(), mc, modelGkey, null, stackBlockFieldChanges, 0.0, 0.0);
			assertFalse(mc.toString(), mc.hasError());
			inBaseArgoTestCase.startHibernateAtYard1111();
			AbstractBin model1 = inBaseArgoTestCase.getYrd1111().getYrdBinModel();
			AbstractBin stackBlockAbn = model1.findDescendantBinFromInternalSlotString(TEST_STACK_BLOCK_CODE, null);
			assertNotNull(stackBlockAbn);
			// The stack block's defaults are cleared before its sections are created, the same way
			// as in testYardSectionPhysicalLengthInCm.
			stackBlockAbn.setFieldValue(YardField.STKBLK_DEFAULT_COL_WIDTH_CM, null);
			stackBlockAbn.setFieldValue(YardField.STKBLK_DEFAULT_ROW_WIDTH_CM, null);
			stackBlockAbn.setFieldValue(YardField.STKBLK_DEFAULT_ROW_SPACING_CM, null);
			stackBlockAbn.setFieldValue(YardField.STKBLK_DEFAULT_COL_SPACING_CM, null);

			assertNull(stackBlockAbn.getFieldValue(YardField.STKBLK_DEFAULT_ROW_WIDTH_CM));

			inBaseArgoTestCase.endHibernate();
			FieldChanges createSectionFieldChanges = new FieldChanges();
			createSectionFieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_ROW, 1);
			createSectionFieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_ROW, 3);
			createSectionFieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_FIRST_COLUMN, 1);
			createSectionFieldChanges.setFieldChange(YardBizMetafield.FORM_DATA_LAST_COLUMN, 4);
			yardBizFacade.createOrUpdateYardSectionsForStackBlock(inBaseArgoTestCase.getTestUserContextAtYrd1111(), mc, stackBlockGkey, createSectionFieldChanges);
			assertFalse(mc.toString(), mc.hasError());
			// The plan outline spans x 0 to 520 and y 980 to 1030. The track centreline below runs
			// along y 1000 from x 20 to 500, inside it.
			LinearRing ring = new GeometryFactory().createLinearRing(new Coordinate[]{
					new Coordinate(0.0, 1030.0), new Coordinate(520.0, 1030.0), new Coordinate(520.0, 980.0), new Coordinate(0.0, 980.0), new Coordinate(0.0, 1030.0)});
			FieldChanges createTrackPlanFieldChanges = new FieldChanges();
			createTrackPlanFieldChanges.setFieldChange(BinField.ABN_NAME, TEST_TRACK_PLAN_CODE);
			createTrackPlanFieldChanges.setFieldChange(BinField.ABN_POLYGON, ring);
			// A null existing gkey asks for a new plan, and the returned gkey becomes the parent
			// of the rail track.
			Serializable trackPlanGkey = yardBizFacade.createOrUpdateTrackPlan(inBaseArgoTestCase.getTestUserContextAtYrd1111(), mc, modelGkey, null, createTrackPlanFieldChanges);
			assertFalse(mc.toString(), mc.hasError());
			FieldChanges createRailTrackFieldChanges = new FieldChanges();
			createRailTrackFieldChanges.setFieldChange(BinField.ABN_NAME, TEST_TRACK_CODE);
			Geometry lineString = new GeometryFactory().createLineString(new Coordinate[] {new Coordinate(20.0, 1000.0), new Coordinate(500.0, 1000.0)});
			createRailTrackFieldChanges.setFieldChange(BinField.ABN_CENTERLINE, lineString);
			createRailTrackFieldChanges.setFieldChange(YardBizMetafield.TPT_TRACK_WIDTH, 2.0);
			// The track width and the spot length are both 2.0.
			createRailTrackFieldChanges.setFieldChange(YardBizMetafield.TPS_SPOT_LENGTH, 2.0);
			yardBizFacade.createOrUpdateRailTrack(inBaseArgoTestCase.getTestUserContextAtYrd1111(), mc, trackPlanGkey, createRailTrackFieldChanges);
			assertFalse(mc.toString(), mc.hasError());
			// Compiles the yard file from the whole model, including the bins just added. Only the
			// absence of collector errors is checked.
			yardBizFacade.generateCompiledYardFileForYardModel(inBaseArgoTestCase.getTestUserContextAtYrd1111(),mc,modelGkey);
			assertFalse(mc.toString(), mc.hasError());
			doCleanup(inBaseArgoTestCase);
		}
		
		//delete the test bins if they exist
		private static void doCleanup(BaseArgoTestCase inBaseArgoTestCase) {
			Serializable modelGkey = null;
			inBaseArgoTestCase.startHibernateAtYard1111();
			AbstractBin model = inBaseArgoTestCase.getYrd1111().getYrdBinModel();
			modelGkey = model.getAbnGkey();
			deleteBinByName(model, TEST_NON_STACK_BLOCK_CODE);
			deleteBinByName(model, TEST_STACK_BLOCK_CODE);
			deleteBinByName(model, TEST_TRACK_PLAN_CODE);
			deleteBinByName(model, TEST_TRACK_CODE);
			inBaseArgoTestCase.endHibernate();
		}
		
		/**
		 * Looks the bin up by slot string under the model. If it is found, the bin and the objects
		 * it owns are deleted, and any error in this call's own collector fails the test. A bin
		 * that is not found is skipped.
		 */
		private static void deleteBinByName(AbstractBin inModel, String inSlotName) {
			MessageCollector mc = MessageCollectorFactory.createMessageCollector();
			AbstractBin bin = inModel.findDescendantBinFromInternalSlotString(inSlotName, null);
			if(bin != null) {
				AbstractBin.deleteBinAndOwnedObjects(bin.getAbnGkey(), mc, true);				
				assertFalse(mc.toString(), mc.hasError());
			}
		}
	};

	public static final Logger LOGGER = Logger.getLogger(YardBizFacadeSaTestSuite.class);
    /**
     * Created in setUp and cleared in tearDown, so it is set only while a test method runs.
     */
    private BaseYardTestCase _baseYardTestCase;
			

	/**
	 * Block code used by testYardSectionPhysicalLengthInCm, which creates and deletes this block
	 * within the one test.
	 */
	private static final String	TEST_YARD_SECTION_STACK_BLOCK_CODE = "SSBC";

	
	/**
	 * The read-only tests expect yard 1111's seeded model to hold block E, section E04 and stack
	 * E04B.
	 */
	private static final String SAMPLE_BLOCK_NAME = "E";
    private static final String SAMPLE_SECTION_NAME = "E04";
    private static final String SAMPLE_STACK_NAME = "E04B";

	private static final String TZ_BLOCK_CODE = "43125W";
	/**
	 * FIRST_COLUMN to LAST_COLUMN and FIRST_ROW to LAST_ROW, 1 to 8 each, set the 8 by 8 grid of
	 * block BLRV in testCreateRowVerticesAndPathsUsingBlockBinPath.
	 */
	private static final int FIRST_COLUMN = 1;
    private static final int LAST_COLUMN = 8; 
    private static final int FIRST_TZ_ROW = 21;
	private static final int LAST_TZ_ROW = 21;

	private static final String ROW_VERTEX_BLOCK = "BLRV";
	private static final int FIRST_ROW = 1;
	private static final int LAST_ROW = 8;
}
