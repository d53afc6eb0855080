/* Stand-in for the platform's com.talbero.security.authorization.IPrivilege, which is not in this tree. */
package com.talbero.security.authorization;

/**
 * A privilege a user may be granted, known by its id.
 */
public interface IPrivilege {
}
