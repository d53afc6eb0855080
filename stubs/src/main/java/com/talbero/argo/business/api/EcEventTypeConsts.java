/* Stand-in for the platform's com.talbero.argo.business.api.EcEventTypeConsts, which is not in this tree. */
package com.talbero.argo.business.api;

/** Type numbers of equipment-control events (EcEvent.eceventType). */
public class EcEventTypeConsts {
    /** A CHE reports its job complete. */
    public static final Long ECEVENT_TYPE_CHE_JOB_COMPLETE = 28L;

    private EcEventTypeConsts() {
    }
}
