/* Stand-in for the platform's com.talbero.framework.presentation.ui.command.IDoSubmitCommand, which is not in this tree. */
package com.talbero.framework.presentation.ui.command;

public interface IDoSubmitCommand {
}
