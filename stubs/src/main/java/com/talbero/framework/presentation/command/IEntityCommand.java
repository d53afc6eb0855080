/* Stand-in for the platform's com.talbero.framework.presentation.command.IEntityCommand, which is not in this tree. */
package com.talbero.framework.presentation.command;

import java.io.Serializable;

/** A command on selected entities. */
public interface IEntityCommand {

    void execute(String inEntityName, Serializable[] inPrimaryKeys);
}
