/* Stand-in for the platform's com.talbero.spatial.upgrade.SpatialUpgradeActionBase, which is not in this tree. */
package com.talbero.spatial.upgrade;

import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/** Base of upgrade actions on spatial tables: life cycle clean-up and geometry column metadata. */
public abstract class SpatialUpgradeActionBase extends AbstractUpgradeAction {

    private static final Logger LOGGER = Logger.getLogger(SpatialUpgradeActionBase.class);

    /** Rows of the table without a life cycle state become active. */
    protected void cleanUpLifeCycleStateForOneTable(DatabaseHelper inDbHelper, String inTableName) {
        int count = new JdbcTemplate(inDbHelper.getDataSource())
                .update("UPDATE " + inTableName + " SET life_cycle_state = 'ACT' WHERE life_cycle_state IS NULL");
        LOGGER.info("cleanUpLifeCycleStateForOneTable: " + count + " rows of " + inTableName + " made active");
    }

    /** Registers the geometry column in the spatial metadata, where the database keeps such metadata (Oracle). */
    protected void createGeometryMetadataIfNeeded(String inTableName, String inColumnName) {
        if (!_dbHelper.isDatabaseType(DatabaseType.ORACLE)) {
            LOGGER.debug("createGeometryMetadataIfNeeded: no geometry metadata kept for " + inTableName + "." + inColumnName);
            return;
        }
        JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
        String table = inTableName.toUpperCase();
        String column = inColumnName.toUpperCase();
        Integer existing = jt.queryForObject("SELECT COUNT(*) FROM USER_SDO_GEOM_METADATA WHERE TABLE_NAME = ? AND COLUMN_NAME = ?",
                Integer.class, table, column);
        if (existing == null || existing.intValue() == 0) {
            jt.update("INSERT INTO USER_SDO_GEOM_METADATA (TABLE_NAME, COLUMN_NAME, DIMINFO, SRID) VALUES (?, ?, "
                    + "MDSYS.SDO_DIM_ARRAY(MDSYS.SDO_DIM_ELEMENT('X', -100000000, 100000000, 0.005), "
                    + "MDSYS.SDO_DIM_ELEMENT('Y', -100000000, 100000000, 0.005)), NULL)", table, column);
        }
    }
}
