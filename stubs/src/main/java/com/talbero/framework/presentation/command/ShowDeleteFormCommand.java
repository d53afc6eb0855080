/* Stand-in for the platform's com.talbero.framework.presentation.command.ShowDeleteFormCommand, which is not in this tree. */
package com.talbero.framework.presentation.command;

import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.io.Serializable;

/** Asks the user to confirm deleting the selected entities, then runs the delete command on them. */
public class ShowDeleteFormCommand implements IEntityCommand {

    private static final PropertyKey PROMPT = PropertyKeyFactory.keyWithFormat("delete.prompt", "Delete the selected record(s)?");
    private static final PropertyKey TITLE = PropertyKeyFactory.keyWithFormat("delete.title", "Confirm delete");

    private final String _formId;
    private IEntityCommand _deleteCommand = new DeleteFormDataCommand();

    public ShowDeleteFormCommand(String inFormId) {
        _formId = inFormId;
    }

    public String getFormId() {
        return _formId;
    }

    public IEntityCommand getDeleteCommand() {
        return _deleteCommand;
    }

    public void setDeleteCommand(IEntityCommand inDeleteCommand) {
        _deleteCommand = inDeleteCommand;
    }

    protected PropertyKey getPromptMessage(Serializable[] inPrimaryKeys) {
        return PROMPT;
    }

    protected PropertyKey getTitleMessage() {
        return TITLE;
    }

    @Override
    public void execute(final String inEntityName, final Serializable[] inPrimaryKeys) {
        OptionDialog.showQuestion(getPromptMessage(inPrimaryKeys), getTitleMessage(), ButtonTypes.YES_NO, new AbstractCarinaOptionCommand() {
            @Override
            protected void safeExecute(ButtonType inOption) {
                if (ButtonType.YES.equals(inOption)) {
                    _deleteCommand.execute(inEntityName, inPrimaryKeys);
                }
            }
        });
    }
}
