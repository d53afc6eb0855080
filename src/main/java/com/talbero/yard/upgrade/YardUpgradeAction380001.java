/*
 * Deletes the system-level row for one code extension name from frm_extension. upgradeTask takes
 * the name from getCodeExtensionToDelete and runs a DELETE through the dbHelper bean. Any
 * exception is wrapped as a BizFailure in the returned collector rather than thrown. Only rows
 * whose ext_scope_gkey is null are removed, so scoped rows with the same name stay.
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
 * Delete YardHealthLogger system code extension.
 */

public class YardUpgradeAction380001 extends AbstractUpgradeAction {

    private static final Integer BUILD_NUMBER = 380001;
    private static final Logger LOGGER = Logger.getLogger(YardUpgradeAction380001.class);
    private static final String CODE_EXTENSION_TO_DELETE = "YardHealthLogger";

    @Override
    public Integer getBuildNumber() {
        return BUILD_NUMBER;
    }

    @Override
    public MessageCollector upgradeTask() {
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        LOGGER.info(" :Upgrade " + BUILD_NUMBER + " begin: ");

        try {
            deleteSystemCodeExtension(getCodeExtensionToDelete());
        } catch (Exception e) {
            // The failure is recorded, and the upgrade still returns normally.
            mc.appendMessage(BizFailure.wrap(e));
        }

        return mc;
    }

    /**
     * Non-private, so code in this package can call or override it to target another name.
     * upgradeTask reads the name only through this method.
     */
    String getCodeExtensionToDelete() {
        return CODE_EXTENSION_TO_DELETE;
    }


    private void deleteSystemCodeExtension(String inCodeExtensionName) {
        // If no row matches, the DELETE affects zero rows and no message is added.
        String deleteQuery = "DELETE FROM frm_extension WHERE ext_name = '" + inCodeExtensionName + "' AND ext_scope_gkey IS NULL";
        LOGGER.debug("Delete query :" + deleteQuery);
        DatabaseHelper helper = (DatabaseHelper) Roastery.getBean("dbHelper");
        helper.execute(deleteQuery);
    }
}
