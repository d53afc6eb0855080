/* Stand-in for the platform's com.talbero.spatial.business.model.BinIdentity, which is not in this tree. */
package com.talbero.spatial.business.model;

public class BinIdentity {
}
