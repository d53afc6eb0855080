/*
 * Checks that YardUpgradeAction380002 deletes several code extensions in one run. Two global
 * Groovy job extensions are created under test names and both are confirmed findable. The upgrade
 * then runs through a subclass that returns those names instead of its production list, and the
 * returned collector must hold no messages. Finally both names must give empty search results;
 * index 0 is always the intra-block extension and index 1 the rehandle one.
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

public class YardUpgradeAction380002SaTestSuite extends BaseArgoTestCase {
  /**
   * These names end in Test, so the run removes only these extensions and never touches the names
   * in YardUpgradeAction380002's own list.
   */
  private static final String[] TEST_EXTENSION_NAMES =
      {
          "IntraBlockDecker34SolveStrategyTest",
          "RehandleDecker34SolveStrategyTest"
      };

  public YardUpgradeAction380002SaTestSuite(String inS) {
    super(inS);
  }

  @Test
  public void testUpgradeTask() {
    //Create an extension with extension name
    invoke(() -> {
      // Both extensions are created in the same invoke call, before either is checked.
      Extension.createOrUpdateAtHighLevel(TEST_EXTENSION_NAMES[0], ExtensionLanguageEnum.GROOVY, "GROOVY_JOB_CODE_EXTENSION",
          TEST_EXTENSION_BODY_INTRA_BLOCK_DECKER.getBytes(), ScopeCoordinates.GLOBAL_SCOPE);

      Extension.createOrUpdateAtHighLevel(TEST_EXTENSION_NAMES[1], ExtensionLanguageEnum.GROOVY, "GROOVY_JOB_CODE_EXTENSION",
          TEST_EXTENSION_BODY_REHANDLE_DECKER.getBytes(), ScopeCoordinates.GLOBAL_SCOPE);
    });

    // Verify the extension exists
    invoke(() -> {
      List<Extension> intraBlockDeckerExtensionList = Extension.findExtensions(TEST_EXTENSION_NAMES[0]);
      Assert.assertFalse(intraBlockDeckerExtensionList.isEmpty());

      List<Extension> rehandleDeckerExtensionList = Extension.findExtensions(TEST_EXTENSION_NAMES[1]);
      Assert.assertFalse(rehandleDeckerExtensionList.isEmpty());
    });

    YardUpgradeAction380002 upgradeAction = new YardUpgradeAction380002Tester();
    MessageCollector mc = upgradeAction.upgradeTask();
    // The upgrade catches its own exceptions and adds them as messages, so a failed DELETE shows
    // up here rather than as a thrown exception.
    Assert.assertFalse(mc.containsMessage());

    //Verify the extension deleted or not
    invoke(() -> {
      List<Extension> intraBlockDeckerExtensionList = Extension.findExtensions(TEST_EXTENSION_NAMES[0]);
      Assert.assertTrue(intraBlockDeckerExtensionList.isEmpty());

      List<Extension> rehandleDeckerExtensionList = Extension.findExtensions(TEST_EXTENSION_NAMES[1]);
      Assert.assertTrue(rehandleDeckerExtensionList.isEmpty());
    });
  }


  /**
   * Returns the test array itself, so the upgrade's loop walks the same two names the test
   * created.
   */
  private static class YardUpgradeAction380002Tester extends YardUpgradeAction380002 {
    @Override
    String[] getCodeExtensionsToDelete() {
      return TEST_EXTENSION_NAMES;
    }
  }

  /**
   * Groovy source for the first extension; the second body below differs only in class name and
   * printed text.
   */
  static final String TEST_EXTENSION_BODY_INTRA_BLOCK_DECKER = "import com.talbero.external.argo.AbstractGroovyJobCodeExtension\n" +
      "\n" +
      "class IntraBlockDecker34SolveStrategyTest extends AbstractGroovyJobCodeExtension{\n" +
      "    void method() {\n" +
      "        println(\"IntraBlockDecker34SolveStrategyTest\")\n" +
      "    }\n" +
      "}";

  private static final String TEST_EXTENSION_BODY_REHANDLE_DECKER = "import com.talbero.external.argo.AbstractGroovyJobCodeExtension\n" +
      "\n" +
      "class RehandleDecker34SolveStrategyTest extends AbstractGroovyJobCodeExtension{\n" +
      "    void method() {\n" +
      "        println(\"RehandleDecker34SolveStrategyTest\")\n" +
      "    }\n" +
      "}";

  /**
   * Wraps the Runnable with Executors.callable, giving a Callable that returns null, and passes it
   * to YardUpgradeAction360001SaTestSuite.invokeAndGet.
   */
  static void invoke(Runnable inRunnable) {
    YardUpgradeAction360001SaTestSuite.invokeAndGet(Executors.callable(inRunnable));
  }
}
