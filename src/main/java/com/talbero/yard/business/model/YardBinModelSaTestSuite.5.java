package com.talbero.yard.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.BinField;
import com.talbero.spatial.SpatialPropertyKeys;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinAncestor;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.atoms.BerthMarkerTypeEnum;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.upgrade.YardUpgradeUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Integration tests for the yard bin model. Gkeys and bytes are kept in fields because each step
 * runs in its own session lambda, and later sessions reload entities by key rather than reuse
 * objects from an earlier session.
 */
public class YardBinModelSaTestSuite extends BaseYardTestCase {

	private Serializable _ybmGkey;
	private Serializable _yrdGkey;
	private Serializable _blockGkey;
	private Serializable _stackGkey;
	private Serializable _vertexGkey;
	private Serializable _markerGkey;
	private Serializable _berthGkey;

	private byte[] _writtenBytes;


	/**
	 * This method is not named with the test prefix, so the JUnit 3 style runner never picks it
	 * up. It runs only when called directly.
	 */
	public void doNotTestTrackPlanYardBinPathWriting() {
		final String fcyId = "TPYBPW";
		final String yardId = "TPYBPW";
		final String yardName = "TPYBPW";
		final String yardModelId = "TPYBPW";
		final String tppCode = "YBP";
		final String ingressName = "IVX";
		final String egressName = "EVX";
		// Ids, codes and the reference file are fixed so that the written binary can be compared
		// byte for byte. Changing any of them breaks the match with the stored reference.
		final String refFileName = "tpybpw_yard.nyd"; // File with the YBP content; if the code changes have an effect on the builders the binary file has to be re-generated

		// Data setup
		sessionForCpx11().invokeRunnable(() -> {
			// Facility & Yard
			Facility fcy = Facility.findOrCreateFacility(fcyId, fcyId, getCpx11(), getRoutingPoint1());
			Yard yrd = Yard.findOrCreateYard(yardId, yardName, fcy);
			_yrdGkey = yrd.getYrdGkey();
			// Yard bin model creation
			YardBinModel yrdModel = YardBinModel.findOrCreateYardBinModel(yardModelId, yrd);
			assertNotNull(yrdModel);
			_ybmGkey = yrdModel.getAbnGkey();
			// The model is attached to the yard before ancestors are generated, and the same order
			// is used for the track plan. Ancestor rows are what the descendant queries in the
			// other tests depend on.
			yrd.setFieldValue(ArgoField.YRD_BIN_MODEL, yrdModel);
			yrdModel.generateBinAncestors();
			// Track planning point
			TrackPlan trackPlan = TrackPlan.findOrCreateTrackPlan(yrdModel, tppCode);
			assertNotNull(trackPlan);
			trackPlan.generateBinAncestors();
			// Ingress & egress vertices
			Graph graph = Graph.findOrCreateGraph(yrdModel, "PRIMARY");
			GraphVertex ingressVertex = GraphVertex.updateOrCreateGraphVertex(graph, ingressName, null);
			GraphVertex egressVertex = GraphVertex.updateOrCreateGraphVertex(graph, egressName, null);
			// Creating & associating YBP with the TPP
			YardBinPath yardBinPath = YardBinPath.findOrCreateYardBinPath(trackPlan, 0);
			yardBinPath.setBphIngressVertex(ingressVertex);
			yardBinPath.setBphEgressVertex(egressVertex);
		}).throwIfError();
		// Create the binary and get it
		sessionForCpx11().invokeRunnable(() -> {
			Facility fcy = Facility.findFacility(fcyId);
			Yard yrd = Yard.findYard(yardId, fcy);
			assertNotNull(yrd);
			YardModelWriter writer = new YardModelWriter();
			// The binary is built in a separate session from the setup, so the writer reads the
			// committed data by model gkey, not objects still pending in the setup session.
			_writtenBytes = writer.getYardModelBlobBytes(_ybmGkey);
			assertNotNull(_writtenBytes);
		}).throwIfError();
		// Persist binary into BLOB field for crosschecking with the reference file
		sessionForCpx11().invokeRunnable(() -> {
			Facility fcy = Facility.findFacility(fcyId);
			Yard yrd = Yard.findYard(yardId, fcy);
			// The bytes are stored on the yard and flushed so that a database error on the BLOB
			// column fails this step. The flush makes the failure happen here rather than at
			// commit.
			yrd.setFieldValue(ArgoField.YRD_COMPILED_YARD, _writtenBytes);
			HibernateApi.getInstance().flush();
		}).throwIfError();

		// Cross check with reference only for MySQL database
		DatabaseHelper dbHelper = (DatabaseHelper) Roastery.getBean("dbHelper");
		// The byte comparison is made only on MySQL. On any other database the test only checks
		// that bytes were written and stored.
		if (dbHelper.databaseType() == DatabaseType.MYSQL) {
			byte[] refBinaryFile = loadBinaryFileFromClasspath(refFileName);
			assertTrue(Arrays.equals(_writtenBytes, refBinaryFile));
		}
	}

	/**
	 * Creating the YRD -> LOCATION -> BLOCK -> LANE and
	 * obsoleting LANE and querying for available LANEs
	 */
	public void testModelBinQueriesReObsoleteBans() {
		final String fcyId = "TBQROB";
		final String yardId = "TBQROB";
		final String yardName = "TBQROB";
		final String yardModelId = "TBQROB";
		final String stkBlkCode = "BL1";

		// Required for test data set up
		sessionForCpx11().invokeRunnable(() -> {
			// Facility, yard, model & block
			Facility fcy = Facility.findOrCreateFacility(fcyId, fcyId, getCpx11(), getRoutingPoint1());
			Yard yrd = Yard.findOrCreateYard(yardId, yardName, fcy);
			YardBinModel yrdModel = YardBinModel.findOrCreateYardBinModel(yardModelId, yrd);
			assertNotNull(yrdModel);
			yrd.setFieldValue(ArgoField.YRD_BIN_MODEL, yrdModel);
			yrdModel.generateBinAncestors();
			StackBlock stackBlock = StackBlock.findOrCreateStackBlock(yrdModel, stkBlkCode);
			assertNotNull(stackBlock);
			stackBlock.generateBinAncestors();
			_blockGkey = stackBlock.getAbnGkey();
			YardSection yardSection = YardSection.findOrCreateYardSection(stackBlock, 2L, false);
			yardSection.generateBinAncestors();
			// The stack's ancestor rows are cleared and then regenerated so that it ends up with
			// exactly one set. A duplicate set would make the descendant count below differ from
			// 1.
			YardStack yardStack = YardStack.updateOrCreateYardStack(yardSection, 3L);
			DomainQuery dq = QueryUtils.createDomainQuery("BinAncestor").addDqPredicate(PredicateFactory.eq(BinField.BAN_BIN, yardStack.getAbnGkey()));
			List<BinAncestor> bans = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
			for (BinAncestor ban : bans) {
				// The second argument is true here and false in the later delete loop. These two
				// calls are the only difference in how the ancestor rows are removed.
				HibernateApi.getInstance().delete(ban, true);
			}
			yardStack.generateBinAncestors();
			_stackGkey = yardStack.getAbnGkey();
			HibernateApi.getInstance().flush();

			// Stack from yard block
			BinType binType = BinType.findBinType("ABM_STACK");
			List<AbstractBin> stackAbns = stackBlock.findDescendantsOfBinType(binType);
			// There is exactly one stack, at section 2 and stack 3, so a query by bin type must
			// return one descendant.
			assertTrue(stackAbns.size() == 1);
		}).throwIfError();

		// Remove yard stack's ancestors
		sessionForCpx11().invokeRunnable(() -> {
			YardStack yardStack = (YardStack) HibernateApi.getInstance().load(YardStack.class, _stackGkey);
			List<BinAncestor> bans = BinAncestor.findBinAncestorsForBin(yardStack);
			for (BinAncestor ban : bans) {
				HibernateApi.getInstance().delete(ban, false);
			}
		}).throwIfError();

		// Regenerate the stack's ancestors and query for the stack from the yard block again
		sessionForCpx11().invokeRunnable(() -> {
			YardStack yardStack = (YardStack) HibernateApi.getInstance().load(YardStack.class, _stackGkey);
			yardStack.generateBinAncestors();
			BinType binType = BinType.findBinType("ABM_STACK");
			StackBlock stackBlock = (StackBlock) HibernateApi.getInstance().load(StackBlock.class, _blockGkey);
			List<AbstractBin> stackAbns = stackBlock.findDescendantsOfBinType(binType);
			// After regeneration the block must again find exactly one stack. This shows that the
			// rows deleted earlier do not leave stale entries that hide or duplicate it.
			assertTrue(stackAbns.size() == 1);
		}).throwIfError();
	}

	/**
	 * Detaches the yard bin model, runs the bin model upgrade and
	 * checks the properties assigned to the resulting blocks and sections.
	 */
	public void testLogicalBlockUpgrade() {

		final String yardFileName = "testdata/zee_yard.nyd";
		final String yardCode = "YBMponx";
		
		// The yard is loaded from the test data file. Its block codes, BR and LN2, and the stack
		// slot L04 are what the assertions below look up.
		final YardTestScope yardTestScope = initializeYardTestScope(yardCode, yardFileName, null);

		ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.FACILITY, yardTestScope.getFcyGkey(), Roastery.getBeanFactory());
		
		PersistenceTemplate pt = new PersistenceTemplate(userContext);
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Set the yard settings and detach the yard bin model to simulate a yard before the upgrade
				Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, yardTestScope.getYrdGkey());

				// Set the SPARCS settings on the yard.
				final String testLpcUpgradeSettingsPath = "testdata/upgrade_sparcs_settings.txt";
				// SPARCS settings are set before the upgrade runs, since the expected label
				// scheme, spacing and table indexes are taken from them and the yard data.
				String sparcsSettingsFile = ArgoUtils.loadFileAsString(testLpcUpgradeSettingsPath);
				yard.setFieldValue(ArgoField.YRD_SPARCS_SETTINGS, sparcsSettingsFile);

				// Detach the yard bin model from the yard.
				AbstractBin yardBinModelAbn = yard.getYrdBinModel();
				if (yardBinModelAbn != null){
					// The link is cleared on both sides, on the yard and on the model's owning
					// yard. The upgrade then treats the yard as having no bin model and creates a
					// new one.
					yard.setBinModel(null);
					YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().downcast(yardBinModelAbn, YardBinModel.class);
					yardBinModel.setYrdmdlOwningYard(null);
				}
			}
		});

		// An empty message collector means the setup transaction committed. If it did not commit,
		// the upgrade would run on a yard that still has its model attached.
		assertFalse("Failure in transaction", msg.containsMessage());

		// Run the upgrade
		YardUpgradeUtils.createBinModelsForAllYardsAndAssignPosBins();

		// Check upgrade applied properly

		pt = new PersistenceTemplate(userContext);
		msg = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, yardTestScope.getYrdGkey());

				// The yard's model is read again after the upgrade. It is expected to be the model
				// created by the upgrade.
				YardBinModel binModel = (YardBinModel) HibernateApi.getInstance().downcast(yard.getYrdBinModel(), YardBinModel.class);

				// EXPECTED:
				// Block BR with purpose APRN
				// Block LN2 with scheme B1C2, bntTblIndex 32, column spacing 730cm
				AbstractYardBlock apronBlock = NonStackBlock.findNonStackBlockFromModelAndCode(binModel, "BR");
				assertNotNull(apronBlock);
				assertTrue(YardBlockPurposeEnum.APRN.equals(apronBlock.getAyblkBlockPurpose()));

				StackBlock laneBlock = StackBlock.findStackBlock(binModel, "LN2");
				assertNotNull(laneBlock);
				assertTrue("B1C2".equals(laneBlock.getAyblkLabelSchemeHost()));
				assertTrue(new Double(730.0).equals(laneBlock.getStkblkDefaultColSpacingCm()));
				assertTrue(new Integer(32).equals(laneBlock.getAyblkIconId()));
				// The value is three spaces followed by G. The exact string, including the leading
				// spaces, is compared.
				assertTrue("   G".equals(laneBlock.getAyblkCodeChars()));
				assertTrue(new Long(1l).equals(laneBlock.getAbnZIndexMin()));
				assertTrue(new Long(1l).equals(laneBlock.getAbnZIndexMax()));
				assertTrue(YardBlockPurposeEnum.BLCK.equals(laneBlock.getAyblkBlockPurpose()));

				assertTrue(laneBlock.getAblConvIdRowStd().getBntTableIndex().equals(Long.valueOf(32)));

				// Check that a yard bin path was created.
				YardBinPath yardBinPath = YardBinPath.findYardBinPath(laneBlock, 0);
				assertNotNull(yardBinPath);

				// Check the section of stack L04
				AbstractBin yardStackAbn = binModel.findDescendantBinFromInternalSlotString("L04", null);
				assertNotNull(yardStackAbn);
				YardSection yardSection = (YardSection) HibernateApi.getInstance().downcast(yardStackAbn.getAbnParentBin(), YardSection.class);
				assertNotNull(yardSection);
				// Stack L04's parent section must carry column table index 30, which differs from
				// the block's row index of 32.
				assertTrue(yardSection.getAsnConvIdCol().getBntTableIndex().equals(Long.valueOf(30)));
			}
		});
		assertFalse("Failure in transaction", msg.containsMessage());
	}

	/**
	 * Checks that an active vertex id is unique within a yard model and
	 * can be reused once the existing vertex is obsolete.
	 */
	public void testGraphVertexUniqueness() {
		final String vertexId = "V_32381";

		// Delete the vertex left over from an earlier run, if any
		sessionForYard1111().invokeRunnable(() -> {
			AbstractBin model = getYrd1111().getYrdBinModel();
			GraphVertex vertex = GraphVertex.findVertexByIdAndOwningBin(vertexId, model.getAbnGkey());
			if (vertex != null) _vertexGkey = vertex.getPrimaryKey();
		}).throwIfError();
		// The delete goes through the facade outside a session, because the facade runs its own
		// transaction.
		if (_vertexGkey != null) {
			final IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean(
					"yardBizFacade");
			yardBizFacade.deleteYardVertex(getTestUserContextAtYrd1111(),
					MessageCollectorFactory.createMessageCollector(), _vertexGkey, true);
		}

		sessionForYard1111().invokeRunnable(() -> {
			AbstractBin model = getYrd1111().getYrdBinModel();
			Graph graph = Graph.findOrCreateGraph(model, "PRIMARY");
			GraphVertex vertex = GraphVertex.updateOrCreateGraphVertex(graph, vertexId, null);
			_vertexGkey = vertex.getPrimaryKey();
			assertNotNull("Test data setup - vertex is not created", vertex);
		}).throwIfError();

		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// trying to create a duplicate vertex record for the same id in the same yard model
				AbstractBin model = getYrd1111().getYrdBinModel();
				Graph graph = Graph.findOrCreateGraph(model, "PRIMARY");
				// createGraphVertex is used here rather than updateOrCreate, so that a second
				// active vertex with the same id triggers the duplicate check. The error is
				// expected to appear in the collector, not as a thrown exception.
				GraphVertex.createGraphVertex(graph, vertexId, null);
			}
		});
		assertTrue("No error reported for the duplicate vertex of Id & yard model",
				msg.containsMessage(SpatialPropertyKeys.DUPLICATE_VERTEX_FOR_YARD_MODEL));

		sessionForYard1111().invokeRunnable(() -> {
			GraphVertex vertex = (GraphVertex) _hibernateApi.load(GraphVertex.class, _vertexGkey);
			// For this entity a delete marks the row OBSOLETE instead of removing it. The next
			// step depends on that state.
			_hibernateApi.delete(vertex); // Existing vertex life cycle state is updated to OBSOLETE
			assertTrue("Test data set up - vertex life cycle is not changed to OBSOLETE",
					LifeCycleStateEnum.OBSOLETE.equals(vertex.getLifeCycleState()));
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			AbstractBin model = getYrd1111().getYrdBinModel();
			Graph graph = Graph.findOrCreateGraph(model, "PRIMARY");
			// The same id must be accepted once the earlier vertex is OBSOLETE, since uniqueness
			// is checked only among active vertices.
			GraphVertex vertex = GraphVertex.createGraphVertex(graph, vertexId, null);
			assertNotNull("Vertex is not created with the same id as the exiting one after its OBSOLETE", vertex);
			assertTrue("Vertex is not created with the same id as the exiting one after its OBSOLETE",
					vertex != null && LifeCycleStateEnum.ACTIVE.equals(vertex.getLifeCycleState()));
		}).throwIfError();
	}

	/**
	 * Uses the same pattern as the vertex test, applied to berth markers. A name, type and model
	 * must be unique among active markers, and they can be reused after the existing marker is
	 * obsoleted.
	 */
	public void testBerthMarkerUniqueness() {
		final String markerName = "MKRKRK";
		final String berthName = "BERKRK";

		sessionForYard1111().invokeRunnable(() -> {
			AbstractBin model = getYrd1111().getYrdBinModel();
			BerthMarker marker = BerthMarker.findMarkerByIdTypeOwningModel(markerName, BerthMarkerTypeEnum.BOLLARD, model.getAbnGkey());
			_markerGkey = marker != null ? marker.getBhmGkey() : null;     // marker not yet existing, then marker is not deleted
		}).throwIfError();
		if (_markerGkey != null) {
			final IYardBizFacade yardBizFacade = (IYardBizFacade) PortalApplicationContext.getBean("yardBizFacade");
			yardBizFacade.deleteBerthMarker(getTestUserContextAtYrd1111(), MessageCollectorFactory.createMessageCollector(), _markerGkey, true);
		}

		sessionForYard1111().invokeRunnable(() -> {
			AbstractBin model = getYrd1111().getYrdBinModel();
			YardBinModel yardModel = (YardBinModel) _hibernateApi.downcast(model, YardBinModel.class);
			Berth berth = Berth.findOrCreateBerth(yardModel, berthName);
			_berthGkey = berth.getAbnGkey();
			BerthMarker marker = BerthMarker.findOrCreateBerthMarker(berth, markerName, BerthMarkerTypeEnum.BOLLARD);
			assertNotNull("Test data setup - Berth marker is not created", marker);
			_markerGkey = marker.getBhmGkey();
		}).throwIfError();
		// The berth gkey is copied into a final local because the anonymous callback needs the
		// value of the field as it is at this point.
		final Serializable finalBerthGkey = _berthGkey;
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				//trying to create duplicate marker record for same name, type & model
				Berth berth = (Berth) _hibernateApi.load(Berth.class, finalBerthGkey);
				// A second BOLLARD marker with the same name on the same berth must be rejected
				// with the duplicate name and type key.
				BerthMarker.createBerthMarker(berth, markerName, BerthMarkerTypeEnum.BOLLARD);
			}
		});
		assertTrue("No error reported for the duplicate Berth marker of Id, Type & Yard model", msg.containsMessage(YardPropertyKeys.DUPLICATE_BERTH_MARKER_NAME_TYPE));

		sessionForYard1111().invokeRunnable(() -> {
			BerthMarker marker = (BerthMarker) _hibernateApi.load(BerthMarker.class, _markerGkey);
			_hibernateApi.delete(marker);
			assertTrue("Existing Berth marker is not updated to OBSOLETE", LifeCycleStateEnum.OBSOLETE.equals(marker.getLifeCycleState()));

		}).throwIfError();
		//After obsoleting the exiting record, trying to create marker for same name/type/model
		sessionForYard1111().invokeRunnable(() -> {
			Berth berth = (Berth) _hibernateApi.load(Berth.class, finalBerthGkey);
			BerthMarker marker = BerthMarker.createBerthMarker(berth, markerName, BerthMarkerTypeEnum.BOLLARD);
			assertTrue("No ACTIVE Berth marker created after deleting an existing one with same Name & Type",
					marker != null && LifeCycleStateEnum.ACTIVE.equals(marker.getLifeCycleState()));

		}).throwIfError();
	}
}
