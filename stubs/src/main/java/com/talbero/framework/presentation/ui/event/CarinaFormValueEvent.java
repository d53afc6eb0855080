/* Stand-in for the platform's com.talbero.framework.presentation.ui.event.CarinaFormValueEvent, which is not in this tree. */
package com.talbero.framework.presentation.ui.event;

/** A form widget's value changed. */
public class CarinaFormValueEvent extends CarinaUIEvent {

    private final Object _oldValue;
    private final Object _newValue;

    public CarinaFormValueEvent(Object inWidget, Object inOldValue, Object inNewValue) {
        super(inWidget);
        _oldValue = inOldValue;
        _newValue = inNewValue;
    }

    public Object getOldValue() {
        return _oldValue;
    }

    public Object getNewValue() {
        return _newValue;
    }
}
