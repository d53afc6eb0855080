/*
 * Declares one no-argument, no-result method for implementers to supply.
 */
package com.talbero.yard.zk.view;

public interface IValidateYardReportMessages {
    public void generateMessages();
}
