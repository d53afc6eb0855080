/* Stand-in for the platform's com.talbero.framework.business.model.AbstractPurgeManager, which is not in this tree. */
package com.talbero.framework.business.model;

public class AbstractPurgeManager {
}
