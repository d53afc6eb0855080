/* Stand-in for the platform's com.talbero.framework.portal.Gullectors, which is not in this tree. */
package com.talbero.framework.portal;

public class Gullectors {
}
