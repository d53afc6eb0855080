/* Stand-in for the platform's com.talbero.framework.quartz.DeleteJobException, which is not in this tree. */
package com.talbero.framework.quartz;

/** Deleting a scheduled job failed. */
public class DeleteJobException extends Exception {
    public DeleteJobException(String inMessage, Throwable inCause) {
        super(inMessage, inCause);
    }
}
