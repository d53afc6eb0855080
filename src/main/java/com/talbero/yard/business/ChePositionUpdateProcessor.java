/*
 * Resolves, for each moving CHE in the thread's yard, the nearest yard location from its live
 * latitude/longitude and records it in a per-yard last-location cache. An STR-tree of polygon
 * envelopes (stack bins, sections, blocks, non-stack blocks and rail tracks) is built from the
 * yard bin model when the processor is constructed and whenever it is re-initialized; every
 * rebuild and nearest-neighbour query runs under one lock. updateCheLivePosition first records
 * quay crane positions, then compares each remaining CHE's nearest bin against the cached one.
 * Only when the bin changes does it decide between that bin and the closest quay crane. Converting
 * lat/long to map X,Y relies on reference points that the tree build loads, so a tree must have
 * been built from a yard model before any position is processed.
 */
package com.talbero.yard.business;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.portal.CheLastLocation;
import com.talbero.argo.portal.store.CheLocationStore;
import com.talbero.argo.portal.store.ICheLocationStore;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.spatial.business.model.BinPolygon;
import com.talbero.spatial.util.GeoPoint;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.RailTrack;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.YardBinModel;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.index.strtree.ItemBoundable;
import com.vividsolutions.jts.index.strtree.ItemDistance;
import com.vividsolutions.jts.index.strtree.STRtree;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChePositionUpdateProcessor implements IChePositionUpdateProcessor {

	/**
	 * Latest position map passed to updateCheLivePosition, keyed by CHE short name; the
	 * nearest-bin loader and isCheMoving both read it, so each call replaces the positions they
	 * see.
	 */
	private Map<String, GeoPoint> _cheLocInputMap;
	/**
	 * Replaced as a whole on every re-initialization rather than cleared; reads and the swap both
	 * synchronize on _lock.
	 */
	private STRtree _binPolygonTree = new STRtree();
	// Holds QC name and position X,Y.
	private final Cache<String, Point> _qcLocCache = CacheBuilder.newBuilder().build();

	/**
	 * Nearest bin per CHE short name, with no expiry or size bound. Its loader reads the current
	 * _cheLocInputMap, so refreshing a key re-resolves the bin from the newest position. Guava
	 * stores no null load result, so a CHE with no position or no resolvable point keeps its
	 * previous entry, or gets none.
	 */
	private final LoadingCache<String, BinPolygon> _nearestBinCache = CacheBuilder.newBuilder().
			build(new CacheLoader<String, BinPolygon>() {

				@Override
				public BinPolygon load(@NotNull String inCheName) {
					GeoPoint geoPoint = _cheLocInputMap.get(inCheName);
					return resolveNearestBin(geoPoint);
				}
			}
	);

	/**
	 * Owning yard of the bin model, set during the tree build; it selects which per-yard
	 * last-location cache is read and written.
	 */
	private Long _yardGkey;
	/**
	 * Two reference points, each given both as map X,Y and as long/lat, used by
	 * getXYPointFromGeoPoint to convert positions.
	 */
	private Map<String, Point> _refPointsXYLatLongPointsMap;
	/**
	 * Guards replacement and building of _binPolygonTree against concurrent nearest-neighbour
	 * queries.
	 */
	private final Object _lock = new Object();


	/**
	 * Builds the initial tree from the user context bound to the constructing thread.
	 */
	public ChePositionUpdateProcessor() {
		synchronized (_lock) {
			reInitializeBinPolygonTree();
		}
	}

    /**
     * @return Cache of che short name and the respective last location <String,CheLastLocation>
     */
    private Cache<String,CheLastLocation> getCheLastLocationCache(Long inYardGkey) {
        // Looks the store up from the application context on every call and casts it to the
        // concrete class. The cache it returns holds live CheLastLocation objects, and
        // updateCheLivePosition mutates them in place.
        ICheLocationStore cheLocationStore = (ICheLocationStore) PortalApplicationContext.getBean("cheLocationStore");
        return ((CheLocationStore) cheLocationStore).getCheLastLocationCache(inYardGkey);
	}

    /**
     * Null until a tree build has found a yard bin model.
     */
    public Serializable getYardModelOwningYardGkey() {
        return _yardGkey;
    }

	
	// Re intialize the bin polygon if modifications are made to yard model, bins etc.
	@Override
	public void reInitializeBinPolygonTree(UserContext inContext) {
		LOGGER.debug("Reinitialize bin polygon tree...");
		// Installing a fresh empty tree before initBinPolygonTree is what forces a rebuild,
		// because that method returns early when the tree already has items.
		synchronized (_lock) {
			_binPolygonTree = new STRtree();
			initBinPolygonTree(inContext);
		}
	}
	
	// re init bin polygon tree
	@Override
	public void reInitializeBinPolygonTree() {
		// Uses whatever user context is bound to the calling thread, so the yard scope comes from
		// that thread.
		reInitializeBinPolygonTree(ContextHelper.getThreadUserContext());
	}


	// initialize the bin polygon tree for the given yard
	private void initBinPolygonTree(@NotNull UserContext inUserContext) {
	
		// Works on the tree instance current at entry; callers hold _lock while this runs.
		STRtree binPolygonTree = _binPolygonTree;
		// Dont init the tree in case it has already items
		if(!binPolygonTree.isEmpty()){
			LOGGER.debug("Not Building the bin polygon tree because it already has items");
			return;
		}
		LOGGER.debug("Building bin polygon tree...");

		// Resolved from the yard scope coordinate of the given context.
		YardBinModel yardBinModel = getYardBinModel(inUserContext);
		// If no yard model is defined, log an error
		if (yardBinModel == null) {
			LOGGER.error("Not Building a binPolygon tree because the YardModel is null for yard :");
			return;
		}
		// Loaded before the empty-block check, so position conversion still works for a yard with
		// no stack blocks.
		_refPointsXYLatLongPointsMap = getYardUtils().getMapReferencePointsXYAndLongLatPoints(yardBinModel.getAbnGkey());
		_yardGkey = yardBinModel.getYrdmdlOwningYard().getYrdGkey();

		List<BinPolygon> yardBlockBins = yardBinModel.findStackBlockBins();

		// Returning here also skips non-stack blocks and rail tracks, and leaves the tree unbuilt.
		if (yardBlockBins.isEmpty()) {
			LOGGER.warn("Yard does not have any stack blocks");
			return ;
		}

		// Section bins grouped by the gkey of their owning block.
		Map<Serializable, List<BinPolygon>> blockSectionMap = yardBinModel.findSectionBins(yardBlockBins.size());
		// Stack bins grouped by the gkey of their owning section.
		Map<Serializable, List<BinPolygon>> sectionStackMap = yardBinModel.findStackBins();

		// Collects every block and section gkey handled here, so the later non-stack block pass
		// does not insert the same area twice.
		Set<Long> alreadyAddedSet = new HashSet<Long>();

		for (BinPolygon yardBlockBin : yardBlockBins ) {
			Long blockGkey = (Long)yardBlockBin.getAbnGkey();
			alreadyAddedSet.add(blockGkey);
			
			StackBlock stackBlock = StackBlock.hydrate(blockGkey);
			// Per-block orientation flags; the row flag drives the swaps below, together with the
			// column and rotate flags.
			boolean invRowEnabled =  stackBlock.getStkblkInvertX();
			boolean invColEnabled =  stackBlock.getStkblkInvertY();
			boolean rotate90Enabled = stackBlock.getStkblkRotate90(); 

			LOGGER.debug("StackBlock config : StackBlock "+stackBlock.getAbnName()+" invRowEnabled"+invRowEnabled+" invColEnabled :"+ invColEnabled+ " rotate90Enabled :"+rotate90Enabled);
			List<BinPolygon> yardSectionBins = blockSectionMap.get(yardBlockBin.getAbnGkey());
			if(yardSectionBins != null && !yardSectionBins.isEmpty()){
				// noOfSections is decremented before each read, so section i is paired with
				// section size-1-i. With 4 sections, 0 pairs with 3 and 3 pairs with 0.
				int noOfSections = yardSectionBins.size();
				for (int i = 0; i < yardSectionBins.size(); i++) {
					BinPolygon yardSectionBin = yardSectionBins.get(i);
					noOfSections--;
					BinPolygon yardInvSectionBin= yardSectionBins.get(noOfSections);

					alreadyAddedSet.add((Long) yardSectionBin.getAbnGkey());
					// A section with stacks inserts its stacks; one without stacks inserts itself
					// in the else branch.
					List<BinPolygon> yardStackBins = sectionStackMap.get(yardSectionBin.getAbnGkey());


					if(yardStackBins != null && !yardStackBins.isEmpty()){
						// Stacks of the mirrored section, used only when rows are inverted.
						List<BinPolygon> yardInvStackBins = sectionStackMap.get(yardInvSectionBin.getAbnGkey());
						List<BinPolygon> stackBins = new ArrayList<BinPolygon>();

						// With rows inverted and columns not, each stack keeps its own gkey and
						// name but takes the polygon at the same index in the mirrored section.
						// The list is cut to the shorter of the two sections. With sections A, B,
						// C, A's stacks get C's shapes.
						if(invRowEnabled && !invColEnabled && yardInvStackBins != null){
							LOGGER.debug("Row enabled Stacks inverted: actual : :"+yardInvSectionBin.getAbnName()+ " inverted :"+yardSectionBin.getAbnName());

							for (int ii = 0; ii < Math.min(yardInvStackBins.size(), yardStackBins.size()); ii++) {
								Serializable binGkey = yardStackBins.get(ii).getAbnGkey();
								String binName = yardStackBins.get(ii).getAbnName();
								Geometry binPolygon = yardInvStackBins.get(ii).getAbnPolygon() ;
								stackBins.add(new BinPolygon(binGkey,binName,binPolygon));
							}
								yardStackBins = stackBins;
						}


						// Same mirror pattern for stacks within the section: stack j gets the
						// polygon of stack size-1-j. With 3 stacks, 0 gets 2's shape, 1 keeps its
						// own and 2 gets 0's. The list itself is never modified, so each read sees
						// the positions as they stood before the loop.
						int noOfStacks = yardStackBins.size();
						for (int j = 0; j < yardStackBins.size(); j++) {

							BinPolygon yardStackBin = yardStackBins.get(j);

							/*We are inverting bottom to top only hence we are inversing only y axis */
							if(!rotate90Enabled && !invColEnabled && invRowEnabled){
								noOfStacks--;
								BinPolygon yardInvStackBin= yardStackBins.get(noOfStacks);

								yardStackBin = new BinPolygon(yardStackBin.getAbnGkey(), yardStackBin.getAbnName(), yardInvStackBin.getAbnPolygon());
							}
							Geometry polygon = yardStackBin.getAbnPolygon();
							if (polygon != null) {
								// The envelope is the index key and the BinPolygon the stored
								// item. Bins with no polygon are left out of the index and can
								// never be resolved.
								binPolygonTree.insert(polygon.getEnvelopeInternal(), yardStackBin);
							}
						}
					}else{
						// Unlike the stack case, this swap depends only on the row flag: the
						// section takes the mirrored section's polygon under its own gkey and
						// name.
						if(invRowEnabled){
							LOGGER.debug("Sections inverted: actual : :"+yardInvSectionBin.getAbnName()+ " inverted :"+yardSectionBin.getAbnName());
							yardSectionBin = new BinPolygon(yardSectionBin.getAbnGkey(), yardSectionBin.getAbnName(), yardInvSectionBin.getAbnPolygon());
						}
						Geometry polygon = yardSectionBin.getAbnPolygon();
						if (polygon != null) {
							binPolygonTree.insert(polygon.getEnvelopeInternal(), yardSectionBin);
						}
					}
				}
			}else{
				// A block with no sections is indexed as a single area.
				Geometry polygon = yardBlockBin.getAbnPolygon();
				if (polygon != null) {
					binPolygonTree.insert(polygon.getEnvelopeInternal(), yardBlockBin);
				}
			}
		}
		
		// Non-logical blocks become plain BinPolygons; any whose gkey was already handled as a
		// stack block is skipped.
		List<AbstractYardBlock> nonStackBlocks = yardBinModel.findNonLogicalYardBlocks();
		for (AbstractYardBlock nonStackBlock : nonStackBlocks) {
			if (alreadyAddedSet.contains(nonStackBlock.getAbnGkey())) {
				continue;
			}
			Geometry polygon = nonStackBlock.getAbnPolygon();
			if (polygon != null) {
				binPolygonTree.insert(polygon.getEnvelopeInternal(), new BinPolygon(nonStackBlock.getAbnGkey(), nonStackBlock.getAbnName(), nonStackBlock.getAbnPolygon()));
			}
		}
		// Every rail track of every track plan of this bin model is indexed as well.
		List<TrackPlan> trackPlans = TrackPlan.findAllTrackPlansForYardBinModel(yardBinModel);
		for (TrackPlan trackPlan : trackPlans) {
			List<RailTrack> railTracks = RailTrack.findAllRailTracksFromPlan(trackPlan);
			for (RailTrack railTrack : railTracks) {
				Geometry polygon = railTrack.getAbnPolygon();
				if (polygon != null) {
					binPolygonTree.insert(polygon.getEnvelopeInternal(), new BinPolygon(railTrack.getAbnGkey(), railTrack.getAbnName(), railTrack.getAbnPolygon()));
				}
			}
		}

		// After build the JTS tree accepts no more inserts, which is why re-initialization creates
		// a new tree instead of adding to this one.
		binPolygonTree.build();
	}


    /**
     * Positions arrive keyed by CHE short name. CHEs absent from the map, quay cranes, and CHEs
     * whose lat/long equals their stored last location are skipped.
     */
    @Override
    public void updateCheLivePosition(Map<String, GeoPoint> inLocMap) throws IOException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Che Live location map size :" + inLocMap.size());
        }


        // Build a cache of all QCs. All other locations are found using spatial index.
        _cheLocInputMap = inLocMap;
        // The input map is already stored at this point, so an early return still leaves it
        // visible to the loader.
        Yard yard = ContextHelper.getThreadYard();
        if (yard == null) {
            LOGGER.error("Yard could not be found :" + yard);
            return;
        }

        // Active CHEs of the thread's yard, each carrying kind, short name, id, gkey and last
        // position anchor.
        List<ValueHolder> cheList = findAllChesInYard(yard);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Size of the che list :" + cheList.size());
        }

        // Quay crane positions are updated in a first pass so the nearest-location choice below
        // compares against current crane positions.
        for (ValueHolder cheVh : cheList) {
            CheKindEnum cheKindEnum = (CheKindEnum) cheVh.getFieldValue(ArgoField.CHE_KIND_ENUM);

            if (CheKindEnum.QC.equals(cheKindEnum)) {
                determineQcLocationChange(cheVh);
            }
        }

        CodeTimer ct = new CodeTimer(LOGGER, Level.DEBUG);
        ct.report("Start resolving nearest bins for #" + cheList.size() + " CHEs (Incl. QCs)");

        for (ValueHolder cheVh : cheList) {
            String cheShortName = (String) cheVh.getFieldValue(ArgoField.CHE_SHORT_NAME);
            CheKindEnum cheKindEnum = (CheKindEnum) cheVh.getFieldValue(ArgoField.CHE_KIND_ENUM);

            GeoPoint geoPoint = inLocMap.get(cheShortName);
            LOGGER.debug("Che  : " + cheShortName + "Che kind : " + cheKindEnum + " Geopoint  : " + geoPoint);

            // geoPoint is checked before isCheMoving, which dereferences the position without its
            // own null check.
            if (cheShortName == null || geoPoint == null || CheKindEnum.QC.equals(cheKindEnum) || !isCheMoving(cheShortName)) {
                continue;
            }


            // This call also refreshes the CHE's nearest-bin entry from the new position; it
            // returns true on a first resolution or when the bin name changed.
            if (isNewChePosition(cheShortName)) {

                // The refresh inside isNewChePosition has just loaded this entry, so no second
                // resolution happens here.
                BinPolygon nearestBin = _nearestBinCache.getUnchecked(cheShortName);
                Map<String, Object> nearestLocMap = finalizeClosestLoc(geoPoint, nearestBin);

                String nearestLoc = (String) nearestLocMap.get("LOC");
                LOGGER.debug("Che : " + cheShortName + " nearestLoc  : " + nearestLoc);
                // A bin gkey is stored only when the chosen location is that bin. When a quay
                // crane wins, the location is the crane's name and the gkey is 0.
                Long binGkey = nearestLoc.equals(nearestBin.getAbnName()) ? (Long) nearestBin.getAbnGkey() : 0L;
                CheLastLocation cheLastLocation = getCheLastLocationCache(_yardGkey).getIfPresent(cheShortName);

                // Populate CHE related information into map.
                if (cheLastLocation == null) {
                    // First sighting of this CHE in the yard's cache: all fields are built from
                    // the query row, the chosen location and the converted point.
                    Map<String, Object> binPosValueMap = new HashMap<String, Object>(11);
                    binPosValueMap.put("CHE_NAME", cheShortName);
                    binPosValueMap.put("CHE_GKEY", cheVh.getFieldValue(ArgoField.CHE_GKEY));
                    binPosValueMap.put("CHE_ID", cheVh.getFieldValue(ArgoField.CHE_ID));
                    binPosValueMap.put("CHE_TYPE", cheKindEnum == null ? "" : cheKindEnum.getKey());
                    binPosValueMap.put("NEAR_LOC", nearestLoc);
                    binPosValueMap.put("BIN_GKEY", binGkey);
                    binPosValueMap.put("LATITUDE", geoPoint.getLatitude());
                    binPosValueMap.put("LONGITUDE", geoPoint.getLongitude());
                    binPosValueMap.put("UPDATED", ArgoUtils.timeNow());
                    // Populate X and Y coordinates for the current and nearest point
                    binPosValueMap.put("X", nearestLocMap.get("X"));
                    binPosValueMap.put("Y", nearestLocMap.get("Y"));

                    getCheLastLocationCache(_yardGkey).put(cheShortName, new CheLastLocation(binPosValueMap));
                } else {
                    // Existing entry: it is updated in place, so holders of the same object see
                    // the new bin, position and timestamp.
                    LOGGER.debug("Existing CheLastLocation  nearestLoc: " + nearestLoc + " binGkey  : " + binGkey);
                    cheLastLocation.setNearestBin(nearestLoc);
                    cheLastLocation.setBinGkey(binGkey);
                    cheLastLocation.setLatitude(geoPoint.getLatitude());
                    cheLastLocation.setLongitude(geoPoint.getLongitude());
                    cheLastLocation.setX((Double) nearestLocMap.get("X"));
                    cheLastLocation.setY((Double) nearestLocMap.get("Y"));
                    cheLastLocation.setUpdated(ArgoUtils.timeNow());

                }
            } else //Che is moved but still in the last location (So coordinates should be updated in last location cache
            {
                // Same bin as before: only lat/long and X,Y move; the nearest location, bin gkey
                // and update time stay as they were.
                CheLastLocation cheLastLocation = getCheLastLocationCache(_yardGkey).getIfPresent(cheShortName);
                if (cheLastLocation != null) {
                    Point currChePoint = getXYPointFromGeoPoint(geoPoint.getLatitude(), geoPoint.getLongitude());
                    cheLastLocation.setLatitude(geoPoint.getLatitude());
                    cheLastLocation.setLongitude(geoPoint.getLongitude());
                    // 0.0 stands in for both axes when the position cannot be converted.
                    cheLastLocation.setX(currChePoint != null ? currChePoint.getX() : 0.0);
                    cheLastLocation.setY(currChePoint != null ? currChePoint.getY() : 0.0);
                }

            }
        }


        // Reports the elapsed time together with the total size of the yard's cache, not only the
        // entries touched in this call.
        ct.reportInterval("Resolved nearest bin positions for active CHEs - size :" + getCheLastLocationCache(_yardGkey).size());
    }
	
	/*
	 * Compare nearest QC distance and location against nearest bin polygon
	 * distance and returns the nearest LOCATION whether it is BIN or QC.
	 */
	private Map<String, Object> finalizeClosestLoc(GeoPoint inGeoPoint, BinPolygon inNearestBin) {
        // X and Y in the returned map are the CHE's own converted position, not the chosen
        // location's.
        Point currChePoint = getXYPointFromGeoPoint(inGeoPoint.getLatitude(), inGeoPoint.getLongitude());

        String nearestLoc = "";
        Map<String, Object> nearestLocMap = new HashMap<String, Object>(3);
        nearestLocMap.put("X", currChePoint != null ? currChePoint.getX() : 0.0);
        nearestLocMap.put("Y", currChePoint != null ? currChePoint.getY() : 0.0);

        double distance = Double.MAX_VALUE;
        // Linear scan over every known quay crane, keeping the one at the smallest straight-line
        // distance.
        for (Map.Entry<String, Point> qcEntry : _qcLocCache.asMap().entrySet()) {
            String qcName = qcEntry.getKey();
            Point qcLoc = qcEntry.getValue();
            double newDistance = qcLoc.distance(currChePoint);
            if (newDistance < distance) {
                distance = newDistance;
                nearestLoc = qcName;
            }
        }
        // No crane known yet, so the bin wins without comparison.
        if (nearestLoc.isEmpty()) {
            nearestLoc = inNearestBin.getAbnName();
        } else {

            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("Nearest QC is :" + nearestLoc + " Distance from che : " + distance);
            }
            // The crane wins only if strictly closer than the bin polygon; distance to a polygon
            // is 0 when the point lies inside it. With a crane 500 away and the bin 300 away, the
            // bin is chosen; a tie also goes to the bin.
            nearestLoc = distance < inNearestBin.getAbnPolygon().distance(currChePoint) ? nearestLoc : inNearestBin.getAbnName();
        }

        nearestLocMap.put("LOC", nearestLoc);
        return nearestLocMap;

    }

	/**
	 * Quay cranes are tracked by their last position anchor from the CHE query rather than by the
	 * live lat/long map. Entries are added or replaced but never removed.
	 */
	private void determineQcLocationChange(ValueHolder inCheVh) {
		String cheShortName = (String) inCheVh.getFieldValue(ArgoField.CHE_SHORT_NAME);
        if (cheShortName == null) {
            return;
        }
        Point currPos = _qcLocCache.getIfPresent(cheShortName);
        Point newPos = (Point) inCheVh.getFieldValue(ArgoCompoundField.CHE_LAST_POS_ANCHOR);
        if (newPos == null) {
            return;
        }
        // For two points, disjoint is true whenever their coordinates differ, so any movement
        // replaces the cached position.
        if ((currPos == null) || currPos.disjoint(newPos)) // Disjoint reports true if they are not overlapping
        {
            LOGGER.debug("QC position change detected : " + cheShortName + " Current pos : " + currPos + " new pos :" + newPos);
            _qcLocCache.put(cheShortName, newPos);
        }

    }
	
	// keep track of CHE bin locations - if there is a change in the bin location then update the new bin location
	private boolean isNewChePosition(final String inCheName) {
		// An empty or null name never counts as a new position and leaves the cache untouched.
		if(inCheName == null || inCheName.isEmpty()){
			return false;
		}
		// Captured before the refresh so the old bin can be compared with the newly resolved one.
		BinPolygon prevBinPolygon =_nearestBinCache.getIfPresent(inCheName);

		// The default Guava reload calls load, so the refresh completes here. If loading fails,
		// the previous value is kept, which then compares as unchanged.
		_nearestBinCache.refresh(inCheName);
		BinPolygon currentBinPolygon = _nearestBinCache.getIfPresent(inCheName);
		if (currentBinPolygon == null) {
			return false;
		}
		
		// Bins are compared by name, not gkey. A first resolution, with no previous entry, always
		// counts as new.
		if(prevBinPolygon != null && currentBinPolygon.getAbnName().equals(prevBinPolygon.getAbnName())){
			return false;
		}
		LOGGER.debug("New nearest bin detected for CHE : "+ inCheName +" Current pos : " + prevBinPolygon + " new pos :" + currentBinPolygon);
		return true;	
	}
    /**
     * This API checks if the CHE is moving/stationary based on the latitude/longitude of the current and last location.
     */
    private boolean isCheMoving(String inCheName) {
        // Exact double equality against the stored lat/long: any change at all counts as movement,
        // and a CHE with no stored location counts as moving.
        GeoPoint geoPoint = _cheLocInputMap.get(inCheName);
        CheLastLocation cheLastLocation = getCheLastLocationCache(_yardGkey).getIfPresent(inCheName);
        if (cheLastLocation != null && (geoPoint.getLongitude() == cheLastLocation.getLongitude().doubleValue() && geoPoint.getLatitude() == cheLastLocation.getLatitude().doubleValue())) {
            return false;
        }
        return true;

    }
	
	/*
	 * Resolve the closest bin
	 *
	 * @param inGeoPoint point to resolve the bin. It is converted first to
	 * the map X,Y coordinates
	 *
	 * @return BinPolygon bin for the given point or null, whenever not
	 * found or an error
	 * ocurred
	 */
	@Nullable
	@Override
	public BinPolygon resolveNearestBin(GeoPoint inGeoPoint) {
		// Null input yields null, which the cache loader then cannot store.
		if (inGeoPoint == null) {
			LOGGER.error("Passed a null point to resolve bin");
			return null;
		}
		Point point = getXYPointFromGeoPoint(inGeoPoint.getLatitude(), inGeoPoint.getLongitude());
		if (point == null) {
			LOGGER.error(String.format("Could not find point from inGeoPoint %s",inGeoPoint));
			return null;
		}
		BinPolygon binPolygon;
		synchronized (_lock) {
			// Item1 is the indexed BinPolygon and item2 the query point, so the distance is from
			// polygon to point, 0 when the point is inside. Holding _lock keeps a rebuild from
			// swapping the tree mid-query.
			binPolygon = (BinPolygon) _binPolygonTree.nearestNeighbour(point.getEnvelopeInternal(), point, new ItemDistance() {
				@Override
				public double distance(ItemBoundable inItemBoundable1, ItemBoundable inItemBoundable2) {
					BinPolygon binPolygon = (BinPolygon) inItemBoundable1.getItem();
					return binPolygon.getAbnPolygon().distance((Geometry) inItemBoundable2.getItem());
				}
			});
		}
		return binPolygon;
	}


	private  Point getXYPointFromGeoPoint(Double inLatDeg, Double inLongDeg) {
		
		if (inLatDeg != null && inLongDeg != null) {
			// Requires the reference map that initBinPolygonTree loads; these four keys must be
			// present in it.
			Point mapXY1= _refPointsXYLatLongPointsMap.get("refPoint1MapXYPoint");
			Point lonLat1= _refPointsXYLatLongPointsMap.get("refPoint1LongLatPoint");
			Point mapXY2= _refPointsXYLatLongPointsMap.get("refPoint2MapXYPoint");
			Point lonLat2= _refPointsXYLatLongPointsMap.get("refPoint2LongLatPoint");

			// JTS coordinates are x,y, so longitude goes first and latitude second.
			Point lonLatPt = new GeometryFactory().createPoint(new Coordinate(inLongDeg, inLatDeg));
			// Maps the long/lat point to map X,Y using the two reference pairs.
			Point xyPoint = JTSUtils.convertLatLongToXYInCm(lonLatPt, mapXY1, mapXY2, lonLat1, lonLat2);
			return xyPoint;
		} else {
			LOGGER.error("Cannot find Point from null lat and long.");
			return null;
		}
	}
	
	private YardBinModel getYardBinModel(@NotNull UserContext inUc) {
		// The yard is taken from the yard level of the context's scope coordinate.
		Yard yard = Yard.hydrate(inUc.getScopeCoordinate().getScopeLevelCoord(ArgoScope.YARD.intValue()));
		// Downcast through Hibernate so a proxied bin model can be used as a YardBinModel.
		return (YardBinModel) HibernateApi.getInstance().downcast(yard.getYrdBinModel(), YardBinModel.class);
	}

    // Find all active CHEs associated with the given yard. Each value holder carries the kind, short name, id,
    // gkey and last position anchor of a CHE.
    private List<ValueHolder> findAllChesInYard(Yard inYard) {
        DomainQuery dq = QueryUtils.createDomainQuery("Che")
                .addDqField(ArgoField.CHE_KIND_ENUM)
                .addDqField(ArgoField.CHE_SHORT_NAME)
                .addDqField(ArgoField.CHE_ID)
                .addDqField(ArgoField.CHE_GKEY)
                .addDqField(ArgoCompoundField.CHE_LAST_POS_ANCHOR)
                .addDqPredicate(PredicateFactory.eq(ArgoField.CHE_YARD, inYard.getYrdGkey()));

        // Restricts results to active, non-obsolete CHEs.
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        List<ValueHolder> cheVh = new ArrayList<ValueHolder>();
        QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
        // Copies every row up to the total result count into a plain list.
        for (int i = 0; i < qr.getTotalResultCount(); i++) {
            cheVh.add(qr.getValueHolder(i));
        }
        return cheVh;
	}

	private static IArgoYardUtils getYardUtils() {
        // Fetched from the bean registry on each call rather than held in a field.
        return (IArgoYardUtils) Roastery.getBean("argoYardUtils");
    }


	/**
	 * Shared by all instances; debug, trace and error output in this class go through it.
	 */
	protected static final Logger LOGGER = Logger.getLogger(ChePositionUpdateProcessor.class);


}
