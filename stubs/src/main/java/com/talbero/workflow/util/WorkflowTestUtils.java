/* Stand-in for the platform's com.talbero.workflow.util.WorkflowTestUtils, which is not in this tree. */
package com.talbero.workflow.util;

import org.apache.log4j.Logger;

/**
 * Test helpers for workflows. This platform has no workflow engine and ships no system workflows.
 */
public class WorkflowTestUtils {

    private static final Logger LOGGER = Logger.getLogger(WorkflowTestUtils.class);

    private WorkflowTestUtils() {
    }

    /** Loads the workflows the system provides; there are none on this platform. */
    public static void loadSystemProvidedWorkflows() {
        LOGGER.info("loadSystemProvidedWorkflows: this platform provides no system workflows");
    }
}
