/*
 * Registers geometry metadata for seven geometry columns through the inherited
 * createGeometryMetadataIfNeeded: five in SPATIAL_BINS and one each in YARD_PRESTAGE_LOCATIONS and
 * YARD_BERTH_MARKERS. The class logger is set to INFO for the run so the begin and end messages
 * appear. A failure is logged and returned in the collector.
 */
package com.talbero.yard.upgrade;

import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.upgrade.SpatialUpgradeActionBase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class YardUpgradeAction203019 extends SpatialUpgradeActionBase
{
	@Override
	public Integer getBuildNumber()
	{
		return BUILD_NUMBER;
	}

	@Override
	public MessageCollector upgradeTask()
	{
		Level previousLevel = LOGGER.getLevel();
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		LOGGER.setLevel(Level.INFO);
		LOGGER.info("Upgrade YardUpgradeAction203019 begin");

		// With no helper the task does nothing and returns null, not an empty collector; this
		// return comes before the try block.
		if (null == _dbHelper)
		{
			LOGGER.error("YardUpgradeAction203019 upgradeTask: Unable to do upgrade. dbHelper not available.");
			return(null);
		}

		try
		{
			createGeometryMetadataIfNeeded("SPATIAL_BINS", "GEOMETRY_ROTATION_POINT");
			createGeometryMetadataIfNeeded("SPATIAL_BINS", "GRID_ANCHOR");
			createGeometryMetadataIfNeeded("SPATIAL_BINS", "VEHICLE_PROXIMITY_BOUNDS");
			createGeometryMetadataIfNeeded("SPATIAL_BINS", "VEHICLE_TRAVEL_AXIS");
			createGeometryMetadataIfNeeded("SPATIAL_BINS", "DISPLAY_BOUNDARY");
			
			createGeometryMetadataIfNeeded("YARD_PRESTAGE_LOCATIONS", "DISPLAY_RECTANGLE");
			
			createGeometryMetadataIfNeeded("YARD_BERTH_MARKERS", "LOCATION");

			LOGGER.info("Upgrade YardUpgradeAction203019 end");
		}
		catch (Exception e)
		{
			// An upgrade error occurred. Log and add a message.
			LOGGER.error("upgradeTask for action YardUpgradeAction203019: failed upgrade - " + e.getMessage());
			messageCollector.registerExceptions(e);
			return(messageCollector);
		}
		finally
		{
			// Puts the logger's saved level back on both the success and failure paths inside the
			// try.
			LOGGER.setLevel(previousLevel);
		}
		
		return(messageCollector);
	}
	
	private static final Integer BUILD_NUMBER = 203019;
	private static final Logger LOGGER = Logger.getLogger(YardUpgradeAction203019.class);
}
