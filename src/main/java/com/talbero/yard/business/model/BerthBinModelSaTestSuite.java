/*
 * Tests how berth models are built, mapped and persisted: berths, bollards, slips, divisions, user
 * and terminal ranges, and their link to yard bin models, complexes and waterfront geometry. Each
 * test runs its steps as a series of separate persistence transactions, each under a user context
 * scoped to the operator, complex, facility or yard it touches. Gkeys found in one transaction
 * reach the next through instance fields or final holder objects, because callbacks return
 * nothing. Helper methods clone a yard bin model and its berth model into a new scope, snapshot
 * berth models into BerthModelInfo for comparison, and write and read berths text files so that an
 * export-then-import round trip can be checked against the source.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.api.IEntitySetManager;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.BollardLocation;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.unit.LengthUnit;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinCopier;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.xpscache.util.HexString;
import com.talbero.yard.YardField;
import com.talbero.yard.business.ArgoBerthModelUtils;
import com.talbero.yard.business.api.YardBinOwnedEntitiesFilterFactory;
import com.talbero.yard.business.atoms.BerthMarkerTypeEnum;
import com.talbero.yard.business.atoms.BerthRangeTypeEnum;
import com.talbero.yard.business.atoms.LinearOriginEnum;
import com.talbero.yard.portal.IYardBizFacade;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineSegment;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.hibernate.FlushMode;
import org.jetbrains.annotations.NotNull;

/**
 * JUnit 3 test case. TestSuite(Class) creates a separate instance for each test method, so every
 * gkey field below starts out null in each test.
 */
public class BerthBinModelSaTestSuite extends BaseYardTestCase {

	public BerthBinModelSaTestSuite(final String inS) {
		super(inS);
	}

	public static Test suite() {
		// Collects every public void test method of this class into the suite, each run on its own
		// instance.
		return new TestSuite(BerthBinModelSaTestSuite.class);
	}

	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
	}
	
	@Override
	protected void tearDown() throws Exception
	{
		super.tearDown();
	}

	public void testLpcBerthModelGeneration()
	{
		// Both data files are handed to initializeYardTestScope, which builds the yard that the
		// generation test then reads.
		final String yardFileName = "testdata/lpc_yard.nyd";	//used to create our test yard model
		final String berthsTextFileName = "testdata/lpc_berths.txt";	//used to create our test berth model
		final String	yardCode = "(PC";	//code of Test Yard to find
		final String modelName = "Cashin Quay";	//name of model to expect
		final String sampleBerthCode = "C3";	//code of a sample berth
		final String berthIngressVertexId = "1";	//ingress vertex id of sample berth
		final String sampleMarkerName = "440";	// name of a sample bollard
		final String bollardIngressVertexId = "1";	//ingress vertex id of sample bollard
		// These become the Point passed to doBerthModelGenerationTest as inMarkerTestPoint.
		final int markerTestX = 14000;	// x location from which to find bollard/berth
		final int markerTestY = 0;	// y location from which to find bollard/berth
		//these locations are measured in centimeters in user units
		final double userRangeStart = UnitUtils.convertTo(200.0, LengthUnit.METERS, LengthUnit.CENTIMETERS);	// start of user range
		final double userRangeEnd = UnitUtils.convertTo(210.0, LengthUnit.METERS, LengthUnit.CENTIMETERS);	// end of user range

		// yts carries the operator, complex, facility and yard gkeys that later steps read, for
		// example the facility gkey used to build a facility-scoped context.
		final YardTestScope yts = initializeYardTestScope(yardCode, yardFileName, berthsTextFileName);
		try {
			// The ingress vertex ids are both "1", so the generated berth path and the sample
			// bollard must both enter the graph at vertex "1".
			doBerthModelGenerationTest(yts, modelName, sampleBerthCode, 
					sampleMarkerName, yardCode,
					new GeometryFactory().createPoint(new Coordinate(markerTestX, markerTestY)),
					userRangeStart, userRangeEnd,
					berthIngressVertexId, bollardIngressVertexId);
		} catch (BizViolation inBizViolation) {
			// A BizViolation thrown while the yard model is being built fails the test here
			// instead of propagating out of the test method.
			fail();
		}
		//look up the yard bin model gkey in a separate transaction
		sessionForYard1111().invokeRunnable(() -> {
			final Yard yard = HibernateApi.getInstance().load(Yard.class, yts.getYrdGkey());
			final AbstractBin yardBinModelAbn = yard.getYrdBinModel();
			this._ybmGkey = (Serializable)(yardBinModelAbn.getAbnGkey());
		}).throwIfError();

		final IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
		final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		// The test expects at least one berth marker with no spatial location in the generated
		// model. Null is passed for the last argument.
		final List<ValueHolder> nullBerthMarkers = yardBizFacade.getAllNullSpatialBerthMarkers(getTestUserContext(),  mc, this._ybmGkey,  null);
		assertFalse(nullBerthMarkers.isEmpty());
	}

	public void testAgwBerthModelGeneration()
	{
		// Same flow as the LPC test, but with null ingress vertex ids and null range bounds, so
		// doBerthModelGenerationTest skips the vertex and division checks and only checks the
		// model name, the berth and the bollard.
		final String yardFileName = "testdata/agw_yard.nyd";
		final String berthsTextFileName = "testdata/agw_berths.txt";
		final String	yardCode = "(GW";
		final String modelName = "K1700";
		final String sampleBerthCode = "K1710";
		final String sampleMarkerName = "B66";
		final int markerTestX = 120000;
		final int markerTestY = 0;
		//there is no user range on this yard model
		final Double userRangeStart = null;
		final Double userRangeEnd = null;
		final YardTestScope yts = initializeYardTestScope(yardCode, yardFileName, berthsTextFileName);
		try {
			doBerthModelGenerationTest(yts, modelName, sampleBerthCode, 
					sampleMarkerName, yardCode,
					new GeometryFactory().createPoint(new Coordinate(markerTestX, markerTestY)),
					userRangeStart, userRangeEnd,
					null, null);
		} catch (BizViolation inBizViolation) {
			fail();
		}		
	}
	
	public void testDpwAusBerthModelGeneration()
	{
		// Same checks as the AGW case, run against the DPW data files, with berth "5" and bollard
		// "A21" as samples.
		final String yardFileName = "testdata/dpwaus_yard.nyd";
		final String berthsTextFileName = "testdata/dpwaus_berths.txt";
		final String	yardCode = "(US";
		final String modelName = "PBT Quay";
		final String sampleBerthCode = "5";
		final String sampleMarkerName = "A21";
		final int markerTestX = 33900;
		final int markerTestY = 0;
		//there is no user range on this yard model
		final Double userRangeStart = null;
		final Double userRangeEnd = null;
		final YardTestScope yts = initializeYardTestScope(yardCode, yardFileName, berthsTextFileName);
		try {
			doBerthModelGenerationTest(yts, modelName, sampleBerthCode, 
					sampleMarkerName, yardCode,
					new GeometryFactory().createPoint(new Coordinate(markerTestX, markerTestY)),
					userRangeStart, userRangeEnd,
					null, null);
		} catch (BizViolation inBizViolation) {
			fail();
		}		
	}
	
	public void testBerthGeometryManipulations()
	{
        //first create a test berth model
        //set up a waterfront line with several vertices.
		//first make a line from a sequence of coordinates, which correspond to
		//stations of the line.  In other words, distance is measured from the
		//first coordinate of the linestring
		//make sure that some of the measurements that we will use are not on a vertex
		final Coordinate waterfrontCoordinate1 = new Coordinate(UnitUtils.convertTo(500.0, LengthUnit.METERS, LengthUnit.CENTIMETERS),
				UnitUtils.convertTo(500.0, LengthUnit.METERS, LengthUnit.CENTIMETERS));
		// In centimeters the waterfront runs (50000,50000) → (71000,50000) → (101000,80000). The
		// first segment is 21000 cm long and flat. The second rises at 45° and is 30000·√2 ≈ 42426
		// cm long, so the whole line is about 63426 cm and every test offset lies on it.
		final Coordinate waterfrontCoordinate2 = new Coordinate(UnitUtils.convertTo(710.0, LengthUnit.METERS, LengthUnit.CENTIMETERS),
				UnitUtils.convertTo(500.0, LengthUnit.METERS, LengthUnit.CENTIMETERS));
		final Coordinate waterfrontCoordinate3 = new Coordinate(UnitUtils.convertTo(1010.0, LengthUnit.METERS, LengthUnit.CENTIMETERS),
				UnitUtils.convertTo(800.0, LengthUnit.METERS, LengthUnit.CENTIMETERS));
		final Coordinate[] waterfrontCoordinates = new Coordinate[]
		                                                    {waterfrontCoordinate1, waterfrontCoordinate2,
				waterfrontCoordinate3};
		final LineString waterfrontLine = new GeometryFactory().createLineString(waterfrontCoordinates);
		//for test purposes, we will calculate the x,y points corresponding to the following distances
		final List<Double> offsets = new ArrayList<Double>();
		// In centimeters the offsets are 0, 10000, 20000, 21000, 31000 and 41000. They are fed
		// forward to getCoordinateFromOffsets and later compared against the offsets read back
		// from the perturbed points.
		offsets.add(UnitUtils.convertTo(0.0, LengthUnit.METERS, LengthUnit.CENTIMETERS));	//at vertex 1
		offsets.add(UnitUtils.convertTo(100.0, LengthUnit.METERS, LengthUnit.CENTIMETERS));	//along vertex 1 to vertex 2
		offsets.add(UnitUtils.convertTo(200.0, LengthUnit.METERS, LengthUnit.CENTIMETERS));	//along vertex 1 to vertex 2
		// 210 m equals the exact length of the first segment, so this offset lands on vertex 2,
		// which is where c4 is placed.
		offsets.add(UnitUtils.convertTo(210.0, LengthUnit.METERS, LengthUnit.CENTIMETERS));	//slightly past vertex 2
		offsets.add(UnitUtils.convertTo(310.0, LengthUnit.METERS, LengthUnit.CENTIMETERS));	//along segment from vertex 2 to vertex 3
		offsets.add(UnitUtils.convertTo(410.0, LengthUnit.METERS, LengthUnit.CENTIMETERS));	//further along segment from vertex 2 to vertex 3
		//theoretically, these measurements should resemble the following x,y points
		final Coordinate c1 = new Coordinate(UnitUtils.convertTo(500.0, LengthUnit.METERS, LengthUnit.CENTIMETERS),
				UnitUtils.convertTo(500.0, LengthUnit.METERS, LengthUnit.CENTIMETERS));	//same as vertex 1
		final Coordinate c2 = new Coordinate(UnitUtils.convertTo(600.0, LengthUnit.METERS, LengthUnit.CENTIMETERS),
				UnitUtils.convertTo(500.0, LengthUnit.METERS, LengthUnit.CENTIMETERS));	//100m over from vertex 1	
		final Coordinate c3 = new Coordinate(UnitUtils.convertTo(700.0, LengthUnit.METERS, LengthUnit.CENTIMETERS),
				UnitUtils.convertTo(500.0, LengthUnit.METERS, LengthUnit.CENTIMETERS));	//200m over from vertex 1
		final Coordinate c4 = new Coordinate(UnitUtils.convertTo(710.0, LengthUnit.METERS, LengthUnit.CENTIMETERS),
				UnitUtils.convertTo(500.0, LengthUnit.METERS, LengthUnit.CENTIMETERS));	//210m over from vertex 1
		// 100 m along the 45° segment adds 100/√2 ≈ 70.71 m to both x and y, giving about (78071,
		// 57071) cm. c6 uses 200 m and lands at about (85142, 64142) cm.
		final Coordinate c5 = new Coordinate(UnitUtils.convertTo(710.0 + (100.0 / Math.sqrt(2)), LengthUnit.METERS, LengthUnit.CENTIMETERS),
				UnitUtils.convertTo(500.0 + (100.0 / Math.sqrt(2)), LengthUnit.METERS, LengthUnit.CENTIMETERS));	//310m over from vertex 1
		final Coordinate c6 = new Coordinate(UnitUtils.convertTo(710.0 + (200.0 / Math.sqrt(2)), LengthUnit.METERS, LengthUnit.CENTIMETERS),
				UnitUtils.convertTo(500.0 + (200.0 / Math.sqrt(2)), LengthUnit.METERS, LengthUnit.CENTIMETERS));	//410m over from vertex 1
		final List<Coordinate> coordinates = new ArrayList<Coordinate>();
		coordinates.add(c1);
		coordinates.add(c2);
		coordinates.add(c3);
		coordinates.add(c4);
		coordinates.add(c5);
		coordinates.add(c6);
		final List<Coordinate> perturbedCoordinates = new ArrayList<Coordinate>();
		// Converting 30 cm to meters gives 0.3, and that value is used directly in these
		// centimeter coordinates, so each point moves by 0.3 cm. At -90° the move is (0, -0.3),
		// perpendicular to the flat first segment, so projecting the point back onto the line
		// should give the same offset.
		final Coordinate c1Perturbed = perturbCoordinate(c1, UnitUtils.convertTo(30.0, LengthUnit.CENTIMETERS, LengthUnit.METERS), -90);
		final Coordinate c2Perturbed = perturbCoordinate(c2, UnitUtils.convertTo(30.0, LengthUnit.CENTIMETERS, LengthUnit.METERS), -90);
		final Coordinate c3Perturbed = perturbCoordinate(c3, UnitUtils.convertTo(30.0, LengthUnit.CENTIMETERS, LengthUnit.METERS), -90);
		// At -45° the move is about (0.212, -0.212), perpendicular to the second segment's (1,1)
		// direction. c4 sits on the vertex between the segments and uses this second normal.
		final Coordinate c4Perturbed = perturbCoordinate(c4, UnitUtils.convertTo(30.0, LengthUnit.CENTIMETERS, LengthUnit.METERS), -45);
		final Coordinate c5Perturbed = perturbCoordinate(c5, UnitUtils.convertTo(30.0, LengthUnit.CENTIMETERS, LengthUnit.METERS), -45);
		final Coordinate c6Perturbed = perturbCoordinate(c6, UnitUtils.convertTo(30.0, LengthUnit.CENTIMETERS, LengthUnit.METERS), -45);
		perturbedCoordinates.add(c1Perturbed);
		perturbedCoordinates.add(c2Perturbed);
		perturbedCoordinates.add(c3Perturbed);
		perturbedCoordinates.add(c4Perturbed);
		perturbedCoordinates.add(c5Perturbed);
		perturbedCoordinates.add(c6Perturbed);
		UserContext userContext = getTestUserContextAtFcy111();
		com.talbero.framework.persistence.hibernate.PersistenceTemplate pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
		// The first transaction records the yard, bin model and complex gkeys in fields, then
		// clears every bollard location, so later placement has to come from
		// placeBerthObjectsOnWaterfront.
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				final Yard yard = getYrd1111();
				assertNotNull(yard);
				_yrdGkey = yard.getYrdGkey();
				final AbstractBin bin = yard.getYrdBinModel();
				assertNotNull(bin);
				final YardBinModel yardBinModel = HibernateApi.getInstance().downcast(bin, YardBinModel.class);
				assertNotNull(yardBinModel);
				_ybmGkey = yardBinModel.getAbnGkey();
				final Facility facility = yard.getYrdFacility();
				assertNotNull(facility);
				final Complex complex = facility.getFcyComplex();
				assertNotNull(complex);
				_cpxGkey = complex.getCpxGkey();
				assertNotNull(_cpxGkey);
				//NULL out the berth markers
				List<BerthMarker> bollards = BerthMarker.findBerthMarkersInYardModel(yardBinModel);
				for (BerthMarker bollard : bollards)
				{
					bollard.setBhmLocation(null);
				}

			}

		});
		//build the berth model in a separate transaction
		pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
		// The second transaction reloads everything by gkey because entities from the first
		// transaction belong to a closed session.
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{ 
				YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, _ybmGkey);
				assertNotNull(yardBinModel);
				Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, _yrdGkey);
				//read berth text file and make sure we have a Berth Model
				BerthsTextFileReader berthsTextFileReader = new BerthsTextFileReader(yard.getYrdBerthTextFile());
				try {
					// A BizFailure while reading the yard's berths text file is turned into an
					// assertion failure.
					berthsTextFileReader.initBerthModelForYardBinModel(yardBinModel, true);
				} catch (BizFailure f) {
					assertTrue(false);
				}
				//the above file reading preserves prexisting bollards, so for testing, we will have to
				//manually add the polygonal data for the berths in order to set up a real test.
				setUpOneBerthPolygon(yardBinModel, "C3", 0.0, 20000.0);
				setUpOneBerthPolygon(yardBinModel, "C4", 21000.0, 41000.0);
				//also inflate our berths so that their top edges are the waterfront edges
				inflateBerths(yardBinModel);
				//also set facing direction, so that it is perfectly East West.
				changeFacingDirection(yardBinModel, 0.0);
				//reload to avoid stale object exceptions
				Complex complex = (Complex) HibernateApi.getInstance().load(Complex.class, _cpxGkey);
				//make the berth model
				BerthModel berthModel = BerthModel.findOrCreateBerthModel(complex);
				assertNotNull(berthModel);
				//call the waterfront placement method so that markers will have waterfront positions
				berthModel.placeBerthObjectsOnWaterfront(yardBinModel, waterfrontLine);
				//test coordinate calculations from offsets
				final List<Coordinate> outputCoordinates = berthModel.getCoordinateFromOffsets(offsets, waterfrontLine);
				//allow 1.0 cm of error
				assertCoordinates(coordinates, outputCoordinates, 1.0);
				//test offset calculations from (perturbed, according to a constant scheme) coordinates
				final List<Double> outputOffsets = berthModel.getOffsetsFromCoordinates(perturbedCoordinates, waterfrontLine);
				//allow 1.0 cm of error
				assertOffsets(offsets, outputOffsets, 1.0);
			}
	
		});
	
		// msg was reassigned by the second invoke, so only the second transaction's messages are
		// checked here.
		assertFalse("Transaction error", msg.containsMessage());
		
	}
	
	/**
	 * Gives an existing berth a rectangular polygon from x = start to x = end, between y = 0 and y
	 * = 1. The ring repeats its first point to close, making the five points that inflateBerths
	 * requires.
	 */
	private void setUpOneBerthPolygon(final YardBinModel inYardBinModel, final String inBerthName, 
			final double inStartCoord, final double inEndCoord)
	{
		final Berth berth = Berth.findBerthFromModelAndCode(inYardBinModel, inBerthName);
		//set up polygon
		Coordinate[] berthCoordinates	= new Coordinate[] 
		            {
					new Coordinate(inStartCoord, 0.0),
					new Coordinate(inEndCoord, 0.0),
					new Coordinate(inEndCoord, 1.0),
					new Coordinate(inStartCoord, 1.0),
					new Coordinate(inStartCoord, 0.0)
		            };
	
		LinearRing linearRing = new GeometryFactory().createLinearRing(berthCoordinates);
		Geometry polygon = new GeometryFactory().createPolygon(linearRing, null);
		assert (berth != null);
		berth.updateBinPolygon(polygon);
				
	}

	public void testMappingBerthModelElementsBetween1dAnd2d()
	{
		// Runs in a facility-scoped session and copies the facility gkey, yard id, yard and bin
		// model gkeys, and the compiled yard bytes into fields, because the lambda can return
		// nothing.
		sessionForFacility111().invokeRunnable(() -> {

		//open a transaction and assign values to our _fields
		this._fcyGkey = (Serializable)(getFcy111().getFcyGkey());
		final Facility facility = (Facility)_hibernateApi.load(Facility.class, this._fcyGkey);
		final Yard yard = getYrd1111();
		assertNotNull(yard);
		this._yardId = yard.getYrdId();
		this._yrdGkey = (Serializable)(yard.getYrdGkey());
		final AbstractBin yardModel = yard.getYrdBinModel();
		this._ybmGkey = (Serializable)(yardModel.getAbnGkey());
		this._compiledYard = yard.getYrdCompiledYard();

		}).throwIfError();
		//read the yard using the userContext of the facility
		final ArgoUserContextProvider contextProvider = (ArgoUserContextProvider)PortalApplicationContext.getBean("userContextProvider");
		// A system context scoped to the facility just captured. The yard model reader and the
		// facade both run under it.
		final UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.FACILITY, _fcyGkey, Roastery.getBeanFactory());
		final IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
		final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		//need to first make sure we have a Yard Model
		//first make sure we have our ybmAbnGkey
		if (this._ybmGkey == null)
		{
			//create an yard model that we can now use
			final YardModelReader ymr = new YardModelReader();
			try {
				this._ybmGkey = (Serializable) (ymr.updateOrCreateYardModelFromBinaryFile(userContext, this._compiledYard, this._yrdGkey));
			} catch (BizViolation inBizViolation) {
				fail();
			}
		}
		// Builds or refreshes the berth model for the complex from the yard id. The assertion
		// requires that no messages were collected.
		yardBizFacade.updateOrCreateBerthModelForComplexAndYardBinModel(userContext, mc, this._yardId);
		assertFalse(mc.containsMessage());
		// Gives C3 and C4 their polygons and places bollards 440–840 every 2000 cm, starting at
		// offset 0.
		setUpLpcBerthSpatialValues();
		sessionForYard1111().invokeRunnable(() -> {

		//make sure this gkey is up-to-date in the current yard transaction session
		final YardBinModel yardBinModel = HibernateApi.getInstance().load(YardBinModel.class, this._ybmGkey);
		getYrd1111().setBinModel(yardBinModel);

		//test the 1D-2D translation methods
		final Berth berth = Berth.findBerthFromModelAndCode(yardBinModel, "C4");
		final ArgoBerthModelUtils berthModelUtils = new ArgoBerthModelUtils();
		assert (berth != null);
		// Maps the centroid of C4's tilted quadrilateral to a 1D offset. The test expects a value
		// strictly between 31990.8 and 31990.9 cm.
		double oneDimBerthOffsetCm = berthModelUtils.mapYardXyTo1dOffsetCm(yardBinModel, berth.getAbnPolygon().getCentroid());
		assertTrue("oneDimBerthOffsetCm="+ oneDimBerthOffsetCm + " is not in the expected range",
				oneDimBerthOffsetCm > 31990.8 && oneDimBerthOffsetCm < 31990.9);

		BerthMarker bollard = BerthMarker.findBerthMarkerFromName(yardBinModel, "660", BerthMarkerTypeEnum.BOLLARD);
		assertNotNull("Bollard should not be null", bollard);
		// Bollard 660 is the twelfth one placed by setUpLpcBerthSpatialValues, at offset 0 +
		// 11·2000 = 22000 cm, so its point should map back to about 22000.
		double oneDimBollardOffsetCm = berthModelUtils.mapYardXyTo1dOffsetCm(yardBinModel, (Point)bollard.getBhmLocation());
		assertTrue("oneDimBollardOffsetCm="+ oneDimBollardOffsetCm + " is not in the expected range",
				oneDimBollardOffsetCm > 21999.9 && oneDimBollardOffsetCm < 22000.1);

		// 22000 + 325 = 22325 cm lies between bollard 660 at 22000 and 680 at 24000. The test
		// expects the location to be reported as bollard 660 plus about 325 cm.
		oneDimBollardOffsetCm += 325;
		BollardLocation bollardLocation = berthModelUtils.map1dOffsetToBollardLocation(getCpx11(), oneDimBollardOffsetCm);
		assertTrue("660".equals(bollardLocation.getName()));
		double bollardOffsetCm = bollardLocation.getOffsetCm();
		assertTrue("bollardOffsetCm="+ bollardOffsetCm + "bollardOffsetCm is not in the expected range",
				bollardOffsetCm > 324.9 && bollardOffsetCm < 325.1);

		//test mapping from 1D offset to 2D yard x,y
		final BerthModel berthModel = (BerthModel) HibernateApi.getInstance().load(BerthModel.class,
				(Serializable) getCpx11().getCpxBerthModelGkey());
		// Finds the DIVISION whose span is exactly 20000–21000 cm, the gap between the berths' 1D
		// ranges.
		BerthUserRange division = BerthUserRange.findUserBerthRangeByModelAndSpan(berthModel,
                BerthRangeTypeEnum.DIVISION, 20000.0, 21000.0);
		assertNotNull("Berth division should not be null", division);
		// Midpoint = 20000 + |20000 − 21000|/2 = 20500 cm. C3's bottom edge starts at
		// (100000,100000) and runs along y = 100000, so the expected point is (120500,100000),
		// within 0.1 cm.
		Point divisionMidXyCm = berthModelUtils.map1dOffsetToYardXy(getCpx11(),
				(division.getUbr1DStartLocCm() + Math.abs(division.getUbr1DStartLocCm() - division.getUbr1DEndLocCm())/2));
		Point testPointCm = new GeometryFactory().createPoint(new Coordinate(120500, 100000));
		double testPointDistanceCm = divisionMidXyCm.distance(testPointCm);
		assertTrue("divisionMidXyCm.distance(testPointCm)=" + testPointDistanceCm + " is not in the expected range",
				testPointDistanceCm < 0.1);
		}).throwIfError();
	}
	
	public void testSimpleBerthsTextFileWriting()
	{
		UserContext userContext = getTestUserContextAtFcy111();
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
		// Builds or refreshes the berth model from yard id "YRD1111" before its spatial values are
		// set.
		yardBizFacade.updateOrCreateBerthModelForComplexAndYardBinModel(userContext, mc, "YRD1111");
		assertFalse(mc.containsMessage());
		setUpLpcBerthSpatialValues();
		// Switches to the default test context for the transaction that only reads the complex
		// gkey.
		userContext = getTestUserContext();
		com.talbero.framework.persistence.hibernate.PersistenceTemplate pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				_cpxGkey = (Serializable) getYrd1111().getYrdFacility().getFcyComplex().getCpxGkey();
			}
		});
		assertFalse("Transaction error", msg.containsMessage());
		// Writes the exported text to N4_LPC_berth.txt in the working directory. The only checks
		// are that the bytes are non-null and the write transaction reports no error.
		writeBerthTextFile(_cpxGkey, "N4_LPC_berth.txt");
	}

	public void testBerthModelDelete()
	{
		UserContext userContext = getTestUserContextAtCpx21();
		com.talbero.framework.persistence.hibernate.PersistenceTemplate pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				// Saves Cpx21's current berth model gkey and detaches that model from the complex,
				// so findOrCreateBerthModel below works on a complex with no model attached.
				_saveBerthModelGkey = (Serializable) getCpx21().getCpxBerthModelGkey();
				BerthModel saveBerthModel = null;
				if (_saveBerthModelGkey != null)
				{
					saveBerthModel = (BerthModel) HibernateApi.getInstance().load(BerthModel.class, _saveBerthModelGkey);
					saveBerthModel.setBrmComplex(null);
				}

				// Create a new berth model.
				BerthModel newBerthModel = BerthModel.findOrCreateBerthModel(getCpx21());
				assertNotNull(newBerthModel);
				_newBerthModelGkey = newBerthModel.getBrmGkey();
				// A zero-length DIVISION coded "TEST" at 0–0 gives the new model one owned range,
				// which lets the test check that deleting the model removes its ranges as well.
				BerthUserRange division = BerthUserRange.updateOrCreateUserBerthRange(newBerthModel,
	                BerthRangeTypeEnum.DIVISION, "TEST", 0.0, 0.0);
				assertNotNull(division);
				_newDivisionGkey = division.getUbrGkey();
			}
		});
		assertFalse("Transaction error", msg.containsMessage());
		pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				BerthModel berthModel = (BerthModel) HibernateApi.getInstance().load(BerthModel.class, _newBerthModelGkey);
				// Deletes the new model in its own transaction so that the checks below run
				// against committed state.
				HibernateApi.getInstance().delete(berthModel);
			}
		});
		assertFalse("Transaction error", msg.containsMessage());

		pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				// After the delete, no berth model may be found for Cpx21's gkey.
				BerthModel newBerthModel = BerthModel.findBerthModelFromComplexKey((Long)getCpx21().getCpxGkey());
				assertNull(newBerthModel);
				BerthUserRange division;
				// An exception from get is counted the same as a null result: both mean the
				// division is gone.
				try {
					division = (BerthUserRange) HibernateApi.getInstance().get(BerthUserRange.class, _newDivisionGkey);
				}
				catch (Exception inException) { division = null; }
				assertNull(division);
				// Puts the saved gkey back into Cpx21's berth model field, then sets the saved
				// model's complex to Cpx11.
				getCpx21().setFieldValue(ArgoField.CPX_BERTH_MODEL_GKEY, _saveBerthModelGkey);
				BerthModel saveBerthModel = (BerthModel) HibernateApi.getInstance().load(BerthModel.class, _saveBerthModelGkey);
				if (saveBerthModel != null)
					saveBerthModel.setBrmComplex(getCpx11());  // set the berth model's complex to complex 11
			}
		});
		assertFalse("Transaction error", msg.containsMessage());
	}

	public void testBerthsTextFileExport()
	{
		// Sets the LPC berth polygons and bollards on YRD1111 before it is cloned, so that the
		// clone carries them.
		setUpLpcBerthSpatialValues();

		UserContext userContext = getTestUserContext();
		com.talbero.framework.persistence.hibernate.PersistenceTemplate pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				_yrdGkey = (Serializable)getYrd1111().getYrdGkey();
			}
		});
		assertFalse("Transaction error", msg.containsMessage());

		// Copies YRD1111's bin and berth models into a new scope named BTF1. The returned holder
		// gives the cloned complex gkey used below.
		GkeyHolder clone1Gkeys = cloneYardBinAndBerthModelsAndGetCloneInfo(_yrdGkey, "BTF1");
		final String yardCode = "BTF2";
		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider)PortalApplicationContext.getBean("userContextProvider");
		// Everything after this point runs under a system context scoped to the cloned complex.
		userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.COMPLEX, clone1Gkeys._clonedComplexGkey, Roastery.getBeanFactory());
		pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				// Under FlushMode.COMMIT, Hibernate writes pending changes only when the
				// transaction commits, not before each query in this callback.
				HibernateApi.getInstance().setFlushMode(FlushMode.COMMIT);
				Complex yardCpx = (Complex) HibernateApi.getInstance().load(Complex.class, clone1Gkeys._clonedComplexGkey);
				// Creates facility and yard BTF2 under the cloned complex, then loads the LPC yard
				// file into the new yard.
				Facility yardFcy = Facility.findOrCreateFacility(yardCode, yardCode, yardCpx, getRoutingPoint1());
				_fcyGkey = (Serializable) yardFcy.getFcyGkey();
				Yard secondYard = Yard.findOrCreateYard(yardCode, yardCode, yardFcy);
				_yrd2Gkey = secondYard.getYrdGkey();
				loadYardFile(secondYard, "testdata/lpc_yard.nyd");
			}
		});

		assertFalse("Transaction error", msg.containsMessage());

		// Copied into a final local so the next anonymous callback can read it.
		final Serializable yardFcyGkey = _fcyGkey;

		final IArgoYardUtils yardUtils = (IArgoYardUtils)Roastery.getBean("argoYardUtils");
		try {
			// Builds BTF2's yard bin model outside any callback. A BizViolation fails the test.
			yardUtils.updateOrCreateYardModelFromXpsFiles(userContext, this._yrd2Gkey);
		} catch (BizViolation inBizViolation) {
			fail();
		}
		pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
		final MessageCollector messageCollector = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				Facility yardFcy = (Facility) HibernateApi.getInstance().load(Facility.class, yardFcyGkey);
				Yard secondYard = Yard.findYard(yardCode, yardFcy);
				assertNotNull("The second yard not be null", secondYard);
				YardBinModel secondYbm = HibernateApi.getInstance().downcast(secondYard.getYrdBinModel(), YardBinModel.class); 
				assertNotNull(secondYbm);
				Berth berthC17 = Berth.findOrCreateBerth(secondYbm, "C17");
				assertNotNull (berthC17);
				// C17 is a rectangle 20000 cm wide (x 170000–190000) and 5000 cm tall (y
				// 105200–110200).
				Coordinate coordinates[] =
				{
						new Coordinate(170000, 105200),
						new	Coordinate(190000, 105200),
						new	Coordinate(190000, 110200),
						new	Coordinate(170000, 110200),
						new	Coordinate(170000, 105200)
				};
				LinearRing linearRing = new GeometryFactory().createLinearRing(coordinates);
				Geometry berthPolygon = new GeometryFactory().createPolygon(linearRing, null);
				berthC17.updateBinPolygon(berthPolygon);
				// Sequence 3 and a facing of 0° are part of what the writer exports, so changing
				// them changes the digest checked below.
				berthC17.setBth1DSequence(3);
				berthC17.setBthFacingDirectionDeg(0.0);

				Serializable berthModelGkey = secondYbm.getYrdmdlOwningYard().getYrdFacility().getFcyComplex().getCpxBerthModelGkey();
				BerthModel berthModel = HibernateApi.getInstance().load(BerthModel.class, berthModelGkey);
				assertNotNull (berthModel);
				// Bollard "Alpha" sits on C17's bottom edge at x = 179300, which is 9300 cm from
				// the berth's west corner.
				Coordinate coordinate = new Coordinate(179300.0, 105200.0);
				Point point = new GeometryFactory().createPoint(coordinate);
				assertNotNull(point);
				BerthMarker bollard = BerthMarker.findOrCreateBerthMarker(berthC17, "Alpha", BerthMarkerTypeEnum.BOLLARD);
				bollard.setBhmLocation(point);
				assertNotNull(bollard);

				// The explicit flush pushes the new berth, polygon and bollard to the database
				// before the writer reads the model to build its text.
				HibernateApi.getInstance().flush();

				BerthsTextFileWriter btfw = new BerthsTextFileWriter();
				// The exported text is built from the yard gkey. The digest below is computed from
				// these in-memory bytes, and the temp file written next is not read back.
				byte[] textFileBytes = btfw.getBerthsTextBytesGivenYardGkey(secondYbm.getYrdmdlOwningYard().getYrdGkey());

				FileOutputStream fos = null;
				try
				{
					fos = new FileOutputStream("temp_berths_text_file_for_md5");
				}
				catch (FileNotFoundException e)
				{
					LOGGER.error("testBerthsTextFileWriting() - Could not open file: " + e);
				}
				try
				{
					fos.write(textFileBytes);
				}
				catch (FileNotFoundException e)
				{
					LOGGER.error("testBerthsTextFileWriting(): encountered excpetion: " + e.getMessage());
				}
				catch (IOException e)
				{
					LOGGER.error("testBerthsTextFileWriting(): encountered excpetion: " + e.getMessage());
				}
				finally
				{
					try
					{
						if (fos != null)
							fos.close();
					}
					catch (IOException e)
					{
						LOGGER.error("testBerthsTextFileWriting(): encountered excpetion: " + e.getMessage());
					}
				}

				//  Compare the MD5 of the exported content with the expected MD5.
				MessageDigest md5 = null;
				try
				{
					md5 = MessageDigest.getInstance("MD5");
				}
				catch (NoSuchAlgorithmException e)
				{
					LOGGER.error("No MD5 algorithm found");
				}
				assertNotNull(md5);
				// The test passes only if the export is byte-for-byte what this digest was taken
				// from. Any change to the export format, the data or its order changes the digest.
				final String expectedMd5DigestAsString = "C0A374180E87DAFBC8F4B4D6E069B00C";
				md5.update(textFileBytes);
				byte[] textFileDigestBytes = md5.digest();
				// assertEquals on the two strings is case-sensitive, so the hex form produced here
				// must match the literal's letter case.
				final String actualMd5DigestAsString = HexString.bufferToHex(textFileDigestBytes);
				assertEquals("Exported Berth Text File actualMd5Digest=" + actualMd5DigestAsString +
								" does not match with the expected expectedMd5Digest="	+ expectedMd5DigestAsString,
				expectedMd5DigestAsString, actualMd5DigestAsString);
			}
		});

		// Each collected message gets a ", " prefix and they are joined, so every message appears
		// in the failure text.
		assertFalse("BerthBinModelSaTestSuite.testBerthsTextFileExport(): messageCollector contains one or more messages : " +
				messageCollector.getMessages().stream().map(s -> ", " + s).collect(Collectors.joining())
				, messageCollector.containsMessage()); 
	}

	public void testComplexBerthsTextFileWriting()
	{
		UserContext userContext = getTestUserContextAtFcy111();
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
		yardBizFacade.updateOrCreateBerthModelForComplexAndYardBinModel(userContext, mc, "YRD1111");
		assertFalse(mc.containsMessage());
		setUpLpcBerthSpatialValues();
		userContext = getTestUserContext();
		com.talbero.framework.persistence.hibernate.PersistenceTemplate pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				_yrdGkey = (Serializable)getYrd1111().getYrdGkey();
			}
		});
		assertFalse("Transaction error", msg.containsMessage());
		
		// Clone 1 (LPC_CLONE1) is copied from YRD1111. It then gains a berth pairing, a slip and
		// USER and TERMINAL ranges, so the later round trip covers those kinds of data too.
		final GkeyHolder clone1Gkeys = cloneYardBinAndBerthModelsAndGetCloneInfo(_yrdGkey, "LPC_CLONE1");
		addSimulatedMarkersAndRangesToModel(clone1Gkeys._clonedBerthModelGkey);

		// Clone 2 uses clone 1's cloned gkeys as its originals, so it copies clone 1, extras
		// included, rather than YRD1111.
		final GkeyHolder clone2Gkeys = new GkeyHolder();
		clone2Gkeys._originalOperatorGkey = clone1Gkeys._clonedOperatorGkey;
		clone2Gkeys._originalComplexGkey = clone1Gkeys._clonedComplexGkey;
		clone2Gkeys._originalBerthModelGkey = clone1Gkeys._clonedBerthModelGkey;
		clone2Gkeys._originalFacilityGkey = clone1Gkeys._clonedFacilityGkey;
		clone2Gkeys._originalYardGkey = clone1Gkeys._clonedYardGkey;
		pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				Yard originalYard = HibernateApi.getInstance().load(Yard.class, clone1Gkeys._clonedYardGkey);
				// cloneYardBinModel copies from _originalYardBinModelGkey, which
				// cloneYardBinAndBerthModelsAndGetCloneInfo fills for clone 1 but which must be
				// read here for clone 2.
				clone2Gkeys._originalYardBinModelGkey = originalYard.getYrdBinModel().getAbnGkey();
			}
		});
		assertFalse("Transaction error", msg.containsMessage());

		// Null file names give clone 2 a scope with no yard or berths file; its models come only
		// from the copies made next.
		final YardTestScope clone2Yts = initializeYardTestScope("LPC_CLONE2", null, null);

		clone2Gkeys._clonedOperatorGkey = clone2Yts.getOprGkey();
		clone2Gkeys._clonedComplexGkey = clone2Yts.getCpxGkey();
		clone2Gkeys._clonedFacilityGkey = 	clone2Yts.getFcyGkey();
		clone2Gkeys._clonedYardGkey = clone2Yts.getYrdGkey();
		cloneYardBinModel(clone2Gkeys);
		cloneBerthModel(clone2Gkeys);

		// First comparison: a direct copy must match its source in scalars, names and range ends.
		final BerthModelInfo berthModelInfo1a = getBerthModelInfo((Serializable)clone1Gkeys._clonedComplexGkey, (Serializable)clone1Gkeys._clonedYardGkey);
		final BerthModelInfo berthModelInfo2a = getBerthModelInfo((Serializable)clone2Gkeys._clonedComplexGkey, (Serializable)clone2Gkeys._clonedYardGkey);

		assertBerthModelInfosEquivalent(berthModelInfo1a, berthModelInfo2a);

		pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				Yard clone2Yard = HibernateApi.getInstance().load(Yard.class, clone2Gkeys._clonedYardGkey);
				AbstractBin clone2BinModel = clone2Yard.getYrdBinModel();
				// The test expects C3 in clone 2 to have a paired berth, carried over from the
				// pairing set on clone 1.
				AbstractBin clone2BerthAbn = clone2BinModel.findDescendantBinFromInternalSlotString("C3", null);
				assertNotNull(clone2BerthAbn);
				Berth clone2Berth = (Berth) HibernateApi.getInstance().downcast(clone2BerthAbn, Berth.class);
				assertNotNull(clone2Berth.getBthPairedBerth());
			}
		});
		assertFalse("Transaction error", msg.containsMessage());

		// Empties clone 2's berth model and deletes its berths, so everything compared next must
		// come back from the text file.
		removeAllBerthsBollardsAndDivisionsFromBerthModel(clone2Gkeys._clonedComplexGkey);

		// Exports clone 1 to a file, then imports that file into clone 2's yard bin model.
		writeBerthTextFile(clone1Gkeys._clonedComplexGkey, "LPC_CLONE1_berth.txt");

		readBerthTextFile("LPC_CLONE1_berth.txt", clone2Gkeys._clonedComplexGkey, clone2Gkeys._clonedYardGkey);

		// Second comparison: after the text round trip, clone 2 must again match clone 1.
		// assertBerthModelInfosEquivalent requires non-null scalars, so the import must restore
		// the values that removeAllBerthsBollardsAndDivisionsFromBerthModel set to null.
		final BerthModelInfo berthModelInfo1b = getBerthModelInfo((Serializable)clone1Gkeys._clonedComplexGkey, (Serializable)clone1Gkeys._clonedYardGkey);
		final BerthModelInfo berthModelInfo2b = getBerthModelInfo((Serializable)clone2Gkeys._clonedComplexGkey, (Serializable)clone2Gkeys._clonedYardGkey);
		assertBerthModelInfosEquivalent(berthModelInfo1b, berthModelInfo2b);
	}


	public void testOneToOneMappingOfComplexToBerthModelIsEnforced()
	{
		UserContext userContext = getTestUserContextGlobal();
		com.talbero.framework.persistence.hibernate.PersistenceTemplate pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				// Creates an operator and two complexes under it in a global-scoped transaction
				// and keeps all three gkeys.
				Operator operator = Operator.findOrCreateOperator("Alpha_Operator",  "Alpha_Operator");
				Complex complex1 = Complex.findOrCreateComplex("Alpha_Complex1", "Alpha_Complex1", operator, "CST6CDT");
				Complex complex2 = Complex.findOrCreateComplex("Alpha_Complex2", "Alpha_Complex2", operator, "CST6CDT");
				_oprGkey = (Serializable) operator.getOprGkey();
				_cpxGkey = (Serializable) complex1.getCpxGkey();
				_cpx2Gkey = (Serializable) complex2.getCpxGkey();
			}
		});
		assertFalse("Transaction error", msg.containsMessage());


		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		// The remaining steps run with an operator-scoped system context.
		userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.OPERATOR, _oprGkey, Roastery.getBeanFactory());

		pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				final Complex complex1 = Complex.loadByGkey((Long)_cpxGkey);
				assertNotNull(complex1);

				final Complex complex2 = Complex.loadByGkey((Long)_cpx2Gkey);
				assertNotNull(complex2);

				// Only complex1 gets a berth model.
				final BerthModel berthModel = BerthModel.findOrCreateBerthModel(complex1);
				_brmGkey = berthModel.getBrmGkey();
			}
		});
		assertFalse("Transaction error", msg.containsMessage());

		pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				final BerthModel berthModel = _hibernateApi.get(BerthModel.class, _brmGkey);
				final Complex complex1 = Complex.hydrate(_cpxGkey);
				final Complex complex2 = Complex.hydrate(_cpx2Gkey);
				// Assigning complex1's berth model to complex2 must return false and leave
				// complex2's gkey null. complex1 keeps the model, and the model still points back
				// to complex1.
				assertFalse(complex2.updateBerthModelGkey(berthModel.getBrmGkey()));
				assertNull(complex2.getCpxBerthModelGkey());

				assertNotNull(complex1.getCpxBerthModelGkey());
				assertEquals(complex1.getCpxBerthModelGkey(), berthModel.getBrmGkey());
				assertNotNull(berthModel.getBrmComplex());
				assertEquals(berthModel.getBrmComplex(), complex1);
			}
		});
		assertFalse("Transaction error", msg.containsMessage());
	}

	public void testBerthsTextFileReadingComplexVsYard()
	{
		StringBuilder berthsTextStringBuilder = new StringBuilder(512);
		// Each directive is a '#'-prefixed keyword followed by tab-separated fields, and each line
		// ends with "\n".
		berthsTextStringBuilder.append("#LENGTH\t410" + "\n");
		berthsTextStringBuilder.append("#NAME\tBerthBinModelSaTestSuite.testBerthsTextFileReadingComplexVsYard" + "\n");
		berthsTextStringBuilder.append("#DELAY\t15" + "\n");
		berthsTextStringBuilder.append("#SPACING\t5" + "\n");
		berthsTextStringBuilder.append("#BERTH\t0\t200\tBerth1" + "\n");
		berthsTextStringBuilder.append("#BERTH\t210\t410\tBerth2" + "\n");
		berthsTextStringBuilder.append("#DIVISION\t200\t210" + "\n");
		berthsTextStringBuilder.append("#BOLLARD\t0\talpha" + "\n");
		berthsTextStringBuilder.append("#BOLLARD\t20\tbeta" + "\n");
		berthsTextStringBuilder.append("#VERTEX\t10\t1" + "\n");
		berthsTextStringBuilder.append("#VERTEX\t90\t2" + "\n");
		berthsTextStringBuilder.append("#QUAY\tK2000\t0\t2450\tB" + "\n");
		String berthsTextString = berthsTextStringBuilder.toString();
		// getBytes uses the platform default charset. The text is plain ASCII, so the bytes are
		// the same under common defaults.
		byte[] berthsTextBytes = berthsTextString.getBytes();

		com.talbero.framework.persistence.hibernate.PersistenceTemplate pt;
		UserContext userContext = getTestUserContextGlobal();
		pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				// A global-scoped transaction creates the operator and complex. Later steps need a
				// complex-scoped context built from the complex gkey.
				Operator operator = Operator.findOrCreateOperator("Beta_Opr", "Beta_Opr");
				Complex complex = Complex.findOrCreateComplex("Beta_Cpx", "Beta_Cpx", operator, "CST6CDT");
				_cpxGkey = complex.getCpxGkey();
			}
		});
		assertFalse("Transaction error", msg.containsMessage());

		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider)PortalApplicationContext.getBean("userContextProvider");
		userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.COMPLEX, _cpxGkey, Roastery.getBeanFactory());
		pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				Complex complex = Complex.loadByGkey((Long)_cpxGkey);

				// Enter a yard for good measure
				final IEntitySetManager esm = (IEntitySetManager)Roastery.getBean("entitySetManager");
				// Entity sets are ensured for the thread's operator before the routing point,
				// facility, yard and yard bin model are created in this transaction.
				esm.ensureEntitySetsForOperator(ContextHelper.getThreadOperator(), true);
				HibernateApi.getInstance().setFlushMode(FlushMode.COMMIT);
				RoutingPoint routingPoint = RoutingPoint.findOrCreateRoutingPoint("BET", "BETA1");
				Facility facility = Facility.findOrCreateFacility("Beta_Fcy", "Beta_Fcy", complex, routingPoint);
				Yard yard = Yard.findOrCreateYard("Beta_Yrd", "Beta_Yrd", facility);
				// The yard bin model gkey is what the yard-level read below targets.
				YardBinModel yardBinModel = YardBinModel.findOrCreateYardBinModel("Beta_YBM", yard);
				_ybmGkey = yardBinModel.getAbnGkey();
			}
		});
		assertFalse("Transaction error", msg.containsMessage());

		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

		final IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
		// The same bytes are read first at complex level, then into the single yard bin model.
		// Neither call may add a message.
		yardBizFacade.updateOrCreateBerthModelForComplex(userContext, messageCollector, _cpxGkey, berthsTextBytes);
		assertFalse(messageCollector.containsMessage());

		// messageCollector is shared with the previous call, so any leftover messages from the
		// complex read would also fail this assertion.
		yardBizFacade.updateOrCreateBerthModelForOneYardBinModel(userContext, messageCollector, _ybmGkey, berthsTextBytes);
		assertFalse(messageCollector.containsMessage());
	}

	//this test does the calcWaterfrontEdgeFromBerth test
	//it reads in a yard file and a berth file before testing the edge calculations
	public void testCalcWaterfrontEdgeFromBerth()
	{
		// The AGW yard and berths files are loaded under yard code "REFP".
		final String yardFileName = "testdata/agw_yard.nyd";
		final String	yardCode = "REFP";
		final String berthsTextFileName = "testdata/agw_berths.txt";
		final YardTestScope yts = initializeYardTestScope(yardCode, yardFileName, berthsTextFileName);

		//we are going to test the calculations of the methods that translate a place on a berth into a point
		//on the waterfront.  This means that we need to set up two reference points on the waterfront.
		//for a test, choose two sample points, one for each reference point
		final Point refPoint1XY = new GeometryFactory().createPoint(new Coordinate(640, 5636));
		final Point refPoint2XY = new GeometryFactory().createPoint(new Coordinate(4960, 2052));
		final Point refPoint1LongLat = new GeometryFactory().createPoint(new Coordinate(4.259806, 51.286114));
		final Point refPoint2LongLat = new GeometryFactory().createPoint(new Coordinate(4.269578, 51.291339));

		//now add a berth to our model and walk through several berth facing directions, so that we make sure
		//that we can reliably calculate an edge for any berth
		try {
			// Any exception from building the context or running the transaction is caught at the
			// end and fails the test.
			UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.GLOBAL, null);
			PersistenceTemplate pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
			MessageCollector msg = pt.invoke(new CarinaPersistenceCallback()
			{
				@Override
				protected void doInTransaction()
				{
					// Read the yard
					Yard yard = _hibernateApi.load(Yard.class, yts.getYrdGkey());
					YardBinModel yardModel = YardBinModel.findOrCreateYardBinModel("REFP", yard);
					// Replaces any reference points of this model with the two pairs above, before
					// the berths text file is read.
					addRefPoints(yardModel, refPoint1XY, refPoint1LongLat, refPoint2XY, refPoint2LongLat);
					BerthsTextFileReader berthsTextFileReader = new BerthsTextFileReader(yard.getYrdBerthTextFile());
					try {
						berthsTextFileReader.initBerthModelForYardBinModel(yardModel, true);
					} catch (BizFailure f) {
						assertTrue(false);
					}
					final Berth berth = Berth.findBerthFromModelAndCode(yardModel, "K1702");
					assertNotNull("testCalcWaterfrontEdgeFromBerth() expected berth not to be null", berth);

					// The square's corners are c0 (0,0), c1 (0,100000), c2 (100000,100000) and c3
					// (100000,0), and the ring is closed back to c0.
					final Coordinate c0 = new Coordinate(0.0, 0.0);
					final Coordinate c1 = new Coordinate(0.0, 100000.0);
					final Coordinate c2 = new Coordinate(100000.0, 100000.0);
					final Coordinate c3 = new Coordinate(100000.0, 0.0);
					Coordinate coordinates[] = new Coordinate[] {c0, c1, c2, c3, c0};
					// JTS LineSegment.equals compares p0 with p0 and p1 with p1, so each expected
					// segment also fixes the direction of the returned edge, for example c0→c3 for
					// the bottom edge.
					LineSegment leftEdge = new LineSegment(c0, c1);
					LineSegment topEdge = new LineSegment(c1, c2);
					LineSegment rightEdge = new LineSegment(c2, c3);
					LineSegment bottomEdge = new LineSegment(c0, c3);
					LinearRing linearRing = new GeometryFactory().createLinearRing(coordinates);
					Geometry polygon = new GeometryFactory().createPolygon(linearRing, null);
					berth.updateBinPolygon(polygon);
					assertNotNull(berth);


					//set up the geodetic anchor and orientation from the reference points
					double mapOrientation = JTSUtils.getLonLatBearing(refPoint1LongLat, refPoint2LongLat);
					berth.updateGeodeticAnchorLatitude(refPoint1LongLat.getY());
					berth.updateGeodeticAnchorLongitude(refPoint1LongLat.getX());
					// The test expects a facing of 280° to select the bottom edge.
					berth.setBthFacingDirectionDeg(280.0);
					berth.updateGeodeticAnchorOrientation(mapOrientation);
					LineSegment l1 = BerthModel.calcWaterfrontEdgeFromBerth(berth);
					assertNotNull(l1);
					assertTrue(bottomEdge.equals(l1));

					// Each facing below is 90° more than the one before, and the expected edge
					// moves one side clockwise each time: bottom, left, top, right.
					berth.setBthFacingDirectionDeg(10.0);
					LineSegment l2 = BerthModel.calcWaterfrontEdgeFromBerth(berth);
					assertNotNull(l2);
					assertTrue(leftEdge.equals(l2));

					berth.setBthFacingDirectionDeg(100.0);
					LineSegment l3 = BerthModel.calcWaterfrontEdgeFromBerth(berth);
					assertNotNull(l3);
					assertTrue(topEdge.equals(l3));

					berth.setBthFacingDirectionDeg(190.0);
					LineSegment l4 = BerthModel.calcWaterfrontEdgeFromBerth(berth);
					assertNotNull(l4);
					assertTrue(rightEdge.equals(l4));

				}

			});
			assertFalse("Transaction error", msg.containsMessage());
		}
		catch (Exception e)
		{
			fail();
		}

	}

	/**
	 * Deletes every YardMapReferencePoint of the given bin model, then adds two new ones, so the
	 * model ends with exactly these two.
	 */
	private void addRefPoints(YardBinModel inYbm, Point inXY1, Point inLongLat1,
			Point inXY2, Point inLongLat2)
	{
		//first delete any existing reference points of this yard model
		DomainQuery ymrpDq = QueryUtils.createDomainQuery("YardMapReferencePoint")
				.addDqPredicate(PredicateFactory.eq(YardField.YMRP_BIN_MODEL, inYbm.getAbnGkey()));
		// The domain query filters on the bin model gkey. The result is a raw list of entities.
		List list = _hibernateApi.findEntitiesByDomainQuery(ymrpDq);
		for (Object entity : list)
		{
			_hibernateApi.delete(entity, true);
		}

		addRefPoint(inYbm, inXY1.getX(), inXY1.getY(), inLongLat1.getX(), inLongLat1.getY());
		addRefPoint(inYbm, inXY2.getX(), inXY2.getY(), inLongLat2.getX(), inLongLat2.getY());
	}
	/**
	 * Creates and saves one reference point. The map coordinates hold the yard x,y; the spatial
	 * coordinates hold longitude as x and latitude as y.
	 */
	private static YardMapReferencePoint addRefPoint(YardBinModel inYrdModel, final double inXCoord, final double inYCoord,
			final double inLon, final double inLat)
	{
		YardMapReferencePoint refPoint = new YardMapReferencePoint();
		refPoint.setYmrpBinModel(inYrdModel);
		refPoint.setYmrpMapXCoord(inXCoord);
		refPoint.setYmrpMapYCoord(inYCoord);
		refPoint.setYmrpSpatialXCoord(inLon);
		refPoint.setYmrpSpatialYCoord(inLat);
		HibernateApi.getInstance().save(refPoint);
		return refPoint;
	}
	
	/**
	 * Records the source yard's operator, complex, berth model, facility, yard and bin model
	 * gkeys. It then creates a new empty scope under the given name and deep-copies the bin model
	 * and berth model into it, returning all gkeys.
	 */
	private GkeyHolder cloneYardBinAndBerthModelsAndGetCloneInfo(final Serializable inYardGkey, final String inCloneYardName)
	{
		final GkeyHolder clone1Gkeys = new GkeyHolder();
		UserContext userContext = getTestUserContext();
		com.talbero.framework.persistence.hibernate.PersistenceTemplate pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				Yard yard = HibernateApi.getInstance().load(Yard.class, inYardGkey);
				clone1Gkeys._originalOperatorGkey = yard.getYrdFacility().getFcyComplex().getCpxOperator().getOprGkey();
				Complex complex = yard.getYrdFacility().getFcyComplex();
				clone1Gkeys._originalComplexGkey = complex.getCpxGkey();
				clone1Gkeys._originalBerthModelGkey = complex.getCpxBerthModelGkey();
				clone1Gkeys._originalFacilityGkey = yard.getYrdFacility().getFcyGkey();
				clone1Gkeys._originalYardGkey = yard.getYrdGkey();
				clone1Gkeys._originalYardBinModelGkey = yard.getYrdBinModel().getAbnGkey();
			}
		});
		assertFalse("Transaction error", msg.containsMessage());

		// Null file names create the scope without loading any yard or berths data.
		final YardTestScope clone1Yts = initializeYardTestScope(inCloneYardName, null, null);
		clone1Gkeys._clonedOperatorGkey = clone1Yts.getOprGkey();
		clone1Gkeys._clonedComplexGkey = clone1Yts.getCpxGkey();
		clone1Gkeys._clonedFacilityGkey = 	clone1Yts.getFcyGkey();
		clone1Gkeys._clonedYardGkey = clone1Yts.getYrdGkey();
		// Fills _clonedYardBinModelGkey and links the copy to the cloned yard. The next call
		// creates the cloned complex's berth model and fills _clonedBerthModelGkey.
		cloneYardBinModel(clone1Gkeys);
		cloneBerthModel(clone1Gkeys);

		return clone1Gkeys;
	}

	//a method to populate certain spatial values in the test yard model
	private void setUpLpcBerthSpatialValues()
	{
		// Runs under the system user context. The returned messages are not checked.
		com.talbero.framework.persistence.hibernate.PersistenceTemplate pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(UserContextUtils.getSystemUserContext());
		pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				final YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().downcast(getYrd1111().getYrdBinModel(),
						YardBinModel.class);
				// All berths face 0° before polygons and bollards are set.
				changeFacingDirection(yardBinModel, 0.0);
		
				final Berth c3Berth = Berth.findBerthFromModelAndCode(yardBinModel, "C3");
				assertNotNull(c3Berth);
				// C3 becomes an axis-aligned box, x 100000–120000 by y 100000–105000 cm.
				Coordinate coordinates[] = new Coordinate[] 
				           {
							new Coordinate(100000, 100000),
							new Coordinate(120000, 100000),
							new Coordinate(120000, 105000),
							new Coordinate(100000, 105000),
							new Coordinate(100000, 100000)
				           };
				LinearRing linearRing = new GeometryFactory().createLinearRing(coordinates);
				Geometry polygon = new GeometryFactory().createPolygon(linearRing, null);
				c3Berth.updateBinPolygon(polygon);
						
				final Berth c4Berth = Berth.findBerthFromModelAndCode(yardBinModel, "C4");
				assertNotNull(c4Berth);
				// C4 is a tilted quadrilateral whose corners begin at (122000,100000). Its
				// centroid is what the 1D mapping test checks.
				Coordinate coordinates1[] = new Coordinate[] 
				           {
							new Coordinate(122000, 100000),
							new Coordinate(141300, 105200),
							new Coordinate(140000, 110000),
							new Coordinate(120700, 104800),
							new Coordinate(122000, 100000)
				           };
				LinearRing linearRing1 = new GeometryFactory().createLinearRing(coordinates1);
				Geometry berthPolygon = new GeometryFactory().createPolygon(linearRing1, null);
				c4Berth.updateBinPolygon(berthPolygon);
				
				final BerthModel berthModel = HibernateApi.getInstance().load(BerthModel.class,
						(Serializable) getCpx11().getCpxBerthModelGkey());
				// oneDimOffset starts at −2000 and grows by 2000 before each call. Bollards 440
				// through 640 land at 0–20000 on C3, and 660 through 840 land at 22000–40000 on
				// C4.
				double oneDimIncrement = 2000.0;
				double oneDimOffset= -2000.0;

				//now place the berth's bollards
				assertTrue(updateBollardPoint(yardBinModel, oneDimOffset+= oneDimIncrement,  "440", c3Berth));	//0
				assertTrue(updateBollardPoint(yardBinModel, oneDimOffset+= oneDimIncrement,  "460", c3Berth));	//1
				assertTrue(updateBollardPoint(yardBinModel, oneDimOffset+= oneDimIncrement,  "480", c3Berth));	//2
				assertTrue(updateBollardPoint(yardBinModel, oneDimOffset+= oneDimIncrement,  "500", c3Berth));	//3
				assertTrue(updateBollardPoint(yardBinModel, oneDimOffset+= oneDimIncrement,  "520", c3Berth));	//4
				assertTrue(updateBollardPoint(yardBinModel, oneDimOffset+= oneDimIncrement,  "540", c3Berth));	//5
				assertTrue(updateBollardPoint(yardBinModel, oneDimOffset+= oneDimIncrement,  "560", c3Berth));	//6
				assertTrue(updateBollardPoint(yardBinModel, oneDimOffset+= oneDimIncrement,  "580", c3Berth));	//7
				assertTrue(updateBollardPoint(yardBinModel, oneDimOffset+= oneDimIncrement,  "600", c3Berth));	//8
				assertTrue(updateBollardPoint(yardBinModel, oneDimOffset+= oneDimIncrement,  "620", c3Berth));	//9
				assertTrue(updateBollardPoint(yardBinModel, oneDimOffset+= oneDimIncrement,  "640", c3Berth));	//10
				assertTrue(updateBollardPoint(yardBinModel, oneDimOffset+= oneDimIncrement,  "660", c4Berth));	//11
				assertTrue(updateBollardPoint(yardBinModel, oneDimOffset+= oneDimIncrement,  "680", c4Berth));
				assertTrue(updateBollardPoint(yardBinModel, oneDimOffset+= oneDimIncrement,  "700", c4Berth));
				assertTrue(updateBollardPoint(yardBinModel, oneDimOffset+= oneDimIncrement,  "720", c4Berth));
				assertTrue(updateBollardPoint(yardBinModel, oneDimOffset+= oneDimIncrement,  "740", c4Berth));
				assertTrue(updateBollardPoint(yardBinModel, oneDimOffset+= oneDimIncrement,  "760", c4Berth));
				assertTrue(updateBollardPoint(yardBinModel, oneDimOffset+= oneDimIncrement,  "780", c4Berth));
				assertTrue(updateBollardPoint(yardBinModel, oneDimOffset+= oneDimIncrement,  "800", c4Berth));
				assertTrue(updateBollardPoint(yardBinModel, oneDimOffset+= oneDimIncrement,  "820", c4Berth));
				assertTrue(updateBollardPoint(yardBinModel, oneDimOffset+= oneDimIncrement,  "840", c4Berth));	//20

				//now update vertices F3 and F4
				//move them to the locations of bollards 440 and 480
				final BerthMarker berthMarker440 = BerthMarker.findBerthMarkerFromName(yardBinModel, "440", BerthMarkerTypeEnum.BOLLARD);
				assertNotNull(berthMarker440);
				final BerthMarker berthMarker480 = BerthMarker.findBerthMarkerFromName(yardBinModel, "480", BerthMarkerTypeEnum.BOLLARD);
				assertNotNull(berthMarker480);
				final Graph graph = Graph.findGraphFromOwningBinAndName(yardBinModel, "PRIMARY");
				assertNotNull(graph);
				final GraphVertex vertex440 = GraphVertex.findGraphVertexFromGraphAndId(graph, "F3");
				assertNotNull(vertex440);
				final Geometry location440 = berthMarker440.getBhmLocation();
				assertNotNull(location440);
				vertex440.updateLocation(location440);
				final GraphVertex vertex480 = GraphVertex.findGraphVertexFromGraphAndId(graph, "F4");
				assertNotNull(vertex480);
				final Geometry location480 = berthMarker480.getBhmLocation();
				assertNotNull(location480);
				vertex480.updateLocation(location480);
			}
	
		});
	}
	
	/**
	 * Adds data that a plain copy might not carry: two berths paired with each other, a slip, and
	 * USER and TERMINAL ranges.
	 */
	private void addSimulatedMarkersAndRangesToModel(final Serializable inBerthModelGkey)
	{
		com.talbero.framework.persistence.hibernate.PersistenceTemplate pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(getTestUserContextGlobal());
		pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				final BerthModel berthModel = HibernateApi.getInstance().load(BerthModel.class, inBerthModelGkey);
				List<Berth> berths = berthModel.findAllBerthsInModel();
				// The berth model needs at least two berths. The first two returned are paired
				// both ways.
				Berth firstBerth = berths.get(0);
				Berth secondBerth = berths.get(1);
				firstBerth.setBthPairedBerth(secondBerth);
				secondBerth.setBthPairedBerth(firstBerth);
				// The berths' level-1 ancestor is downcast to the yard bin model that holds the
				// named bollards.
				YardBinModel yardBinModel = YardBinModel.downcast(firstBerth.findAncestorBinAtLevel(1L));
				BerthMarker middleBollard = BerthMarker.findBerthMarkerFromName(yardBinModel, "620", BerthMarkerTypeEnum.BOLLARD);
				assertNotNull(middleBollard);
				// Slip "SLIP1" belongs to the first berth and is placed at bollard 620's location.
				BerthMarker slipMarker = BerthMarker.findOrCreateBerthMarker(firstBerth, "SLIP1", BerthMarkerTypeEnum.SLIP);
				slipMarker.setBhmLocation(middleBollard.getBhmLocation());
				Double startM = 0.0;
				Double endM = 420.0;
				// 0–420 m becomes 0–42000 cm. A USER range "MYR" and a TERMINAL range "MYT" both
				// span it, and each then gets a display name.
				double startCm = UnitUtils.convertTo(startM, LengthUnit.METERS, LengthUnit.CENTIMETERS);
				double endCm = UnitUtils.convertTo(endM, LengthUnit.METERS, LengthUnit.CENTIMETERS);
				BerthUserRange ubr = BerthUserRange.updateOrCreateUserBerthRange(berthModel, BerthRangeTypeEnum.USER, "MYR", startCm, endCm);
				ubr.setUbrName("MY RANGE");
				ubr = BerthUserRange.updateOrCreateUserBerthRange(berthModel, BerthRangeTypeEnum.TERMINAL, "MYT", startCm, endCm);
				ubr.setUbrName("MY TERMINAL");
			}
		});
	}
	
	/**
	 * Makes sure the yard and its bin model exist, builds or refreshes the berth model through the
	 * facade, then checks in a fresh transaction the model name, a sample berth, and optionally
	 * the berth path's ingress vertex, a sample bollard with its ingress vertex, and a DIVISION
	 * range. Null arguments skip their checks.
	 */
	private void doBerthModelGenerationTest(final YardTestScope inYts, final String inBerthModelName, final String inSampleBerthCode,
			final String inSampleMarkerName, final String inYardId, final Point inMarkerTestPoint,
			final Double inUserRangeStartLoc, final Double inUserRangeEndLoc,
			final String inBerthIngressVertexId, final String inBollardIngressVertexId) throws BizViolation
	{
		//first get a yard model if we do not have one
		final ArgoUserContextProvider contextProvider = (ArgoUserContextProvider)PortalApplicationContext.getBean("userContextProvider");
		final UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.FACILITY, inYts.getFcyGkey(),
				Roastery.getBeanFactory());
		com.talbero.framework.persistence.hibernate.PersistenceTemplate pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				final Facility facility = _hibernateApi.load(Facility.class, inYts.getFcyGkey());
				assertNotNull(facility);
				// The yard id serves as both the id and the name. If a yard already exists under
				// that id it is reused.
				Yard yard  = Yard.findOrCreateYard(inYardId, inYardId, facility);
				assertNotNull(yard);
				_yardId = (String) yard.getYrdId();
				_yrdGkey =(Serializable) yard.getYrdGkey();
				final AbstractBin yardModel = yard.getYrdBinModel();
				// _ybmGkey stays null when the yard has no bin model, and that null triggers the
				// model build below.
				if (yardModel != null)
				{
					_ybmGkey = (Serializable)(yardModel.getAbnGkey());		
				}
				_compiledYard = yard.getYrdCompiledYard();
			}
			
		});
		assertFalse("Transaction error", msg.containsMessage());
		if (_ybmGkey == null)
		{
			//create an yard model that we can now use
			final YardModelReader yardModelReader = new YardModelReader();
			// Builds the yard bin model from the compiled yard bytes. A BizViolation here
			// propagates to the caller through the throws clause.
			_ybmGkey = (yardModelReader.updateOrCreateYardModelFromBinaryFile(userContext, _compiledYard, (Serializable)_yrdGkey));
			pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
			msg = pt.invoke(new CarinaPersistenceCallback()
			{
				@Override
				protected void doInTransaction()
				{
					final YardBinModel yardBinModel = (YardBinModel)HibernateApi.getInstance().load(YardBinModel.class, _ybmGkey);
					final Yard yard = (Yard)HibernateApi.getInstance().load(Yard.class, _yrdGkey);
					// Links the new bin model to the yard in a transaction of its own.
					yard.setBinModel(yardBinModel);
				}
				
			});

		}
		final MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		final IYardBizFacade yardBizFacade = (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
		// Berth model generation reads the yard's data by id. It must run after the bin model
		// exists and must collect no messages.
		yardBizFacade.updateOrCreateBerthModelForComplexAndYardBinModel(userContext, mc, _yardId);
		assertFalse(mc.containsMessage());
		pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				final Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, _yrdGkey);	
				final YardBinModel yardBinModel = HibernateApi.getInstance().load(YardBinModel.class, _ybmGkey);
				final Facility facility = _hibernateApi.load(Facility.class, inYts.getFcyGkey());
				assertNotNull(facility);
				//make sure that we have a berth model for this complex
				final AbstractBin ybmAbn = yard.getYrdBinModel();
				assertNotNull(ybmAbn);
				final Serializable complexGkey = inYts.getCpxGkey();
				assertNotNull(complexGkey);
				// The berth model is looked up through the complex gkey from the test scope, not
				// through the yard.
				BerthModel berthModel = BerthModel.findBerthModelFromComplexKey(complexGkey);
				assertNotNull("berthModel is null", berthModel);
				assertEquals("berth model name does not match expected value", 
						berthModel.getBrmName(), inBerthModelName);
				//now get a berth and make sure that it is as expected
				final Berth berth = Berth.findBerthFromModelAndCode(yardBinModel, inSampleBerthCode);
				assertNotNull("berth is null", berth);
				if (inBerthIngressVertexId != null)
				{
					// Checks path index 0 of the sample berth and compares its ingress vertex id
					// with the expected id.
					YardBinPath ybp = YardBinPath.findYardBinPath(berth, 0);
					assertNotNull("ybp is null", ybp);
					final GraphVertex berthVertex = ybp.getBphIngressVertex();
					assertNotNull("berthVertex is null", berthVertex);
					assertTrue("berth vertex id does match sample id", 
							inBerthIngressVertexId.equals(berthVertex.getGrvId()));
				}
				if (inSampleMarkerName != null)
				{
					final BerthMarker marker = BerthMarker.findBerthMarkerFromName(yardBinModel,
							inSampleMarkerName,  BerthMarkerTypeEnum.BOLLARD);
					assertNotNull(marker);
					if (inBollardIngressVertexId != null)
					{
						final GraphVertex bollardVertex = marker.getBhmIngressVertex();
						assertNotNull("bollardVertex is null", bollardVertex);
						assertTrue("bollard vertex id does match sample id",
								inBollardIngressVertexId.equals(bollardVertex.getGrvId()));
					}
				}
				// The division check runs only when both bounds are given, and the span must match
				// exactly.
				if (inUserRangeStartLoc != null && inUserRangeEndLoc != null)
				{
					BerthUserRange bur = BerthUserRange.findUserBerthRangeByModelAndSpan(berthModel,
			                BerthRangeTypeEnum.DIVISION, inUserRangeStartLoc, inUserRangeEndLoc);
					assertNotNull(bur);
				}
				
			}
			
		});
		assertFalse("Transaction error", msg.containsMessage());
		 
	}

	/**
	 * Places a named bollard at the 2D point that the complex's berth model gives for a 1D offset.
	 * It walks from the yard model to its yard, facility, complex and berth model, and returns
	 * false if any link is null or no bollard of that name exists.
	 */
	private boolean updateBollardPoint(YardBinModel inYardBinModel, double inOneDimOffset,
			String inBollardName, Berth inBollardBerth)
	{
		Yard yard = inYardBinModel.getYrdmdlOwningYard();
		if (yard != null)
		{
			Facility facility = yard.getYrdFacility();
			if (facility != null)
			{
				Complex complex = facility.getFcyComplex();
				if (complex != null)
				{
					Long berthModelGkey = complex.getCpxBerthModelGkey();
					BerthModel berthModel = (BerthModel) HibernateApi.getInstance().load(BerthModel.class, berthModelGkey);
					if (berthModel != null)
					{
						// Wraps the model's coordinate for the offset in a new Coordinate and
						// Point before storing it as the bollard's location.
						Point bollardPt =  new GeometryFactory().createPoint(new Coordinate(berthModel.getCoordinateFromOffset(inOneDimOffset)));
						BerthMarker bollard = BerthMarker.findBerthMarkerFromName(inYardBinModel, inBollardName, BerthMarkerTypeEnum.BOLLARD);
						if (bollard != null)
						{
							bollard.setBhmLocation(bollardPt);
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Pairs expected and predicted offsets by index. The checks are Java assert statements, which
	 * run only when the JVM has assertions enabled.
	 */
	private void assertOffsets(List<Double> inExpectedOffsets, List<Double> inPredictedOffsets,
			double inEpsilon)
	{
		final int numOffsets = inExpectedOffsets.size();
		//make sure we have the same number of elements
		assert (numOffsets == inPredictedOffsets.size());
		//calculate the difference between each pair of offsets
		//and make sure that it is not more than the epsilon
		for (int i = 0; i < numOffsets; i++)
		{
			double expected = inExpectedOffsets.get(i);
			double predicted = inPredictedOffsets.get(i);
			// Example: expected 10000 and predicted 9999.6 give a difference of 0.4, which passes
			// with an epsilon of 1.0.
			double distance = expected - predicted;
			assert (distance <= inEpsilon);

		}
	}
	
	//a method to assert that two lists of coordinates are within a certain epsilon distance
	//of each other.  The idea is to find the norm of the difference of the coordinate components
	//and require it to be less than an argument
	private void assertCoordinates(List<Coordinate> inExpectedCoordinates,
			List<Coordinate> inPredictedCoordinates, double inEpsilon)
	{
		// Pairs coordinates by index. As in assertOffsets, the checks are Java assert statements,
		// active only when assertions are enabled.
		final int numCoordinates = inExpectedCoordinates.size();
		//make sure we have the same number of elements
		assert (numCoordinates == inPredictedCoordinates.size());
		//calculate the magnitude of the difference between each coordinate.
		//then make sure that this is not more than the epsilon
		for (int i = 0; i < numCoordinates; i++)
		{
			Coordinate expected = inExpectedCoordinates.get(i);
			Coordinate predicted = inPredictedCoordinates.get(i);
			double dx = expected.x - predicted.x;
			double dy = expected.y - predicted.y;
			// Planar distance, so dx 0.6 and dy 0.8 give 1.0, which still passes with an epsilon
			// of 1.0.
			double distance = Math.sqrt(dx * dx + dy * dy);
			assert (distance <= inEpsilon);

		}
		
	}
	
	//a method that takes a coordinate and creates a new coordinate by perturbing an old coordinate
	//at a given angle and a given distance
	private Coordinate perturbCoordinate(final Coordinate inCoordinate,
			final double inDistance, final double inCartesianAngleInDegrees)
	{
		// The angle is measured from the +x axis, counter-clockwise for positive values. Example:
		// distance 0.3 at −90° gives dx ≈ 0 and dy = −0.3. A new Coordinate is returned, and the
		// input is not modified.
		final double theta = Math.toRadians(inCartesianAngleInDegrees);
		final double x = inCoordinate.x;
		final double y = inCoordinate.y;
		final  double distance = inDistance;
		final double dx = distance * Math.cos(theta);
		final double dy = distance * Math.sin(theta);
		final Coordinate newCoordinate = new Coordinate(x + dx, y + dy);
		return newCoordinate;
	}
	
	//a little utility method to shift the top two corners of a berth up into the waterfront
	//so that we can test methods on the waterfront
	private void inflateBerths(YardBinModel inYardBinModel)
	{
		// Only five-point rings (four corners plus the closing point) are handled. Indices 2 and 3
		// are the top corners of rings built by setUpOneBerthPolygon.
		List<Berth> berths = Berth.findBerthsInYardModelOrderBySequence(inYardBinModel);
		if (berths != null)
		{
			for (Berth berth : berths)
			{
				if (berth != null)
				{
					Geometry polygon = berth.getAbnPolygon();
					if (polygon != null && polygon.getNumPoints() == 5)	//we can only inflate a polygon if we know it is 5 sided
					{
						Coordinate coordinates[] = polygon.getCoordinates();
						if (coordinates != null)
						{
							Coordinate topRightCorner = coordinates[2];
							Coordinate topLeftCorner = coordinates[3];
							if (topRightCorner != null && topLeftCorner != null)
							{
								// 100 cm converted to meters is 1.0, the same height
								// setUpOneBerthPolygon gives its top edge.
								topRightCorner.y = UnitUtils.convertTo(100.0, LengthUnit.CENTIMETERS, LengthUnit.METERS);
								topLeftCorner.y = UnitUtils.convertTo(100.0, LengthUnit.CENTIMETERS, LengthUnit.METERS);
							}
						}
					}
				}
			}
		}
	}
	
	
	//a method to update the facing direction of the berths of a yard model, based on a compass bearing
	private void changeFacingDirection(YardBinModel inYardBinModel, final double inCompassBearingInDegrees)
	{
		// Sets every berth of the yard model to the same facing. A null list or a null berth is
		// skipped.
		List<Berth> berths = Berth.findBerthsInYardModelOrderBySequence(inYardBinModel);
		if (berths != null)
		{
			for (Berth berth : berths)
			{
				if (berth != null)
				{
					berth.setBthFacingDirectionDeg(inCompassBearingInDegrees);
				}
			}
		}
	}

	private static final Logger LOGGER = Logger.getLogger(BerthBinModelSaTestSuite.class);

	/**
	 * Gkeys carried from one transaction to the next within a single test; each test sets the ones
	 * it uses.
	 */
	private Serializable _ybmGkey;
	private Serializable _yrdGkey;
	private Serializable _yrd2Gkey;
	private Serializable _cpxGkey;
	private Serializable _cpx2Gkey;
	private Serializable _fcyGkey;
	private Serializable _oprGkey;
	private Serializable _brmGkey;
	private Serializable _saveBerthModelGkey;
	private Serializable _newBerthModelGkey;
	private Serializable _newDivisionGkey;

	//other fields
	private String _yardId;
	/**
	 * Set inside cloneYardBinModel's callbacks so the two counts can be compared after both
	 * transactions end.
	 */
	private int _numBerthsInOriginalYard;
	private int _numBerthsInClonedYard;
	/**
	 * Compiled yard bytes, used only when a yard has no bin model yet and one must be built.
	 */
	private byte[] _compiledYard;
	
	/**
	 * Gkeys of a source ("original") and its copy ("cloned"). Callers fill the original fields and
	 * the cloned scope gkeys; the clone helpers fill the cloned bin model and berth model gkeys.
	 */
	private class GkeyHolder {
		public Serializable _originalOperatorGkey = null;
		public Serializable _originalComplexGkey = null;
		public Serializable _originalFacilityGkey = null;
		public Serializable _originalYardGkey = null;
		public Serializable _originalYardBinModelGkey = null;
		public Serializable _originalBerthModelGkey = null;
		public Serializable _clonedOperatorGkey = null;
		public Serializable _clonedComplexGkey = null;
		public Serializable _clonedFacilityGkey = null;
		public Serializable _clonedYardGkey = null;
		public Serializable _clonedYardBinModelGkey = null;
		public Serializable _clonedBerthModelGkey = null;
	}
	
	/**
	 * Deep-copies the original yard bin model using the yard-model filter, links the copy and the
	 * cloned yard to each other, then requires both yards to have the same, non-zero, number of
	 * BERTH_BERTH bins.
	 */
	private void cloneYardBinModel(final GkeyHolder inOutGkeyHolder) {
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
			inOutGkeyHolder._clonedYardBinModelGkey = new BinCopier().createDeepBinCopy(UserContextUtils.getSystemUserContext(),  
					inOutGkeyHolder._originalYardBinModelGkey, new FieldChanges(), YardBinOwnedEntitiesFilterFactory.createYardModelFilter(), messageCollector);
			assertNotNull(inOutGkeyHolder._clonedYardBinModelGkey);

		final ArgoUserContextProvider contextProvider = (ArgoUserContextProvider)PortalApplicationContext.getBean("userContextProvider");
		// Each yard is read under a system context scoped to its own facility.
		final UserContext userContextForOriginalYard = contextProvider.getSystemUserContextForScope(ScopeEnum.FACILITY, inOutGkeyHolder._originalFacilityGkey,
                Roastery.getBeanFactory());
		final UserContext userContextForClonedYard = contextProvider.getSystemUserContextForScope(ScopeEnum.FACILITY, inOutGkeyHolder._clonedFacilityGkey,
                Roastery.getBeanFactory());

		com.talbero.framework.persistence.hibernate.PersistenceTemplate pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContextForClonedYard);
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				Yard clonedYard = Yard.loadByGkey(inOutGkeyHolder._clonedYardGkey);
				assertNotNull(clonedYard);
				AbstractBin clonedAbstractBin = HibernateApi.getInstance().load(AbstractBin.class, inOutGkeyHolder._clonedYardBinModelGkey);
				assertNotNull(clonedAbstractBin);
				YardBinModel clonedYardBinModel = (YardBinModel) HibernateApi.getInstance().downcast(clonedAbstractBin, YardBinModel.class);
				assertNotNull(clonedYardBinModel);
				// The link is set from both sides, and both directions are checked before the
				// transaction commits.
				clonedYard.setBinModel(clonedYardBinModel);
				clonedYardBinModel.setYrdmdlOwningYard(clonedYard);
				assertEquals(clonedYard.getYrdBinModel(), clonedYardBinModel);
				assertEquals(clonedYardBinModel.getYrdmdlOwningYard(), clonedYard);
			}
		});
		assertFalse("Transaction error", msg.containsMessage());

		pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContextForOriginalYard);
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				Yard yard = Yard.loadByGkey(inOutGkeyHolder._originalYardGkey);
				assertNotNull(yard);
				AbstractBin binModel = yard.getYrdBinModel();
				assertNotNull(binModel);
				YardBinModel yardBinModel = (YardBinModel)HibernateApi.getInstance().downcast(binModel, YardBinModel.class);
				assertNotNull(yardBinModel);
				// Counts berth bins among all descendants of the original model. The same query
				// runs on the clone below.
				List<AbstractBin> berthBins = yardBinModel.findDescendantsOfBinType(BinType.findBinType("BERTH_BERTH"));
				assertNotNull(berthBins);
				_numBerthsInOriginalYard = berthBins.size();
				assertTrue(_numBerthsInOriginalYard > 0);
			}
		});
		assertFalse("Transaction error", msg.containsMessage());

		pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContextForClonedYard);
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				Yard yard = Yard.loadByGkey(inOutGkeyHolder._clonedYardGkey);
				assertNotNull(yard);
				AbstractBin binModel = yard.getYrdBinModel();
				assertNotNull(binModel);
				YardBinModel yardBinModel = (YardBinModel)HibernateApi.getInstance().downcast(binModel, YardBinModel.class);
				assertNotNull(yardBinModel);
				List<AbstractBin> berthBins = yardBinModel.findDescendantsOfBinType(BinType.findBinType("BERTH_BERTH"));
				assertNotNull(berthBins);
				_numBerthsInClonedYard = berthBins.size();
				assertTrue(_numBerthsInClonedYard > 0);
			}
		});
		assertFalse("Transaction error", msg.containsMessage());
		
		//compare the number of berths in the original and the cloned yard
		assertEquals(_numBerthsInOriginalYard, _numBerthsInClonedYard);
	}
	
	/**
	 * Creates or finds the cloned complex's berth model and copies the original's name, length,
	 * minimum gap, minimum time and linear origin, each of which must be non-null. It then copies
	 * divisions with their sequence, and USER and TERMINAL ranges with their type and code.
	 */
	private void cloneBerthModel(final GkeyHolder inOutGkeyHolder) {
		com.talbero.framework.persistence.hibernate.PersistenceTemplate pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(UserContextUtils.getSystemUserContext());
		pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				final Complex berthModelComplex = Complex.loadByGkey((Long)inOutGkeyHolder._clonedComplexGkey);
				BerthModel clonedBerthModel = BerthModel.findOrCreateBerthModel(berthModelComplex);
				inOutGkeyHolder._clonedBerthModelGkey =  clonedBerthModel.getBrmGkey();
				BerthModel originalBerthModel = BerthModel.findBerthModelFromComplexKey((Long)inOutGkeyHolder._originalComplexGkey);
				assertNotNull(originalBerthModel );
				String brmName = originalBerthModel.getBrmName();
				assertNotNull(brmName );
				clonedBerthModel.setBrmName(brmName );
			
				Double brmLengthCm = originalBerthModel.getBrmLengthCm();
				assertNotNull(brmLengthCm );
				clonedBerthModel.setBrmLengthCm(brmLengthCm );
				Double brmMinGapCm = originalBerthModel.getBrmMinGapCm();
				assertNotNull(brmMinGapCm );
				clonedBerthModel.setBrmMinGapCm(brmMinGapCm );
				Long brmMinTimeSecs = originalBerthModel.getBrmMinTimeSecs();
				assertNotNull(brmMinTimeSecs );
				clonedBerthModel.setBrmMinTimeSecs(brmMinTimeSecs );
				
				LinearOriginEnum brmLinearOrigin = originalBerthModel.getBrmLinearOrigin();
				assertNotNull(brmLinearOrigin );
				clonedBerthModel.setBrmLinearOrigin(brmLinearOrigin );
					
				List<BerthUserRange> originalDivisions = BerthUserRange.findAllDivisionsInBerthModel(inOutGkeyHolder._originalBerthModelGkey);
				// Divisions are copied in sequence order with a null code, and each copy gets its
				// original's sequence index.
				Collections.sort(originalDivisions, new BerthUserRange.SequenceComparator());
				assertNotNull(originalDivisions);
				for (BerthUserRange originalDivision : originalDivisions)
				{
					assertNotNull(originalDivision);
					double startCm = originalDivision.getUbr1DStartLocCm();
					double endCm = originalDivision.getUbr1DEndLocCm();
					int sequenceIndex = originalDivision.getUbr1DSequence();
					final BerthUserRange clonedDivision = BerthUserRange.updateOrCreateUserBerthRange(clonedBerthModel,
		                BerthRangeTypeEnum.DIVISION, null, startCm, endCm);
					assertNotNull(clonedDivision);
					clonedDivision.setUbr1DSequence(sequenceIndex);
				}
				
				List<BerthUserRange> originalBerthUserRanges = BerthUserRange.findAllBerthUserRangesInBerthModel(inOutGkeyHolder._originalBerthModelGkey);
				Collections.sort(originalBerthUserRanges, new BerthUserRange.SequenceComparator());
				assertNotNull(originalBerthUserRanges);

				List<BerthUserRange> originalTerminals = BerthUserRange.findAllTerminalsInBerthModel(inOutGkeyHolder._originalBerthModelGkey);
				Collections.sort(originalTerminals, new BerthUserRange.SequenceComparator());
				// Terminals are appended after the user ranges, so both kinds go through the same
				// copy loop.
				originalBerthUserRanges.addAll(originalTerminals);
				for (BerthUserRange originalBerthUserRange : originalBerthUserRanges)
				{
					assertNotNull(originalBerthUserRange);
					double startCm = originalBerthUserRange.getUbr1DStartLocCm();
					double endCm = originalBerthUserRange.getUbr1DEndLocCm();
					final BerthUserRange clonedTerminal = BerthUserRange.updateOrCreateUserBerthRange(clonedBerthModel,
							originalBerthUserRange.getUbrBerthRangeType(), originalBerthUserRange.getUbrCode(), startCm, endCm);
					assertNotNull(clonedTerminal);
				}
			}
		
		});
	}
	
	/**
	 * Snapshot of a berth model for comparison: its scalar settings plus lists of berth, bollard
	 * and slip names, range end positions in cm, and vertex ids.
	 */
	private static class BerthModelInfo {
		public String brmName = null;
		public Double brmLengthCm = null;
		public Double brmMinGapCm = null;
		public Long brmMinTimeSecs = null;
		public LinearOriginEnum brmLinearOrigin = null;
		public List<String> berthNames = new ArrayList<String>();
		public List<String> bollardNames = new ArrayList<String>();
		public List<String> slipNames = new ArrayList<String>();
		public List<Double> divisionEndCms = new ArrayList<Double>();
		public List<Double> terminalEndCms = new ArrayList<Double>();
		public List<Double> berthUserRangeEndCms = new ArrayList<Double>();
		public List<String> vertexIds = new ArrayList<String>();
		Double md5 = null;
	}
	
	/**
	 * Reads the berth model through the complex gkey and the berths through the yard's bin model,
	 * both under one complex-scoped transaction, and fills a BerthModelInfo for
	 * assertBerthModelInfosEquivalent.
	 */
	private BerthModelInfo getBerthModelInfo(final Serializable inComplexGkey, final Serializable inYardGkey)
	{
		final BerthModelInfo berthModelInfo = new BerthModelInfo();

		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider)PortalApplicationContext.getBean("userContextProvider");
		UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.COMPLEX, inComplexGkey, Roastery.getBeanFactory());
		final com.talbero.framework.persistence.hibernate.PersistenceTemplate pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
		pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				BerthModel berthModel = BerthModel.findBerthModelFromComplexKey((Long)inComplexGkey);
				assertNotNull(berthModel);

				berthModelInfo.brmName = berthModel.getBrmName();
				berthModelInfo.brmLengthCm = berthModel.getBrmLengthCm();
				berthModelInfo.brmMinGapCm = berthModel.getBrmMinGapCm();
				berthModelInfo.brmMinTimeSecs = berthModel.getBrmMinTimeSecs();
				berthModelInfo.brmLinearOrigin = berthModel.getBrmLinearOrigin();

				final Yard yard = Yard.loadByGkey(inYardGkey);
				assertNotNull(yard);
				AbstractBin abstractBin = yard.getYrdBinModel();
				assertNotNull(abstractBin);
				YardBinModel yardBinModel = (YardBinModel)HibernateApi.getInstance().downcast(abstractBin, YardBinModel.class);
				assertNotNull(yardBinModel);

				// Berths are read in sequence order. Bollards and slips are then collected berth
				// by berth, so a name appears once for each marker found.
				List<Berth> berths = Berth.findBerthsInYardModelOrderBySequence(yardBinModel);
				assertNotNull(berths);
				for (Berth berth : berths)
				{
					assertNotNull(berth);
					String name = (String)berth.getAbnName();
					assertNotNull(name);
					assertFalse(name.isEmpty());
					berthModelInfo.berthNames.add(name);
				}

				for (Berth berth : berths)
				{
					List<BerthMarker> bollards = BerthMarker.findAllBollardsInOwningBerth(berth.getAbnGkey());
					assertNotNull(bollards);
					for (BerthMarker bollard : bollards)
					{
						assertNotNull(bollard);
						String name = (String)bollard.getBhmName();
						assertNotNull(name);
						assertFalse(name.isEmpty());
						berthModelInfo.bollardNames.add(name);
					}
				}

				for (Berth berth : berths)
				{
					List<BerthMarker> slips = BerthMarker.findAllSlipsInOwningBerth(berth.getAbnGkey());
					assertNotNull(slips);
					for (BerthMarker slip : slips)
					{
						assertNotNull(slip);
						String name = (String)slip.getBhmName();
						assertNotNull(name);
						assertFalse(name.isEmpty());
						berthModelInfo.slipNames.add(name);
					}
				}

				// Only end positions are kept for ranges, in sequence order after sorting.
				List<BerthUserRange> divisions = BerthUserRange.findAllDivisionsInBerthModel(berthModel.getBrmGkey());
				Collections.sort(divisions, new BerthUserRange.SequenceComparator());
				assertNotNull(divisions);
				for (BerthUserRange division : divisions)
				{
					assertNotNull(division);
					Double endCm = division.getUbr1DEndLocCm();
					assertNotNull(endCm);
					berthModelInfo.divisionEndCms.add(endCm);
				}

				List<BerthUserRange> terminals = BerthUserRange.findAllTerminalsInBerthModel(berthModel.getBrmGkey());
				Collections.sort(terminals, new BerthUserRange.SequenceComparator());
				assertNotNull(terminals);
				for (BerthUserRange terminal : terminals)
				{
					assertNotNull(terminal);
					Double endCm = terminal.getUbr1DEndLocCm();
					assertNotNull(endCm);
					berthModelInfo.terminalEndCms.add(endCm);
				}

				// berthUserRangeEndCms is filled from the same division lookup, sorted by
				// sequence.
				List<BerthUserRange> berthUserRanges = BerthUserRange.findAllDivisionsInBerthModel(berthModel.getBrmGkey());
				Collections.sort(berthUserRanges, new BerthUserRange.SequenceComparator());
				assertNotNull(berthUserRanges);
				for (BerthUserRange berthUserRange : berthUserRanges)
				{
					assertNotNull(berthUserRange);
					Double endCm = berthUserRange.getUbr1DEndLocCm();
					assertNotNull(endCm);
					berthModelInfo.berthUserRangeEndCms.add(endCm);
				}

				List<GraphVertex> vertices = berthModel.getBerthModelVertices();
				assertNotNull(vertices);
				for (GraphVertex vertex : vertices)
				{
					assertNotNull(vertex);
					String vertexId = (String)vertex.getGrvId();
					assertNotNull(vertexId);
					assertFalse(vertexId.isEmpty());
					berthModelInfo.vertexIds.add(vertexId);
				}
			}
		});
		return berthModelInfo;
	}

	/**
	 * All five scalars must be non-null and equal. Each list is then sorted in place, which
	 * changes both infos, and compared element by element, so order does not matter: ["C4","C3"]
	 * and ["C3","C4"] both become ["C3","C4"] and pass.
	 */
	public void assertBerthModelInfosEquivalent(final BerthModelInfo inLhs, final BerthModelInfo inRhs)
	{
		assertNotNull(inLhs.brmName);
		assertNotNull(inRhs.brmName);
		assertEquals(inLhs.brmName, inRhs.brmName);

		assertNotNull(inLhs.brmLengthCm);
		assertNotNull(inRhs.brmLengthCm);
		assertEquals(inLhs.brmLengthCm, inRhs.brmLengthCm);
		
		assertNotNull(inLhs.brmMinGapCm);
		assertNotNull(inRhs.brmMinGapCm);
		assertEquals(inLhs.brmMinGapCm, inRhs.brmMinGapCm);

		assertNotNull(inLhs.brmMinTimeSecs);
		assertNotNull(inRhs.brmMinTimeSecs);
		assertEquals(inLhs.brmMinTimeSecs, inRhs.brmMinTimeSecs);

		assertNotNull(inLhs.brmLinearOrigin);
		assertNotNull(inRhs.brmLinearOrigin);
		assertEquals(inLhs.brmLinearOrigin, inRhs.brmLinearOrigin);

		List<String> lhsBerthNames = inLhs.berthNames;
		List<String> rhsBerthNames = inRhs.berthNames;
		int lhsBerthNamesSize = lhsBerthNames.size();
		int rhsBerthNamesSize = rhsBerthNames.size();
		assertEquals(lhsBerthNamesSize, rhsBerthNamesSize);
		Collections.sort(lhsBerthNames);
		Collections.sort(rhsBerthNames);
		for (int i = 0; i < lhsBerthNamesSize; i++)
		{
			String lhsBerthName = lhsBerthNames.get(i);
			assertNotNull(lhsBerthName);
			assertFalse(lhsBerthName.isEmpty());
			String rhsBerthName = rhsBerthNames.get(i);
			assertNotNull(rhsBerthName);
			assertFalse(rhsBerthName.isEmpty());
			assertEquals(lhsBerthName, rhsBerthName);
		}

		List<String> lhsBollardNames = inLhs.bollardNames;
		List<String> rhsBollardNames = inRhs.bollardNames;
		int lhsBollardNamesSize = lhsBollardNames.size();
		int rhsBollardNamesSize = rhsBollardNames.size();
		assertEquals(lhsBollardNamesSize, rhsBollardNamesSize);
		Collections.sort(lhsBollardNames);
		Collections.sort(rhsBollardNames);
		for (int i = 0; i < lhsBollardNamesSize; i++)
		{
			String lhsBollardName = lhsBollardNames.get(i);
			assertNotNull(lhsBollardName);
			assertFalse(lhsBollardName.isEmpty());
			String rhsBollardName = rhsBollardNames.get(i);
			assertNotNull(rhsBollardName);
			assertFalse(rhsBollardName.isEmpty());
			assertEquals(lhsBollardName, rhsBollardName);
		}

		List<String> lhsSlipNames = inLhs.slipNames;
		List<String> rhsSlipNames = inRhs.slipNames;
		int lhsSlipNamesSize = lhsSlipNames.size();
		int rhsSlipNamesSize = rhsSlipNames.size();
		assertEquals(lhsSlipNamesSize, rhsSlipNamesSize);
		Collections.sort(lhsSlipNames);
		Collections.sort(rhsSlipNames);
		for (int i = 0; i < lhsSlipNamesSize; i++)
		{
			String lhsSlipName = lhsSlipNames.get(i);
			assertNotNull(lhsSlipName);
			assertFalse(lhsSlipName.isEmpty());
			String rhsSlipName = rhsSlipNames.get(i);
			assertNotNull(rhsSlipName);
			assertFalse(rhsSlipName.isEmpty());
			assertEquals(lhsSlipName, rhsSlipName);
		}

		List<Double> lhsDivisionEndCms = inLhs.divisionEndCms;
		List<Double> rhsDivisionEndCms = inRhs.divisionEndCms;
		int lhsDivisionEndCmsSize = lhsDivisionEndCms.size();
		int rhsDivisionEndCmsSize = rhsDivisionEndCms.size();
		assertEquals(lhsDivisionEndCmsSize, rhsDivisionEndCmsSize);
		Collections.sort(lhsDivisionEndCms);
		Collections.sort(rhsDivisionEndCms);
		for (int i = 0; i < lhsDivisionEndCmsSize; i++)
		{
			Double lhsDivisionEndCm = lhsDivisionEndCms.get(i);
			assertNotNull(lhsDivisionEndCms);
			Double rhsDivisionEndCm = rhsDivisionEndCms.get(i);
			assertNotNull(rhsDivisionEndCm);
			assertEquals(lhsDivisionEndCm, rhsDivisionEndCm);
		}

		List<Double> lhsTerminalEndCms = inLhs.terminalEndCms;
		List<Double> rhsTerminalEndCms = inRhs.terminalEndCms;
		int lhsTerminalEndCmsSize = lhsTerminalEndCms.size();
		int rhsTerminalEndCmsSize = rhsTerminalEndCms.size();
		assertEquals(lhsTerminalEndCmsSize, rhsTerminalEndCmsSize);
		Collections.sort(lhsTerminalEndCms);
		Collections.sort(rhsTerminalEndCms);
		for (int i = 0; i < lhsTerminalEndCmsSize; i++)
		{
			Double lhsTerminalEndCm = lhsTerminalEndCms.get(i);
			assertNotNull(lhsTerminalEndCms);
			Double rhsTerminalEndCm = rhsTerminalEndCms.get(i);
			assertNotNull(rhsTerminalEndCm);
			assertEquals(lhsTerminalEndCm, rhsTerminalEndCm);
		}

		List<Double> lhsBerthUserRangeEndCms = inLhs.berthUserRangeEndCms;
		List<Double> rhsBerthUserRangeEndCms = inRhs.berthUserRangeEndCms;
		int lhsBerthUserRangeEndCmsSize = lhsBerthUserRangeEndCms.size();
		int rhsBerthUserRangeEndCmsSize = rhsBerthUserRangeEndCms.size();
		assertEquals(lhsBerthUserRangeEndCmsSize, rhsBerthUserRangeEndCmsSize);
		Collections.sort(lhsBerthUserRangeEndCms);
		Collections.sort(rhsBerthUserRangeEndCms);
		for (int i = 0; i < lhsBerthUserRangeEndCmsSize; i++)
		{
			Double lhsBerthUserRangeEndCm = lhsBerthUserRangeEndCms.get(i);
			assertNotNull(lhsBerthUserRangeEndCms);
			Double rhsBerthUserRangeEndCm = rhsBerthUserRangeEndCms.get(i);
			assertNotNull(rhsBerthUserRangeEndCm);
			assertEquals(lhsBerthUserRangeEndCm, rhsBerthUserRangeEndCm);
		}
	}

	private void removeAllBerthsBollardsAndDivisionsFromBerthModel(final Serializable inComplexGkey)
	{
		// Berth gkeys are collected in the first transaction and kept in this list, so the berth
		// bins are deleted in the second one.
		final List<Serializable> berthGkeys = new ArrayList<Serializable>();
		UserContext userContext = getTestUserContextGlobal();
		com.talbero.framework.persistence.hibernate.PersistenceTemplate pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				BerthModel berthModel = BerthModel.findBerthModelFromComplexKey((Long)inComplexGkey);
				assertNotNull(berthModel);
				Serializable bertModelGkey = berthModel.getBrmGkey();
				assertNotNull(bertModelGkey);

				// Slips are looked up with the berth model gkey and deleted one by one.
				List<BerthMarker> slips = BerthMarker.findAllSlipsInOwningBerth(bertModelGkey);
				assertNotNull(slips);
				for (BerthMarker slip : slips)
				{
					assertNotNull(slip);
					HibernateApi.getInstance().delete(slip, true);
					slip = null;
				}

				// Division deletions use the same sorted lookup that getBerthModelInfo reads from.
				List<BerthUserRange> divisions = BerthUserRange.findAllDivisionsInBerthModel(bertModelGkey);
				Collections.sort(divisions, new BerthUserRange.SequenceComparator());
				assertNotNull(divisions);
				for (BerthUserRange division : divisions)
				{
					assertNotNull(division);
					HibernateApi.getInstance().delete(division, true);
					division = null;
				}

				List<BerthUserRange> terminals = BerthUserRange.findAllDivisionsInBerthModel(bertModelGkey);
				Collections.sort(terminals, new BerthUserRange.SequenceComparator());
				assertNotNull(terminals);
				for (BerthUserRange terminal : terminals)
				{
					assertNotNull(terminal);
					HibernateApi.getInstance().delete(terminal, true);
					terminal = null;
				}

				List<BerthUserRange> berthUserRanges = BerthUserRange.findAllDivisionsInBerthModel(bertModelGkey);
				Collections.sort(berthUserRanges, new BerthUserRange.SequenceComparator());
				assertNotNull(berthUserRanges);
				for (BerthUserRange berthMarker : berthUserRanges)
				{
					assertNotNull(berthMarker);
					HibernateApi.getInstance().delete(berthMarker, true);
					berthMarker = null;
				}

				final List<Berth> berths = berthModel.findAllBerthsInModel();
				assertNotNull(berths);
				for (Berth berth : berths)
				{
					final Serializable berthGkey = berth.getAbnGkey();
					berthGkeys.add(berthGkey);
				}

				// Clears the model's scalar settings, so only a later text-file read can restore
				// the non-null values the comparison needs.
				berthModel.setBrmName(null);
				berthModel.setBrmLengthCm(null);
				berthModel.setBrmMinGapCm(null);
				berthModel.setBrmMinTimeSecs(null);
				berthModel.setBrmLinearOrigin(null);
			}
		});
		assertFalse("Transaction error", msg.containsMessage());

		pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				for (Serializable berthGkey : berthGkeys)
				{
					// Each berth is removed together with its owned objects.
					AbstractBin.deleteBinAndOwnedObjects(berthGkey, true);
				}
			}
		});
		assertFalse("Transaction error", msg.containsMessage());
	}

	/**
	 * Exports the complex's berth model under a complex-scoped transaction and writes the bytes to
	 * the given path, replacing any existing file there.
	 */
	private void writeBerthTextFile(final Serializable inComplexGkey, final String inFilePath)
	{
		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider)PortalApplicationContext.getBean("userContextProvider");
		UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.COMPLEX, inComplexGkey, Roastery.getBeanFactory());
		final com.talbero.framework.persistence.hibernate.PersistenceTemplate pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				BerthsTextFileWriter berthTextFileWriter = new BerthsTextFileWriter();
				byte[] textFileBytes = berthTextFileWriter.getBerthsTextBytesGivenComplexGkey(inComplexGkey);
				assertNotNull(textFileBytes);

				FileOutputStream fos = null;
				try
				{
					fos = new FileOutputStream(inFilePath);
				}
				catch (FileNotFoundException e)
				{
					LOGGER.error("testBerthsTextFileWriting() - Could not open file: " + e);
				}
				try
				{
					fos.write(textFileBytes);
				}
				catch (FileNotFoundException e)
				{
					LOGGER.error("testBerthsTextFileWriting(): encountered excpetion: " + e.getMessage());
				}
				catch (IOException e)
				{
					LOGGER.error("testBerthsTextFileWriting(): encountered excpetion: " + e.getMessage());
				}
				finally
				{
					try
					{
						if (fos != null)
							fos.close();
					}
					catch (IOException e)
					{
						LOGGER.error("testBerthsTextFileWriting(): encountered excpetion: " + e.getMessage());
					}
				}
			}
		});
		assertFalse("Transaction error", msg.containsMessage());
	}

	private void readBerthTextFile(final String inFilePath, final @NotNull Serializable inComplexGkey, final @NotNull Serializable inYardGkey)
	{
		File file = new File(inFilePath);
		// The buffer is sized from the file's length, cast to int, and filled by a single read
		// call.
		byte[] textFileBytes = new byte[(int)file.length()];
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(inFilePath);
		}
		catch (FileNotFoundException e)
		{
			LOGGER.error("testBerthsTextFileWriting() - Could not open file: " + e);
		}
		try
		{
			fis.read(textFileBytes);
		}
		catch (FileNotFoundException e)
		{
			LOGGER.error("testBerthsTextFileWriting(): encountered excpetion: " + e.getMessage());
		}
		catch (IOException e)
		{
			LOGGER.error("testBerthsTextFileWriting(): encountered excpetion: " + e.getMessage());
		}
		finally
		{
			try
			{
				if (fis != null)
					fis.close();
			}
			catch (IOException e)
			{
				LOGGER.error("testBerthsTextFileWriting(): encountered excpetion: " + e.getMessage());
			}
		}

		// The bytes were read outside any transaction. Only parsing them into the yard's bin model
		// runs in a complex-scoped transaction.
		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider)PortalApplicationContext.getBean("userContextProvider");
		UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.COMPLEX, inComplexGkey, Roastery.getBeanFactory());
		final com.talbero.framework.persistence.hibernate.PersistenceTemplate pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				Complex complex = Complex.loadByGkey((Long)inComplexGkey);
				assertNotNull(complex);
				Yard yard = Yard.loadByGkey(inYardGkey);
				assertNotNull(yard);
				AbstractBin abstractBin = yard.getYrdBinModel();
				assertNotNull(abstractBin);
				YardBinModel yardBinModel = (YardBinModel)HibernateApi.getInstance().downcast(abstractBin, YardBinModel.class);
				assertNotNull(yardBinModel);
				BerthsTextFileReader berthsTextFileReader = new BerthsTextFileReader(textFileBytes);
				try
				{
					// Loads the file's berths, markers and ranges into the yard bin model. A
					// BizFailure is turned into an assertion failure.
					berthsTextFileReader.initBerthModelForYardBinModel(yardBinModel, true);
				} catch (BizFailure f) {
					assertTrue(false);
				}
			}
		});
		assertFalse("Transaction error", msg.containsMessage());
	}


	public void testBollardsWithNegativePosition()
	{
		String yardId = "Y32906";
		String berthFileName = "testdata/Berths_32906.txt";
		String berthName = "K1718";
		String bollard1Name = "B128";
		String bollard2Name = "B122";

		// A scope with a berths file but no yard file, so the berths text is the yard's only berth
		// data.
		final YardTestScope yts = initializeYardTestScope(yardId, null, berthFileName);

		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider)PortalApplicationContext.getBean("userContextProvider");
		// All three transactions run under a system context scoped to the yard.
		UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, (Long)yts.getYrdGkey(),
					  Roastery.getBeanFactory());
		com.talbero.framework.persistence.hibernate.PersistenceTemplate pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				final Yard yard = _hibernateApi.load(Yard.class, yts.getYrdGkey());
				// The bin model is named after the yard id. Its gkey is kept for the lookups and
				// the cleanup that follow.
				YardBinModel yardModel  = YardBinModel.findOrCreateYardBinModel(yardId, yard);
				_ybmGkey = yardModel.getAbnGkey();

				//read berth text file and make sure we have a Berth Model
				BerthsTextFileReader berthsTextFileReader = new BerthsTextFileReader(yard.getYrdBerthTextFile());
				berthsTextFileReader.initBerthModelForYardBinModel(yardModel, true);
			}
		});
		assertFalse("Transaction error", msg.containsMessage());

		pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				final YardBinModel yardModel =  _hibernateApi.load(YardBinModel.class, _ybmGkey);

				Berth berth = Berth.findBerthFromModelAndCode(yardModel, berthName);
				assertNotNull("Berth " + berthName + " was NOT imported from the berth text file", berth);

				// Bollards are looked up by name, type and owning model. The assertion messages
				// say B128 has a negative position in the file and B122 a positive one.
				BerthMarker bollard1 = BerthMarker.findMarkerByIdTypeOwningModel(bollard1Name,
					BerthMarkerTypeEnum.BOLLARD, _ybmGkey);
				assertNotNull("Bollard " + bollard1Name + " with negative position was NOT imported from the berth text file", bollard1);

				BerthMarker bollard2 = BerthMarker.findMarkerByIdTypeOwningModel(bollard2Name,
					BerthMarkerTypeEnum.BOLLARD, _ybmGkey);
				assertNotNull("Bollard " + bollard2Name + " with positive position was NOT imported from the berth text file", bollard2);

			}
		});
		assertFalse("Transaction error", msg.containsMessage());

		pt = new com.talbero.framework.persistence.hibernate.PersistenceTemplate(userContext);
		msg = pt.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				// Cleanup deletes the yard bin model together with its owned objects.
				AbstractBin.deleteBinAndOwnedObjects(_ybmGkey, true);
			}
		});
		assertFalse("Transaction error", msg.containsMessage());
	}
}
