/* Stand-in for the platform's com.talbero.framework.query.business.SavedPredicate, which is not in this tree. */
package com.talbero.framework.query.business;

public class SavedPredicate {
}
