/* Stand-in for the platform's com.talbero.framework.presentation.ui.IDialogCallback, which is not in this tree. */
package com.talbero.framework.presentation.ui;

/** Handed what a dialog collected when the user confirms it. */
public interface IDialogCallback<T> {

    void process(T inData);
}
