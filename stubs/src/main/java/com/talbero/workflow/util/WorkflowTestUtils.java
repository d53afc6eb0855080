/* Stand-in for the platform's com.talbero.workflow.util.WorkflowTestUtils, which is not in this tree. */
package com.talbero.workflow.util;

public class WorkflowTestUtils {
}
