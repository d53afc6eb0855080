/*
 * Test base class for yard tests. setUp records the yard bin model and berth model gkeys found at
 * yard 1111, and tearDown puts them back, even when the parent teardown throws. The helpers build
 * yard test scopes, attach compiled yard and berth files, create the yard bin model from XPS
 * files, create units and start an audit job. Most helpers open and close their own Hibernate
 * session around their work. compareYardModels walks two yard bin models bin type by bin type:
 * blocks, sections, stacks, graph, bin name tables, track plans, tracks, spots and transfer zone
 * associations. It finds each reference entity's counterpart in the test model and checks their
 * scalar fields through compareEntityFields.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.XpsImportStateEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.quartz.QuartzJobDetail;
import com.talbero.framework.quartz.triggers.TriggerHelper;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinName;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphPath;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.xpscache.XpscacheConfig;
import com.talbero.yard.business.XpsCachedObjectAuditJob;
import com.talbero.yard.business.YardTestUtils;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.FlushMode;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.quartz.Trigger;

/**
 * Keeps the model gkeys seen before each test in two instance fields; setUp fills them and
 * tearDown reads them, so they live for one test only.
 */
public class BaseYardTestCase extends AbstractInventoryTestCase {


	// ------------------------------------------------------------
	//  Constructors
	// ------------------------------------------------------------

	public BaseYardTestCase(String inS) {
		super(inS);
	}


	// ------------------------------------------------------------

	@Override
	protected void setUp() throws Exception {
		// The parent setup runs first, so its environment is in place before this method opens its
		// own session at yard 1111.
		super.setUp();

		// Store off the yard and berth models we find in BIN_MODL and BERTH_MODEL.
		// We will restore these to their prior states after testing is done.
		startHibernateAtYard1111();
		// Either gkey may come back null when no model exists yet; the restore step then skips
		// that model.
		_priorYardModel = YardTestUtils.getYardBinModelGkey();
		_priorBerthModel = YardTestUtils.getBerthModelGkey();
		endHibernate();
	}

	// ------------------------------------------------------------

	@Override
	protected void tearDown() throws Exception {

		// The finally block makes the model restore run whether or not the parent teardown
		// succeeds, and only after it has finished.
		try {
			super.tearDown();
		} finally {
			restorePriorYardAndBerthModelIfPresent();
		}
	}

	// ------------------------------------------------------------

	// If a BIN_MODL and/or BERTH_MODL entry existed before the test,
	// Restore their values after the test.
	private void restorePriorYardAndBerthModelIfPresent() {

		// When neither model existed before the test there is nothing to put back, so no session
		// is opened at all.
		if ((_priorYardModel == null) && (_priorBerthModel == null)) {
			return;
		}
		startHibernateAtYard1111();

		if (_priorYardModel != null) {
			YardTestUtils.restoreYardBinModel(_priorYardModel);
		}
		if (_priorBerthModel != null) {
			YardTestUtils.restoreBerthModel(_priorBerthModel);
		}
		endHibernate();
	}

	// ------------------------------------------------------------

	/**
	 * Change the yard model name and the berth model name for yard 1111 as indicated
	 *
	 * @param inCode   the new model name
	 */
	protected void changeModelForYard1111(String inCode) {
		// The yard model is renamed through YardTestUtils and the complex's berth model is renamed
		// in the same session. A berth model returned by findOrCreateBerthModel gets the same name
		// and is saved with update; a null result leaves the berth side unchanged.
		startHibernateAtYard1111();

		YardTestUtils.changeModelForYard1111(inCode);

		Complex complex = com.talbero.argo.ContextHelper.getThreadComplex();
		// The berth model is looked up by the thread's complex, which the yard-1111 session has
		// set, not by the yard itself.
		BerthModel existingBerthModel = BerthModel.findOrCreateBerthModel(complex);

		if (existingBerthModel != null) {
			existingBerthModel.setBrmName(inCode);
			HibernateApi.getInstance().update(existingBerthModel);
		}

		endHibernate();
	}

	// ------------------------------------------------------------

	/**
	 * Prepare a YardTestScope for the yard identified by inYardCode and attach
	 * the compiled yard file and berths text file to the yard, if given.
	 *
	 * @param inYardCode
	 * @param inYardFileName compiled yard file to load from disk, or null
	 * @param inBerthsTextFileName berths text file to load from disk, or null
	 */
	public YardTestScope initializeYardTestScope(String inYardCode,
	                                             String inYardFileName,
	                                             String inBerthsTextFileName) {
		// yts stays null if scope creation throws, and the calls below dereference it, so they
		// depend on failOnException ending the test in that case.
		YardTestScope yts = null;
		try {
			yts = YardTestUtils.initYardTestScope(inYardCode);

		} catch (BizViolation bv) {
			failOnException("Cannot set up test scope for yard " + inYardCode, bv);
		}
		//Setup yard file
		ArgoUserContextProvider contextProvider;
		// A system user context scoped to this yard is built, so the session opened below works in
		// the scope of the new yard.
		contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD,
		                                                                      yts.getYrdGkey(),
		                                                                      Roastery.getBeanFactory());
		startHibernateWithUser(userContext);
		// The yard is loaded inside the yard-scoped session, and both file fields are set on this
		// loaded entity before endHibernate closes the session.
		Yard yard = (Yard) _hibernateApi.load(Yard.class, yts.getYrdGkey());
		// Each file is optional: a null name leaves that yard field untouched, and a given file is
		// stored as raw bytes with no parsing here.
		if (inYardFileName != null) {
			byte[] compiledYardFile = ArgoUtils.loadBinaryFileFromDisk(inYardFileName);
			yard.setFieldValue(ArgoField.YRD_COMPILED_YARD, compiledYardFile);
		}
		if (inBerthsTextFileName != null) {
			byte[] berthsTextFile = ArgoUtils.loadBinaryFileFromDisk(inBerthsTextFileName);
			yard.setFieldValue(ArgoField.YRD_BERTH_TEXT_FILE, berthsTextFile);
		}
		endHibernate();
		return yts;
	}

	// ------------------------------------------------------------

	/**
	 * Compare two yard models by comparing their internal components.
	 *
	 * @param inReferenceYardGkey
	 * @param inTestYardGkey
	 */
	protected final void compareYardModels(Serializable inReferenceYardGkey,
	                                       Serializable inTestYardGkey,
	                                       UserContext inUserContext) {

		// Both yards are loaded in one session under the caller's context, so their bin models can
		// be compared side by side before the session ends.
		startHibernateWithUser(inUserContext);
		// COMMIT flush mode makes Hibernate flush only at commit, so the many lookup queries made
		// during the comparison do not first trigger automatic flushes.
		HibernateApi.getInstance().setFlushMode(FlushMode.COMMIT);

		Yard referenceYard = (Yard)_hibernateApi.load(Yard.class, inReferenceYardGkey);
		AbstractBin referenceBinModel = referenceYard.getYrdBinModel();
		Yard testYard = (Yard)_hibernateApi.load(Yard.class, inTestYardGkey);
		AbstractBin testBinModel = testYard.getYrdBinModel();

		// getYrdBinModel returns an AbstractBin, and the YardBinModel-specific finders used in the
		// comparison need the subtype, so both sides are downcast through HibernateApi.
		YardBinModel referenceYardBinModel = (YardBinModel)HibernateApi.getInstance().downcast(referenceBinModel,
		                                                                                      YardBinModel.class);
		YardBinModel testYardBinModel = (YardBinModel)HibernateApi.getInstance().downcast(testBinModel, YardBinModel.class);

		compareYardModels(referenceYardBinModel, testYardBinModel);

		endHibernate();
	}

	// ------------------------------------------------------------

	protected final void compareYardModels(YardBinModel inReferenceYardBinModel,
	                                       YardBinModel inTestYardBinModel) {

		// YardBinModel
		compareEntityFields(YardBinModel.class.getSimpleName(),
		                    inReferenceYardBinModel,
		                    inTestYardBinModel,
		                    new MetafieldIdList(new MetafieldId[]{BinField.ABN_NAME}));

		// Block Bins
		BinType blockBinType = BinType.findBinType("ABM_BLOCK");
		// Each section of this method follows the same pattern: compare counts on both sides, find
		// each reference bin's counterpart in the test model by name, row index, position or table
		// index, then compare scalar fields.
		List<AbstractBin> referenceBlocks = inReferenceYardBinModel.findDescendantsOfBinType(blockBinType);
		List<AbstractBin> testBlocks = inTestYardBinModel.findDescendantsOfBinType(blockBinType);
		int referenceBlockCount = referenceBlocks.size();
		int testBlockCount = testBlocks.size();
		// Equal counts are checked first, so an extra or missing block fails here before any
		// per-block lookup is made.
		assertTrue(referenceBlockCount == testBlockCount);

		for (AbstractBin referenceBin : referenceBlocks) {
			String referenceBinName = referenceBin.getAbnName();
			AbstractYardBlock testBlock = null;

			// model specific:  StackBlock
			if (StackBlock.class.getSimpleName().equals(referenceBin.getEntityName())) {
				testBlock = StackBlock.findStackBlock(inTestYardBinModel, referenceBinName);
				compareEntityFields(StackBlock.class.getSimpleName(),
				                    referenceBin,
				                    testBlock,
				                    new MetafieldIdList());

				// model specific:  NonStackBlock
			} else if (NonStackBlock.class.getSimpleName().equals(referenceBin.getEntityName())) {
				testBlock = NonStackBlock.findNonStackBlockFromModelAndCode(inTestYardBinModel, referenceBinName);
				compareEntityFields(NonStackBlock.class.getSimpleName(),
				                    referenceBin,
				                    testBlock,
				                    new MetafieldIdList());
			}

			if (testBlock != null) {
				// block-specific:  AdjacentBlockLocation
				List<AdjacentBlockLocation> refAdjBlockLocs =
						AdjacentBlockLocation.findAdjacentBlockLocationsForBlock((AbstractYardBlock)referenceBin);
				// For each adjacency of the reference block, the adjacent block is resolved by
				// name in the test model, and the test adjacency is then found by the pair of test
				// blocks.
				for (AdjacentBlockLocation refAbl : refAdjBlockLocs) {
					AbstractYardBlock testAdjBlock =
							AbstractYardBlock.findAbstractYardBlock(inTestYardBinModel,
							                                        refAbl.getAjlAdjacentBlock().getAbnName());
					assertNotNull("test Adjacent Block == null", testAdjBlock);
					AdjacentBlockLocation testAbl = AdjacentBlockLocation.findAdjacentBlockLocation(testBlock, testAdjBlock);
					compareEntityFields(AdjacentBlockLocation.class.getSimpleName(),
					                    refAbl,
					                    testAbl,
					                    new MetafieldIdList());

				}

				// block-specific:  YardBinPath  FIRST and LAST
				for (int i = 0; i < 2; i++) {
					YardBinPath refYardBinPath = YardBinPath.findYardBinPath(referenceBin, i);
					YardBinPath testYardBinPath = YardBinPath.findYardBinPath(testBlock, i);

					if (refYardBinPath != null) {
						assertNotNull("testBinaryFileWriting: testYardBinPath == null; testBlock gkey, i - " + testBlock.getAbnGkey() + " " + i,
						              testYardBinPath);
						compareEntityFields(YardBinPath.class.getSimpleName(),
						                    refYardBinPath,
						                    testYardBinPath,
						                    new MetafieldIdList());
					}
				}

				// block-specific:  ReeferMonitorRange
				List<ReeferMonitorRange> refRmrs =
						ReeferMonitorRange.findReeferMonitorRangesForBlock((AbstractYardBlock)referenceBin);
				for (ReeferMonitorRange refRmr : refRmrs) {
					// The entry order is the key for matching ranges and is narrowed to short for
					// the finder. A range that has no test counterpart is passed over, so only
					// ranges found on both sides are compared.
					int order = refRmr.getRmrEntryOrder();
					ReeferMonitorRange testRmr = ReeferMonitorRange.findReeferMonitorRange(testBlock, (short)order);
					if (testRmr != null) {
						compareEntityFields(ReeferMonitorRange.class.getSimpleName(),
						                    refRmr,
						                    testRmr,
						                    new MetafieldIdList());
					}
				}

			} else {
				fail("testBinaryFileWriting: testBlock == null");
			}

		}

		// Section Bins
		BinType sectionBinType = BinType.findBinType("ABM_SECTION");
		List<AbstractBin> referenceSections = inReferenceYardBinModel.findDescendantsOfBinType(sectionBinType);
		List<AbstractBin> testSections = inTestYardBinModel.findDescendantsOfBinType(sectionBinType);
		int referenceSectionCount = referenceSections.size();
		int testSectionCount = testSections.size();
		assertTrue(referenceSectionCount == testSectionCount);
		// The container stowage context is fetched once here and reused by every stack lookup
		// below.
		BinContext stowageContext = BinContext.findBinContext("STOWAGE_CONTAINERS");

		for (AbstractBin referenceBin : referenceSections) {
			YardSection referenceYardSection = (YardSection)HibernateApi.getInstance().downcast(referenceBin,
			                                                                                    YardSection.class);
			// A section is found through its owning block: the parent's name gives the test block,
			// and the row index then gives the section inside it.
			AbstractBin testOwningBlock = AbstractYardBlock.findAbstractYardBlock(inTestYardBinModel,
			                                                                      referenceYardSection.getAbnParentBin().getAbnName());
			YardSection testYardSection = YardSection.findYardSectionFromBlockAndRowIndex(testOwningBlock,
			                                                                              referenceYardSection.getAsnRowIndex());
			assertNotNull("", testYardSection);

			// section-specific:  YardSection
			compareEntityFields(YardSection.class.getSimpleName(),
			                    referenceYardSection,
			                    testYardSection,
			                    new MetafieldIdList());


			// section-specific:  YardBinPath
			YardBinPath refYardBinPath = YardBinPath.findYardBinPath(referenceBin, 0);
			YardBinPath testYardBinPath = YardBinPath.findYardBinPath(testYardSection, 0);

			// Only path index 0 is checked for sections; a null test path still fails, because
			// compareEntityFields asserts that the test entity is non-null.
			if (refYardBinPath != null) {
				compareEntityFields(YardBinPath.class.getSimpleName(),
				                    refYardBinPath,
				                    testYardBinPath,
				                    new MetafieldIdList());
			}

		}

		// Stack Bins
		BinType stackBinType = BinType.findBinType("ABM_STACK");
		List<AbstractBin> referenceStacks = inReferenceYardBinModel.findDescendantsOfBinType(stackBinType);
		List<AbstractBin> testStacks = inTestYardBinModel.findDescendantsOfBinType(stackBinType);
		int referenceStackCount = referenceStacks.size();
		int testStackCount = testStacks.size();
		assertTrue(referenceStackCount == testStackCount);

		for (AbstractBin referenceBin : referenceStacks) {
			YardStack referenceYardStack = (YardStack)(HibernateApi.getInstance().downcast(referenceBin, YardStack.class));
			String referenceBinName = referenceYardStack.getAbnName();
			// Names containing '?' are skipped. Other stacks are looked up by slot string in the
			// stowage context and compared only when exactly one bin matches; zero or several
			// matches skip the stack.
			if (referenceBinName.lastIndexOf('?') < 0) {                 // ignore wildcard stacks
				List<AbstractBin> testBins =
						inTestYardBinModel.findDescendantBinsFromInternalSlotString(referenceBinName, stowageContext);
				if (testBins.size() == 1) {
					YardStack testYardStack = (YardStack)(HibernateApi.getInstance().downcast(testBins.get(0),
					                                                                          YardStack.class));// stack-specific:  YardStacks

					// general-stack-stuff
					compareEntityFields(YardStack.class.getSimpleName(),
					                    referenceBin,
					                    testYardStack,
					                    new MetafieldIdList());
				}
			}
		}

		// Graph
		Graph referenceGraph = Graph.findGraphFromOwningBinAndName(inReferenceYardBinModel, "PRIMARY");
		// The whole graph check runs only when the reference model has a "PRIMARY" graph; a
		// missing test graph then fails inside compareEntityFields.
		if (referenceGraph != null) {
			Graph testGraph = Graph.findGraphFromOwningBinAndName(inTestYardBinModel, "PRIMARY");
			compareEntityFields(Graph.class.getSimpleName(),
			                    referenceGraph,
			                    testGraph,
			                    new MetafieldIdList());

			// The vertex counts must match, so an extra test vertex is caught even though the loop
			// below only walks reference vertices.
			assertTrue(GraphVertex.findGraphVerticesForGraph(referenceGraph).size() ==
			           GraphVertex.findGraphVerticesForGraph(testGraph).size());

			for (GraphVertex referenceVertex : GraphVertex.findGraphVerticesForGraph(referenceGraph)) {
				// Vertices are matched by their id string within the test graph.
				GraphVertex testVertex = GraphVertex.findGraphVertexFromGraphAndId(testGraph, referenceVertex.getGrvId());
				compareEntityFields(GraphVertex.class.getSimpleName(),
				                    referenceVertex,
				                    testVertex,
				                    new MetafieldIdList());
			}

			for (GraphPath referencePath : GraphPath.findGraphPathsForGraph(referenceGraph)) {
				// A path has no key of its own, so it is matched by the ids of its two end
				// vertices, resolved again in the test graph.
				String referenceFromVertexID = referencePath.getGreFromVertex().getGrvId();
				String referenceToVertexID = referencePath.getGreToVertex().getGrvId();
				GraphVertex testFromVertex = GraphVertex.findGraphVertexFromGraphAndId(testGraph, referenceFromVertexID);
				GraphVertex testToVertex = GraphVertex.findGraphVertexFromGraphAndId(testGraph, referenceToVertexID);
				GraphPath testPath = GraphPath.findGraphPath(testGraph, testFromVertex, testToVertex);
				compareEntityFields(GraphPath.class.getSimpleName(),
				                    referencePath,
				                    testPath,
				                    new MetafieldIdList());
			}
		}



		// BinNameTables
		List<BinNameTable> refBinNameTables = BinNameTable.findBinNameTablesForOwningBin(inReferenceYardBinModel);

		// Name tables are matched by table index, and each table's names are then matched within
		// that table.
		for (BinNameTable refBinNameTable : refBinNameTables) {
			long testBinNameTableIndex = refBinNameTable.getBntTableIndex();
			BinNameTable testBinNameTable =
					BinNameTable.findBinNameTableFromTableIndex(testBinNameTableIndex, inTestYardBinModel);
			compareEntityFields(BinNameTable.class.getSimpleName(),
			                    refBinNameTable,
			                    testBinNameTable,
			                    new MetafieldIdList());


			// BinNames
			for (Object binNameObj : refBinNameTable.getBntBinNameSet()) {
				BinName refBinName = (BinName)binNameObj;
				// Obsolete reference names are skipped; live ones are matched by logical position
				// in the test table.
				if (!LifeCycleStateEnum.OBSOLETE.equals(refBinName.getBnmLifeCycleState())) {
					BinName testBinName = BinName.findBinNameFromTableAndPosition(testBinNameTable,
					                                                              refBinName.getBnmLogicalPosition());
					compareEntityFields(BinName.class.getSimpleName(),
					                    refBinName,
					                    testBinName,
					                    new MetafieldIdList());
				}
			}
		}

		// Tracks
		BinContext trackContext = BinContext.findBinContext("STOWAGE_RAILCARS");

		// Track Plans
		BinType planType = BinType.findBinType("TRACK_PLAN");
		// The track type lookups are null-checked, so a model set without track bin types skips
		// the whole rail section.
		if (planType != null) {
			List<AbstractBin> referenceTrackPlans = inReferenceYardBinModel.findDescendantsOfBinType(planType);

			for (AbstractBin referenceBin : referenceTrackPlans) {
				TrackPlan referenceTrackPlan =
						(TrackPlan)HibernateApi.getInstance().downcast(referenceBin, TrackPlan.class);
				AbstractBin testTrackPlanBin =
						inTestYardBinModel.findDescendantBinFromInternalSlotString(referenceTrackPlan.getAbnName(), trackContext);
				TrackPlan testTrackPlan = (TrackPlan)HibernateApi.getInstance().downcast(testTrackPlanBin, TrackPlan.class);

				// TrackPlan
				compareEntityFields(TrackPlan.class.getSimpleName(),
				                    referenceTrackPlan,
				                    testTrackPlan,
				                    new MetafieldIdList());

				// Prestage Groups
				Collection<PrestageGroup> referencePrestageGroups
						= PrestageGroup.findActivePrestageGroupsForTrackPlan(referenceTrackPlan);

				// Only active prestage groups on the reference side are walked, each matched by
				// group name in the test plan.
				for (PrestageGroup referencePrestageGroup : referencePrestageGroups) {
					PrestageGroup testPrestageGroup =
							PrestageGroup.findPrestageGroupFromTrackPlanAndName(testTrackPlan,
							                                                    referencePrestageGroup.getPsgName());
					compareEntityFields(PrestageGroup.class.getSimpleName(),
					                    referencePrestageGroup,
					                    testPrestageGroup,
					                    new MetafieldIdList());

					// Prestage Locations
					@SuppressWarnings({"unchecked"})
					Collection<PrestageLocation> locations =
							PrestageLocation.findAllPrestageLocationsForGroup(referencePrestageGroup);
					for (PrestageLocation referenceLocation : locations) {
						StackBlock referenceBlock = referenceLocation.getPslBlock();
						// A prestage location has no name of its own, so its block is resolved by
						// name first and the location is found by group and block.
						StackBlock testBlock = StackBlock.findStackBlock(inTestYardBinModel, referenceBlock.getAbnName());
						PrestageLocation testLocation = PrestageLocation.findPrestageLocationFromGroupAndBlock(testPrestageGroup, testBlock);

						compareEntityFields(PrestageLocation.class.getSimpleName(),
						                    referenceLocation,
						                    testLocation,
						                    new MetafieldIdList());
					}
				}
			}
		}

		// Track
		BinType trackType = BinType.findBinType("TRACK_TRACK");
		if (trackType != null) {
			List<AbstractBin> referenceTracks = inReferenceYardBinModel.findDescendantsOfBinType(trackType);

			for (AbstractBin referenceBin : referenceTracks) {
				RailTrack referenceTrack = (RailTrack)HibernateApi.getInstance().downcast(referenceBin, RailTrack.class);
				AbstractBin testTrackBin =
						inTestYardBinModel.findDescendantBinFromInternalSlotString(referenceTrack.getAbnName(), trackContext);
				RailTrack testTrack = (RailTrack)HibernateApi.getInstance().downcast(testTrackBin, RailTrack.class);
				compareEntityFields(RailTrack.class.getSimpleName(),
				                    referenceTrack,
				                    testTrack,
				                    new MetafieldIdList());
			}

			// Track Spot
			BinType spotType = BinType.findBinType("TRACK_SPOT");
			// Spots are compared only inside the track-type branch, so they are skipped whenever
			// TRACK_TRACK is absent.
			List<AbstractBin> referenceSpots = inReferenceYardBinModel.findDescendantsOfBinType(spotType);

			for (AbstractBin referenceBin : referenceSpots) {
				TrackSpot referenceSpot = (TrackSpot)HibernateApi.getInstance().downcast(referenceBin, TrackSpot.class);
				AbstractBin testTrackSpotBin =
						inTestYardBinModel.findDescendantBinFromInternalSlotString(referenceSpot.getAbnName(), trackContext);
				TrackSpot testSpot = (TrackSpot)HibernateApi.getInstance().downcast(testTrackSpotBin, TrackSpot.class);
				compareEntityFields(TrackSpot.class.getSimpleName(),
				                    referenceSpot,
				                    testSpot,
				                    new MetafieldIdList());
			}
		}

		// TransferZoneAssociation
		List<TransferZoneAssociation> refTzas =
				TransferZoneAssociation.findAllTransferZoneAssociationsForYardModel(inReferenceYardBinModel);
		for (TransferZoneAssociation refTza : refTzas) {
			AbstractBin refStowageBin = refTza.getTzaStowageBin();
			// A null stowage bin turns into an empty code for the slot lookup, and the same
			// applies to the transfer zone block below.
			String refStowageBinCode = (refStowageBin != null) ? refStowageBin.getAbnName() : "";
			List<AbstractBin> testStowageBins =
					inTestYardBinModel.findDescendantBinsFromInternalSlotString(refStowageBinCode, null);
			AbstractBin testStowageBin = null;
			if (!testStowageBins.isEmpty()) {
				// When a code matches several bins, they are sorted by bin level in ascending
				// order and the first is taken. For example, matches at levels 3 and 5 resolve to
				// the level-3 bin.
				Collections.sort(testStowageBins, new BinLevelComparator());
				testStowageBin = testStowageBins.get(0);
			}

			AbstractBin refTzBlock = refTza.getTzaTransferZoneBin();
			String refTzBlockCode = (refTzBlock != null) ? refTzBlock.getAbnName() : "";
			AbstractYardBlock testTzBlock = inTestYardBinModel.findYardBlockFromCode(refTzBlockCode);

			// The test association is found by every identifying value: model, stowage bin, zone
			// block, group name, location and the start and end indexes.
			TransferZoneAssociation testTza =
					TransferZoneAssociation.findTransferZoneAssociation(inTestYardBinModel,
					                                                    testStowageBin,
					                                                    testTzBlock,
					                                                    refTza.getTzaGroupName(),
					                                                    refTza.getTzaLocation(),
					                                                    refTza.getTzaStartLocIndex(),
					                                                    refTza.getTzaEndLocIndex());
			compareEntityFields(TransferZoneAssociation.class.getSimpleName(),
			                    refTza,
			                    testTza,
			                    new MetafieldIdList());
		}
	}

	// ------------------------------------------------------------

	private static void compareEntityFields(String inEntityName,
	                                        HibernatingEntity inReferenceEntity,
	                                        HibernatingEntity inTestEntity,
	                                        MetafieldIdList inFieldsToSkip) {

		// If the lookup returned the reference object itself, the comparison would pass trivially,
		// so identical objects fail the test.
		assertTrue(
				"testBinaryFileWriting: inReferenceEntity == inTestEntity - " + inReferenceEntity.toString(),
				inReferenceEntity != inTestEntity);

		assertTrue(
				"testBinaryFileWriting: inTestEntity == null - " + inReferenceEntity.toString(),
				inTestEntity != null);

		// log audit elements should be skipped
		inFieldsToSkip.add(BinField.ABN_CHANGED);
		inFieldsToSkip.add(BinField.ABN_CHANGER);
		inFieldsToSkip.add(BinField.ABN_CREATED);
		inFieldsToSkip.add(BinField.ABN_CREATOR);

		// extract the non-entity (simple, non-collection) fields from the entity
		ClassMetadata meta = HiberCache.getClassMetadata(inEntityName);
		assertNotNull(meta);
		String[] properties = meta.getPropertyNames();
		MetafieldIdList fieldsToExtract = new MetafieldIdList(properties.length);
		for (String id : properties) {
			Type fieldType = HiberCache.getFieldType(id);
			if (fieldType != null &&
					(!fieldType.isEntityType() && !fieldType.isCollectionType())) {
				fieldsToExtract.add(MetafieldIdFactory.valueOf(id));
			}
		}

		// compare the inEntityName entity's fields
		for (MetafieldId field : fieldsToExtract) {
			// Skipped fields include the audit columns added above and any the caller listed, such
			// as the model name.
			if (inFieldsToSkip.contains(field)) {
				continue;
			}

			Object referenceObj = inReferenceEntity.getFieldValue(field);
			Object testObj = inTestEntity.getFieldValue(field);

			// Two nulls count as equal; a null on only one side fails with the entity, field and
			// the non-null value in the message.
			if ((referenceObj == null) && (testObj == null)) {
				continue;

			} else if (referenceObj == null) {
				fail(
						"testBinaryFileWriting: referenceObj == null and testObj != null - " +
								inReferenceEntity.toString() + " " +
								field.getFieldId() + " " +
								testObj.toString() + " ");

			} else if (testObj == null) {
				fail(
						"testBinaryFileWriting: referenceObj != null and testObj == null - " +
								inReferenceEntity.toString() + " " +
								field.getFieldId() + " " +
								referenceObj.toString() + " ");

			} else if (referenceObj instanceof Geometry) {
				// compare the two geometries; rotated blocks and track plans are not checked
				boolean doCheck = true;
				// Block geometry is checked only when the block's rotation lies strictly between
				// -0.01 and 0.01, and a null rotation skips it. For example, 0.005 is checked but
				// 0.5 is not; track plan geometry is never checked.
				if (inReferenceEntity instanceof AbstractYardBlock) {
					AbstractYardBlock ayb = (AbstractYardBlock)HibernateApi.getInstance().downcast(inReferenceEntity,
					                                                                               AbstractYardBlock.class);
					@SuppressWarnings({"ConstantConditions"})
					Double angleRotation = ayb.getAyblkAngleRotation();
					doCheck = (angleRotation != null) && (angleRotation < .01) && (angleRotation > -.01);
				} else if (inReferenceEntity instanceof TrackPlan) {
					doCheck = false;
				}
				if (doCheck) {
					assertTrue(
							"testBinaryFileWriting: !referenceObj.equals(testObj) - " +
									inReferenceEntity.toString() + " " +
									field.getFieldId() + " " +
									referenceObj.toString() + " " +
									testObj.toString() + " ",
							((Geometry)referenceObj).equals((Geometry)testObj));
				}

			} else if (referenceObj instanceof byte[]) {
				// Arrays inherit identity equals, so byte fields are compared by length first and
				// then byte by byte.
				byte refObjBytes[] = (byte[])referenceObj;
				byte testObjBytes[] = (byte[])testObj;

				assertEquals(refObjBytes.length, testObjBytes.length);
				for (int i = 0; i < refObjBytes.length; i++) {
					assertEquals(refObjBytes[i], testObjBytes[i]);
				}

			} else {
				boolean doCheck = true;
				// A block's rotation field uses the same window as its geometry: it is compared
				// only when the reference rotation is near zero.
				if ((inReferenceEntity instanceof AbstractYardBlock) &&
						"ayblkAngleRotation".equals(field.getFieldId())) {
					AbstractYardBlock ayb = (AbstractYardBlock)HibernateApi.getInstance().downcast(inReferenceEntity,
					                                                                               AbstractYardBlock.class);
					Double angleRotation = ayb.getAyblkAngleRotation();
					doCheck = (angleRotation != null) && (angleRotation < .01) && (angleRotation > -.01);

				} else if ((YardBinModel.class.getSimpleName().equals(inReferenceEntity.getEntityName())) &&
						"yrdmdlOwningYard".equals(field.getFieldId())) {
					doCheck = false;
				}

				if (doCheck) {
					// Timestamps are compared at a precision of seconds
					if ((referenceObj instanceof Timestamp) && (testObj instanceof Timestamp)) {
						// Timestamps are compared at second precision. 12:00:00.100 and
						// 12:00:00.900 are equal, but 12:00:00.900 and 12:00:01.100 differ
						// although only 200 ms apart.
						DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						assertTrue(
								"compareEntityFields: referenceObj and testObj TimeStamps are not equal- " +
										inReferenceEntity.toString() + " " +
										field.getFieldId() + " " +
										referenceObj.toString() + " " +
										testObj.toString() + " ",
								dateFormat.format(referenceObj).equals(dateFormat.format(testObj)));
					} else {
						assertTrue(
								"compareEntityFields: !referenceObj.equals(testObj) - " +
										inReferenceEntity.toString() + " " +
										field.getFieldId() + " " +
										referenceObj.toString() + " " +
										testObj.toString() + " ",
								referenceObj.equals(testObj));
					}
				}
			}
		}
	}

	// ------------------------------------------------------------

	@SuppressWarnings({"MagicNumber"})
	private class BinLevelComparator implements Comparator {
		@Override
		@SuppressWarnings({"AutoBoxing"})
		public int compare(Object inO1, Object inO2) {
			// Orders bins by ascending bin level through Long.compareTo; it is used only to pick
			// the lowest-level match for a transfer zone stowage bin.
			AbstractBin bin1 = (AbstractBin)inO1;
			AbstractBin bin2 = (AbstractBin)inO2;
			Long bin1Level = bin1.getBinLevel();
			Long bin2Level = bin2.getBinLevel();
			return bin1Level.compareTo(bin2Level);
		}
	}

	// ------------------------------------------------------------

	@Nullable
	public YardTestScope initYardWithBinModel(String inYardId,
	                                        @NotNull String inYardFileName,
	                                          boolean inEnableLiveUpdate,
	                                          boolean inSetupReferenceData,
	                                          String inBerthFileName) {

		Serializable yardBinModelGkey = null;

		// Scope creation and the file attachment happen in their own session, which ends before
		// the model build opens a new one.
		YardTestScope yts = initializeYardTestScope(inYardId, inYardFileName, inBerthFileName);

		IArgoYardUtils yardUtils = (IArgoYardUtils)Roastery.getBean("argoYardUtils");
		startHibernateWithGlobalUser();
		ArgoUtils.loadBinaryFileFromDisk(inYardFileName);
		try {
			// The model is built under a yard-scoped system context, after the compiled yard file
			// has been stored on the yard by initializeYardTestScope.
			UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, yts.getYrdGkey());
			yardUtils.updateOrCreateYardModelFromXpsFiles(userContext, yts.getYrdGkey());
		} catch (BizViolation bv) {
			failOnException("initYardWithBinModel() has some error", bv);
		}
		Yard yard = (Yard)_hibernateApi.load(Yard.class, yts.getYrdGkey());
		// The import state is set to READY only once the model build has returned, inside the same
		// session.
		yard.setFieldValue(ArgoField.YRD_XPS_IMPORT_STATE, XpsImportStateEnum.READY);
		endHibernate();

		// The XPS cache level is switched on in a separate global session only when live update is
		// requested.
		if (inEnableLiveUpdate) {
			startHibernateWithGlobalUser();
			setSetting(XpscacheConfig.DBCACHE_LEVEL, "ON");
			endHibernate();
		}

		// Set up the reference data, if requested to do so
		try {
			// Reference data is set up last, after the yard and its model exist, and only on
			// request.
			if (inSetupReferenceData) {
				YardTestUtils.setUpReferenceData(yts);
			}
		} catch (BizViolation bv) {
			failOnException("Unable to setup reference data for scope", bv);
		}
		return yts;
	}

	// ------------------------------------------------------------

	@Nullable
	public Serializable getSectionGkey(Serializable inYardGkey,
	                                   String inBlockCode,
	                                   long inRowIndex) {

		// null is returned when the block has no section at that row index; only stack blocks are
		// searched.
		Serializable sectionGkey = null;

		startHibernateWithGlobalUser();

		Yard yard = (Yard)_hibernateApi.load(Yard.class, inYardGkey);
		YardBinModel ybm = (YardBinModel)(_hibernateApi.downcast(yard.getYrdBinModel(), YardBinModel.class));
		StackBlock stackBlock = StackBlock.findStackBlock(ybm, inBlockCode);
		YardSection section = YardSection.findYardSectionFromBlockAndRowIndex(stackBlock, inRowIndex);
		if (section != null) {
			sectionGkey = section.getPrimaryKey();
		}

		endHibernate();

		return sectionGkey;
	}

	// ------------------------------------------------------------

	// Create a yard-born unit and position it in a given yard.
	public Serializable createYardBornUnit(String inCtrId,
	                                       String inCtrEqTypeId,
	                                       Serializable inFcyGkey,
	                                       Serializable inYardGkey,
	                                       String inYardSlot) {

		// The unit is made in two sessions. A facility-scoped session first purges units with this
		// equipment id across the facility's complex, and a yard-scoped session then creates the
		// unit.
		Serializable ufvGkey = null;

		// Purge any existing units for the container id at facility scope before re-creating it.
		ArgoUserContextProvider contextProvider;
		contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
		UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.FACILITY,
		                                                                      inFcyGkey,
		                                                                      Roastery.getBeanFactory());
		startHibernateWithUser(userContext);
		Facility fcy = (Facility) _hibernateApi.load(Facility.class, inFcyGkey);
		purgeUnitsByEqId(inCtrId, fcy.getFcyComplex());
		endHibernate();

		userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD,
		                                                           inYardGkey,
		                                                           Roastery.getBeanFactory());
		startHibernateWithUser(userContext);

		try {
			Container ctr =
					Container.findOrCreateContainer(inCtrId, inCtrEqTypeId, DataSourceEnum.TESTING);
			UnitManager unitManager = (UnitManager)Roastery.getBean("unitManager");
			Yard yard = (Yard)_hibernateApi.load(Yard.class, inYardGkey);
			LocPosition position = LocPosition.createYardPosition(yard,
			                                                      inYardSlot,
			                                                      null,
			                                                      ctr.getEqEquipType().getEqtypBasicLength(),
			                                                      true);
			UnitFacilityVisit ufv = unitManager.createYardBornUnit(ctr, position, null);
			// Only the gkey leaves the method, because the visit entity belongs to the session
			// ended below; it stays null if creation threw.
			ufvGkey = ufv.getUfvGkey();
		} catch (BizViolation bv) {
			failOnException("createYardBornUnit() has some error", bv);
		}

		endHibernate();

		return ufvGkey;
	}

	// ------------------------------------------------------------

	public Serializable makeUfv(String inEqId,
	                            String inEqTypeId,
	                            UfvTransitStateEnum inUfvStateEnum,
	                            String inSlot) {

		UnitFacilityVisit ufv = null;

		// This overload opens no session itself and reads the thread's complex, so it runs inside
		// whatever session the caller has started. The generic truck and vessel visits are passed
		// as the unit's carriers.
		CarrierVisit genTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		CarrierVisit genVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
		try {
			ufv = InventoryTestUtils.makeUfv(inEqId, inEqTypeId, inUfvStateEnum, genTruck, genVessel, inSlot);
		} catch (BizViolation bv) {
			failOnException("Cannot create unit facility visit :: " + inEqId, bv);
		}
		// Returns null when creation threw and failOnException returned, otherwise the visit's
		// primary key.
		return (ufv != null) ? ufv.getPrimaryKey() : null;
	}

	// ------------------------------------------------------------

	public Serializable makeUfv(String inEqId,
	                            String inEqTypeId,
	                            UfvTransitStateEnum inUfvStateEnum,
	                            String inSlot,
	                            DoorDirectionEnum inDirectionEnum,
	                            boolean inIsReefer) {

		// The unit is created through the basic overload and then hydrated from its gkey to set
		// its door direction; the reefer flag becomes the unit's requires-power setting.
		Serializable ufvGKey = makeUfv(inEqId, inEqTypeId, inUfvStateEnum, inSlot);
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGKey);
		if (ufv != null) {
			ufv.updateCurrentDoorDir(inDirectionEnum);
			ufv.getUfvUnit().updateRequiresPower(inIsReefer);
		}
		return ufvGKey;
	}

	// ------------------------------------------------------------

	public QuartzJobDetail scheduleXpsCacheAuditJob() {
		// The job starts with LAST_UPDATE_TIME at epoch zero and every counter at 0, gets a
		// trigger that fires every 1000 ms, and is fired before being returned to the caller.
		QuartzJobDetail qj = new QuartzJobDetail("xpscachedobject-audit", XpsCachedObjectAuditJob.class);
		qj.setJobParm("LAST_UPDATE_TIME", new Date(0));
		qj.setJobParm("LAST_AUDITS", (long)0);
		qj.setJobParm("TOTAL_RUNS", (long)0);
		qj.setJobParm("TOTAL_AUDITS", (long)0);
		qj.setJobParm("TOTAL_DURATION", (long)0);
		Trigger inTrigger = TriggerHelper.makeSecondlyTriggerInMillis("xpscachedobject-audit",
		                                                              "DEFAULT", 
		                                                              1000L);
		qj.setTrigger(inTrigger);
		qj.fire();
		return qj;
	}

	// ------------------------------------------------------------

	protected int getMessageCount(MessageCollector inMessageCollector, final PropertyKey inPropertyKey) {
		// Counts only the messages whose key equals the given key, so a collector with no messages
		// gives 0; each entry is cast to UserMessage.
		int count = 0;
		for (Object message: inMessageCollector.getMessages()) {
			UserMessage msg = (UserMessage)message;
			if (inPropertyKey.equals(msg.getMessageKey())) {
				count++;
			}
		}
		return count;
	}

	// ------------------------------------------------------------

	private static final Logger LOGGER = Logger.getLogger(BaseYardTestCase.class);


	/**
	 * Null means no model existed before the test; a non-null value is written back in tearDown.
	 */
	private Serializable _priorYardModel;
	private Serializable _priorBerthModel;

}
