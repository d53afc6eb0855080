/* Stand-in for the ULC toolkit's com.canoo.ulc.community.textfield.application.ULCSelectOnFocusTextField, which Maven Central does not serve. */
package com.canoo.ulc.community.textfield.application;

public class ULCSelectOnFocusTextField {
}
