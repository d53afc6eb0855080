/*
 * Adjusts spatial_bins columns by widening direction to 255, dropping the index whose columns are
 * only geometry_rotation_point if it exists, and setting code_chars to length 5. It then builds
 * bin models for all yards and assigns position bins through YardUpgradeUtils. Hibernate logging
 * is held at WARN during the work.
 */
package com.talbero.yard.upgrade;

import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.upgrade.SpatialUpgradeActionBase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class YardUpgradeAction203020 extends SpatialUpgradeActionBase
{
	@Override
	public Integer getBuildNumber()
	{
		return(BUILD_NUMBER);
	}

	@Override
	public MessageCollector upgradeTask()
	{
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		LOGGER.info("Upgrade YardUpgradeAction203020 begin");
		Level prevLevel = LogUtils.pushLogLevel("org.hibernate", Level.WARN);

		// Without a helper nothing is changed and null is returned instead of a collector.
		if (null == _dbHelper)
		{
			LOGGER.error("YardUpgradeAction203020 upgradeTask: Unable to do upgrade. dbHelper not available.");
			return(null);
		}

		String spatialBinsTableName = "spatial_bins";
		// These schema changes sit outside the try, so only failures from bin model creation are
		// caught and collected.
		_dbHelper.alterVarcharColumnLength(spatialBinsTableName, "direction", 255);
		_dbHelper.dropIndexIfExists(spatialBinsTableName, new String[] {"geometry_rotation_point"});
		_dbHelper.alterVarcharColumnLength(spatialBinsTableName, "code_chars", 5);

		try
		{
			// Runs after the column changes above, which complete before bin models are built.
			YardUpgradeUtils.createBinModelsForAllYardsAndAssignPosBins();
		}
		catch (Exception e)
		{
			// A failure building bin models is logged and returned in the collector.
			LOGGER.error(e);
			messageCollector.registerExceptions(e);
		}

		LogUtils.setLogLevel("org.hibernate", prevLevel);
		LOGGER.info("Upgrade YardUpgradeAction203020 end");
		return messageCollector;
	}

	private static final Integer BUILD_NUMBER = 203020;
	private static final Logger LOGGER = Logger.getLogger(YardUpgradeAction203020.class);
}
