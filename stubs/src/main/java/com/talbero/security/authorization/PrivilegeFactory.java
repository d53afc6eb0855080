/* Stand-in for the platform's com.talbero.security.authorization.PrivilegeFactory, which is not in this tree. */
package com.talbero.security.authorization;

public class PrivilegeFactory {
}
