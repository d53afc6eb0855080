/* Stand-in for the platform's com.talbero.framework.zk.help.HelpManager, which is not in this tree. */
package com.talbero.framework.zk.help;

public class HelpManager {
}
