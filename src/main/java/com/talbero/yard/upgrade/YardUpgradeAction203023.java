/*
 * Runs one SQL update through a JdbcTemplate on the helper's data source, relabelling every
 * spatial bin whose subclass is 'TZB' as 'SBL'. The class logger is held at INFO during the run,
 * and any exception is logged and returned in the collector.
 */
package com.talbero.yard.upgrade;

import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.upgrade.SpatialUpgradeActionBase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Changes the bin subclass 'TZB' of spatial bins to 'SBL'.
 */

public class YardUpgradeAction203023 extends SpatialUpgradeActionBase
{

	@Override
	public Integer getBuildNumber()
	{
		return(BUILD_NUMBER);
	}

	@SuppressWarnings("deprecation")
	@Override
	public MessageCollector upgradeTask()
	{
		Level previousLevel = LOGGER.getLevel();
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		LOGGER.setLevel(Level.INFO);
		LOGGER.info("Upgrade YardUpgradeAction203023 begin");

		try
		{
			// If _dbHelper is null, getDataSource throws a NullPointerException, which the catch
			// below logs and registers.
			JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());

			// A rerun changes nothing, because no rows with 'TZB' remain after the first run.
			String updateSql = "UPDATE spatial_bins SET bin_subclass = 'SBL' WHERE bin_subclass = 'TZB'";

			jt.update(updateSql);

			LOGGER.info("Upgrade YardUpgradeAction203023 end");
		}
		catch (Exception e)
		{
			// An upgrade error occurred. Log and add a message.
			LOGGER.error("upgradeTask for action YardUpgradeAction203023: failed upgrade - " + e.getMessage());
			messageCollector.registerExceptions(e);
			return messageCollector;
		}
		finally
		{
			LOGGER.setLevel(previousLevel);
		}

		return messageCollector;
	}

	/**
	 * Declared as int and autoboxed to Integer by getBuildNumber.
	 */
	private static final int BUILD_NUMBER = 203023;
	private static final Logger LOGGER = Logger.getLogger(YardUpgradeAction203023.class);
}
