/* Stand-in for the platform's implementation of com.talbero.argo.portal.IArgoBizFacade (bean "argoBizFacade"). */
package com.talbero.argo.portal;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.model.N4EntityScoper;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.rest.beans.GeoCartPointType;
import com.talbero.argo.rest.beans.RailPlatformType;
import com.talbero.argo.rest.beans.RailcarJAXBType;
import com.talbero.argo.rest.beans.Railcars;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.spatial.business.model.AbstractBin;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;

/**
 * Argo's business facade over the store: yards and their bin models by scope ids, and the railcars standing on a
 * rail track (from the rail manager's railcar visits; their centroid is the centroid of the track bin).
 */
public class ArgoBizFacade implements IArgoBizFacade {
    private static final PropertyKey YARD_NOT_FOUND = PropertyKeyFactory.keyWithFormat("ARGO_YARD_NOT_FOUND", "Yard {0}/{1}/{2}/{3} not found");
    private boolean _railPlatformLabelForSlot;

    /** Whether rail slots are named by platform label (configured on the bean; default: by sequence). */
    public void setRailPlatformLabelForSlot(boolean inOn) {
        _railPlatformLabelForSlot = inOn;
    }

    @Override
    public Serializable getBinModelGkeyForYard(UserContext inUserContext, MessageCollector inOutMc) {
        Serializable yardKey = ContextHelper.getYardKey(inUserContext);
        Yard yard = yardKey == null ? null : Yard.hydrate(yardKey);
        return yard == null || yard.getYrdBinModel() == null ? null : yard.getYrdBinModel().getPrimaryKey();
    }

    @Override
    public Serializable getBinModelGkeyForYard(UserContext inUserContext, MessageCollector inOutMc, String inOperatorId, String inComplexId,
                                               String inFacilityId, String inYardId) {
        Serializable yardKey = getYardGkeyForYard(inUserContext, inOutMc, inOperatorId, inComplexId, inFacilityId, inYardId);
        Yard yard = yardKey == null ? null : Yard.hydrate(yardKey);
        return yard == null || yard.getYrdBinModel() == null ? null : yard.getYrdBinModel().getPrimaryKey();
    }

    @Override
    public Serializable getYardGkeyForYard(UserContext inUserContext, MessageCollector inOutMc, String inOperatorId, String inComplexId,
                                           String inFacilityId, String inYardId) {
        Serializable key = N4EntityScoper.buildScopeCoordinates(inOperatorId, inComplexId, inFacilityId, inYardId)
                .getScopeLevelCoord(ArgoScope.YARD.intValue());
        if (key == null && inOutMc != null) {
            inOutMc.appendMessage(MessageLevel.SEVERE, YARD_NOT_FOUND, null, new Object[]{inOperatorId, inComplexId, inFacilityId, inYardId});
        }
        return key;
    }

    @Override
    public Railcars getRailcarPlatformSlotNamesForIntersectingCircle(UserContext inUserContext, MessageCollector inOutMc, String inTrackName,
                                                                     Geometry inCircle, Double inCircleRadiusCm, LineString inCenterLine) {
        Railcars railcars = new Railcars();
        for (RailcarJAXBType railcar : getRailcarPlatformSlotsGeometry(inUserContext, inOutMc, null, null, inTrackName, null).getRailcar()) {
            GeoCartPointType c = railcar.getCentroid();
            if (inCircle == null || c == null || c.getCartesianX() == null
                    || inCircle.getFactory().createPoint(new com.vividsolutions.jts.geom.Coordinate(c.getCartesianX(), c.getCartesianY()))
                    .isWithinDistance(inCircle, 0.0)) {
                railcars.getRailcar().add(railcar);
            }
        }
        return railcars;
    }

    @Override
    public Railcars getRailcarPlatformSlotsGeometry(UserContext inUserContext, MessageCollector inOutMc, String inTrainVisitId, String inRailcarId,
                                                    String inTrackName, String inYardOriginId) {
        Railcars railcars = new Railcars();
        for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("RailcarVisit"))) {
            ArgoRailManager.RailcarVisit visit = (ArgoRailManager.RailcarVisit) o;
            AbstractBin track = visit.getBin();
            if (inTrackName != null && (track == null || !inTrackName.equals(track.getAbnName()))
                    || inRailcarId != null && !inRailcarId.equals(visit.getLocId())) {
                continue;
            }
            RailcarJAXBType railcar = new RailcarJAXBType();
            railcar.setId(visit.getLocId());
            if (track != null && track.getAbnPolygon() != null) {
                Point centroid = track.getAbnPolygon().getCentroid();
                GeoCartPointType point = new GeoCartPointType();
                point.setCartesianX(centroid.getX());
                point.setCartesianY(centroid.getY());
                railcar.setCentroid(point);
            }
            for (Object p : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("RailcarPlatform")
                    .addDqPredicate(PredicateFactory.eq(com.talbero.framework.metafields.MetafieldIdFactory.valueOf("railOwner"),
                            visit.getRailcar() == null ? null : visit.getRailcar().getPrimaryKey())))) {
                ArgoRailManager.RailcarPlatform platform = (ArgoRailManager.RailcarPlatform) p;
                RailPlatformType type = new RailPlatformType();
                type.setSequence(Long.valueOf(platform.getRailId()));
                type.setLabel(platform.getLabel());
                type.setCentroid(railcar.getCentroid());
                railcar.getPlatform().add(type);
            }
            railcars.getRailcar().add(railcar);
        }
        return railcars;
    }

    @Override
    public Boolean isRailPlatformLabelForSlotSettingOn(UserContext inUserContext, MessageCollector inOutMc) {
        return _railPlatformLabelForSlot;
    }
}
