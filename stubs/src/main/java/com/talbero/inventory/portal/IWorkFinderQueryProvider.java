/* Stand-in for the platform's com.talbero.inventory.portal.IWorkFinderQueryProvider, which is not in this tree. */
package com.talbero.inventory.portal;

import com.talbero.argo.business.atoms.PowMonitorJobStatusTypeEnum;
import com.talbero.framework.portal.query.DomainQuery;

/**
 * Queries of the work of points of work.
 */
public interface IWorkFinderQueryProvider {

    /** The work instructions a quay crane still has to do. */
    DomainQuery getRemainingWisQueryForQc();

    /** The work instructions of the point of work in the job status. */
    DomainQuery getPowMonitorJobStatusTypeQuery(PowMonitorJobStatusTypeEnum inStatus, Long inPowGkey);
}
