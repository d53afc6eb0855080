package com.talbero.yard.upgrade;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinGroup;
import com.talbero.spatial.upgrade.SpatialUpgradeActionBase;
import com.talbero.yard.business.model.StackBlock;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

public class YardUpgradeAction350001 extends SpatialUpgradeActionBase {

    private static final Integer BUILD_NUMBER = 350001;
    private static final Logger LOGGER = Logger.getLogger(YardUpgradeAction350001.class);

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
        LOGGER.setLevel(Level.INFO);
        LOGGER.info("Upgrade YardUpgradeAction350001 begin");
        // Checked before the collector is made, so this path returns null instead of an empty
        // collector.
        if (null == _dbHelper) {
            LOGGER.error("YardUpgradeAction350001 upgradeTask: Unable to do upgrade. dbHelper not available.");
            LOGGER.setLevel(previousLevel);
            return null;
        }
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        try {
            // Reads raw rows for every 'SBL' bin with their parent and lane name, before any
            // entity is loaded.
            String select = "SELECT gkey, parent_bin_gkey, rtg_lane_name FROM spatial_bins where bin_subclass = 'SBL'";
            JdbcTemplate jt = new JdbcTemplate(getDbHelper().getDataSource());
            final List<Map<String, Object>> list = jt.queryForList(select);
            PersistenceTemplate pt = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
            // Each block gets its own transaction, so a failure stops the loop but leaves blocks
            // already handled committed.
            for (Map<String, Object> blockRow : list) {
                // Key columns may come back as BigDecimal or Long depending on the database
                // driver, so both are converted.
                final Long gkey = getLongFromResultRow("gkey", blockRow);
                final Long parentBinGkey = getLongFromResultRow("parent_bin_gkey", blockRow);
                final String laneName = (String) blockRow.get("rtg_lane_name");
                // Failures that invoke reports as messages rather than exceptions are added to
                // this collector.
                MessageCollector blockMessages = pt.invoke(new CarinaPersistenceCallback() {

                    @Override
                    protected void doInTransaction() {
                        updateStackBlockWithLaneEntityRef(gkey, parentBinGkey, laneName);
                    }
                });
                MessageCollectorUtils.appendMessages(messageCollector, blockMessages);

            }


            LOGGER.info("Upgrade YardUpgradeAction350001 end");
        } catch (Exception upgradeException) {
            LOGGER.error("upgradeTask for action YardUpgradeAction350001: failed upgrade - " + upgradeException.getMessage());
            messageCollector.registerExceptions(upgradeException);
            return messageCollector;
        } finally {
            LOGGER.setLevel(previousLevel);
        }
        return messageCollector;

    }

    /**
     * Reads a numeric column from a result row as a Long.
     *
     * @param inKey column name
     * @param inBlockRow result row
     * @return the value as a Long, or null if it is neither a Long nor a BigDecimal
     */
    private static Long getLongFromResultRow(String inKey, Map<String, Object> inBlockRow) {
        // A column value of any type other than BigDecimal or Long gives null.
        Serializable result = (Serializable)inBlockRow.get(inKey);
        if (result instanceof BigDecimal) {
            // Throws ArithmeticException when the value has a fractional part or is out of long
            // range, for example 3.5; the loop in upgradeTask catches it.
            result = ((BigDecimal) result).longValueExact();
        }
        return result instanceof Long ? (Long) result : null;
    }


    /**
     * Sets the RTG lane of the stack block to the bin group named by the lane name, or clears it.
     *
     * @param inGkey stack block gkey
     * @param inParentBinGkey parent bin gkey
     * @param inLaneName RTG lane name
     */
    private static void updateStackBlockWithLaneEntityRef(Long inGkey, Long inParentBinGkey, String inLaneName) {
        // Looks up the block by the gkey read from the row; the parent bin is read only when a
        // lane name is present.
        StackBlock stackBlock = (StackBlock) HibernateApi.getInstance().get(StackBlock.class, inGkey);
        // A missing lane name or parent clears the lane reference instead of leaving the old one.
        if (inLaneName != null && inParentBinGkey != null) {
            AbstractBin ybm = (AbstractBin) HibernateApi.getInstance().get(AbstractBin.class, inParentBinGkey);
            // Find-or-create, so blocks that share a lane name under one parent share one bin
            // group.
            BinGroup binGroup = BinGroup.findOrCreateBinGroup(ybm, inLaneName);
            stackBlock.updateStkblkRtgLane(binGroup);
        } else {
            stackBlock.updateStkblkRtgLane(null);
        }
    }

}
