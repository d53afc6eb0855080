/*
 * Sets the ext_type of each named Groovy extension row in frm_extension to the bean-prototype type
 * id, with one UPDATE per name run through the dbHelper bean. upgradeTask walks the name list and
 * calls updateGroovy for each name. A failure on one name is wrapped and appended to the
 * collector, and the loop then goes on to the next name. Rows are matched on ext_name alone, so
 * every scope's copy of a name is changed.
 */
package com.talbero.yard.upgrade;

import com.google.common.collect.Lists;
import com.talbero.extension.type.IExtensionTypeId;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.extension.FrameworkExtensionTypes;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Update YardStowStackOccupancyValidator and YardStowStackValidator groovy type to BEAN_PROTOTYPE
 *
 */
public class YardUpgradeAction360001 extends AbstractUpgradeAction {

    private static final Integer BUILD_NUMBER = 360001;

    private static final Logger LOGGER = Logger.getLogger(YardUpgradeAction360001.class);
    /**
     * The updates run in list order, and each name has its own try block.
     */
    private static final List<String> GROOVIES_TO_UPDATE = Lists.newArrayList(
            "YardStowStackOccupancyValidator",
            "YardStowStackValidator"
    );
    /**
     * The value written into ext_type is this constant's getTypeId(), so changing it changes every
     * row the action updates.
     */
    private static final IExtensionTypeId EXT_TYPE = FrameworkExtensionTypes.BEAN_PROTOTYPE;

    @Override
    public Integer getBuildNumber() {
        return BUILD_NUMBER;
    }

    @Nullable
    @Override
    public MessageCollector upgradeTask() {
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        LOGGER.info(" :Upgrade " + BUILD_NUMBER + " begin: ");

        for (String groovy : GROOVIES_TO_UPDATE) {
            try {
                // An exception here becomes a BizFailure message, so the returned collector can
                // hold one message per failed name.
                updateGroovy(groovy);
            }catch (Exception e) {
                mc.appendMessage(BizFailure.wrap(e));
            }
        }
        return mc;
    }

    /**
     * Package-private so the test suite in this package can call it directly. Unlike the delete in
     * YardUpgradeAction380001, the WHERE clause has no scope filter.
     */
    void updateGroovy(String inGroovyName) {
        String updateQuery = "UPDATE frm_extension set ext_type = '" + EXT_TYPE.getTypeId() + "' " + "where " + "ext_name = '" + inGroovyName + "'";
        LOGGER.debug("Update query :" + updateQuery);
        // The helper is fetched from the Roastery bean "dbHelper" on every call, not taken from
        // the inherited _dbHelper field.
        DatabaseHelper helper = (DatabaseHelper) Roastery.getBean("dbHelper");
        helper.execute(updateQuery);
    }
}
