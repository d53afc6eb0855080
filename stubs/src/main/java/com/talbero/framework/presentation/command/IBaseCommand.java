/* Stand-in for the platform's com.talbero.framework.presentation.command.IBaseCommand, which is not in this tree. */
package com.talbero.framework.presentation.command;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** A UI command: an id, a label, attributes, the selected keys it acts on, and an execution. */
public interface IBaseCommand {

    String getId();

    void setId(String inId);

    String getLabel();

    void setLabel(String inLabel);

    String getTitle();

    void setTitle(String inTitle);

    String getIconId();

    /** The id of the user action that guards the command, or null. */
    String getUserAction();

    void setUserAction(String inUserActionId);

    void setDestination(DestinationEnum inDestination);

    Object getAttribute(String inName);

    void setAttribute(String inName, Object inValue);

    Map<String, Object> getAttributes();

    /** Copies the given attributes over the command's own (a null map changes nothing). */
    void mergeAttributes(Map<String, Object> inAttributes);

    List<Serializable> getSource();

    void setSource(List<? extends Serializable> inSource);

    Object execute(Map<String, Object> inArguments);

    void execute();
}
