/*
 * Upgrade step for build 380005 that removes each extension named in CODE_EXTENSIONS_TO_DELETE by
 * deleting its frm_extension row through the dbHelper bean. Failures are not thrown: upgradeTask
 * wraps any exception with BizFailure and returns it in the collector.
 */
package com.talbero.yard.upgrade;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;

public class YardUpgradeAction380005 extends AbstractUpgradeAction {

  private static final Integer BUILD_NUMBER = 380005;
  private static final Logger LOGGER = Logger.getLogger(YardUpgradeAction380005.class);

  /**
   * Package-visible so the test suite can create and verify the same two names.
   */
  static final String[] CODE_EXTENSIONS_TO_DELETE = {
          "YardStowStackValidator",
          "YardStowStackOccupancyValidator",
  };

  @Override
  public Integer getBuildNumber() {
    return BUILD_NUMBER;
  }

  @Override
  public MessageCollector upgradeTask() {
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    LOGGER.info(" :Upgrade " + BUILD_NUMBER + " begin: ");

    try {
      deleteExtensions();
    } catch (Exception e) {
      mc.appendMessage(BizFailure.wrap(e));
    }

    return mc;
  }

  private void deleteExtensions() {
    DatabaseHelper helper = (DatabaseHelper) Roastery.getBean("dbHelper");
    // Deletes by exact name, one statement per entry; an absent name deletes nothing, and an
    // exception ends the loop before any remaining name.
    for (String codeExtensionName : CODE_EXTENSIONS_TO_DELETE) {
      String deleteExtensionQuery = "DELETE FROM frm_extension WHERE ext_name = '" + codeExtensionName + "'";
      LOGGER.debug("Delete Extension query :" + deleteExtensionQuery);
      helper.execute(deleteExtensionQuery);
    }
  }
}
