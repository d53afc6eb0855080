/*
 * Persistent berth marker entity (bollard, slip or label, attached to an owning berth) plus static
 * finders over the "BerthMarker" entity. Every finder builds a DomainQuery, adds equality or `in`
 * predicates on yard model, owning berth, type or name, and mostly applies the active-only
 * obsolete filter before running it through the Hibernate API. findOrCreateBerthMarker chains the
 * name lookup with creation and save. findClosestBollard projects each located bollard of a yard's
 * model onto a 1d berth offset and keeps the nearest. validateChanges adds a uniqueness check on
 * name and type within the owning model, and instances also take part in bin copying through the
 * IBinCopyable methods.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.model.Yard;
import com.talbero.extension.model.persistence.IDataModelNotExtensible;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinCopyableUtils;
import com.talbero.spatial.business.model.HibernatingObjRef;
import com.talbero.spatial.business.model.IBinCopyable;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.ArgoBerthModelUtils;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.business.atoms.BerthMarkerTypeEnum;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BerthMarker extends BerthMarkerHbr implements IBinCopyable, IObsoleteable, IDataModelNotExtensible {
	/**
	 * New markers start ACTIVE so the active-only filters in the finders see them, and with type
	 * UNKNOWN so the type is non-null until a real one is set.
	 */
	public BerthMarker() {
		setBhmLifeCycleState(LifeCycleStateEnum.ACTIVE);
		setBhmType(BerthMarkerTypeEnum.UNKNOWN);
	}

	/**
	 * The yard model searched is the owning berth's ancestor bin at level 1, so an active marker
	 * with the same name and type owned by a different berth of that model is returned as is. A
	 * new marker is created and saved only when the lookup returns null.
	 */
	public static BerthMarker findOrCreateBerthMarker(Berth inOwningBerth, String inMarkerName, BerthMarkerTypeEnum inMarkerType) {
		YardBinModel yardBinModel = YardBinModel.downcast(inOwningBerth.findAncestorBinAtLevel(1L));
		BerthMarker berthMarker = findBerthMarkerFromName(yardBinModel, inMarkerName, inMarkerType);
		if (berthMarker == null) {
			berthMarker = createBerthMarker(inOwningBerth, inMarkerName, inMarkerType);
		}
		return berthMarker;
	}

	/**
	 * Saves immediately with only berth, name and type set. Location and ingress/egress vertices
	 * stay unset until the update methods are called.
	 */
	public static BerthMarker createBerthMarker(Berth inOwningBerth, String inMarkerName, BerthMarkerTypeEnum inMarkerType) {
		BerthMarker berthMarker = new BerthMarker();
		berthMarker.setBhmOwningBerth(inOwningBerth);
		berthMarker.setBhmName(inMarkerName);
		berthMarker.setBhmType(inMarkerType);
		HibernateApi.getInstance().save(berthMarker);
		return berthMarker;
	}

	@Nullable
	public static BerthMarker findBerthMarkerFromName(YardBinModel inOwningModel, String inMarkerName, BerthMarkerTypeEnum inMarkerType) {
		// All three predicates are ANDed. getUniqueEntityByDomainQuery expects at most one active
		// match, which validateUniqueness enforces per name, type and model. No match yields null.
		DomainQuery dq = QueryUtils.createDomainQuery(BERTH_MARKER).
				addDqPredicate(PredicateFactory.eq(YardCompoundField.BHM_MODEL, inOwningModel.getAbnGkey())).
				addDqPredicate(PredicateFactory.eq(YardField.BHM_NAME, inMarkerName)).
				addDqPredicate(PredicateFactory.eq(YardField.BHM_TYPE, inMarkerType));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		BerthMarker result = (BerthMarker) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
		return result;
	}

	public static List<Entity> getBerthMarkersListFromVertex(Serializable inVertexGkey, BerthMarkerTypeEnum inMarkerType) {
		// The disjunction is added as a single predicate, so the result is markers of the given
		// type AND (egress vertex OR ingress vertex equals the gkey).
		Junction pathFromOrTo = PredicateFactoryBase.disjunction().
				add(PredicateFactory.eq(YardField.BHM_EGRESS_VERTEX, inVertexGkey)).
				add(PredicateFactory.eq(YardField.BHM_INGRESS_VERTEX, inVertexGkey));
		DomainQuery dq = QueryUtils.createDomainQuery(BERTH_MARKER).
				addDqPredicate(PredicateFactory.eq(YardField.BHM_TYPE, inMarkerType));
		dq.addDqPredicate(pathFromOrTo);
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

		return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	public static BerthMarker findBollardInYardModelFromName(YardBinModel inYardBinModel, String inBollardName) {
		return findBerthMarkerFromName(inYardBinModel, inBollardName, BerthMarkerTypeEnum.BOLLARD);
	}

	public static List<BerthMarker> findBerthMarkersInYardModel(YardBinModel inYardBinModel) {
		// Returns markers of every type in the model, active ones only.
		DomainQuery dq = QueryUtils.createDomainQuery(BERTH_MARKER).
				addDqPredicate(PredicateFactory.eq(YardCompoundField.BHM_MODEL, inYardBinModel.getAbnGkey()));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return (List<BerthMarker>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	public static List<BerthMarker> findAllBollardsInYardModel(Serializable inYardBinModelGkey) {
		// Takes a model gkey rather than a model. findClosestBollard uses this list and skips
		// unlocated bollards itself.
		DomainQuery dq = QueryUtils.createDomainQuery(BERTH_MARKER).
				addDqPredicate(PredicateFactory.eq(YardCompoundField.BHM_MODEL, inYardBinModelGkey)).
				addDqPredicate(PredicateFactory.eq(YardField.BHM_TYPE, BerthMarkerTypeEnum.BOLLARD));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return (List<BerthMarker>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	public static List<BerthMarker> findAllBollardsWithLocationInYardModel(Serializable inYardBinModelGkey) {
		// Same as findAllBollardsInYardModel but drops bollards whose location is null at query
		// time.
		DomainQuery dq = QueryUtils.createDomainQuery(BERTH_MARKER).
				addDqPredicate(PredicateFactory.eq(YardCompoundField.BHM_MODEL, inYardBinModelGkey)).
				addDqPredicate(PredicateFactory.eq(YardField.BHM_TYPE, BerthMarkerTypeEnum.BOLLARD)).
				addDqPredicate(PredicateFactory.isNotNull(YardField.BHM_LOCATION));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return (List<BerthMarker>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}


	public static List<BerthMarker> findAllSlipsInYardModel(Serializable inYardBinModelGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery(BERTH_MARKER).
				addDqPredicate(PredicateFactory.eq(YardCompoundField.BHM_MODEL, inYardBinModelGkey)).
				addDqPredicate(PredicateFactory.eq(YardField.BHM_TYPE, BerthMarkerTypeEnum.SLIP));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return (List<BerthMarker>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	public static List<BerthMarker> findAllLabelsInYardModel(Serializable inYardBinModelGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery(BERTH_MARKER).
				addDqPredicate(PredicateFactory.eq(YardCompoundField.BHM_MODEL, inYardBinModelGkey)).
				addDqPredicate(PredicateFactory.eq(YardField.BHM_TYPE, BerthMarkerTypeEnum.LABEL));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return (List<BerthMarker>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	public static List<BerthMarker> findAllBollardsInOwningBerths(List<Serializable> inAllBerthGkeys) {
		// The owning berth must be one of the given berth gkeys. The list is passed straight to
		// the `in` predicate.
		DomainQuery dq = QueryUtils.createDomainQuery(BERTH_MARKER).
				addDqPredicate(PredicateFactory.in(YardField.BHM_OWNING_BERTH, inAllBerthGkeys)).
				addDqPredicate(PredicateFactory.eq(YardField.BHM_TYPE, BerthMarkerTypeEnum.BOLLARD));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return (List<BerthMarker>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	public static List<BerthMarker> findAllLabelsInOwningBerths(List<Serializable> inAllBerthGkeys) {
		DomainQuery dq = QueryUtils.createDomainQuery(BERTH_MARKER).
				addDqPredicate(PredicateFactory.in(YardField.BHM_OWNING_BERTH, inAllBerthGkeys)).
				addDqPredicate(PredicateFactory.eq(YardField.BHM_TYPE, BerthMarkerTypeEnum.LABEL));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return (List<BerthMarker>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	public static List<BerthMarker> findAllSlipsInOwningBerths(List<Serializable> inAllBerthGkeys) {
		DomainQuery dq = QueryUtils.createDomainQuery(BERTH_MARKER).
				addDqPredicate(PredicateFactory.in(YardField.BHM_OWNING_BERTH, inAllBerthGkeys)).
				addDqPredicate(PredicateFactory.eq(YardField.BHM_TYPE, BerthMarkerTypeEnum.SLIP));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return (List<BerthMarker>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	public static List<BerthMarker> findAllBollardsInOwningBerth(Serializable inBerthGkey) {
		// Single-berth variants match BHM_OWNING_BERTH by equality instead of `in`.
		DomainQuery dq = QueryUtils.createDomainQuery(BERTH_MARKER).
				addDqPredicate(PredicateFactory.eq(YardField.BHM_OWNING_BERTH, inBerthGkey)).
				addDqPredicate(PredicateFactory.eq(YardField.BHM_TYPE, BerthMarkerTypeEnum.BOLLARD));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return (List<BerthMarker>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	public static List<BerthMarker> findAllSlipsInOwningBerth(Serializable inBerthGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery(BERTH_MARKER).
				addDqPredicate(PredicateFactory.eq(YardField.BHM_OWNING_BERTH, inBerthGkey)).
				addDqPredicate(PredicateFactory.eq(YardField.BHM_TYPE, BerthMarkerTypeEnum.SLIP));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return (List<BerthMarker>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	public static List<BerthMarker> findAllLabelsInOwningBerth(Serializable inBerthGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery(BERTH_MARKER).
				addDqPredicate(PredicateFactory.eq(YardField.BHM_OWNING_BERTH, inBerthGkey)).
				addDqPredicate(PredicateFactory.eq(YardField.BHM_TYPE, BerthMarkerTypeEnum.LABEL));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return (List<BerthMarker>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	public static List<BerthMarker> findAllBerthMarkersInOwningBerth(Serializable inBerthGkey) {
		// Defaults to active markers only.
		return findAllBerthMarkersInOwningBerth(inBerthGkey, true);
	}

	public static List<BerthMarker> findAllBerthMarkersInOwningBerth(Serializable inBerthGkey, boolean inIncludeActiveFilter) {
		DomainQuery dq = QueryUtils.createDomainQuery(BERTH_MARKER).
				addDqPredicate(PredicateFactory.eq(YardField.BHM_OWNING_BERTH, inBerthGkey));
		// With false, obsolete markers of the berth are returned as well.
		if (inIncludeActiveFilter) {
			dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		}
		return (List<BerthMarker>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	public static Serializable[] findAllBerthMarkerGkeysInOwningBerth(Serializable inBerthGkey){
		return findAllBerthMarkerGkeysInOwningBerth(inBerthGkey, true);
	}

	public static Serializable[] findAllBerthMarkerGkeysInOwningBerth(Serializable inBerthGkey, boolean inIncludeActiveFilter) {
		DomainQuery dq = QueryUtils.createDomainQuery(BERTH_MARKER).
				addDqPredicate(PredicateFactory.eq(YardField.BHM_OWNING_BERTH, inBerthGkey));
		if (inIncludeActiveFilter) {
			dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		}
		// Returns only primary keys, so no marker entities are loaded.
		return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
	}


	public static BerthMarker findMarkerByIdTypeOwningModel(String inId, BerthMarkerTypeEnum inType, Serializable inOwningModelGkey) {
		// Same criteria as findBerthMarkerFromName but keyed by model gkey. validateUniqueness
		// uses it to detect duplicates.
		DomainQuery dq = QueryUtils.createDomainQuery(BERTH_MARKER).
				addDqPredicate(PredicateFactory.eq(YardField.BHM_NAME, inId)).
				addDqPredicate(PredicateFactory.eq(YardField.BHM_TYPE, inType)).
				addDqPredicate(PredicateFactory.eq(YardCompoundField.BHM_MODEL, inOwningModelGkey));
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return (BerthMarker) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
	}

	/**
	 * Returns the located bollard of the yard's model that is closest to the given 1d berth offset.
	 *
	 * @return closest bollard
	 */
	@NotNull
	public static BerthMarker findClosestBollard(long inBerthLocCm, @NotNull Yard inYard) throws BizViolation {
		// The guard skips building the format string when debug logging is off.
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("findClosestBollard(%s, %s)", inBerthLocCm, inYard));
		}
		AbstractBin abstractYardBinModel = inYard.getYrdBinModel();
		if (abstractYardBinModel == null) {
			// dataNotFoundException only builds the violation, so it is thrown here.
			throw dataNotFoundException("inYard.getYrdBinModel()", inYard.toString());
		}

		// The downcast turns the generic bin into the concrete YardBinModel type. A null result
		// means the model is some other bin type.
		YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().downcast(abstractYardBinModel, YardBinModel.class);
		if (yardBinModel == null) {
			// the yard's bin model is not a YardBinModel
			throw dataNotFoundException("HibernateApi.getInstance().downcast(abstractYardBinModel, YardBinModel.class)",
					abstractYardBinModel.toString());
		}

		BerthMarker closestBerthMarker = null;
		// initialize to an impossibly high number. Will be lowered to the distance between bollard and inLocation if lower.
		double minBayToBollardCmDbl = 100000.0;

		ArgoBerthModelUtils argoBerthModelUtils = new ArgoBerthModelUtils();

		// All bollards of the yard model are searched, not only those of one berth
		List<BerthMarker> berthMarkers = findAllBollardsInYardModel(yardBinModel.getAbnGkey());
		// An empty model fails here with its own message, distinct from the case below where
		// bollards exist but none is located or near enough.
		if (berthMarkers.isEmpty()) {
			throw dataNotFoundException("no bollard(s) found", yardBinModel.toString());
		}
		// A bollard exactly 1000 m (100000 cm) or more from the offset is never chosen.
		for (BerthMarker berthMarker : berthMarkers) {
			Point bollardBhmPoint = (Point) berthMarker.getBhmLocation();
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(String.format("bhmLocation(%s) = %s", berthMarker, bollardBhmPoint));
			}
			if (bollardBhmPoint != null) { // some bollards might not have a location yet; they're no help
				// Convert the 2d point (x/y) location of the berth marker into a 1d berth offset.
				double bollardBerthLocCmDbl = argoBerthModelUtils.mapYardXyTo1dOffsetCm(abstractYardBinModel,
						bollardBhmPoint);
				// distance along the berth between this marker and the given offset
				double thisBollardToBayDistanceCmDbl = Math.abs(bollardBerthLocCmDbl - inBerthLocCm);
				// The comparison is strict, so on a tie the bollard returned first by the query is
				// kept. Example: offset 12000 cm, bollards mapping to 11500 and 12300 give
				// distances 500 and 300; the second replaces the first and the minimum becomes
				// 300.
				boolean isNearestSoFar = thisBollardToBayDistanceCmDbl < minBayToBollardCmDbl;
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug(String.format("%s: [%.1f] (%.1f < %.1f) = %s", berthMarker,
							bollardBerthLocCmDbl, thisBollardToBayDistanceCmDbl, minBayToBollardCmDbl,
							isNearestSoFar));
				}
				if (isNearestSoFar) {
					minBayToBollardCmDbl = thisBollardToBayDistanceCmDbl;
					closestBerthMarker = berthMarker;
				}
			}
		}

		// When this is reached, minBayToBollardCmDbl is still 100000.0, which is the value the
		// message reports.
		if (closestBerthMarker == null) {
			// either no berth marker has a location or they are all too far from the waterside point.
			throw dataNotFoundException(String.format("no bollard(s) found closer than %scm to"
							+ " waterside 1d offset %scm for yard",
					minBayToBollardCmDbl, inBerthLocCm), inYard.toString());
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("returning closestBerthMarker(%s)", closestBerthMarker));
		}
		return closestBerthMarker;
	}

	/**
	 * Lifecycle accessors delegate to the BHM field that the active-only query filter reads.
	 */
	public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
		setBhmLifeCycleState(inLifeCycleState);
	}

	@Override
	public LifeCycleStateEnum getLifeCycleState() {
		return getBhmLifeCycleState();
	}

	/**
	 * Same effect as updateBhmLocation.
	 */
	public void updateLocation(Geometry inLocation) {
		setBhmLocation(inLocation);
	}

	public void shallowCopy(Class inClass, Serializable inToTopBinGkey, long inTopBinLevel, IBinCopyable inObjToCopyTo) {
		// Pure delegation. Note that the helper takes the level after the target object, unlike
		// this method's own parameter order.
		BinCopyableUtils.shallowCopy(inClass, this, inToTopBinGkey, inObjToCopyTo, inTopBinLevel);
	}

	public List<MetafieldId> getKeyFields() {
		// Natural key used when matching markers during copying: type, name and owning berth's
		// name. A new list is built on each call.
		List<MetafieldId> naturalKeyFields = new ArrayList<MetafieldId>();
		naturalKeyFields.add(YardField.BHM_TYPE);
		naturalKeyFields.add(YardField.BHM_NAME);
		naturalKeyFields.add(YardCompoundField.BHM_OWNING_BERTH_NAME);
		return naturalKeyFields;
	}

	public void addOwnedObjectKeysToListInCopyOrder(List<HibernatingObjRef> inOutKeysToCopy, IBinOwnedEntitiesFilter inOwnedEntitiesFilter) {
		// A marker adds only itself to the copy list. The filter argument is not consulted.
		inOutKeysToCopy.add(new HibernatingObjRef(BerthMarker.class, getBhmGkey()));
	}

	public MetafieldId getTopBinField(long inTopBinLevel) {
		// Prefixes the owning berth's top-bin field with BHM_OWNING_BERTH, so a marker query can
		// reach the top bin through the berth. This needs a non-null owning berth.
		MetafieldId topBinGkeyField = getBhmOwningBerth().getTopBinField(inTopBinLevel);
		topBinGkeyField = MetafieldIdFactory.getCompoundMetafieldId(YardField.BHM_OWNING_BERTH, topBinGkeyField);
		return topBinGkeyField;
	}

	/**
	 * Markers carry no naming scheme, so names come only from callers such as createBerthMarker.
	 */
	public boolean hasNamingScheme() {
		return false;
	}

	@Override
	public BizViolation validateChanges(FieldChanges inChanges) {
		// Base validation runs first. The uniqueness check then runs only when BinCopyableUtils
		// reports the lifecycle state as active for this marker and these changes, and its
		// violation is chained onto the base result.
		BizViolation violationChain = super.validateChanges(inChanges);

		if (BinCopyableUtils.isLifeCycleStateActive(this, inChanges, YardField.BHM_LIFE_CYCLE_STATE)) {
			violationChain = validateUniqueness(violationChain);
		}
		return violationChain;
	}

	private BizViolation validateUniqueness(BizViolation inViolationChain) {
		String markerName = getBhmName();
		BerthMarkerTypeEnum markerType = getBhmType();
		// The owning model is taken as the owning berth's parent bin. If berth or parent is
		// missing, the check is skipped.
		Serializable owningModelGkey = (getBhmOwningBerth() != null && getBhmOwningBerth().getAbnParentBin() != null)
				? getBhmOwningBerth().getAbnParentBin().getAbnGkey() : null;
		// With a null name, type or model there is nothing to compare, and the incoming chain is
		// returned unchanged.
		if (markerName != null && markerType != null && owningModelGkey != null) {
			BerthMarker marker = findMarkerByIdTypeOwningModel(markerName, markerType, owningModelGkey);
			// A match carrying this marker's own primary key is the marker itself (for example,
			// re-saving an unchanged name), so it is not a duplicate.
			if (marker != null && !marker.getPrimaryKey().equals(getPrimaryKey())) {
				inViolationChain = BizViolation.create(YardPropertyKeys.DUPLICATE_BERTH_MARKER_NAME_TYPE, inViolationChain, markerName, markerType);
			}
		}
		return inViolationChain;
	}


	/**
	 * Null-safe string forms of the vertices. These return null rather than "null" when unset.
	 */
	public String getBhmIngressVertexAsString() {
		return getBhmIngressVertex() == null ? null : getBhmIngressVertex().toString();
	}

	public String getBhmEgressVertexAsString() {
		return getBhmEgressVertex() == null ? null : getBhmEgressVertex().toString();
	}

	/**
	 * The update methods are thin wrappers over the BHM setters for location and graph vertices.
	 */
	public void updateBhmLocation(Geometry inBhmLocation) {
		setBhmLocation(inBhmLocation);
	}

	public void updateBhmEgressVertex(GraphVertex inBhmEgressVertex) {
		setBhmEgressVertex(inBhmEgressVertex);
	}

	public void updateBhmIngressVertex(GraphVertex inBhmIngressVertex) {
		setBhmIngressVertex(inBhmIngressVertex);
	}

	@Override
	public String toString() {
		// Renders gkey, type name (or null) and name inside brackets. This form appears in
		// findClosestBollard's log messages.
		return "BerthMarker["+ getBhmGkey()+":"+(getBhmType()==null?null:getBhmType().getName())+":"+ getBhmName()+"]";
	}

	/**
	 * Logs at error level and returns the violation with no parent chain. Callers decide whether
	 * to throw it.
	 */
	private static BizViolation dataNotFoundException(@NotNull final String inDescription, @NotNull final String inIdentifier) {
		LOGGER.error(String.format("throwing exception due to(%s) for(%s)", inDescription, inIdentifier));
		return BizViolation.create(ArgoPropertyKeys.REFERENCED_ENTITY_NOT_FOUND,
				null, inDescription, inIdentifier);
	}

	private static final Logger LOGGER = Logger.getLogger(BerthMarker.class);
	/**
	 * Entity name shared by every DomainQuery in this class.
	 */
	private static final String BERTH_MARKER = "BerthMarker";

}
