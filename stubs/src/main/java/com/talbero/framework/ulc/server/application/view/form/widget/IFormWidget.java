/* Stand-in for the platform's com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget, which is not in this tree. */
package com.talbero.framework.ulc.server.application.view.form.widget;

import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCLabel;

/** A form field: its label, its input component and the value shown in it. */
public interface IFormWidget {
    ULCLabel getLabel();

    ULCComponent getComponent();

    /** The value as the user entered it. */
    String getUiValue();

    void setValue(Object inValue);
}
