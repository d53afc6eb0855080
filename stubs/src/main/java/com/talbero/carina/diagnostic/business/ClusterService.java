/* Stand-in for the platform's com.talbero.carina.diagnostic.business.ClusterService, which is not in this tree. */
package com.talbero.carina.diagnostic.business;

public class ClusterService {
}
