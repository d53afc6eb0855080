/* Stand-in for the platform's com.talbero.argo.portal.IArgoBizFacade, which is not in this tree. */
package com.talbero.argo.portal;

import com.talbero.argo.rest.beans.Railcars;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;

import java.io.Serializable;

/** Argo's business facade (bean "argoBizFacade"): scope lookups and railcar geometry. Problems go to inOutMc. */
public interface IArgoBizFacade {
    /** The bin model of the user's yard, or null. */
    Serializable getBinModelGkeyForYard(UserContext inUserContext, MessageCollector inOutMc);

    /** The bin model of the yard inYardId of facility / complex / operator, or null. */
    Serializable getBinModelGkeyForYard(UserContext inUserContext, MessageCollector inOutMc, String inOperatorId, String inComplexId,
                                        String inFacilityId, String inYardId);

    /** The key of the yard inYardId of facility / complex / operator, or null. */
    Serializable getYardGkeyForYard(UserContext inUserContext, MessageCollector inOutMc, String inOperatorId, String inComplexId,
                                    String inFacilityId, String inYardId);

    /** The railcars (with platforms and slots) on rail track inTrackName whose slots meet the circle around the center line. */
    Railcars getRailcarPlatformSlotNamesForIntersectingCircle(UserContext inUserContext, MessageCollector inOutMc, String inTrackName,
                                                              Geometry inCircle, Double inCircleRadiusCm, LineString inCenterLine);

    /** The railcars (with platforms and slots) of the train visit / railcar, or on rail track inTrackName. */
    Railcars getRailcarPlatformSlotsGeometry(UserContext inUserContext, MessageCollector inOutMc, String inTrainVisitId, String inRailcarId,
                                             String inTrackName, String inYardOriginId);

    /** Whether rail slots are named by platform label (else by platform sequence). */
    Boolean isRailPlatformLabelForSlotSettingOn(UserContext inUserContext, MessageCollector inOutMc);
}
