/*
 * Checks that updateGroovy changes a Groovy extension's ext_type from the library type id to the
 * bean-prototype type id. The test seeds an extension named TEST_EXTENSION from a file, then runs
 * the update in one transaction and reads the row back in a second. Last, it deletes the
 * extension. Each step goes through invoke or invokeAndGet, which run work in a system-user
 * PersistenceTemplate that throws on error.
 */
package com.talbero.yard.upgrade;

import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.extension.ExtensionTestUtils;
import com.talbero.extension.business.Extension;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.extension.FrameworkExtensionTypes;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.optimization.util.OptimizationTestUtils;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Test;

public class YardUpgradeAction360001SaTestSuite extends BaseArgoTestCase {

    public static final String TEST_EXTENSION = "TestSolveStrategyStub";
    public static final String TEST_EXTENSION_FILE = "testdata/groovy/TestSolveStrategyStub.groovy";

    public YardUpgradeAction360001SaTestSuite(String inS) {
        super(inS);
    }

    @Test
    public void testExtUpdateIfExtTypeNotPrototype() {

        YardUpgradeAction360001 upgradeAction = new YardUpgradeAction360001();

        // Seeding with LIBRARY means the later BEAN_PROTOTYPE assertion passes only if the update
        // really changed the row. The extension is scoped to the parent coordinate of the yard
        // test user context.
        getTestExtension(FrameworkExtensionTypes.LIBRARY.getTypeId());

        invoke(() -> {

            // get(0) needs at least one match, which the seeding above supplies.
            Extension ext = (Extension) Extension.findExtensions(TEST_EXTENSION).get(0);
            assertEquals("ext type not updated", FrameworkExtensionTypes.LIBRARY.getTypeId(), ext.getExtType());

            upgradeAction.updateGroovy(TEST_EXTENSION);

        });

        // The check runs in a second invoke, after the transaction that held the update has
        // finished.
        invoke(() -> {

            Extension ext = (Extension) Extension.findExtensions(TEST_EXTENSION).get(0);
            assertEquals("ext type not updated", FrameworkExtensionTypes.BEAN_PROTOTYPE.getTypeId(), ext.getExtType());
        });

        // A failed assertion skips this cleanup, since it is not in a finally block.
        deleteExtension();

    }

    private Long getTestExtension(String inExtType) {
        return invokeAndGet(() -> {
            // The path is relative to the working directory the test runs in.
            String content = OptimizationTestUtils.getFileContent(new File(TEST_EXTENSION_FILE));
            return Extension.createOrUpdate(TEST_EXTENSION, ExtensionLanguageEnum.GROOVY, inExtType, content.getBytes(), getTestUserContextAtYrd1111().getScopeCoordinate().getParentCoordinate()).getExtGkey();
        });
    }

    private void deleteExtension() {
        invoke(() -> {
            ExtensionTestUtils.deleteExtension(TEST_EXTENSION);
        });
    }

    /**
     * throwIfError makes a failure inside the callable throw instead of being returned quietly.
     * The unchecked cast hands back the callable's result as T.
     */
    public static <T> T invokeAndGet(Callable<T> inCallable) {
        return (T) new PersistenceTemplate(UserContextUtils.getSystemUserContext()).throwIfError().invokeCallable(inCallable).getResult();
    }

    public static void invoke(Runnable inRunnable) {
        // Executors.callable wraps the Runnable as a Callable that returns null.
        invokeAndGet(Executors.callable(inRunnable));
    }
}
