/* Stand-in for the platform's com.talbero.workflow.business.api.IResources, which is not in this tree. */
package com.talbero.workflow.business.api;

public interface IResources {
}
