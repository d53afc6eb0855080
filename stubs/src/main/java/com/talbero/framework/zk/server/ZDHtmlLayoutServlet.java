/* Stand-in for the platform's com.talbero.framework.zk.server.ZDHtmlLayoutServlet, which is not in this tree. */
package com.talbero.framework.zk.server;

public class ZDHtmlLayoutServlet {
}
