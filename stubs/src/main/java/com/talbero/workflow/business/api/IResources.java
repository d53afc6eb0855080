/* Stand-in for the platform's com.talbero.workflow.business.api.IResources, which is not in this tree. */
package com.talbero.workflow.business.api;

import java.util.List;

/**
 * A set of rule resources (e.g. rule files) a rule validator runs.
 */
public interface IResources {

    /** The names (class path locations) of the resources. */
    List<String> getResources();
}
