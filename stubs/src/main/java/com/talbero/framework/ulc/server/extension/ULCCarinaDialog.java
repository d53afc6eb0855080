/* Stand-in for the platform's com.talbero.framework.ulc.server.extension.ULCCarinaDialog, which is not in this tree. */
package com.talbero.framework.ulc.server.extension;

public class ULCCarinaDialog {
}
