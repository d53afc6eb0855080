package com.talbero.yard.upgrade;

import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.upgrade.SpatialUpgradeActionBase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Upgrade action that removes spatial bin ancestor rows in the 'OBS' life cycle state.
 */
public class YardUpgradeAction310001 extends SpatialUpgradeActionBase{

    private static final int BUILD_NUMBER  = 310001;
    private static final Logger LOGGER = Logger.getLogger(YardUpgradeAction310001.class);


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
     * The main task of the upgrade action. Returns a MessageCollector containing any failures.
     * @return message collector containing any failures
     */
    @Override
    public MessageCollector upgradeTask() {
        //reset log level since environment may have been set by previous upgrades
        Level previousLevel = LOGGER.getLevel();
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        LOGGER.setLevel(Level.INFO);
        LOGGER.info("Upgrade YardUpgradeAction310001 begin");
        try {
            JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
            String updateSql;
            // A plain delete; running it again finds no rows and changes nothing.
            updateSql = "DELETE FROM spatial_bin_ancestors WHERE life_cycle_state = 'OBS'";
            jt.update(updateSql);
            LOGGER.info("Upgrade YardUpgradeAction310001 end");
        } catch (Exception upgradeException) {
            // Logs only the message; the exception is handed back in the collector.
            LOGGER.error("upgradeTask for action YardUpgradeAction310001: failed upgrade - " + upgradeException.getMessage());
            messageCollector.registerExceptions(upgradeException);
            return messageCollector;
        } finally {
            // Restores the logger level captured on entry, on both success and failure.
            LOGGER.setLevel(previousLevel);
        }
        return messageCollector;
    }
}
