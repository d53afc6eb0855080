/* Stand-in for the platform's com.talbero.extension.ulc.server.application.command.ShowExtensionDeleteCommand, which is not in this tree. */
package com.talbero.extension.ulc.server.application.command;

import com.talbero.framework.presentation.command.ShowDeleteFormCommand;

/**
 * Shows the form confirming the deletion of code extensions.
 */
public class ShowExtensionDeleteCommand extends ShowDeleteFormCommand {

    public ShowExtensionDeleteCommand(String inFormId) {
        super(inFormId);
    }
}
