package com.talbero.yard.upgrade;

import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.upgrade.SpatialUpgradeActionBase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.BadSqlGrammarException;

/**
 * YardUpgradeAction380006
 * <p/>
 * This will update length of the pos_locid and pos_name columns of the tables of Yard module
 */
public class YardUpgradeAction380006 extends SpatialUpgradeActionBase {

  @Override
  public Integer getBuildNumber() {
    return BUILD_NUMBER;
  }

  /**
   * Errors are logged and returned in the collector, so callers see the failure. The
   * logger level is raised to INFO so the progress lines show, and it is restored in finally even
   * on failure.
   */
  @Override
  public MessageCollector upgradeTask() {
    Level previousLevel = LOGGER.getLevel();
    LOGGER.setLevel(Level.INFO);
    MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
    try {
      LOGGER.info("Starting YardUpgradeAction380006");
      // On Oracle the four anchor indexes are dropped before the column lengths change, and
      // geometry metadata is set up again afterwards. The drop is skipped when an index does not
      // exist.
      if (_dbHelper.isDatabaseType(DatabaseType.ORACLE)) {
        _dbHelper.dropIndexIfExists("YARD_SWAP_HISTORY", new String[]{"TRGT_PLAN_POS_ANCHOR"});
        _dbHelper.dropIndexIfExists("YARD_SWAP_HISTORY", new String[]{"SRC_LAST_KNOWN_POS_ANCHOR"});
        _dbHelper.dropIndexIfExists("YARD_SWAP_HISTORY", new String[]{"SRC_PLAN_POS_ANCHOR"});
        _dbHelper.dropIndexIfExists("YARD_SWAP_HISTORY", new String[]{"TRGT_LAST_KNOWN_POS_ANCHOR"});
      }

      // The locid columns are widened to 20 and the name columns to 46.
      _dbHelper.alterVarcharColumnLength("yard_swap_history", "src_plan_pos_locid", 20);
      _dbHelper.alterVarcharColumnLength("yard_swap_history", "src_last_known_pos_locid", 20);
      _dbHelper.alterVarcharColumnLength("yard_swap_history", "trgt_plan_pos_locid", 20);
      _dbHelper.alterVarcharColumnLength("yard_swap_history", "trgt_last_known_pos_locid", 20);

      _dbHelper.alterVarcharColumnLength("yard_swap_history", "src_plan_pos_name", 46);
      _dbHelper.alterVarcharColumnLength("yard_swap_history", "src_last_known_pos_name", 46);
      _dbHelper.alterVarcharColumnLength("yard_swap_history", "trgt_plan_pos_name", 46);
      _dbHelper.alterVarcharColumnLength("yard_swap_history", "trgt_last_known_pos_name", 46);

      // Runs only after the alters succeed. An exception earlier skips this step and goes straight
      // to the log and the collector.
      if (_dbHelper.isDatabaseType(DatabaseType.ORACLE)) {
        createGeometryMetadataIfNeeded("YARD_SWAP_HISTORY", "TRGT_PLAN_POS_ANCHOR");
        createGeometryMetadataIfNeeded("YARD_SWAP_HISTORY", "SRC_LAST_KNOWN_POS_ANCHOR");
        createGeometryMetadataIfNeeded("YARD_SWAP_HISTORY", "SRC_PLAN_POS_ANCHOR");
        createGeometryMetadataIfNeeded("YARD_SWAP_HISTORY", "TRGT_LAST_KNOWN_POS_ANCHOR");
      }
      LOGGER.info("YardUpgradeAction380006 executed Successfully!");
    } catch (BadSqlGrammarException bexp) {
      LOGGER.error(bexp);
      messageCollector.registerExceptions(bexp);
    } catch (Exception exp) {
      LOGGER.error("Problem in increasing length of pos_locid and pos_name columns in the tables of Yard module " + exp);
      messageCollector.registerExceptions(exp);
    } finally {
      LOGGER.setLevel(previousLevel);
    }
    return messageCollector;
  }

  /**
   * These fields are declared after their use. That is legal because static fields are initialised
   * when the class loads, before any instance method runs.
   */
  private static final Integer BUILD_NUMBER = 380006;
  private static final Logger LOGGER = Logger.getLogger(YardUpgradeAction380006.class);
}
