/* Stand-in for the platform's VesselVisitDetails (the details of a vessel's visit), which is not in this tree. */
package com.talbero.argo.business.model;

import java.util.Date;

/** The schedule of a vessel visit, the entity the vessel visit cache holds. */
public class VesselVisitDetails extends VisitDetails {

    /** When work on the vessel starts: the visit's start of work. */
    public Date getVvdTimeStartWork() {
        return getCarrierStartWorkTime();
    }
}
