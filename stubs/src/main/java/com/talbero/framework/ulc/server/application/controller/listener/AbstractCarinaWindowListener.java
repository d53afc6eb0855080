/* Stand-in for the platform's com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaWindowListener, which is not in this tree. */
package com.talbero.framework.ulc.server.application.controller.listener;

public class AbstractCarinaWindowListener {
}
