/* Stand-in for the platform's com.talbero.spatial.upgrade.SpatialUpgradeActionBase, which is not in this tree. */
package com.talbero.spatial.upgrade;

public class SpatialUpgradeActionBase {
}
