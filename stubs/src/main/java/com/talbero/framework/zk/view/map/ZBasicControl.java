/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZBasicControl, which is not in this tree. */
package com.talbero.framework.zk.view.map;

/** A control given only by its client control type (e.g. "ZNavigation") and name. */
public class ZBasicControl extends ZControl {

    public ZBasicControl(String inType, String inName) {
        super(inType, inName);
    }
}
