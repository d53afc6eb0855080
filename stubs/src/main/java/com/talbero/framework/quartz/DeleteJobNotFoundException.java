/* Stand-in for the platform's com.talbero.framework.quartz.DeleteJobNotFoundException, which is not in this tree. */
package com.talbero.framework.quartz;

public class DeleteJobNotFoundException {
}
