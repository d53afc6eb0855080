/* Stand-in for the platform's com.talbero.framework.ulc.server.extension.ULCCarinaButton, which is not in this tree. */
package com.talbero.framework.ulc.server.extension;

import com.ulcjava.base.application.ULCButton;

/** The framework's button. */
public class ULCCarinaButton extends ULCButton {

    public ULCCarinaButton(String inText) {
        super(inText);
    }
}
