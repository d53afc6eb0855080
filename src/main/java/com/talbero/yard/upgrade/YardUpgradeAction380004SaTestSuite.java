/*
 * Round-trip test for YardUpgradeAction380004. It first runs the upgrade so none of the target
 * extensions exist, then creates each name from the upgrade's own list with the same Groovy body
 * and checks that they exist. It then runs the upgrade again and checks that they are gone. Every
 * database check goes through invoke, and each upgrade run passes its collector to
 * assertTrueResponseSuccess.
 */
package com.talbero.yard.upgrade;

import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.extension.business.Extension;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.scope.ScopeCoordinates;

import java.util.List;
import java.util.concurrent.Executors;

public class YardUpgradeAction380004SaTestSuite extends BaseArgoTestCase {

  /**
   * One Groovy body shared by every created extension; its class name is not tied to the extension
   * names.
   */
  static final String SOME_GROOVY_SNIPPET = "import com.talbero.external.argo.AbstractGroovyJobCodeExtension\n" +
      "\n" +
      "class IntraBlockDecker34SolveStrategyTest extends AbstractGroovyJobCodeExtension{\n" +
      "    void method() {\n" +
      "        println(\"IntraBlockDecker34SolveStrategyTest\")\n" +
      "    }\n" +
      "}";

  public YardUpgradeAction380004SaTestSuite(String inS) {
    super(inS);
  }

  public void testDeleteExtensions() {
    // Upgrade makes sure that the extensions don't exist before its creation
    runUpgradeAction();

    // Create the extensions
    invoke(() -> {
      for (String extName : YardUpgradeAction380004.CODE_EXTENSIONS_TO_DELETE) {
        Extension.createOrUpdateAtHighLevel(extName, ExtensionLanguageEnum.GROOVY, "GROOVY_JOB_CODE_EXTENSION",
                SOME_GROOVY_SNIPPET.getBytes(), ScopeCoordinates.GLOBAL_SCOPE);
      }
    });

    assertExtensionsExist(true);

    runUpgradeAction();

    assertExtensionsExist(false);
  }

  void assertExtensionsExist(boolean inExist) {
    invoke(() -> {
      for (String extName : YardUpgradeAction380004.CODE_EXTENSIONS_TO_DELETE) {
        List<Extension> extensions = Extension.findExtensions(extName);
        // With inExist true the list must be non-empty (isEmpty false equals !true); with false it
        // must be empty.
        assertEquals(!inExist, extensions.isEmpty());
      }
    });
  }

  void runUpgradeAction() {
    YardUpgradeAction380004 upgradeAction = new YardUpgradeAction380004();
    MessageCollector mc = upgradeAction.upgradeTask();
    assertTrueResponseSuccess(mc);
  }

  /**
   * Runs the Runnable as a Callable in a PersistenceTemplate built for the system user context,
   * with throwIfError set.
   */
  void invoke(Runnable inRunnable) {
    new PersistenceTemplate(UserContextUtils.getSystemUserContext())
            .throwIfError()
            .invokeCallable(Executors.callable(inRunnable));
  }
}
