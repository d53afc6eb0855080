/* Stand-in for the platform's com.talbero.framework.ulc.server.application.view.ViewHelper, which is not in this tree. */
package com.talbero.framework.ulc.server.application.view;

public class ViewHelper {
}
