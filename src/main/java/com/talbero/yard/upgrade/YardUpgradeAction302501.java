package com.talbero.yard.upgrade;

import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.upgrade.SpatialUpgradeActionBase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Upgrade action that gives yard model bins a default level where none is set.
 */
public class YardUpgradeAction302501 extends SpatialUpgradeActionBase{

    private static final int BUILD_NUMBER  = 302501;
    private static final Logger LOGGER = Logger.getLogger(YardUpgradeAction302501.class);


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
        LOGGER.info("Upgrade YardUpgradeAction302501 begin");
        try {
            JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
            String updateSql;
            // The null guard limits the update to rows still unset, so a rerun changes nothing and
            // values already set are kept.
            updateSql = "UPDATE spatial_bins SET bin_level = 1 WHERE bin_subclass = 'YDM' and bin_level is null";
            jt.update(updateSql);
            LOGGER.info("Upgrade YardUpgradeAction302501 end");
        } catch (Exception upgradeException) {
            // The failure is returned in the collector rather than rethrown, so the caller decides
            // whether to stop.
            LOGGER.error("upgradeTask for action YardUpgradeAction302501: failed upgrade - " + upgradeException.getMessage());
            messageCollector.registerExceptions(upgradeException);
            return messageCollector;
        } finally {
            // Restores the logger level captured on entry even when the update throws.
            LOGGER.setLevel(previousLevel);
        }
        return messageCollector;
    }
}
