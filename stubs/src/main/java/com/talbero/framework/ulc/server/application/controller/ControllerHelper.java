/* Stand-in for the platform's com.talbero.framework.ulc.server.application.controller.ControllerHelper, which is not in this tree. */
package com.talbero.framework.ulc.server.application.controller;

import com.ulcjava.base.application.ULCWindow;

/** Helpers for ULC controllers. */
public class ControllerHelper {

    private static final ULCWindow MAIN_FRAME = new ULCWindow();

    private ControllerHelper() {
    }

    /** The application's main window, the default owner of dialogs. */
    public static ULCWindow getMainFrame() {
        return MAIN_FRAME;
    }
}
