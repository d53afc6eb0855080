/* Stand-in for the platform's com.talbero.framework.ulc.server.application.view.ButtonView, which is not in this tree. */
package com.talbero.framework.ulc.server.application.view;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.util.UserAction;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCFiller;

/** A row of buttons with a gap between them; a button is only shown if the user is granted its action. */
public class ButtonView {

    private final int _gap;
    private final ULCBoxPane _pane = new ULCBoxPane(0, 1);

    public ButtonView(int inGap) {
        _gap = inGap;
    }

    public void addButton(UserAction inAction, ULCButton inButton) {
        if (!FrameworkPresentationUtils.isGrantedBySecurity(inAction, null)) {
            return;
        }
        if (!_pane.getComponents().isEmpty()) {
            _pane.add(ULCBoxPane.BOX_LEFT_CENTER, new ULCFiller(_gap, 0));
        }
        _pane.add(ULCBoxPane.BOX_LEFT_CENTER, inButton);
    }

    public ULCComponent getComponent() {
        return _pane;
    }
}
