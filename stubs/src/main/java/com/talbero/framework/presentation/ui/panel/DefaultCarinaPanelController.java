/* Stand-in for the platform's com.talbero.framework.presentation.ui.panel.DefaultCarinaPanelController, which is not in this tree. */
package com.talbero.framework.presentation.ui.panel;

import com.talbero.framework.presentation.command.AbstractBaseCommand;

import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;
import org.jetbrains.annotations.NotNull;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.Vlayout;
import org.zkoss.zul.Window;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opens the variforms a panel definition includes (each by its own command, given the panel's attributes) and
 * lays their views out one below the other; the command of each included variform stays reachable by its id.
 */
public class DefaultCarinaPanelController implements ICarinaPanelController {

    private final Map<String, Object> _attributes = new LinkedHashMap<>();
    private final Map<String, VariformUiCommand> _subPanelCommands = new LinkedHashMap<>();

    /** Builds the panel of variform inVariformId; returns its view. */
    public Object createComponents(@NotNull String inVariformId, @NotNull Map<String, Object> inArguments) {
        _attributes.putAll(inArguments);
        _attributes.put("variformId", inVariformId);
        VariformUiCommand.Definition definition = VariformUiCommand.Definition.load(inVariformId);
        Vlayout layout = new Vlayout();
        if (definition == null) {
            return layout;
        }
        for (String includedId : definition.getIncludes()) {
            VariformUiCommand command = new VariformUiCommand(includedId);
            command.setDestination(DestinationEnum.NONE);
            Map<String, Object> passed = new LinkedHashMap<>(inArguments);
            passed.remove("controller");
            command.mergeAttributes(passed);
            command.setAttribute("panelController", this);
            addNecessaryParentAttributesToIncludedCommand(this, command);
            _subPanelCommands.put(includedId, command);
            Object view = command.execute(new LinkedHashMap<>(command.getAttributes()));
            VariformUiCommand.Definition included = VariformUiCommand.Definition.load(includedId);
            if (view instanceof Component && !(view instanceof Window) && included != null && included.getTitle() != null) {
                // an included table shows under its title, as a form shows in its own titled window
                layout.appendChild(new Label(included.getTitle()));
            }
            if (view instanceof Component) {
                layout.appendChild((Component) view);
            }
        }
        for (VariformUiCommand command : _subPanelCommands.values()) {
            // the panel's forms are rendered with it: each is told so once all the panel's variforms are made
            if (command.getAttribute("controller") instanceof FormController) {
                ((FormController) command.getAttribute("controller")).beforeRender();
            }
        }
        for (String commandClass : definition.getIncludedCommands()) {
            // a custom command built after the variforms, with the panel's arguments
            AbstractBaseCommand command;
            try {
                command = (AbstractBaseCommand) Class.forName(commandClass).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make command " + commandClass, e);
            }
            Map<String, Object> passed = new LinkedHashMap<>(inArguments);
            passed.remove("controller");
            passed.put("panelController", this);
            command.setDestination(DestinationEnum.NONE);
            Object view = command.execute(passed);
            if (view instanceof Component) {
                layout.appendChild((Component) view);
            }
        }
        return layout;
    }

    /** Lets a subclass pass attributes of the panel (inController) on to an included command before it runs. */
    public void addNecessaryParentAttributesToIncludedCommand(@NotNull ICarinaPanelController inController, @NotNull IBaseCommand inOutBaseCommand) {
    }

    /** The command that opened the included variform inVariformId; null if the panel has none. */
    public VariformUiCommand getCommandBelongingToSubPanel(String inVariformId) {
        return _subPanelCommands.get(inVariformId);
    }

    @Override
    public Map<String, Object> getAttributes() {
        return _attributes;
    }

    public Object getAttribute(String inName) {
        return _attributes.get(inName);
    }

    public void setAttribute(String inName, Object inValue) {
        _attributes.put(inName, inValue);
    }

    /** Drops the included commands. */
    public void dispose() {
        _subPanelCommands.clear();
    }
}
