/* Stand-in for the platform's com.talbero.framework.presentation.ui.IFormController, which is not in this tree. */
package com.talbero.framework.presentation.ui;

/** A form: its attributes are what it was opened with plus what its code adds. */
public interface IFormController {

    Object getAttribute(String inName);

    void setAttribute(String inName, Object inValue);
}
