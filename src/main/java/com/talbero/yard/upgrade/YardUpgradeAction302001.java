package com.talbero.yard.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Upgrade action that switches four decker extensions to BEAN_PROTOTYPE, touching only rows whose
 * ext_scope_level is 1.
 */
public class YardUpgradeAction302001 extends AbstractUpgradeAction {

    private static final Integer BUILD_NUMBER  = 302001;
    private static final Logger LOGGER = Logger.getLogger(YardUpgradeAction302001.class);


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
        // Created before the try so the catch block can register the failure on it.
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        LOGGER.setLevel(Level.INFO);
        LOGGER.info("Upgrade YardUpgradeAction302001 begin");
        try {
            JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
            String updateSql;
            // Each statement runs on its own, and a name with no matching row updates nothing
            // without failing, so running it again is harmless.
            updateSql = "update frm_extension set ext_type = 'BEAN_PROTOTYPE' where ext_name = 'BaseBlockDecker' AND ext_scope_level = 1";
            jt.update(updateSql);
            updateSql = "update frm_extension set ext_type = 'BEAN_PROTOTYPE' where ext_name = 'BaseTZDeckerDataProvider' AND ext_scope_level = 1";
            jt.update(updateSql);
            updateSql = "update frm_extension set ext_type = 'BEAN_PROTOTYPE' where ext_name = 'BaseTZDeckerParamsProvider' AND ext_scope_level = 1";
            jt.update(updateSql);
            updateSql = "update frm_extension set ext_type = 'BEAN_PROTOTYPE' where ext_name = 'BaseTZDeckerTPScoreProvider' AND ext_scope_level = 1";
            jt.update(updateSql);

            LOGGER.info("Upgrade YardUpgradeAction302001 end");
        } catch (Exception upgradeException) {
            // Only the message is logged; the exception itself goes into the returned collector.
            LOGGER.error("upgradeTask for action YardUpgradeAction302001: failed upgrade - " + upgradeException.getMessage());
            messageCollector.registerExceptions(upgradeException);
            return messageCollector;
        } finally {
            // Restores the level captured on entry whether the updates succeed or throw.
            LOGGER.setLevel(previousLevel);
        }
        return messageCollector;
    }
}
