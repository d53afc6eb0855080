/* Stand-in for the platform's com.talbero.framework.presentation.command.VariformUiCommand, which is not in this tree. */
package com.talbero.framework.presentation.command;

public class VariformUiCommand {
}
