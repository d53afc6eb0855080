/* Stand-in for the platform's com.talbero.framework.presentation.command.AbstractNoUiCommand, which is not in this tree. */
package com.talbero.framework.presentation.command;

/** A command that does its work without opening a view of its own. */
public abstract class AbstractNoUiCommand extends AbstractBaseCommand {

    protected AbstractNoUiCommand() {
        setDestination(DestinationEnum.NONE);
    }
}
