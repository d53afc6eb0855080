/* Stand-in for the platform's com.talbero.framework.upgrade.AbstractUpgradeAction, which is not in this tree. */
package com.talbero.framework.upgrade;

public class AbstractUpgradeAction {
}
