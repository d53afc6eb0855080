/* Stand-in for the platform's com.talbero.framework.zk.view.ZPopupMenuButton, which is not in this tree. */
package com.talbero.framework.zk.view;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Menupopup;
import org.zkoss.zul.Menuseparator;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A button opening a menu of commands. Each setCommands call adds a group of items; choosing an
 * item posts the event named by eventName (default "onActionClick") to the contextual parent,
 * with the command as data. Items whose "accessAllowed" attribute is false are shown disabled.
 */
public class ZPopupMenuButton extends Div {

    private final Button _button = new Button();
    private final Menupopup _popup = new Menupopup();
    private final Map<IBaseCommand, Component> _commandMap = new LinkedHashMap<>();
    private Component _contextualParent;
    private String _eventName = "onActionClick";

    public ZPopupMenuButton() {
        appendChild(_button);
        appendChild(_popup);
        _button.addEventListener(Events.ON_CLICK, inEvent -> {
            for (Map.Entry<IBaseCommand, Component> entry : _commandMap.entrySet()) {
                ((Menuitem) entry.getValue()).setDisabled(Boolean.FALSE.equals(entry.getValue().getAttribute("accessAllowed")));
            }
            _popup.open(_button, "after_start");
        });
    }

    public void setLabel(String inLabel) {
        _button.setLabel(inLabel);
    }

    /** The label as a message key (set by the bean definition): the key's text from the message bundle. */
    public void setLabelKey(String inKey) {
        setLabel(FrameworkPresentationUtils.getTranslation(PropertyKeyFactory.keyWithFormat(inKey, inKey)));
    }

    public String getLabel() {
        return _button.getLabel();
    }

    public void setImage(String inImage) {
        _button.setImage(inImage);
    }

    public String getEventName() {
        return _eventName;
    }

    public void setEventName(String inEventName) {
        _eventName = inEventName;
    }

    public void setContextualParent(Component inParent) {
        _contextualParent = inParent;
    }

    /** Adds the commands as one group of menu items (the list is not kept). */
    public void setCommands(List<IBaseCommand> inCommands) {
        if (inCommands == null || inCommands.isEmpty()) {
            return;
        }
        if (!_commandMap.isEmpty()) {
            _popup.appendChild(new Menuseparator());
        }
        for (final IBaseCommand command : inCommands) {
            if (command == null) {
                continue;
            }
            Menuitem item = new Menuitem(command.getLabel());
            if (command.getIconId() != null) {
                item.setImage(command.getIconId());
            }
            item.addEventListener(Events.ON_CLICK, inEvent -> {
                Component target = _contextualParent != null ? _contextualParent : this;
                Events.postEvent(new Event(_eventName, target, command));
            });
            _popup.appendChild(item);
            _commandMap.put(command, item);
        }
    }

    public void removeCommands() {
        _commandMap.clear();
        _popup.getChildren().clear();
    }

    /** The commands shown and their menu items. */
    public Map<IBaseCommand, Component> getCommandMap() {
        return _commandMap;
    }
}
