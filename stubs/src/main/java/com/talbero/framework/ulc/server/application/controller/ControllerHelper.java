/* Stand-in for the platform's com.talbero.framework.ulc.server.application.controller.ControllerHelper, which is not in this tree. */
package com.talbero.framework.ulc.server.application.controller;

public class ControllerHelper {
}
