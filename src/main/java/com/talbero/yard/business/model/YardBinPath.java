/*
 * Persistent bin path that records an index, orientation, traffic and operation prohibitions for a
 * bin, plus the static finders that look such paths up. Paths are found by owner bin and index, by
 * bin model, by graph or vertex, or by a set of bins. findOrCreateYardBinPath looks for an active
 * path for a bin and index and creates and saves one only when none is found. The single-result
 * finders return the first match and log a warning when there are duplicates. The copy methods
 * give the natural key, the top-bin field and the copy order that shallowCopy hands to
 * BinCopyableUtils.
 */
package com.talbero.yard.business.model;

import com.talbero.extension.model.persistence.IDataModelNotExtensible;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinCopyableUtils;
import com.talbero.spatial.business.model.HibernatingObjRef;
import com.talbero.spatial.business.model.IBinCopyable;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.business.atoms.TrafficDirectionEnum;
import com.talbero.yard.business.atoms.YardBinAccessEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"JpaAttributeTypeInspection"})
public class YardBinPath extends YardBinPathHbr implements IBinCopyable, IObsoleteable, IDataModelNotExtensible {
	// Sets the defaults for a new path: active, nothing prohibited, ingress at the low end,
	// unknown access and traffic, and path index -1 until createYardBinPath assigns the real
	// index.
	public YardBinPath() {
		super();

		setBphLifeCycleState(LifeCycleStateEnum.ACTIVE);
		setBphDeliveriesProhibited(false);
		setBphIngressIsLowEnd(true);
		setBphRailDischsProhibited(false);
		setBphRailLoadsProhibited(false);
		setBphReceivalsProhibited(false);
		setBphVesselDischsProhibited(false);
		setBphVesselLoadsProhibited(false);
		setBphYardMovesProhibited(false);
		setBphYardShiftsProhibited(false);
		setBphAccessLocation(YardBinAccessEnum.UNKNOWN);
		setBphTrafficFlow(TrafficDirectionEnum.UNKNOWN);
		setBphPathIndex(-1);
	}

	public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
		setBphLifeCycleState(inLifeCycleState);
	}

	@Override
	public LifeCycleStateEnum getLifeCycleState() {
		return getBphLifeCycleState();
	}

	// Saves at once without checking for an existing path with the same bin and index;
	// findOrCreateYardBinPath does that check first, so callers who want one path per bin and
	// index should go through it.
	static YardBinPath createYardBinPath(AbstractBin inYardBin, int inPathIndex) {
		YardBinPath yardBinPath = new YardBinPath();

		yardBinPath.setBphOwnerBin(inYardBin);
		yardBinPath.setBphPathIndex(inPathIndex);
		HibernateApi.getInstance().save(yardBinPath);

		return yardBinPath;
	}

	/**
	 * Finds the yard bin path for the yard bin and path index.  If it does not exist it creates a new yard bin path.
	 */
	public static YardBinPath findOrCreateYardBinPath(AbstractBin inYardBin, int inPathIndex) {
		YardBinPath yardBinPath = findYardBinPath(inYardBin, inPathIndex);

		// The lookup uses the active filter, so an obsolete path with the same bin and index is
		// not reused; a new active path is created alongside it.
		if (yardBinPath == null) {
			yardBinPath = createYardBinPath(inYardBin, inPathIndex);
		}

		return yardBinPath;
	}

	/**
	 * Finds an active YardBinPath for the given yard bin and path index.  If one isn't found, it returns null
	 */
	@Nullable
	public static YardBinPath findYardBinPath(AbstractBin inYardBin, int inPathIndex) {
		return findYardBinPath(inYardBin, inPathIndex, true);
	}

	/**
	 * Finds a YardBinPath for the given yard bin and path index.  If one isn't found, it returns null
	 */
	@Nullable
	public static YardBinPath findYardBinPath(AbstractBin inYardBin, int inPathIndex, boolean inIncludeActiveFilter) {
		YardBinPath yardBinPath = null;
		// Matches rows whose owner bin gkey and path index both equal the arguments.
		DomainQuery dq = QueryUtils.createDomainQuery(YARD_BIN_PATH_ENTITY)
				.addDqPredicate(PredicateFactory.eq(YardField.BPH_OWNER_BIN, inYardBin.getAbnGkey()))
				.addDqPredicate(PredicateFactory.eq(YardField.BPH_PATH_INDEX, inPathIndex));
		// Without the filter, obsolete paths match too, so the path returned may be obsolete.
		if (inIncludeActiveFilter) {
			dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		}
		List<YardBinPath> yardBinPaths = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		// The query sets no sort order, so when there are duplicates the one returned is whichever
		// comes first; the warning logs the bin gkey and name so the duplicates can be traced.
		if (!yardBinPaths.isEmpty()) {
			yardBinPath = yardBinPaths.get(0);
			if (yardBinPaths.size() > 1) {
				LOGGER.warn("More than one Yard Bin Path was found for the bin=" + inYardBin.getAbnGkey() + ":name:" + inYardBin.getAbnName());
			}
		}

		return yardBinPath;
	}

	/**
	 * Finds an active gkey for a YardBinPath for the given yard bin and path index.  If one isn't found, it returns null
	 */
	@Nullable
	public static Serializable findYardBinPathGkey(AbstractBin inYardBin, int inPathIndex) {
		return findYardBinPathGkey(inYardBin, inPathIndex, true);
	}

	/**
	 * Finds a gkey for a YardBinPath for the given yard bin and path index.  If one isn't found, it returns null
	 */
	@Nullable
	public static Serializable findYardBinPathGkey(AbstractBin inYardBin, int inPathIndex, boolean inIncludeActiveFilter) {
		Serializable yardBinPathGkey = null;
		// Same query as findYardBinPath but returns only primary keys, so no entities are loaded.
		DomainQuery dq = QueryUtils.createDomainQuery(YARD_BIN_PATH_ENTITY)
				.addDqPredicate(PredicateFactory.eq(YardField.BPH_OWNER_BIN, inYardBin.getAbnGkey()))
				.addDqPredicate(PredicateFactory.eq(YardField.BPH_PATH_INDEX, inPathIndex));
		if (inIncludeActiveFilter) {
			dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		}
		Serializable[] yardBinPathGkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
		// The key array is checked for null as well as for being empty before the first key is
		// taken.
		if (yardBinPathGkeys != null && yardBinPathGkeys.length >= 1) {
			yardBinPathGkey = yardBinPathGkeys[0];
			if (yardBinPathGkeys.length > 1) {
				LOGGER.warn("More than one Yard Bin Path was found for the bin=" + inYardBin.getAbnGkey() + ":name:" + inYardBin.getAbnName());
			}
		}

		return yardBinPathGkey;
	}

	// Active paths only; pass false to the two-argument form to include obsolete ones.
	public static List<YardBinPath> findYardBinPathsForBin(AbstractBin inYardBin) {
		return findYardBinPathsForBin(inYardBin, true);
	}

	public static List<YardBinPath> findYardBinPathsForBin(AbstractBin inYardBin, boolean inIncludeActiveFilter) {
		DomainQuery dq = QueryUtils.createDomainQuery(YARD_BIN_PATH_ENTITY)
				.addDqPredicate(PredicateFactory.eq(YardField.BPH_OWNER_BIN, inYardBin.getAbnGkey()));
		if (inIncludeActiveFilter) {
			dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		}

		return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	// Key-only form of findYardBinPathsForBin, with the same optional active filter.
	public static Serializable[] findYardBinPathGkeysForBin(AbstractBin inYardBin, boolean inIncludeActiveFilter) {
		DomainQuery dq = QueryUtils.createDomainQuery(YARD_BIN_PATH_ENTITY)
				.addDqPredicate(PredicateFactory.eq(YardField.BPH_OWNER_BIN, inYardBin.getAbnGkey()));
		if (inIncludeActiveFilter) {
			dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		}

		return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
	}

	/**
	 * Find the active bin paths whose section or block model is the given yard bin model.
	 */
	public static List<YardBinPath> findBinPathsForModel(YardBinModel inYardBinModel) {
		// Both predicates reach the model through the path's compound fields, and the disjunction
		// matches a path when either its section model or its block model is the given model.
		PredicateIntf sectionPredicate = PredicateFactory.eq(YardCompoundField.BPH_SECTION_MODEL, inYardBinModel.getAbnGkey());
		PredicateIntf blockPredicate = PredicateFactory.eq(YardCompoundField.BPH_BLOCK_MODEL, inYardBinModel.getAbnGkey());
		DomainQuery dq = QueryUtils.createDomainQuery(YARD_BIN_PATH_ENTITY)
				.addDqPredicate(PredicateFactory.disjunction()
						.add(sectionPredicate)
						.add(blockPredicate));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

		return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	/**
	 * Find the active bin paths whose ingress or egress vertex belongs to the given graph.
	 */
	public static List<YardBinPath> findBinPathsForGraph(Graph inGraph) {
		// A path matches when either its ingress or its egress vertex belongs to the given graph,
		// reached through the vertex's owning graph.
		PredicateIntf ingressPredicate = PredicateFactory.eq(YardCompoundField.BPH_INGRESS_VERTEX_OWNING_GRAPH, inGraph.getGrgGkey());
		PredicateIntf egressPredicate = PredicateFactory.eq(YardCompoundField.BPH_EGRESS_VERTEX_OWNING_GRAPH, inGraph.getGrgGkey());
		DomainQuery dq = QueryUtils.createDomainQuery(YARD_BIN_PATH_ENTITY)
				.addDqPredicate(PredicateFactory.disjunction()
						.add(ingressPredicate)
						.add(egressPredicate));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

		return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	/**
	 * Get the gkeys for all the bin paths that are attached to a given vertex.
	 */
	public static Serializable[] getAllBinPathsLinkedToVertex(Serializable inVertexGkey) {
		// No active filter is set here, so obsolete paths attached to the vertex are returned as
		// well, unlike in findBinPathsForGraph.
		DomainQuery dq = QueryUtils.createDomainQuery(YARD_BIN_PATH_ENTITY)
				.addDqPredicate(PredicateFactory.disjunction()
						.add(PredicateFactory.eq(YardField.BPH_INGRESS_VERTEX, inVertexGkey))
						.add(PredicateFactory.eq(YardField.BPH_EGRESS_VERTEX, inVertexGkey)));

		return HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
	}

	/**
	 * Find the gkeys of the active bin paths with the given path index for a given array of bin's gkeys.
	 */
	public static Serializable[] findBinPathsForBins(Serializable[] inBinGkeys, int inPathIndex) {
		// One path index is applied to every bin in the array; for example, bins A and B with
		// index 0 yield the keys of the active index-0 paths of A and B.
		DomainQuery dq = QueryUtils.createDomainQuery(YARD_BIN_PATH_ENTITY)
				.addDqPredicate(PredicateFactory.in(YardField.BPH_OWNER_BIN, inBinGkeys))
				.addDqPredicate(PredicateFactory.eq(YardField.BPH_PATH_INDEX, inPathIndex));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

		return HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
	}

	/**
	 * @see IBinCopyable#shallowCopy(Class, Serializable, long, IBinCopyable)
	 */
	public void shallowCopy(Class inClass, Serializable inToTopBinGkey, long inTopBinLevel, IBinCopyable inObjToCopyTo) {
		BinCopyableUtils.shallowCopy(inClass, this, inToTopBinGkey, inObjToCopyTo, inTopBinLevel);
	}

	// Builds the natural key used when copying: path index first, then the owner's block name only
	// when the owner bin is at level 3, then the owner's name; a level-3 owner gives three fields,
	// any other level gives two.
	public List<MetafieldId> getKeyFields() {
		List<MetafieldId> naturalKeyFields = new ArrayList<MetafieldId>();
		naturalKeyFields.add(YardField.BPH_PATH_INDEX);
		if (3L == this.getBphOwnerBin().getBinLevel()) {
			naturalKeyFields.add(YardCompoundField.BPH_OWNER_BIN_BLOCK_NAME);
		}
		naturalKeyFields.add(YardCompoundField.BPH_OWNER_BIN_NAME);
		return naturalKeyFields;
	}

	// Adds only this path's own reference, so copying a path brings no further entities with it.
	public void addOwnedObjectKeysToListInCopyOrder(List<HibernatingObjRef> inOutKeysToCopy, IBinOwnedEntitiesFilter inOwnedEntitiesFilter) {
		inOutKeysToCopy.add(new HibernatingObjRef(YardBinPath.class, this.getBphGkey()));
	}

	public MetafieldId getTopBinField(long inTopBinLevel) {
		// The owner bin resolves its field for the given top level; wrapping it in BPH_OWNER_BIN
		// makes that field reachable starting from the path.
		MetafieldId topBinGkeyField = getBphOwnerBin().getTopBinField(inTopBinLevel);
		topBinGkeyField = MetafieldIdFactory.getCompoundMetafieldId(YardField.BPH_OWNER_BIN, topBinGkeyField);
		return topBinGkeyField;
	}

	public boolean hasNamingScheme() {
		return false;
	}

	// Entity name given to every domain query in this class.
	private static final String YARD_BIN_PATH_ENTITY = "YardBinPath";
	private static final Logger LOGGER = Logger.getLogger(YardBinPath.class);
}
