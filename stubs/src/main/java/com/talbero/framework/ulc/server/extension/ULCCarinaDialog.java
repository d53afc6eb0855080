/* Stand-in for the platform's com.talbero.framework.ulc.server.extension.ULCCarinaDialog, which is not in this tree. */
package com.talbero.framework.ulc.server.extension;

import com.ulcjava.base.application.ULCDialog;
import com.ulcjava.base.application.ULCWindow;

/** The framework's dialog. */
public class ULCCarinaDialog extends ULCDialog {

    public ULCCarinaDialog(ULCWindow inOwner, String inTitle, boolean inModal) {
        super(inOwner, inTitle, inModal);
    }
}
