/* Stand-in for the platform's com.talbero.framework.portal.CrudDelegate, which is not in this tree. */
package com.talbero.framework.portal;

public class CrudDelegate {
}
