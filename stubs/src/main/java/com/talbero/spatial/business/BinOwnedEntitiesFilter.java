/* Stand-in for the platform's com.talbero.spatial.business.BinOwnedEntitiesFilter, which is not in this tree. */
package com.talbero.spatial.business;

public class BinOwnedEntitiesFilter {
}
