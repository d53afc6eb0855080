/* Stand-in for the platform's com.talbero.framework.portal.FieldChange, which is not in this tree. */
package com.talbero.framework.portal;

public class FieldChange {
}
