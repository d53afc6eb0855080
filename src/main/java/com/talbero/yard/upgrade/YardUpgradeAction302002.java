/*
 * Upgrade step for build 302002 that sets bin level 1 on every spatial_bins row of subclass YDM
 * whose bin_level is null, using a single JDBC update. upgradeTask raises the class logger to INFO
 * for the run and restores the earlier level afterwards. Any failure is reported through the
 * returned MessageCollector rather than thrown.
 */
package com.talbero.yard.upgrade;

import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.upgrade.SpatialUpgradeActionBase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Set missing bin levels of yard model bins in spatial_bins
 */
public class YardUpgradeAction302002 extends SpatialUpgradeActionBase
{

	public YardUpgradeAction302002() {
	}

	@Override
	public Integer getBuildNumber() {
		return BUILD_NUMBER;
	}

	/**
	 * Set bin_level to 1 for yard model bins that have no level
	 */
	@Override
	public MessageCollector upgradeTask() {

		// Saved so the finally block can put the logger back even when the update fails.
		Level previousLevel = LOGGER.getLevel();
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		LOGGER.setLevel(Level.INFO);

		LOGGER.info("Upgrade YardUpgradeAction302002 begin");
		try {

			JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());

			// Because of the null check, a repeat run changes nothing, and bins that already have
			// a level keep it.
			String updateSql  = "UPDATE spatial_bins SET bin_level = 1 WHERE bin_subclass = 'YDM' and bin_level is null";
				jt.update(updateSql);

			LOGGER.info("Upgrade YardUpgradeAction302002 end");
		} catch (Exception upgradeException) {
			LOGGER.error("upgradeTask for action YardUpgradeAction302002: failed upgrade - " + upgradeException.getMessage());
			messageCollector.registerExceptions(upgradeException);
		} finally {
			LOGGER.setLevel(previousLevel);
		}
		return messageCollector;
	}

	private static final int BUILD_NUMBER = 302002;
	private static final Logger LOGGER = Logger.getLogger(YardUpgradeAction302002.class);
}
