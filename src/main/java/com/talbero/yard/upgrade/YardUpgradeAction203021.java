/*
 * Runs the inherited life cycle state cleanup on seven yard tables, one after another, with the
 * class logger raised to INFO for the run. The first exception is logged and registered in the
 * returned collector, and the tables after it are skipped. The logger level is restored in the
 * finally block.
 */
package com.talbero.yard.upgrade;

import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.upgrade.SpatialUpgradeActionBase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Cleans up the life cycle state of the yard tables.
 */

public class YardUpgradeAction203021 extends SpatialUpgradeActionBase
{

	@Override
	public Integer getBuildNumber()
	{
		return(BUILD_NUMBER);
	}

	@Override
	public MessageCollector upgradeTask()
	{
		// Saves the current level so the finally block can restore it after forcing INFO.
		Level previousLevel = LOGGER.getLevel();
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		LOGGER.setLevel(Level.INFO);
		LOGGER.info("Upgrade YardUpgradeAction203021 begin");

		try
		{
			// _dbHelper is passed as is, with no null check here; tables run in the listed order.
			cleanUpLifeCycleStateForOneTable(_dbHelper, "yard_adj_block_locs");
			cleanUpLifeCycleStateForOneTable(_dbHelper, "yard_bin_paths");
			cleanUpLifeCycleStateForOneTable(_dbHelper, "yard_rfr_mon_ranges");
			cleanUpLifeCycleStateForOneTable(_dbHelper, "yard_xfr_block_assoc");
			cleanUpLifeCycleStateForOneTable(_dbHelper, "yard_prestage_groups");
			cleanUpLifeCycleStateForOneTable(_dbHelper, "yard_prestage_locations");
			cleanUpLifeCycleStateForOneTable(_dbHelper, "yard_berth_markers");

			LOGGER.info("Upgrade YardUpgradeAction203021 end");
		}
		catch (Exception e)
		{
			// An upgrade error occurred. Log and add a message.
			LOGGER.error("upgradeTask for action YardUpgradeAction203021: failed upgrade - " + e.getMessage());
			messageCollector.registerExceptions(e);
			return messageCollector;
		}
		finally
		{
			// Runs on both the normal and the exception return paths.
			LOGGER.setLevel(previousLevel);
		}
		
		return messageCollector;
	}

	private static final Integer BUILD_NUMBER = 203021;
	private static final Logger LOGGER = Logger.getLogger(YardUpgradeAction203021.class);

}
