/* Stand-in for the inventory module's unit actions context menu command (bean "openUnitActionsContextMenuCommand"), which is not in this tree. */
package com.talbero.inventory.zk.command;

import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Menupopup;

import java.util.Map;

/**
 * Opens the context menu of the selected units (argument "entityPrimaryKeys", unit visit keys) at the clicked point
 * ("x", "y"): one entry per unit. The unit actions themselves belong to the inventory module and are not offered.
 */
public class OpenUnitActionsContextMenuCommand extends AbstractNoUiCommand {

    @Override
    public Object createComponents(Map<String, Object> inArguments) {
        Object[] units = (Object[]) inArguments.get("entityPrimaryKeys");
        if (units == null || units.length == 0 || Executions.getCurrent() == null) {
            return null;
        }
        Menupopup menu = new Menupopup();
        for (Object unit : units) {
            Menuitem item = new Menuitem(String.valueOf(unit));
            item.setDisabled(true);
            menu.appendChild(item);
        }
        menu.setPage(Executions.getCurrent().getDesktop().getFirstPage());
        Number x = (Number) inArguments.get("x");
        Number y = (Number) inArguments.get("y");
        menu.open(x == null ? 0 : x.intValue(), y == null ? 0 : y.intValue());
        return menu;
    }
}
