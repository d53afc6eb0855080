/* Stand-in for the platform's com.talbero.inventory.zk.view.icons.SlotIcon, which is not in this tree. */
package com.talbero.inventory.zk.view.icons;

public class SlotIcon {
}
