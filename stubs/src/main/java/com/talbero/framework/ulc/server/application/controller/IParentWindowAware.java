/* Stand-in for the platform's com.talbero.framework.ulc.server.application.controller.IParentWindowAware, which is not in this tree. */
package com.talbero.framework.ulc.server.application.controller;

import com.ulcjava.base.application.ULCWindow;

/** Something that opens its dialogs over a parent window. */
public interface IParentWindowAware {
    ULCWindow getParentWindow();

    void setParentWindow(ULCWindow inParentWindow);
}
