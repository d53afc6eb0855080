/* Stand-in for the ULC community's com.canoo.ulc.community.textfield.application.ULCSelectOnFocusTextField, which Maven Central does not serve. */
package com.canoo.ulc.community.textfield.application;

import com.ulcjava.base.application.ULCTextField;

/** A text field whose whole text is selected when it gets the focus (a client-side behaviour). */
public class ULCSelectOnFocusTextField extends ULCTextField {

    public ULCSelectOnFocusTextField(int inColumns) {
        super(inColumns);
    }
}
