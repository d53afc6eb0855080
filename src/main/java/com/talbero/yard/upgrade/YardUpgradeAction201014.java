/*
 * Widens spatial_bins.direction to 255 characters, then creates indexes on SPATIAL_BIN_ANCESTORS
 * and SPATIAL_BINS for each column list that has no index yet. Hibernate logging is lowered to
 * WARN while the work runs and set back afterwards. Exceptions from the index step are caught and
 * returned in the MessageCollector rather than thrown, so the upgrade framework reads failures
 * from the collector.
 */
package com.talbero.yard.upgrade;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.IIndexManager;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;

public class YardUpgradeAction201014 extends AbstractUpgradeAction {

    @Override
    public Integer getBuildNumber() {
        return BUILD_NUMBER;
    }

    @Override
    public MessageCollector upgradeTask() {
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        LOGGER.info(" :Upgrade 201014 begin: ");
        // pushLogLevel returns the level in force before the change; it is put back near the end
        // so that only this task runs quieter.
        Level prevLevel = LogUtils.pushLogLevel("org.hibernate", Level.WARN);

        // Without a helper the column change is skipped, and every addIndexIfNeeded call does
        // nothing, so the task ends with an empty collector.
        if (_dbHelper != null) {
            _dbHelper.alterVarcharColumnLength("spatial_bins", "direction", 255);
        }

        // Indexes are created in the listed order, and the first exception stops the ones after
        // it.
        try {
            addIndexIfNeeded(_dbHelper, "SPATIAL_BAN_BG_IDX", "SPATIAL_BIN_ANCESTORS", new String[]{"BIN_GKEY"});
            addIndexIfNeeded(_dbHelper, "SPATIAL_BAN_ABG_IDX", "SPATIAL_BIN_ANCESTORS", new String[]{"ANCESTOR_BIN_GKEY"});
            addIndexIfNeeded(_dbHelper, "SPATIAL_BAN_ABG_GKEY_BG_IDX", "SPATIAL_BIN_ANCESTORS", new String[]{"ANCESTOR_BIN_GKEY", "BIN_GKEY", "GKEY"});
            addIndexIfNeeded(_dbHelper, "SPATIAL_BAN_BG_BL_ABL_ABG_IDX", "SPATIAL_BIN_ANCESTORS", new String[]{"ANCESTOR_BIN_GKEY", "ANCESTOR_BIN_LEVEL", "BIN_GKEY", "BIN_LEVEL"});

            addIndexIfNeeded(_dbHelper, "ABN_INTERNAL_POS_NAME_IDX", "SPATIAL_BINS", new String[]{"INTERNAL_POS_NAME"});
            addIndexIfNeeded(_dbHelper, "ABN_INTERNAL_POS_NAME_ALT_IDX", "SPATIAL_BINS", new String[]{"INTERNAL_POS_NAME_ALT"});
            addIndexIfNeeded(_dbHelper, "ABN_PBG_IDX", "SPATIAL_BINS", new String[]{"PARENT_BIN_GKEY"});
            addIndexIfNeeded(_dbHelper, "SPATIAL_BINS_BIN_TYPE_FKI", "SPATIAL_BINS", new String[]{"BIN_TYPE"});

        } catch (DataAccessException e) {
            // Spring data access errors are logged and wrapped as a BizFailure before being added;
            // a BizFailure thrown directly is registered as it is.
            LOGGER.error(e.getMessage());
            mc.appendMessage(BizFailure.wrap(e));
        } catch (BizFailure e) {
            mc.registerExceptions(e);
        }

        LogUtils.setLogLevel("org.hibernate", prevLevel);
        LOGGER.info(" :Upgrade 201014 end: ");
        return mc;
    }

    /**
     * The check is by table and column list, not by index name: a non-null result from indexExists
     * means an index already covers these columns, so nothing is created, and reruns add no
     * duplicates.
     */
    private static void addIndexIfNeeded(DatabaseHelper inDbHelper, String inIndexName, String inTableName, String[] inColumnNames) {
        if (inDbHelper != null) {

            if (inDbHelper.indexExists(inTableName, inColumnNames) == null) {

                // The index manager bean is looked up only when an index is actually missing.
                IIndexManager indexManager = (IIndexManager) Roastery.getBean("indexManager");
                indexManager.addIndex(inTableName, inIndexName, inColumnNames);
            }
        }
    }

    private static final Integer BUILD_NUMBER = 201014;
    private static final Logger LOGGER = Logger.getLogger(YardUpgradeAction201014.class);

}
