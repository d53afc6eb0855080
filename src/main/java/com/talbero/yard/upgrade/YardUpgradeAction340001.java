package com.talbero.yard.upgrade;

import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.upgrade.SpatialUpgradeActionBase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class YardUpgradeAction340001 extends SpatialUpgradeActionBase {

    private static final Integer BUILD_NUMBER = 340001;
    private static final Logger LOGGER = Logger.getLogger(YardUpgradeAction340001.class);

    /**
     * Return the version number of this upgrade action. This is used by upgrade manager to ensure each upgrade action is
     * run exactly once, while allowing for multiple upgrade actions to be defined in one "build".
     *
     * @return - upgrade action build number
     */
    @Override
    public Integer getBuildNumber() {
        return BUILD_NUMBER;
    }

    /**
     * The main task of the upgrade action. Returns null if no database helper is available, otherwise a
     * MessageCollector containing any failures.
     *
     * @return message collector containing any failures
     */
    @Override
    public MessageCollector upgradeTask() {
        //reset log level since environment may have been set by previous upgrades
        Level previousLevel = LOGGER.getLevel();
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        LOGGER.setLevel(Level.INFO);
        LOGGER.info("Upgrade YardUpgradeAction340001 begin");
        // With no database helper, nothing runs and null is returned, not a collector.
        if (null == _dbHelper) {
            LOGGER.error("YardUpgradeAction340001 upgradeTask: Unable to do upgrade. dbHelper not available.");
            // Restored here by hand, because this early return is outside the try whose finally
            // would restore it.
            LOGGER.setLevel(previousLevel);
            return null;
        }
        try {
            // One call per geometry column of the swap history table; each creates metadata only
            // when it is absent, so a rerun is harmless.
            createGeometryMetadataIfNeeded("yard_swap_history", "src_plan_pos_anchor");
            createGeometryMetadataIfNeeded("yard_swap_history", "trgt_plan_pos_anchor");
            createGeometryMetadataIfNeeded("yard_swap_history", "src_last_known_pos_anchor");
            createGeometryMetadataIfNeeded("yard_swap_history", "trgt_last_known_pos_anchor");
            LOGGER.info("Upgrade YardUpgradeAction340001 end");
        } catch (Exception upgradeException) {
            LOGGER.error("upgradeTask for action YardUpgradeAction340001: failed upgrade - " + upgradeException.getMessage());
            messageCollector.registerExceptions(upgradeException);
            return messageCollector;
        } finally {
            // Restores the level on both the success and the failure path.
            LOGGER.setLevel(previousLevel);
        }
        return messageCollector;
    }
}
