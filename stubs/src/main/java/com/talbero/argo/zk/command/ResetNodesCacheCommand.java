/* Stand-in for the platform's com.talbero.argo.zk.command.ResetNodesCacheCommand, which is not in this tree. */
package com.talbero.argo.zk.command;

public class ResetNodesCacheCommand {
}
