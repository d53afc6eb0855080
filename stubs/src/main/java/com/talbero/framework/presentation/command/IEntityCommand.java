/* Stand-in for the platform's com.talbero.framework.presentation.command.IEntityCommand, which is not in this tree. */
package com.talbero.framework.presentation.command;

public interface IEntityCommand {
}
