/*
 * Runs the inherited life cycle state cleanup on yard_map_reference_points only. The class logger
 * is forced to INFO during the run and restored in finally. Any exception is logged and returned
 * in the collector.
 */
package com.talbero.yard.upgrade;

import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.upgrade.SpatialUpgradeActionBase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Cleans up the life cycle state of the yard map reference points.
 */
public class YardUpgradeAction203022 extends SpatialUpgradeActionBase {

	@Override
	public Integer getBuildNumber() {
		return (BUILD_NUMBER);
	}

	@Override
	public MessageCollector upgradeTask() {
		// Saved so the finally block can put the logger back after forcing INFO.
		Level previousLevel = LOGGER.getLevel();
		MessageCollector messageCollector = MessageCollectorFactory
				.createMessageCollector();
		LOGGER.setLevel(Level.INFO);
		LOGGER.info("Upgrade YardUpgradeAction203022 begin");

		try {
			// _dbHelper is passed on unchecked; the cleanup works on this single table.
			cleanUpLifeCycleStateForOneTable(_dbHelper, "yard_map_reference_points");

			LOGGER.info("Upgrade YardUpgradeAction203022 end");
		} catch (Exception e) {
			// An upgrade error occurred. Log and add a message.
			LOGGER.error("upgradeTask for action YardUpgradeAction203022: failed upgrade - "
					+ e.getMessage());
			messageCollector.registerExceptions(e);
			return messageCollector;
		} finally {
			LOGGER.setLevel(previousLevel);
		}

		return messageCollector;
	}

	private static final Integer BUILD_NUMBER = 203022;
	private static final Logger LOGGER = Logger
			.getLogger(YardUpgradeAction203022.class);

}
