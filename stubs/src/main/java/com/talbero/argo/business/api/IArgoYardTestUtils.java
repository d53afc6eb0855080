/* Stand-in for the platform's com.talbero.argo.business.api.IArgoYardTestUtils, which is not in this tree. */
package com.talbero.argo.business.api;

import com.talbero.spatial.business.model.AbstractBin;

/** Test helpers the yard module provides for track plans and rail tracks. */
public interface IArgoYardTestUtils {
    void purgeRailTrack(String inTrackPlanName, String inRailTrack);

    void purgeExistingTrackPlan(AbstractBin inParentBin, String inTrackPlanName);
}
