/* Stand-in for the platform's com.talbero.framework.zk.security.ZCheckLogin, which is not in this tree. */
package com.talbero.framework.zk.security;

public class ZCheckLogin {
}
