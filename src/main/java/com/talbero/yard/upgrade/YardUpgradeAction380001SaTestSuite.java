/*
 * Checks that YardUpgradeAction380001 removes a named code extension. The test creates a global
 * Groovy job extension and confirms it can be found. It then runs the upgrade through a subclass
 * aimed at that name, expects an empty message collector, and confirms the extension is gone. Each
 * database step runs inside its own invoke call.
 */
package com.talbero.yard.upgrade;

import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.extension.business.Extension;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.scope.ScopeCoordinates;

import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Assert;
import org.junit.Test;

public class YardUpgradeAction380001SaTestSuite extends BaseArgoTestCase {
  
  private static final String TEST_EXTENSION_NAME = "YardHealthLoggerTest";

  /**
   * Groovy source stored as the extension's content; its class name matches TEST_EXTENSION_NAME.
   */
  private static final String TEST_EXTENSION_BODY = "import com.talbero.external.argo.AbstractGroovyJobCodeExtension\n" +
                        "\n" +
                        "class YardHealthLoggerTest extends AbstractGroovyJobCodeExtension{\n" +
                        "    void method() {\n" +
                        "        println(\"YardHealthLoggerTest\")\n" +
                        "    }\n" +
                        "}";

  public YardUpgradeAction380001SaTestSuite(String inS) {
    super(inS);
  }

  @Test
  public void testUpgradeTask() {
    //Create an extension with extension name
    invoke(() -> {
      Extension.createOrUpdateAtHighLevel(TEST_EXTENSION_NAME, ExtensionLanguageEnum.GROOVY, "GROOVY_JOB_CODE_EXTENSION",
          TEST_EXTENSION_BODY.getBytes(), ScopeCoordinates.GLOBAL_SCOPE);
    });
    // Verify the extension exists
    invoke(() -> {
      List<Extension> extensionList = Extension.findExtensions(TEST_EXTENSION_NAME);
      Assert.assertFalse(extensionList.isEmpty());
    });

    YardUpgradeAction380001 upgradeAction = new YardUpgradeAction380001Tester();
    // The upgrade runs outside invoke, unlike the steps around it; containsMessage() must be false
    // for the test to pass.
    MessageCollector mc = upgradeAction.upgradeTask();
    Assert.assertFalse(mc.containsMessage());

    //Verify the extension deleted or not
   invoke(() -> {
      List<Extension> extensionList = Extension.findExtensions(TEST_EXTENSION_NAME);
      Assert.assertTrue(extensionList.isEmpty());
    });
  }
  
  /**
   * Overrides the name the upgrade deletes, so the run targets only the extension this test
   * created.
   */
  private static class YardUpgradeAction380001Tester extends YardUpgradeAction380001 {
    @Override
    String getCodeExtensionToDelete() {
      return TEST_EXTENSION_NAME;
    }
  }

  /**
   * Executors.callable wraps the Runnable in a Callable that returns null after running it, and
   * hands it to the invokeAndGet helper of YardUpgradeAction360001SaTestSuite.
   */
  static void invoke(Runnable inRunnable) {
    YardUpgradeAction360001SaTestSuite.invokeAndGet(Executors.callable(inRunnable));
  }
}
