/* Stand-in for the platform's com.talbero.framework.quartz.DeleteJobNotFoundException, which is not in this tree. */
package com.talbero.framework.quartz;

/** The job to delete is not (or no longer) scheduled. */
public class DeleteJobNotFoundException extends DeleteJobException {
    public DeleteJobNotFoundException(String inMessage) {
        super(inMessage, null);
    }
}
