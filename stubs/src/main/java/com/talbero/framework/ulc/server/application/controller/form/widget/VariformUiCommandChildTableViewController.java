/* Stand-in for the platform's com.talbero.framework.ulc.server.application.controller.form.widget.VariformUiCommandChildTableViewController, which is not in this tree. */
package com.talbero.framework.ulc.server.application.controller.form.widget;

import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.variforms.api.TableVariform;
import com.talbero.framework.presentation.view.ISharedUiTableManager;
import org.zkoss.zk.ui.Component;

import java.io.Serializable;
import java.util.Map;

/**
 * Controls a table shown inside a form, listing children of the form's entity (the master): the master's primary
 * key comes from the attribute "masterPrimaryKey", else "entityGkey", of the opening command.
 */
public class VariformUiCommandChildTableViewController extends VariformUiCommand.ListboxTableController {

    private Serializable _masterPrimaryKey;

    @Override
    public Component open(TableVariform inTable, ISharedUiTableManager inManager, Map<String, Object> inAttributes) {
        Object key = inAttributes.get("masterPrimaryKey");
        _masterPrimaryKey = (Serializable) (key != null ? key : inAttributes.get("entityGkey"));
        return super.open(inTable, inManager, inAttributes);
    }

    public Serializable getMasterPrimaryKey() {
        return _masterPrimaryKey;
    }
}
