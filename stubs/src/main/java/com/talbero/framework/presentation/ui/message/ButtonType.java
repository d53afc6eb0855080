/* Stand-in for the platform's com.talbero.framework.presentation.ui.message.ButtonType, which is not in this tree. */
package com.talbero.framework.presentation.ui.message;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/** A dialog button: an id and the key of its label. Buttons are equal by id. */
public class ButtonType {

    public static final ButtonType OK = new ButtonType("OK", PropertyKeyFactory.keyWithFormat("button.ok", "OK"));
    public static final ButtonType CANCEL = new ButtonType("CANCEL", PropertyKeyFactory.keyWithFormat("button.cancel", "Cancel"));
    public static final ButtonType YES = new ButtonType("YES", PropertyKeyFactory.keyWithFormat("button.yes", "Yes"));
    public static final ButtonType NO = new ButtonType("NO", PropertyKeyFactory.keyWithFormat("button.no", "No"));

    private final String _id;
    private final PropertyKey _labelKey;

    public ButtonType(String inId, PropertyKey inLabelKey) {
        _id = inId;
        _labelKey = inLabelKey;
    }

    public String getId() {
        return _id;
    }

    public PropertyKey getLabelKey() {
        return _labelKey;
    }

    @Override
    public boolean equals(Object inOther) {
        return inOther instanceof ButtonType && _id.equals(((ButtonType) inOther)._id);
    }

    @Override
    public int hashCode() {
        return _id.hashCode();
    }

    @Override
    public String toString() {
        return _id;
    }
}
