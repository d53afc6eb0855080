/* Stand-in for the platform's com.talbero.security.apiobj.SecuritySessionID, which is not in this tree. */
package com.talbero.security.apiobj;

public class SecuritySessionID {
}
