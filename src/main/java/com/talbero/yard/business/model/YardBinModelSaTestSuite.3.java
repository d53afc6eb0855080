package com.talbero.yard.business.model;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.JoinType;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.spatial.BinField;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.api.IGraphPathMatrix;
import com.talbero.spatial.business.api.IGraphPathMatrixManager;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Special test plan for YardBinModel.
 *
 */

public class YardBinModelSaTestSuite extends BaseYardTestCase {

	protected static final Logger LOGGER;

	/**
	 * Test lookup times for different ways of working with slot strings.
	 *
	 */
	public void testDifferentSlotStrLookups() {

		final String binNameRoot = "A16";

		// First run through for looking for a bin where it contextually matches.

		sessionForYard1121().invokeRunnable(() -> {
			BinContext binContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
			AbstractBin abm = getYrd1121().getYrdBinModel();

			CodeTimer ct = new CodeTimer(LOGGER, Level.WARN);

			// i takes 28, 30, 32 and 34 and j takes 1 to 6, giving 24 names. For example, i=28 and
			// j=1 give "A16" + "28" + "01" = "A162801". All four timed phases below loop over this
			// same set, so their timings compare like with like.
			for (int i = 28; i <= 34; i += 2) {
				for (int j = 1; j <= 6; j++) {
					String binName = binNameRoot + i;
					binName += "0" + j;
					if (binName == null || binName.isEmpty()) {
						continue;
					}

					String abnBinAncestorSetAlias = "abnBinAncestorSetAlias";

					// This alias must match the one passed to createJoin below, or the
					// entity-aware ancestor field will not bind to the joined BinAncestor rows.
					EntityId banEntityId = EntityIdFactory.valueOf("BinAncestor", abnBinAncestorSetAlias);
					MetafieldId entityAwareBanAncestorBin = MetafieldIdFactory.getEntityAwareMetafieldId(banEntityId, BinField.BAN_ANCESTOR_BIN);


					DomainQuery dq = QueryUtils.createDomainQuery("AbstractBin")
							.addDqJoin(PredicateFactory.createJoin(JoinType.INNER_JOIN, BinField.ABN_BIN_ANCESTOR_SET, abnBinAncestorSetAlias))
							.addDqPredicate(PredicateFactory.eq(entityAwareBanAncestorBin, abm.getAbnGkey()))
							.addDqPredicate(PredicateFactory.eq(BinField.ABN_NAME, binName))
							.addDqOrdering(Ordering.desc(BinField.ABN_BIN_LEVEL))
							.addDqOrdering(Ordering.asc(BinField.ABN_NAME));

					// The context filter is applied only when STOWAGE_CONTAINERS exists; otherwise
					// bins of any context under the model can match.
					if (binContext != null) {
						dq.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_CONTEXT, binContext.getBcxGkey()));
					}

					dq.setFullLeftOuterJoin(true);
					dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

					Serializable[] results = Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
					// Only the first key is loaded. The ordering makes it the deepest bin level,
					// with ties broken by name.
					if (results.length > 0) {
						// Mimic foundBin.downcast()
						AbstractBin bin = (AbstractBin) HibernateApi.getInstance().load(AbstractBin.class, results[0]);
						assertNotNull(bin);

					}

					// A name missing from ABN_NAME must then be found through ABN_NAME_ALT. The
					// test fails if neither column matches.
					if (results.length == 0) {
						// Repeat test with the alternate slot string.
						String abnBinAncestorSetAlias1 = "abnBinAncestorSetAlias";

						EntityId banEntityId1 = EntityIdFactory.valueOf("BinAncestor", abnBinAncestorSetAlias1);
						MetafieldId entityAwareBanAncestorBin1 = MetafieldIdFactory.getEntityAwareMetafieldId(banEntityId1, BinField.BAN_ANCESTOR_BIN);

						dq = QueryUtils.createDomainQuery("AbstractBin")
								.addDqJoin(PredicateFactory.createJoin(JoinType.INNER_JOIN, BinField.ABN_BIN_ANCESTOR_SET, abnBinAncestorSetAlias1))
								.addDqPredicate(PredicateFactory.eq(entityAwareBanAncestorBin1, abm.getAbnGkey()))
								.addDqPredicate(PredicateFactory.eq(BinField.ABN_NAME_ALT, binName))
								.addDqOrdering(Ordering.desc(BinField.ABN_BIN_LEVEL))
								.addDqOrdering(Ordering.asc(BinField.ABN_NAME_ALT));

						if (binContext != null) {
							dq.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_CONTEXT, binContext.getBcxGkey()));
						}

						dq.setFullLeftOuterJoin(true);
						dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

						results = Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
						assertTrue(results.length > 0);
						// Mimic foundBin.downcast()
						AbstractBin bin = (AbstractBin) HibernateApi.getInstance().load(AbstractBin.class, results[0]);
						assertNotNull(bin);
					}
				}
			}
			long ctMs = ct.getTotalMillis();
			// Dividing by 1000.0F turns milliseconds into seconds. For example, 2500 ms logs as
			// 2.5.
			LOGGER.warn("testDifferentSlotStrLookups: four-phase query executed in " + ctMs / 1000.0F + " seconds.");
			ct.report("testDifferentSlotStrLookups: four-phase query executed in " + ctMs + " seconds.");
		}).throwIfError();

		// Run a simplified version of actual production lookup.

		sessionForYard1121().invokeRunnable(() -> {
			BinContext binContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
			AbstractBin abm = getYrd1121().getYrdBinModel();

			CodeTimer ct = new CodeTimer(LOGGER, Level.WARN);

			for (int i = 28; i <= 34; i += 2) {
				for (int j = 1; j <= 6; j++) {
					String binName = binNameRoot + i;
					binName += "0" + j;

					// This is the production lookup; every one of the 24 names must resolve to a
					// bin.
					AbstractBin bin = abm.findDescendantBinFromInternalSlotString(binName, binContext);
					assertNotNull(bin);
				}
			}
			long ctMs = ct.getTotalMillis();
			LOGGER.warn("testDifferentSlotStrLookups: production query executed in " + ctMs / 1000.0F + " seconds.");
		}).throwIfError();

        sessionForYard1121().invokeRunnable(() -> {
	        BinContext binContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
	        AbstractBin abm = getYrd1121().getYrdBinModel();

	        CodeTimer ct = new CodeTimer(LOGGER, Level.WARN);

	        for (int i = 28; i <= 34; i += 2) {
		        for (int j = 1; j <= 6; j++) {
			        String binName = binNameRoot + i;
			        binName += "0" + j;
			        if (binName == null || binName.isEmpty()) {
				        continue;
			        }

			        String abnBinAncestorSetAlias = "abnBinAncestorSetAlias";

			        EntityId banEntityId = EntityIdFactory.valueOf("BinAncestor", abnBinAncestorSetAlias);
			        MetafieldId entityAwareBanAncestorBin = MetafieldIdFactory.getEntityAwareMetafieldId(banEntityId, BinField.BAN_ANCESTOR_BIN);


			        DomainQuery dq = QueryUtils.createDomainQuery("AbstractBin")
					        .addDqJoin(PredicateFactory.createJoin(JoinType.INNER_JOIN, BinField.ABN_BIN_ANCESTOR_SET, abnBinAncestorSetAlias))
					        .addDqPredicate(PredicateFactory.eq(entityAwareBanAncestorBin, abm.getAbnGkey()))
					        .addDqPredicate(PredicateFactory.eq(BinField.ABN_NAME, binName))
					        .addDqOrdering(Ordering.desc(BinField.ABN_BIN_LEVEL))
					        .addDqOrdering(Ordering.asc(BinField.ABN_NAME));

					if (binContext != null) {
						dq.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_CONTEXT, binContext.getBcxGkey()));
					}

					dq.setFullLeftOuterJoin(true);
					dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

					// Unlike the first phase, this phase loads whole entities instead of primary
					// keys, so the timing includes hydration.
					List resultObjs = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);

					if (resultObjs.isEmpty()) {
				        // Repeat test with the alternate slot string.
				        String abnBinAncestorSetAlias1 = "abnBinAncestorSetAlias";

				        EntityId banEntityId1 = EntityIdFactory.valueOf("BinAncestor", abnBinAncestorSetAlias1);
				        MetafieldId entityAwareBanAncestorBin1 = MetafieldIdFactory.getEntityAwareMetafieldId(banEntityId1, BinField.BAN_ANCESTOR_BIN);

				        dq = QueryUtils.createDomainQuery("AbstractBin")
						        .addDqJoin(PredicateFactory.createJoin(JoinType.INNER_JOIN, BinField.ABN_BIN_ANCESTOR_SET, abnBinAncestorSetAlias1))
						        .addDqPredicate(PredicateFactory.eq(entityAwareBanAncestorBin1, abm.getAbnGkey()))
						        .addDqPredicate(PredicateFactory.eq(BinField.ABN_NAME_ALT, binName))
						        .addDqOrdering(Ordering.desc(BinField.ABN_BIN_LEVEL))
						        .addDqOrdering(Ordering.asc(BinField.ABN_NAME_ALT));

				        if (binContext != null) {
					        dq.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_CONTEXT, binContext.getBcxGkey()));
				        }

				        dq.setFullLeftOuterJoin(true);
				        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

				        resultObjs = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
				        assertTrue(!resultObjs.isEmpty());

			        }
		        }
			}
	        long ctMs = ct.getTotalMillis();
	        LOGGER.warn("testDifferentSlotStrLookups: two-phase query executed in " + ctMs / 1000.0F + " seconds.");
        }).throwIfError();

		// Run a simple domain query.
		sessionForYard1121().invokeRunnable(() -> {
			BinContext binContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
			AbstractBin abm = getYrd1121().getYrdBinModel();

			CodeTimer ct = new CodeTimer(LOGGER, Level.WARN);

			for (int i = 28; i <= 34; i += 2) {
				for (int j = 1; j <= 6; j++) {
					String binName = binNameRoot + i;
					binName += "0" + j;
					List resultObjs = new ArrayList();
					if (binName == null || binName.isEmpty()) {
						continue;
					}
					String abnBinAncestorSetAlias = "abnBinAncestorSetAlias";
					EntityId banEntityId = EntityIdFactory.valueOf("BinAncestor", abnBinAncestorSetAlias);
					MetafieldId entityAwareBanAncestorBin = MetafieldIdFactory.getEntityAwareMetafieldId(banEntityId, BinField.BAN_ANCESTOR_BIN);

					// This phase uses one query with both name columns OR-ed together instead of a
					// second query on a miss. Ordering stays on ABN_NAME only.
					PredicateIntf twentiesPredicate = PredicateFactory.eq(BinField.ABN_NAME, binName);
					PredicateIntf fortiesPredicate = PredicateFactory.eq(BinField.ABN_NAME_ALT, binName);

					DomainQuery dq = QueryUtils.createDomainQuery("AbstractBin")
							.addDqJoin(PredicateFactory.createJoin(JoinType.INNER_JOIN, BinField.ABN_BIN_ANCESTOR_SET, abnBinAncestorSetAlias))
							.addDqPredicate(PredicateFactory.eq(entityAwareBanAncestorBin, abm.getAbnGkey()))
							.addDqPredicate(PredicateFactory.disjunction().add(twentiesPredicate).add(fortiesPredicate))
							.addDqOrdering(Ordering.desc(BinField.ABN_BIN_LEVEL))
							.addDqOrdering(Ordering.asc(BinField.ABN_NAME));

					if (binContext != null) {
						dq.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_CONTEXT, binContext.getBcxGkey()));
					}

					dq.setFullLeftOuterJoin(true);
					dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

					resultObjs = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
					// The disjunction must match on at least one column for every name.
					assertTrue(!resultObjs.isEmpty());

				}
			}
			long ctMs = ct.getTotalMillis();
			LOGGER.warn("testDifferentSlotStrLookups: original query executed in " + ctMs / 1000.0F + " seconds.");
		}).throwIfError();

	}

	/**
	 * Return the first straddle block among the model's blocks, or else the last block examined.
	 *
	 * @return first straddle block found, otherwise the last block examined (may be null)
	 */

	@Nullable
	public AbstractYardBlock doFindFirstBlock() {

		// This stays null when the bin list is null or empty. Otherwise it holds the last downcast
		// result, which may not be a straddle block.
		AbstractYardBlock block = null;
		AbstractBin model = getYrd1111().getYrdBinModel();

		List<AbstractBin> bins = model.findDescendantsOfBinType(BinType.findBinType("ABM_BLOCK"));

		if (bins != null) {
			for (AbstractBin bin : bins) {
				if (bin != null) {
					block = (AbstractYardBlock) HibernateApi.getInstance().downcast(bin, AbstractYardBlock.class);
					if (block != null) {
						YardBlockTypeEnum blockType = block.getAyblkBlockType();
						// This is the first match in list order; the remaining bins are not
						// examined.
						if (blockType.equals(YardBlockTypeEnum.STRADDLE)) {
							return block;
						}
					}
				}
			}
			return block;
		}
		return block;
	}

	/**
	 * Computes one distance from a freshly obtained matrix, then checks that dropGraph evicts the
	 * graph from the manager's cache.
	 */
	private void doStdYPMCachingTest() {

		sessionForYard1111().invokeRunnable(() -> {
			AbstractBin model = getYrd1111().getYrdBinModel();

			IGraphPathMatrixManager graphPathMatrixManager = (IGraphPathMatrixManager) Roastery.getBean("graphPathMatrixManager");
			IGraphPathMatrix gpm = graphPathMatrixManager.getGraphPathMatrix(model, "PRIMARY");
			Graph graph = Graph.findGraphFromOwningBinAndName(model, "PRIMARY");
			// The vertex ids "23" and "T5" are expected to exist in the PRIMARY graph of yard
			// 1111, or the distance call has nothing to measure.
			GraphVertex fromVertex = GraphVertex.findGraphVertexFromGraphAndId(graph, "23");
			GraphVertex toVertex = GraphVertex.findGraphVertexFromGraphAndId(graph, "T5");

			double dist = gpm.getNetDistanceM(fromVertex, toVertex);
			// A tolerance of plus or minus 1 around 100 metres, instead of exact equality, allows
			// for floating-point distance.
			assertTrue(dist >  99.0 && dist < 101.0);

			graphPathMatrixManager.dropGraph(model, "PRIMARY");

			// After dropGraph the graph must no longer be cached, so the next getGraphPathMatrix
			// call has to rebuild it.
			assertTrue(!graphPathMatrixManager.graphInCache(model, "PRIMARY"));

		}).throwIfError();

	}



	/**
	 * This runs in two sessions. The first adds 1000 unconnected vertices and times the matrix
	 * build and a lookup. The second deletes everything not recorded before the additions.
	 */
	private void doLargeYPMCachingTest() {

		// Creates a disconnected set of 1000 vertices and executes getNetDistance() against
		// two vertices in that set.  Steps:
		// * Save off all of the stored vertices so cleanup can be done at the end.
		// * Create 1000 vertices.
		// * Recreate the cache.  Execution time should be < 60 secs.
		// * Execute getNetDistance() against two of the new vertices.
		// * Cleanup, removing the added paths and vertices.

		final List<Long> verticesToKeep = new ArrayList<>();

		sessionForYard1111().invokeRunnable(() -> {

			AbstractBin model = getYrd1111().getYrdBinModel();
			Graph graph = Graph.findGraphFromOwningBinAndName(model, "PRIMARY");
			assertNotNull(graph);
			// Save off all vertices.
			DomainQuery dq = QueryUtils.createDomainQuery("GraphVertex")
					.addDqPredicate(PredicateFactory.eq(GraphField.GRV_OWNING_GRAPH, graph.getGrgGkey()))
					.addDqField(GraphField.GRV_GKEY);
			QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
			// getFirstResult and getLastResult are both inclusive row indexes.
			for (int row = qr.getFirstResult(); row <= qr.getLastResult(); row++) {
				Long gkey = (Long) qr.getValue(row, GraphField.GRV_GKEY);
				if (gkey != null) {
					verticesToKeep.add(gkey);
				}
			}

			IGraphPathMatrixManager graphPathMatrixManager = (IGraphPathMatrixManager) Roastery.getBean("graphPathMatrixManager");
			for (int i = 0; i < 1000; i++) {
				// The names run from "1000" to "1999", so the ids "1256" and "1356" used below are
				// among the new vertices. Using an offset of 1000 keeps them apart from short ids
				// such as "23".
				String vertexName = Integer.toString(i + 1000);
				GraphVertex.updateOrCreateGraphVertex(graph, vertexName, null);
			}

			// Make sure changes are seen by getGraphPathMatrix.
			HibernateApi.getInstance().flush();


			CodeTimer ct = new CodeTimer(LOGGER, Level.WARN);
			// This first call after the flush builds the matrix with the 1000 new vertices. It is
			// the call held to the 60-second limit.
			graphPathMatrixManager.getGraphPathMatrix(model, "PRIMARY");
			long ctMs = ct.getTotalMillis();
			ct.report("doLargeYPMCachingTest: getGraphPathMatrix executed");

			// 60 * 1000 = 60000 ms.
			long sixtySecsInMs = 60 * 1000;
			assertTrue("doLargeYPMCachingTest: execution time > 60 secs - " + ctMs, ctMs < sixtySecsInMs);


			GraphVertex fromVertex = GraphVertex.findGraphVertexFromGraphAndId(graph, "1256");
			GraphVertex toVertex = GraphVertex.findGraphVertexFromGraphAndId(graph, "1356");
			CodeTimer ct2 = new CodeTimer(LOGGER, Level.WARN);
			// This second call is expected to be served from the cache built above, so together
			// with the distance lookup it must finish within one second.
			IGraphPathMatrix gpm = graphPathMatrixManager.getGraphPathMatrix(model, "PRIMARY");
			double dist = gpm.getNetDistanceM(fromVertex, toVertex);

			long ct2Ms = ct2.getTotalMillis();
			ct2.report("doLargeYPMCachingTest: getNetDistance executed");

			long oneSecInMs = 1000;
			// The two vertices have no path between them. The expected value is exactly 100 *
			// 1000000 = 100000000, compared with ==.
			assertTrue(dist == (100 * 1000000));
			assertTrue(ct2Ms < oneSecInMs);

			// Dropping the graph keeps the matrix built with the extra vertices from being seen by
			// later tests once cleanup has removed them.
			graphPathMatrixManager.dropGraph(model, "PRIMARY");

		}).throwIfError();

		// Cleanup.  Leave graph as they came.
		sessionForYard1111().invokeRunnable(() -> {

			AbstractBin model = getYrd1111().getYrdBinModel();
			Graph graph = Graph.findGraphFromOwningBinAndName(model, "PRIMARY");
			assertNotNull(graph);

			// Delete the added paths first, then the added vertices.
			DomainQuery deletePathDq = QueryUtils.createDomainQuery("GraphPath")
					.addDqPredicate(PredicateFactory.eq(GraphField.GRE_OWNING_GRAPH, graph.getGrgGkey()))
					.addDqPredicate(PredicateFactory.not(PredicateFactory.in(GraphField.GRE_FROM_VERTEX, verticesToKeep)));

			Roastery.getHibernateApi().deleteByDomainQuery(deletePathDq);

			// Every vertex in this graph whose gkey was not recorded before the test is deleted,
			// which includes all 1000 added ones.
			DomainQuery deleteVertexDq = QueryUtils.createDomainQuery("GraphVertex")
					.addDqPredicate(PredicateFactory.eq(GraphField.GRV_OWNING_GRAPH, graph.getGrgGkey()))
					.addDqPredicate(PredicateFactory.not(PredicateFactory.in(GraphField.GRV_GKEY, verticesToKeep)));

			Roastery.getHibernateApi().deleteByDomainQuery(deleteVertexDq);
		}).throwIfError();

	}



}
