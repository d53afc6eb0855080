/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZModifyFeature, which is not in this tree. */
package com.talbero.framework.zk.view.map;

public class ZModifyFeature {
}
