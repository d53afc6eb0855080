/* Stand-in for the platform's com.talbero.spatial.business.model.AbstractBin, which is not in this tree. */
package com.talbero.spatial.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.block.BinModelHelper;
import com.talbero.spatial.util.GeoPoint;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * A bin of the spatial model: a node of the tree (model, block, section, stack, track ...) with a parent,
 * a type, a cached name and a geometry. Children are the stored bins whose parent is this bin.
 */
public abstract class AbstractBin extends AbstractBinHbr implements IBinCopyable, IObsoleteable {

    private static final Logger LOGGER = Logger.getLogger(AbstractBin.class);

    /** The sub type codes the mapping stores for each bin class (class name, code). */
    private static final String[][] SUB_TYPES = {
            {"com.talbero.yard.business.model.YardBinModel", "YDM"},
            {"com.talbero.yard.business.model.StackBlock", "SBL"},
            {"com.talbero.yard.business.model.NonStackBlock", "NSB"},
            {"com.talbero.yard.business.model.YardSection", "YSN"},
            {"com.talbero.yard.business.model.YardStack", "YST"},
            {"com.talbero.yard.business.model.TrackPlan", "TPP"},
            {"com.talbero.yard.business.model.RailTrack", "TPT"},
            {"com.talbero.yard.business.model.CraneTrack", "YCT"},
            {"com.talbero.yard.business.model.TrackSpot", "TPS"},
            {"com.talbero.yard.business.model.Berth", "BTH"}};

    private static final double EARTH_RADIUS_M = 6378137.0;
    private static final GeometryFactory GEOMETRY_FACTORY = new GeometryFactory();

    /** Deepest bin tree the ancestor predicates look through. */
    private static final int MAX_TREE_DEPTH = 8;

    protected AbstractBin() {
        setAbnSubType(subTypeOf(getClass()));
    }

    @Override
    public Serializable getPrimaryKey() {
        return getAbnGkey();
    }

    public LifeCycleStateEnum getLifeCycleState() {
        return getAbnLifeCycleState();
    }

    public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
        setAbnLifeCycleState(inLifeCycleState);
    }

    /** Level of the bin in the tree; the root is level 1. Subclasses with a fixed place override this. */
    public long getBinLevel() {
        return getAbnParentBin() == null ? 1L : getAbnParentBin().getBinLevel() + 1L;
    }

    public void setParentBin(AbstractBin inParentBin) {
        setAbnParentBin(inParentBin);
    }

    public void updateName(String inName) {
        setAbnName(inName);
    }

    public void updateNameAlt(String inNameAlt) {
        setAbnNameAlt(inNameAlt);
    }

    /** Sets the field on this bin and records the change with the other changes. */
    protected void setSelfAndFieldChange(MetafieldId inFieldId, Object inValue, FieldChanges inOutMoreChanges) {
        setFieldValue(inFieldId, inValue);
        if (inOutMoreChanges != null) {
            inOutMoreChanges.setFieldChange(inFieldId, inValue);
        }
    }

    public void updateBinPolygon(Geometry inPolygon) {
        setAbnPolygon(inPolygon);
    }

    public void updateGeodeticAnchorLatitude(Double inLatitude) {
        setAbnGeodeticAnchorLatitude(inLatitude);
    }

    public void updateGeodeticAnchorLongitude(Double inLongitude) {
        setAbnGeodeticAnchorLongitude(inLongitude);
    }

    public void updateGeodeticAnchorOrientation(Double inOrientationDeg) {
        setAbnGeodeticAnchorOrientation(inOrientationDeg);
    }

    public void updateZIndexMin(Long inZIndexMin) {
        setAbnZIndexMin(inZIndexMin);
    }

    public void updateZIndexMax(Long inZIndexMax) {
        setAbnZIndexMax(inZIndexMax);
    }

    /** Centroid of the bin's geometry, or null without one. */
    public Point getXYPoint() {
        return getAbnPolygon() == null ? null : getAbnPolygon().getCentroid();
    }

    /** Lat/long of the bin's centroid, through the geodetic anchor of the top bin (the model); null without one. */
    public GeoPoint getGeoPoint() {
        AbstractBin top = this;
        while (top.getAbnParentBin() != null) {
            top = top.getAbnParentBin();
        }
        return top.getGeoPointFromXYPoint(getXYPoint());
    }

    // ------------------------------------------------------------------ geodetic anchor

    /**
     * Lat/long of a point of this model: x/y are centimeters from the geodetic anchor (x/y 0,0), the +y axis has the
     * compass bearing of the anchor orientation, z (cm) becomes the altitude (m).
     */
    public GeoPoint getGeoPointFromXYPoint(Point inXYPoint) {
        if (inXYPoint == null || getAbnGeodeticAnchorLatitude() == null || getAbnGeodeticAnchorLongitude() == null) {
            return null;
        }
        double theta = Math.toRadians(getAbnGeodeticAnchorOrientation() == null ? 0.0 : getAbnGeodeticAnchorOrientation());
        double xM = inXYPoint.getX() / 100.0;
        double yM = inXYPoint.getY() / 100.0;
        double eastM = xM * Math.cos(theta) + yM * Math.sin(theta);
        double northM = -xM * Math.sin(theta) + yM * Math.cos(theta);
        double lat0 = getAbnGeodeticAnchorLatitude();
        double lat = lat0 + Math.toDegrees(northM / EARTH_RADIUS_M);
        double lon = getAbnGeodeticAnchorLongitude() + Math.toDegrees(eastM / (EARTH_RADIUS_M * Math.cos(Math.toRadians(lat0))));
        double z = inXYPoint.getCoordinate().z;
        return new GeoPoint(lat, lon, Double.isNaN(z) ? 0.0 : z / 100.0);
    }

    /** The x/y (cm) point of a lat/long, the inverse of getGeoPointFromXYPoint; null without an anchor. */
    public Point getXYPointFromGeoPoint(GeoPoint inGeoPoint) {
        if (inGeoPoint == null || getAbnGeodeticAnchorLatitude() == null || getAbnGeodeticAnchorLongitude() == null) {
            return null;
        }
        double theta = Math.toRadians(getAbnGeodeticAnchorOrientation() == null ? 0.0 : getAbnGeodeticAnchorOrientation());
        double lat0 = getAbnGeodeticAnchorLatitude();
        double northM = Math.toRadians(inGeoPoint.getLatitude() - lat0) * EARTH_RADIUS_M;
        double eastM = Math.toRadians(inGeoPoint.getLongitude() - getAbnGeodeticAnchorLongitude()) * EARTH_RADIUS_M * Math.cos(Math.toRadians(lat0));
        double xM = eastM * Math.cos(theta) - northM * Math.sin(theta);
        double yM = eastM * Math.sin(theta) + northM * Math.cos(theta);
        return GEOMETRY_FACTORY.createPoint(new Coordinate(xM * 100.0, yM * 100.0, inGeoPoint.getAltitudeMeters() * 100.0));
    }

    // ------------------------------------------------------------------ names

    /** Default internal name: the name the bin already has (blocks, sections and stacks build theirs). */
    public String computeInternalBinName(BinNameTypeEnum inBinNameType) {
        return BinNameTypeEnum.ALTERNATE.equals(inBinNameType) && getAbnNameAlt() != null ? getAbnNameAlt() : getAbnName();
    }

    /** Recomputes and stores the standard and alternate names of this bin. */
    public void updateCachedBinName() {
        String std = computeInternalBinName(BinNameTypeEnum.STANDARD);
        String alt = computeInternalBinName(BinNameTypeEnum.ALTERNATE);
        if (std != null) {
            setAbnName(std);
        }
        setAbnNameAlt(alt);
    }

    public static void updateCachedBinNamesForDescendants(UserContext inUserContext, Serializable inBinGkey, MessageCollector inMessageCollector) {
        AbstractBin bin = load(inBinGkey);
        if (bin == null) {
            return;
        }
        bin.updateCachedBinName();
        // Parents first, so that children build their names on the new names of their parents.
        for (AbstractBin descendant : bin.findAllDescendants()) {
            descendant.updateCachedBinName();
        }
    }

    /** The slot name of a tier in this bin: the bin's (standard or alternate) name, a dot and the tier name. */
    public String getBinNameWithTier(BinNameTypeEnum inBinNameType, String inTierName) {
        String name = BinNameTypeEnum.ALTERNATE.equals(inBinNameType) && getAbnNameAlt() != null ? getAbnNameAlt() : getAbnName();
        return inTierName == null || inTierName.isEmpty() ? name : name + "." + inTierName;
    }

    /** Name of a tier as the owning block's tier naming table gives it, else the index itself. */
    public String getTierName(long inTier) {
        AbstractBlock block = BinModelHelper.getBlockFromModelBin(this);
        if (block != null && block != this) {
            return block.getTierName(Long.valueOf(inTier));
        }
        return String.valueOf(inTier);
    }

    // ------------------------------------------------------------------ tree

    /** The bins directly owned by this bin, restricted to a context when one is given. */
    public List<AbstractBin> findOwnedBins(BinContext inBinContext) {
        List<AbstractBin> result = new ArrayList<AbstractBin>();
        for (AbstractBin bin : allStoredBins()) {
            if (bin.getAbnParentBin() == this && isInContext(bin, inBinContext)) {
                result.add(bin);
            }
        }
        return result;
    }

    public Serializable[] findOwnedBinGkeys(BinContext inBinContext, boolean inActiveOnly) {
        List<Serializable> result = new ArrayList<Serializable>();
        for (AbstractBin bin : findOwnedBins(inBinContext)) {
            if (!inActiveOnly || !LifeCycleStateEnum.OBSOLETE.equals(bin.getLifeCycleState())) {
                result.add(bin.getAbnGkey());
            }
        }
        return result.toArray(new Serializable[result.size()]);
    }

    /** The stored children of this bin. */
    public Set getAbnAbstractBinSet() {
        return new LinkedHashSet<AbstractBin>(findOwnedBins(null));
    }

    public Set getAbnBinAncestorSet() {
        return new LinkedHashSet<BinAncestor>(BinAncestor.findBinAncestorsForBin(this));
    }

    public Set getAbnBinNameTableSet() {
        return new LinkedHashSet<BinNameTable>(BinNameTable.findBinNameTablesForOwningBin(this));
    }

    /** All descendants of this bin, parents before children. */
    public List<AbstractBin> findAllDescendants() {
        Map<AbstractBin, List<AbstractBin>> children = new HashMap<AbstractBin, List<AbstractBin>>();
        for (AbstractBin bin : allStoredBins()) {
            if (bin.getAbnParentBin() != null) {
                List<AbstractBin> list = children.get(bin.getAbnParentBin());
                if (list == null) {
                    list = new ArrayList<AbstractBin>();
                    children.put(bin.getAbnParentBin(), list);
                }
                list.add(bin);
            }
        }
        List<AbstractBin> result = new ArrayList<AbstractBin>();
        Deque<AbstractBin> queue = new ArrayDeque<AbstractBin>();
        queue.add(this);
        Set<AbstractBin> seen = new HashSet<AbstractBin>();
        while (!queue.isEmpty()) {
            AbstractBin next = queue.poll();
            List<AbstractBin> kids = children.get(next);
            if (kids != null) {
                for (AbstractBin kid : kids) {
                    if (seen.add(kid)) {
                        result.add(kid);
                        queue.add(kid);
                    }
                }
            }
        }
        return result;
    }

    public List<AbstractBin> findAllDescendants(BinContext inBinContext) {
        List<AbstractBin> result = new ArrayList<AbstractBin>();
        for (AbstractBin bin : findAllDescendants()) {
            if (isInContext(bin, inBinContext)) {
                result.add(bin);
            }
        }
        return result;
    }

    public List<Serializable> findAllDescendantBinGkeys(BinContext inBinContext) {
        List<Serializable> result = new ArrayList<Serializable>();
        for (AbstractBin bin : findAllDescendants(inBinContext)) {
            result.add(bin.getAbnGkey());
        }
        return result;
    }

    public boolean descendantsOfBinTypeExist(BinType inBinType) {
        return !findDescendantsOfBinType(inBinType).isEmpty();
    }

    /** The bin of the slot string and its ancestors below this bin, by bin type id (ABM_BLOCK, ABM_STACK ...); null when not found. */
    public Map<String, Serializable> findDescendantBinFromPPos(String inSlot, BinContext inBinContext) {
        AbstractBin bin = findDescendantBinFromInternalSlotString(inSlot, inBinContext);
        if (bin == null) {
            return null;
        }
        Map<String, Serializable> result = new HashMap<String, Serializable>();
        for (AbstractBin b = bin; b != null && b != this; b = b.getAbnParentBin()) {
            if (b.getAbnBinType() != null) {
                result.put(b.getAbnBinType().getBtpId(), b.getAbnGkey());
            }
        }
        return result;
    }

    public List<AbstractBin> findDescendantsOfBinType(BinType inBinType) {
        List<AbstractBin> result = new ArrayList<AbstractBin>();
        for (AbstractBin bin : findAllDescendants()) {
            if (inBinType != null && inBinType.equals(bin.getAbnBinType())) {
                result.add(bin);
            }
        }
        return result;
    }

    public List<BinIdentity> findDescendantBinIdentitiesOfBinType(BinType inBinType) {
        List<BinIdentity> result = new ArrayList<BinIdentity>();
        for (AbstractBin bin : findDescendantsOfBinType(inBinType)) {
            result.add(new BinIdentity(bin.getAbnGkey(), bin.getAbnName()));
        }
        return result;
    }

    public AbstractBin findDescendantBinByNameAndType(String inName, BinContext inBinContext, BinType inBinType) {
        for (AbstractBin bin : findAllDescendants(inBinContext)) {
            if (inName != null && inName.equals(bin.getAbnName()) && (inBinType == null || inBinType.equals(bin.getAbnBinType()))) {
                return bin;
            }
        }
        return null;
    }

    /**
     * All descendants named by the slot string: those whose standard or alternate name is the string; failing
     * that, the deepest descendants whose name starts the string (a slot string may carry a tier after the name).
     */
    public List<AbstractBin> findDescendantBinsFromInternalSlotString(String inSlot, BinContext inBinContext) {
        List<AbstractBin> result = new ArrayList<AbstractBin>();
        if (inSlot == null) {
            return result;
        }
        String slot = inSlot.trim();
        List<AbstractBin> candidates = findAllDescendants(inBinContext);
        for (AbstractBin bin : candidates) {
            if (slot.equals(bin.getAbnName()) || slot.equals(bin.getAbnNameAlt())) {
                result.add(bin);
            }
        }
        if (result.isEmpty()) {
            Set<AbstractBin> parents = new HashSet<AbstractBin>();
            for (AbstractBin bin : allStoredBins()) {
                parents.add(bin.getAbnParentBin());
            }
            int bestLength = 0;
            for (AbstractBin bin : candidates) {
                String name = bin.getAbnName();
                if (name != null && name.length() > 0 && slot.startsWith(name) && !parents.contains(bin)) {
                    if (name.length() > bestLength) {
                        result.clear();
                        bestLength = name.length();
                    }
                    if (name.length() == bestLength) {
                        result.add(bin);
                    }
                }
            }
        }
        return result;
    }

    public AbstractBin findDescendantBinFromInternalSlotString(String inSlot, BinContext inBinContext) {
        List<AbstractBin> bins = findDescendantBinsFromInternalSlotString(inSlot, inBinContext);
        return bins.isEmpty() ? null : bins.get(0);
    }

    public List<AbstractBin> findDescendantsContainingPoint(Point inPoint, BinContext inBinContext) {
        List<AbstractBin> result = new ArrayList<AbstractBin>();
        for (AbstractBin bin : findAllDescendants(inBinContext)) {
            if (inPoint != null && bin.getAbnPolygon() != null && bin.getAbnPolygon().covers(inPoint)) {
                result.add(bin);
            }
        }
        return result;
    }

    public List<AbstractBin> findDescendantsIntersectingPolygon(Polygon inPolygon, BinContext inBinContext) {
        return findDescendantsIntersecting(inPolygon, inBinContext);
    }

    private List<AbstractBin> findDescendantsIntersecting(Geometry inGeometry, BinContext inBinContext) {
        List<AbstractBin> result = new ArrayList<AbstractBin>();
        for (AbstractBin bin : findAllDescendants(inBinContext)) {
            if (inGeometry != null && bin.getAbnPolygon() != null && bin.getAbnPolygon().intersects(inGeometry)) {
                result.add(bin);
            }
        }
        return result;
    }

    public Serializable[] findDescendantGkeysOfBinType(BinType inBinType) {
        List<AbstractBin> bins = findDescendantsOfBinType(inBinType);
        Serializable[] result = new Serializable[bins.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = bins.get(i).getAbnGkey();
        }
        return result;
    }

    /** A query on the descendants of this bin (in a context), active ones only when asked. */
    public DomainQuery getAllDescendantBinsDq(BinContext inBinContext, boolean inActiveOnly) {
        return binsDq(findAllDescendantBinGkeys(inBinContext), inActiveOnly);
    }

    public DomainQuery getThisAndDescendantBinsDq(BinContext inBinContext, boolean inActiveOnly) {
        List<Serializable> gkeys = findAllDescendantBinGkeys(inBinContext);
        gkeys.add(0, getAbnGkey());
        return binsDq(gkeys, inActiveOnly);
    }

    public DomainQuery getDescendantsIntersectingPolygonDQ(Geometry inPolygon, BinContext inBinContext, boolean inActiveOnly) {
        List<Serializable> gkeys = new ArrayList<Serializable>();
        for (AbstractBin bin : findDescendantsIntersecting(inPolygon, inBinContext)) {
            gkeys.add(bin.getAbnGkey());
        }
        return binsDq(gkeys, inActiveOnly);
    }

    public DomainQuery getIntersectingBinsPolygonDQ(Geometry inPolygon, BinContext inBinContext, boolean inActiveOnly) {
        return getDescendantsIntersectingPolygonDQ(inPolygon, inBinContext, inActiveOnly);
    }

    /** Predicate on the queried bins: this bin is one of their ancestors. */
    public PredicateIntf isAncestorBinPredicate() {
        Disjunction disjunction = PredicateFactory.disjunction();
        MetafieldId path = BinField.ABN_PARENT_BIN;
        for (int level = 0; level < MAX_TREE_DEPTH; level++) {
            disjunction.add(PredicateFactory.eq(path, getAbnGkey()));
            path = MetafieldIdFactory.getCompoundMetafieldId(path, BinField.ABN_PARENT_BIN);
        }
        return disjunction;
    }

    /** Predicate: the bin in the field is one of the bins of the gkeys or lies below one of them. */
    public static PredicateIntf buildAncestorBinPredicate(List<? extends Serializable> inBinGkeys, MetafieldId inBinField) {
        Disjunction disjunction = PredicateFactory.disjunction();
        Serializable[] gkeys = inBinGkeys.toArray(new Serializable[inBinGkeys.size()]);
        MetafieldId path = inBinField;
        for (int level = 0; level <= MAX_TREE_DEPTH; level++) {
            disjunction.add(PredicateFactory.in(path, gkeys));
            path = MetafieldIdFactory.getCompoundMetafieldId(path, BinField.ABN_PARENT_BIN);
        }
        return disjunction;
    }

    private static DomainQuery binsDq(List<Serializable> inGkeys, boolean inActiveOnly) {
        DomainQuery dq = QueryUtils.createDomainQuery("AbstractBin")
                .addDqPredicate(PredicateFactory.in(BinField.ABN_GKEY, inGkeys.toArray(new Serializable[inGkeys.size()])));
        if (inActiveOnly) {
            dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        }
        return dq;
    }

    /** The ancestor of this bin at the given level (this bin itself at its own level), or null. */
    public AbstractBin findAncestorBinAtLevel(long inLevel) {
        for (AbstractBin bin = this; bin != null; bin = bin.getAbnParentBin()) {
            if (bin.getBinLevel() == inLevel) {
                return bin;
            }
        }
        return null;
    }

    /** Field that leads from this bin to the gkey of its ancestor at the given level. */
    public MetafieldId getTopBinField(long inTopBinLevel) {
        StringBuilder path = new StringBuilder();
        for (long level = getBinLevel(); level > inTopBinLevel; level--) {
            path.append(BinField.ABN_PARENT_BIN.getFieldId()).append('.');
        }
        return MetafieldIdFactory.valueOf(path.append(BinField.ABN_GKEY.getFieldId()).toString());
    }

    @Override
    public void shallowCopy(Class inClass, Serializable inToTopBinGkey, long inTopBinLevel, IBinCopyable inObjToCopyTo) {
        BinCopyableUtils.shallowCopy(inClass, this, inToTopBinGkey, inObjToCopyTo, inTopBinLevel);
    }

    // ------------------------------------------------------------------ ancestors

    /** Replaces the stored ancestor rows of this bin by one per ancestor. */
    public void generateBinAncestors() {
        List<Serializable> gkeys = new ArrayList<Serializable>();
        gkeys.add(getAbnGkey());
        BinAncestor.batchDeleteAncestorsForBins(gkeys);
        createBinAncestors();
    }

    public void createBinAncestors() {
        for (AbstractBin ancestor = getAbnParentBin(); ancestor != null; ancestor = ancestor.getAbnParentBin()) {
            BinAncestor.createBinAncestor(this, ancestor);
        }
    }

    public static void generateBinAncestorsForAllDescendants(Serializable inBinGkey, MessageCollector inMessageCollector) {
        AbstractBin bin = load(inBinGkey);
        if (bin == null) {
            return;
        }
        bin.generateBinAncestors();
        for (AbstractBin descendant : bin.findAllDescendants()) {
            descendant.generateBinAncestors();
        }
    }

    public static void createBinAncestorsForAllDescendants(UserContext inUserContext, Serializable inBinGkey, MessageCollector inMessageCollector) {
        generateBinAncestorsForAllDescendants(inBinGkey, inMessageCollector);
    }

    // ------------------------------------------------------------------ copy and delete

    /** Adds this bin, then (recursively) what it owns, in the order they have to be created. */
    public void addOwnedObjectKeysToListInCopyOrder(List<HibernatingObjRef> inOutKeysToCopy, IBinOwnedEntitiesFilter inOwnedEntitiesFilter) {
        inOutKeysToCopy.add(new HibernatingObjRef(getClass(), getAbnGkey()));
        if (inOwnedEntitiesFilter == null || inOwnedEntitiesFilter.isRequired(BinNameTable.class.getSimpleName())) {
            for (BinNameTable table : BinNameTable.findBinNameTablesForOwningBin(this)) {
                table.addOwnedObjectKeysToListInCopyOrder(inOutKeysToCopy, inOwnedEntitiesFilter);
            }
        }
        if (inOwnedEntitiesFilter == null || inOwnedEntitiesFilter.isRequired(BinGroup.class.getSimpleName())) {
            for (BinGroup group : BinGroup.findBinGroupsForOwningBin(this, false)) {
                inOutKeysToCopy.add(new HibernatingObjRef(BinGroup.class, group.getBgpGkey()));
            }
        }
        for (AbstractBin child : findOwnedBins(null)) {
            child.addOwnedObjectKeysToListInCopyOrder(inOutKeysToCopy, inOwnedEntitiesFilter);
        }
    }

    /** Adds what this bin owns (deepest first), then this bin, in the order they can be deleted. */
    public void addOwnedObjectKeysToListInDeleteOrder(List<HibernatingObjRef> inOutKeysToDelete, boolean inExcludeBinAncestors, boolean inIncludeActiveFilter) {
        for (AbstractBin child : findOwnedBins(null)) {
            child.addOwnedObjectKeysToListInDeleteOrder(inOutKeysToDelete, inExcludeBinAncestors, inIncludeActiveFilter);
        }
        if (!inExcludeBinAncestors) {
            for (BinAncestor ancestor : BinAncestor.findBinAncestorsForBin(this)) {
                inOutKeysToDelete.add(new HibernatingObjRef(BinAncestor.class, ancestor.getBanGkey()));
            }
        }
        for (BinCoordinateDetail detail : BinCoordinateDetail.findCoordinateDetailsForBin(this)) {
            inOutKeysToDelete.add(new HibernatingObjRef(BinCoordinateDetail.class, detail.getBcdGkey()));
        }
        for (BinGroup group : BinGroup.findBinGroupsForOwningBin(this, false)) {
            inOutKeysToDelete.add(new HibernatingObjRef(BinGroup.class, group.getBgpGkey()));
        }
        for (BinNameTable table : BinNameTable.findBinNameTablesForOwningBin(this)) {
            for (BinName name : BinName.findBinNamesForOwningTable(table)) {
                inOutKeysToDelete.add(new HibernatingObjRef(BinName.class, name.getBnmGkey()));
            }
            inOutKeysToDelete.add(new HibernatingObjRef(BinNameTable.class, table.getBntGkey()));
        }
        inOutKeysToDelete.add(new HibernatingObjRef(getClass(), getAbnGkey()));
    }

    public static void deleteBinAndOwnedObjects(Serializable inBinGkey, boolean inExcludeBinAncestors) {
        deleteBinAndOwnedObjects(inBinGkey, null, inExcludeBinAncestors);
    }

    /** Deletes the bin, its descendants and everything they own, in delete order. */
    public static void deleteBinAndOwnedObjects(Serializable inBinGkey, MessageCollector inMessageCollector, boolean inExcludeBinAncestors) {
        AbstractBin bin = load(inBinGkey);
        if (bin == null) {
            return;
        }
        List<HibernatingObjRef> refs = new ArrayList<HibernatingObjRef>();
        bin.addOwnedObjectKeysToListInDeleteOrder(refs, false, false);
        List<Object> objects = new ArrayList<Object>();
        for (HibernatingObjRef ref : refs) {
            Object obj = ref.resolve();
            if (obj != null && !objects.contains(obj)) {
                objects.add(obj);
            }
        }
        for (Object obj : objects) {
            if (obj instanceof AbstractBin) {
                ((AbstractBin) obj).clearFKRefsBeforeDelete();
            }
        }
        for (Object obj : objects) {
            HibernateApi.getInstance().delete(obj);
        }
        LOGGER.debug("deleted bin " + inBinGkey + " with " + (objects.size() - 1) + " owned objects");
    }

    // ------------------------------------------------------------------ sub types

    public static boolean isBinInstanceOf(AbstractBin inBin, Class inClass) {
        if (inBin == null || inClass == null) {
            return false;
        }
        return inClass.isInstance(inBin) || isBinSubTypeInstanceOf(inBin.getAbnSubType(), inClass);
    }

    /** Whether the bin class stored under the sub type code is the class or one of its subclasses. */
    public static boolean isBinSubTypeInstanceOf(String inSubType, Class inClass) {
        if (inSubType == null || inClass == null) {
            return false;
        }
        for (String[] entry : SUB_TYPES) {
            if (entry[1].equals(inSubType)) {
                try {
                    return inClass.isAssignableFrom(Class.forName(entry[0]));
                } catch (ClassNotFoundException e) {
                    return false;
                }
            }
        }
        return false;
    }

    private static String subTypeOf(Class inClass) {
        for (Class c = inClass; c != null; c = c.getSuperclass()) {
            for (String[] entry : SUB_TYPES) {
                if (entry[0].equals(c.getName())) {
                    return entry[1];
                }
            }
        }
        return inClass.getSimpleName();
    }

    // ------------------------------------------------------------------ helpers

    protected static boolean isInContext(AbstractBin inBin, BinContext inBinContext) {
        return inBinContext == null
                || (inBin.getAbnBinType() != null && inBinContext.equals(inBin.getAbnBinType().getBtpBinContext()));
    }

    /** Every bin in the store. */
    protected static List<AbstractBin> allStoredBins() {
        List<AbstractBin> result = new ArrayList<AbstractBin>();
        for (Object obj : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("AbstractBin"))) {
            result.add((AbstractBin) obj);
        }
        return result;
    }

    protected static AbstractBin load(Serializable inBinGkey) {
        return inBinGkey == null ? null : HibernateApi.getInstance().get(AbstractBin.class, inBinGkey);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getAbnGkey() + ":" + getAbnName() + "]";
    }
}
