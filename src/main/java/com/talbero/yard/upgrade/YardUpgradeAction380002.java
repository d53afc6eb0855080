/*
 * Upgrade step for build 380002 that removes a fixed set of code extensions directly in the
 * database. upgradeTask creates a collector, runs deleteSystemCodeExtensions over the names from
 * getCodeExtensionsToDelete, and records any exception as a wrapped message instead of throwing
 * it. For each name, rows in opt_problem_solution and opt_probtype_ext that point at the extension
 * are deleted before the frm_extension row itself.
 */
package com.talbero.yard.upgrade;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;

/**
 * YardUpgradeAction380002
 * <p>
 * This is to delete system group code extension of yard block optimization solve stratergies
 * </p>
 */
public class YardUpgradeAction380002 extends AbstractUpgradeAction {

  private static final Integer BUILD_NUMBER = 380002;
  private static final Logger LOGGER = Logger.getLogger(YardUpgradeAction380002.class);

  /**
   * Names removed in production; tests swap in other names by overriding
   * getCodeExtensionsToDelete.
   */
  private static final String[] CODE_EXTENSIONS_TO_DELETE = {
      "IntraBlockDecker34SolveStrategy",
      "RehandleDecker34SolveStrategy"
  };

  @Override
  public Integer getBuildNumber() {
    return BUILD_NUMBER;
  }

  @Override
  public MessageCollector upgradeTask() {
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    LOGGER.info(" :Upgrade " + BUILD_NUMBER + " begin: ");

    // One try covers the whole list, so an exception on any name stops the loop and later names
    // are not processed; the caller sees the failure only as a message in mc.
    try {
      deleteSystemCodeExtensions(getCodeExtensionsToDelete());
    } catch (Exception e) {
      mc.appendMessage(BizFailure.wrap(e));
    }

    return mc;
  }

  /**
   * Used by tests to specify the extensions to delete
   */
  String[] getCodeExtensionsToDelete() {
    return CODE_EXTENSIONS_TO_DELETE;
  }

  /**
   * Delete system code extensions in the given list
   *
   * @param inCodeExtensionNameList List of code extension names to delete
   */
  private void deleteSystemCodeExtensions(String[] inCodeExtensionNameList) {
    DatabaseHelper helper = (DatabaseHelper) Roastery.getBean("dbHelper");

    for (String codeExtensionName : inCodeExtensionNameList) {

      // Both dependent deletes find their rows through a subquery on frm_extension by name, so
      // they must run before the extension row is removed; afterwards the subquery would match
      // nothing and those rows would stay. A name with no extension matches no rows and deletes
      // nothing.
      String deleteProblemSolutionQuery = "DELETE FROM opt_problem_solution WHERE strategy_gkey IN (" +
          "SELECT ext_gkey FROM frm_extension WHERE ext_name = '" + codeExtensionName + "')";
      LOGGER.debug("Delete Problem Solution query :" + deleteProblemSolutionQuery);
      helper.execute(deleteProblemSolutionQuery);

      String deleteProblemTypeExtensionQuery = "DELETE FROM opt_probtype_ext WHERE ext_gkey IN (" +
          "SELECT ext_gkey FROM frm_extension WHERE ext_name = '" + codeExtensionName + "')";
      LOGGER.debug("Delete Problem Solution query :" + deleteProblemTypeExtensionQuery);
      helper.execute(deleteProblemTypeExtensionQuery);

      String deleteExtensionQuery = "DELETE FROM frm_extension WHERE ext_name = '" + codeExtensionName + "'";
      LOGGER.debug("Delete Extension query :" + deleteExtensionQuery);
      helper.execute(deleteExtensionQuery);
    }
  }

}
