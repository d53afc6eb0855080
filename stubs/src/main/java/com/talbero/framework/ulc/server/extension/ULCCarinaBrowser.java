/* Stand-in for the platform's com.talbero.framework.ulc.server.extension.ULCCarinaBrowser, which is not in this tree. */
package com.talbero.framework.ulc.server.extension;

public class ULCCarinaBrowser {
}
