/* Stand-in for the platform's com.talbero.argo.business.api.ArgoRailManager, which is not in this tree. */
package com.talbero.argo.business.api;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.ILocation;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.security.license.ILicenseManager;
import com.talbero.security.license.feature.FeatureIdFactory;
import com.talbero.security.portal.SecurityBeanUtils;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.AbstractBin;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rail for the yard (bean "argoRailManager"): railcar types, railcars with their platforms, railcar visits of train
 * visits and where they stand on the rail tracks. Rail is in use when the RAIL feature is licensed for the user's
 * facility or the bean is configured with railConfigured=true.
 */
public class ArgoRailManager {
    public static final String RAIL_FEATURE_ID = "RAIL";
    public static final String RAILROAD_ROLE = "RAILROAD";
    public static final String GENERIC_RAILROAD_ID = "GEN_RAILROAD";
    private static final PropertyKey RAIL_ENTITY_NOT_FOUND = PropertyKeyFactory.keyWithFormat("RAIL_ENTITY_NOT_FOUND", "{0} {1} not found");
    private static final MetafieldId ID = MetafieldIdFactory.valueOf("railId");
    private static final MetafieldId OWNER = MetafieldIdFactory.valueOf("railOwner");

    private boolean _railConfigured;

    public void setRailConfigured(boolean inRailConfigured) {
        _railConfigured = inRailConfigured;
    }

    /** Whether rail is in use: configured for this installation, or the RAIL feature licensed for the user's facility. */
    public boolean isRailConfigured(UserContext inUserContext) {
        if (_railConfigured) {
            return true;
        }
        ILicenseManager licenseManager = SecurityBeanUtils.getLicenseManager();
        Serializable facilityKey = ContextHelper.getFacilityKey(inUserContext);
        return licenseManager != null && facilityKey != null && licenseManager.isAnyFeatureLicensedForFacility(facilityKey,
                new String[]{FeatureIdFactory.valueOf(RAIL_FEATURE_ID).getFeatureId()});
    }

    // ---- reference data ----

    public RailcarType findOrCreateRailcarTypeAndSetSomeDetails(String inTypeId, double inLengthCm, long inPlatformCount) {
        RailcarType type = find(RailcarType.class, inTypeId, null);
        if (type == null) {
            type = new RailcarType();
            type._railId = inTypeId;
            HibernateApi.getInstance().save(type);
        }
        type._lengthCm = inLengthCm;
        type._platformCount = inPlatformCount;
        return type;
    }

    /** The generic railroad business unit. */
    public ScopedBizUnit findOrCreateGenericRailroadScopedBizUnit() {
        return Railroad.findOrCreate(GENERIC_RAILROAD_ID);
    }

    public Railcar findOrCreateRailCar(String inRailcarTypeId, String inRailcarId, String inDescription, ScopedBizUnit inOwner) {
        Railcar railcar = find(Railcar.class, inRailcarId, null);
        if (railcar == null) {
            railcar = new Railcar();
            railcar._railId = inRailcarId;
            HibernateApi.getInstance().save(railcar);
        }
        if (inRailcarTypeId != null) {
            railcar._type = find(RailcarType.class, inRailcarTypeId, null);
        }
        if (inOwner != null) {
            railcar._owner = inOwner;
        }
        return railcar;
    }

    public RailcarPlatform findOrCreateRailcarPlatformAndAssignToRailcar(String inRailcarId, long inSequence, String inLabel) {
        Railcar railcar = find(Railcar.class, inRailcarId, null);
        if (railcar == null) {
            railcar = findOrCreateRailCar(null, inRailcarId, null, null);
        }
        String id = String.valueOf(inSequence);
        RailcarPlatform platform = find(RailcarPlatform.class, id, railcar);
        if (platform == null) {
            platform = new RailcarPlatform();
            platform._railId = id;
            platform._railOwner = railcar;
            HibernateApi.getInstance().save(platform);
        }
        platform._label = inLabel;
        return platform;
    }

    // ---- train and railcar visits ----

    /** Records the direction (IN/OUT) and arrival of the train visit inTrainVisit. */
    public void createOrUpdateTrainVisitDetails(Facility inFacility, ScopedBizUnit inRailroad, CarrierVisit inTrainVisit, Date inArrival,
                                                String inDirection) {
        TrainVisitDetails details = find(TrainVisitDetails.class, inTrainVisit.getCvId(), inTrainVisit);
        if (details == null) {
            details = new TrainVisitDetails();
            details._railId = inTrainVisit.getCvId();
            details._railOwner = inTrainVisit;
            HibernateApi.getInstance().save(details);
        }
        details._facility = inFacility;
        details._railroad = inRailroad;
        details._arrival = inArrival;
        details._direction = inDirection;
    }

    /** The visit of railcar inRailcarId in train visit inTrainVisitId (made when missing) at train position inTrainPosition. */
    public ILocation findOrCreateRailcarVisit(String inTrainVisitId, String inTrainPosition, String inRailcarId) {
        RailcarVisit visit = lookUpRailcarVisit(inTrainVisitId, inRailcarId);
        if (visit == null) {
            Railcar railcar = findOrCreateRailCar(null, inRailcarId, null, null);
            visit = new RailcarVisit();
            visit._railId = inRailcarId;
            visit._railOwner = CarrierVisit.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), inTrainVisitId);
            visit._railcar = railcar;
            HibernateApi.getInstance().save(visit);
        }
        if (inTrainPosition != null) {
            visit._trainPosition = inTrainPosition;
        }
        return visit;
    }

    /** The visit of railcar inRailcarId in train visit inTrainVisitId; a missing one is a violation. */
    public ILocation findRailcarVisit(String inTrainVisitId, String inRailcarId) throws BizViolation {
        RailcarVisit visit = lookUpRailcarVisit(inTrainVisitId, inRailcarId);
        if (visit == null) {
            throw BizViolation.create(RAIL_ENTITY_NOT_FOUND, null, "RailcarVisit", inTrainVisitId + "/" + inRailcarId);
        }
        return visit;
    }

    private RailcarVisit lookUpRailcarVisit(String inTrainVisitId, String inRailcarId) {
        for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(
                QueryUtils.createDomainQuery("RailcarVisit").addDqPredicate(PredicateFactory.eq(ID, inRailcarId)))) {
            RailcarVisit visit = (RailcarVisit) o;
            HibernatingEntity cv = visit._railOwner;
            if (cv instanceof CarrierVisit && inTrainVisitId.equals(((CarrierVisit) cv).getCvId())) {
                return visit;
            }
        }
        return null;
    }

    /** The bin (rail track) the railcar visit stands on, or null. */
    public AbstractBin getRailcarVisitLocPositionBin(Serializable inRailcarVisitGkey) {
        RailcarVisit visit = HibernateApi.getInstance().get(RailcarVisit.class, inRailcarVisitGkey);
        return visit == null ? null : visit._bin;
    }

    /** Places the railcar visit on rail track inTrackName of the thread's yard, inMeters from rail point inRailPointIndex. */
    public void locateByMeterMark(Serializable inRailcarVisitGkey, String inTrackName, int inRailPointIndex, int inMeters) throws BizViolation {
        RailcarVisit visit = HibernateApi.getInstance().get(RailcarVisit.class, inRailcarVisitGkey);
        if (visit == null) {
            throw BizViolation.create(RAIL_ENTITY_NOT_FOUND, null, "RailcarVisit", inRailcarVisitGkey);
        }
        DomainQuery dq = QueryUtils.createDomainQuery("RailTrack").addDqPredicate(PredicateFactory.eq(BinField.ABN_NAME, inTrackName));
        AbstractBin yardModel = ContextHelper.getThreadYard() == null ? null : ContextHelper.getThreadYard().getYrdBinModel();
        AbstractBin track = null;
        for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
            AbstractBin candidate = (AbstractBin) o;
            if (track == null || yardModel != null && yardModel.equals(candidate.getAbnParentBin())) {
                track = candidate;
            }
        }
        if (track == null) {
            throw BizViolation.create(RAIL_ENTITY_NOT_FOUND, null, "RailTrack", inTrackName);
        }
        visit._bin = track;
        visit._railPointIndex = (long) inRailPointIndex;
        visit._meterMark = (long) inMeters;
    }

    /** The bins are going away: railcar visits standing on them no longer do. */
    public void clearBinReference(Serializable[] inBinGkeys) {
        Set<Serializable> keys = new HashSet<>(Arrays.asList(inBinGkeys));
        for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("RailcarVisit"))) {
            RailcarVisit visit = (RailcarVisit) o;
            if (visit._bin != null && keys.contains(visit._bin.getPrimaryKey())) {
                visit._bin = null;
                visit._meterMark = null;
                visit._railPointIndex = null;
            }
        }
    }

    private static <T extends RailEntity> T find(Class<T> inClass, String inId, HibernatingEntity inOwner) {
        DomainQuery dq = QueryUtils.createDomainQuery(inClass.getSimpleName()).addDqPredicate(PredicateFactory.eq(ID, inId));
        if (inOwner != null) {
            dq.addDqPredicate(PredicateFactory.eq(OWNER, inOwner.getPrimaryKey()));
        }
        List found = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        return found.isEmpty() ? null : inClass.cast(found.get(0));
    }

    /** Base of the rail entities: a gkey, an id and the entity they belong to (if any). */
    public abstract static class RailEntity extends HibernatingEntity {
        private Long _railGkey;
        String _railId;
        HibernatingEntity _railOwner;

        @Override
        public Serializable getPrimaryKey() {
            return _railGkey;
        }

        public Long getRailGkey() {
            return _railGkey;
        }

        protected void setRailGkey(Long inGkey) {
            _railGkey = inGkey;
        }

        public String getRailId() {
            return _railId;
        }

        public HibernatingEntity getRailOwner() {
            return _railOwner;
        }
    }

    /** A railroad company. */
    public static class Railroad extends ScopedBizUnit {
        static Railroad findOrCreate(String inId) {
            return findOrCreate(Railroad.class, inId, RAILROAD_ROLE);
        }
    }

    /** A type of railcar: length and number of platforms. */
    public static class RailcarType extends RailEntity {
        double _lengthCm;
        long _platformCount;

        public double getLengthCm() {
            return _lengthCm;
        }

        public long getPlatformCount() {
            return _platformCount;
        }
    }

    /** A railcar of a type, owned by a railroad. */
    public static class Railcar extends RailEntity {
        RailcarType _type;
        ScopedBizUnit _owner;

        public RailcarType getType() {
            return _type;
        }

        public ScopedBizUnit getOwner() {
            return _owner;
        }
    }

    /** A platform of a railcar (id = its sequence), with its label. */
    public static class RailcarPlatform extends RailEntity {
        String _label;

        public String getLabel() {
            return _label;
        }
    }

    /** The rail details of a train visit. */
    public static class TrainVisitDetails extends RailEntity {
        Facility _facility;
        ScopedBizUnit _railroad;
        Date _arrival;
        String _direction;

        public Date getArrival() {
            return _arrival;
        }

        public String getDirection() {
            return _direction;
        }
    }

    /** A railcar in a train visit (owner), and where it stands on the rail tracks. */
    public static class RailcarVisit extends RailEntity implements ILocation {
        Railcar _railcar;
        String _trainPosition;
        AbstractBin _bin;
        Long _railPointIndex;
        Long _meterMark;

        @Override
        public Serializable getLocGkey() {
            return getPrimaryKey();
        }

        @Override
        public String getLocId() {
            return _railId;
        }

        public Railcar getRailcar() {
            return _railcar;
        }

        public AbstractBin getBin() {
            return _bin;
        }

        public Long getMeterMark() {
            return _meterMark;
        }
    }
}
