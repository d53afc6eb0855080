/* Stand-in for the platform's com.talbero.framework.ulc.server.application.view.FrameworkIcons, which is not in this tree. */
package com.talbero.framework.ulc.server.application.view;

public class FrameworkIcons {
}
