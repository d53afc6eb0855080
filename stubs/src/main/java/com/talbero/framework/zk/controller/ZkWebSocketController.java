/* Stand-in for the platform's com.talbero.framework.zk.controller.ZkWebSocketController, which is not in this tree. */
package com.talbero.framework.zk.controller;

public class ZkWebSocketController {
}
