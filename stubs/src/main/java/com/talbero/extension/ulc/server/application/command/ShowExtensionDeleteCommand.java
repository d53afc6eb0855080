/* Stand-in for the platform's com.talbero.extension.ulc.server.application.command.ShowExtensionDeleteCommand, which is not in this tree. */
package com.talbero.extension.ulc.server.application.command;

public class ShowExtensionDeleteCommand {
}
