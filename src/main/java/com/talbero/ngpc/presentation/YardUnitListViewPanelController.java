/*
 * Passes the "iStoreBin", "predicate" and "timeframe" attributes from a parent panel controller
 * down to a command it includes, so the included view can read them.
 */
package com.talbero.ngpc.presentation;

import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.ui.panel.DefaultCarinaPanelController;
import com.talbero.framework.presentation.ui.panel.ICarinaPanelController;

import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class YardUnitListViewPanelController extends DefaultCarinaPanelController {
    @Override
    public void addNecessaryParentAttributesToIncludedCommand(@NotNull ICarinaPanelController inController, @NotNull IBaseCommand inOutBaseCommand) {
        LOGGER.debug(" adding necessary attributes to the included command of a panel from the parent");
        Map<String, Object> parentAttributes = inController.getAttributes();
        // putIfAbsent keeps any value the included command already has; for example, an included
        // command with its own "predicate" keeps it, and only the missing keys are filled from the
        // parent.
        inOutBaseCommand.getAttributes().putIfAbsent("iStoreBin", parentAttributes.get("iStoreBin"));
        inOutBaseCommand.getAttributes().putIfAbsent("predicate", parentAttributes.get("predicate"));
        inOutBaseCommand.getAttributes().putIfAbsent("timeframe", parentAttributes.get("timeframe"));

    }

    private static final Logger LOGGER = Logger.getLogger(YardUnitListViewPanelController.class);

}
