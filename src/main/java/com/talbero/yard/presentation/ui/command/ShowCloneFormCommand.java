/*
 * Opens a variform with a "clone" attribute set to true on top of its base attributes.
 */
package com.talbero.yard.presentation.ui.command;

import com.talbero.framework.presentation.command.VariformUiCommand;

import org.jetbrains.annotations.NotNull;

/**
 * show the form with clone option enabled.
 *
 */
public class ShowCloneFormCommand extends VariformUiCommand {

    public ShowCloneFormCommand(@NotNull String inVariformId) {
        super(inVariformId);
    }

    @Override
    protected void initVariformAttributes() {
        // Runs first so the clone flag is added after, and not replaced by, the base attributes.
        super.initVariformAttributes();
        setAttribute("clone", true);
    }

}
