/* Stand-in for the platform's com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFileChooseHandler, which is not in this tree. */
package com.talbero.framework.ulc.server.application.controller.listener;

public class AbstractCarinaFileChooseHandler {
}
