/* Stand-in for the platform's com.talbero.framework.presentation.ui.ICarinaWidget, which is not in this tree. */
package com.talbero.framework.presentation.ui;

import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;

/** A field widget of a form: holds the field's value and shows it. */
public interface ICarinaWidget {

    Object getValue();

    void setValue(Object inValue);

    /** The value as the user sees it (text). */
    String getUiValue();

    void setEnabled(boolean inEnabled);

    void setRequired(boolean inRequired);

    void setVisible(boolean inVisible);

    void addFormValueListener(AbstractCarinaFormValueListener inListener);
}
