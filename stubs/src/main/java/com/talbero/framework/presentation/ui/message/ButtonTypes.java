/* Stand-in for the platform's com.talbero.framework.presentation.ui.message.ButtonTypes, which is not in this tree. */
package com.talbero.framework.presentation.ui.message;

import java.util.Arrays;
import java.util.List;

/** A named set of dialog buttons, in display order. */
public class ButtonTypes {

    public static final ButtonTypes OK = new ButtonTypes("OK", new ButtonType[]{ButtonType.OK});
    public static final ButtonTypes OK_CANCEL = new ButtonTypes("OK_CANCEL", new ButtonType[]{ButtonType.OK, ButtonType.CANCEL});
    public static final ButtonTypes YES_NO = new ButtonTypes("YES_NO", new ButtonType[]{ButtonType.YES, ButtonType.NO});

    private final String _id;
    private final List<ButtonType> _buttons;

    public ButtonTypes(String inId, ButtonType[] inButtons) {
        _id = inId;
        _buttons = Arrays.asList(inButtons.clone());
    }

    public String getId() {
        return _id;
    }

    public List<ButtonType> getButtons() {
        return _buttons;
    }
}
