/* Stand-in for the platform's com.talbero.framework.presentation.command.VariformUiCommandOverride, which is not in this tree. */
package com.talbero.framework.presentation.command;

import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

/** A command that replaces a variform's default action on the selected entities with its own. */
public abstract class VariformUiCommandOverride extends AbstractBaseCommand implements IEntityCommand {

    /** The command whose action this one overrides (the variform command that runs it): its "parent" attribute. */
    public IBaseCommand getParent() {
        return (IBaseCommand) getAttribute("parent");
    }

    public void setParent(IBaseCommand inParent) {
        setAttribute("parent", inParent);
    }

    @Override
    public Object execute(@Nullable Map<String, Object> inArguments) {
        initAttributes(inArguments);
        execute((String) getAttribute("entityname"), getSourceAsArray());
        return null;
    }

    /** Runs on the given entities; the base makes them the command's source and creates its components. */
    @Override
    public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
        setSource(Arrays.asList(inPrimaryKeys));
        createComponents(getAttributes());
    }
}
