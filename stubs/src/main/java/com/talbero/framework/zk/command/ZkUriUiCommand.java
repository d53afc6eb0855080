/* Stand-in for the platform's com.talbero.framework.zk.command.ZkUriUiCommand, which is not in this tree. */
package com.talbero.framework.zk.command;

public class ZkUriUiCommand<T> {
}
