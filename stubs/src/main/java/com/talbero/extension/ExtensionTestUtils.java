/* Stand-in for the platform's com.talbero.extension.ExtensionTestUtils, which is not in this tree. */
package com.talbero.extension;

import com.talbero.extension.business.Extension;
import com.talbero.framework.persistence.HibernateApi;

/**
 * Test helpers for code extensions.
 */
public class ExtensionTestUtils {

    private ExtensionTestUtils() {
    }

    /** Deletes the extensions with that name (at every scope). */
    public static void deleteExtension(String inName) {
        for (Extension extension : Extension.findExtensions(inName)) {
            HibernateApi.getInstance().delete(extension);
        }
        HibernateApi.getInstance().flush();
    }
}
