/* Stand-in for the platform's com.talbero.framework.presentation.ui.command.DefaultSubmitCommand, which is not in this tree. */
package com.talbero.framework.presentation.ui.command;

public class DefaultSubmitCommand {
}
