/* Stand-in for the platform's com.talbero.framework.business.BaseSessionPea, which is not in this tree. */
package com.talbero.framework.business;

public class BaseSessionPea {
}
