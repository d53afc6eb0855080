package com.talbero.yard.upgrade;

import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.upgrade.SpatialUpgradeActionBase;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.talbero.yard.business.model.NonStackBlock;
import com.talbero.yard.business.model.YardBinModel;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Adds a default CITC logical block for each yard model.
 */
public class YardUpgradeAction310002 extends SpatialUpgradeActionBase {

    private static final int BUILD_NUMBER  = 310002;
    private static final Logger LOGGER = Logger.getLogger(YardUpgradeAction310002.class);

    /**
     * Passed to the block as its icon id when one has to be created.
     */
    private static final Integer DEFAULT_CITC_ICON_ID = 4;
    /**
     * Used both as the block's host name and as its last argument.
     */
    private static final String LOGICAL_BLOCK_CITC_HOST_NAME = "CITC";

    /**
     * Return the version number of this upgrade action. This is used by upgrade manager to ensure each upgrade action is
     * run exactly once, while allowing for multiple upgrade actions to be defined in one "build".
     *
     * @return - upgrade action build number
     */
    @Override
    public Integer getBuildNumber() {
        return BUILD_NUMBER;
    }

    /**
     * The main task of the upgrade action. Returns a MessageCollector containing any failures.
     * @return message collector containing any failures
     */
    @Override
    public MessageCollector upgradeTask() {
        //reset log level since environment may have been set by previous upgrades
        Level previousLevel = LOGGER.getLevel();
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        LOGGER.setLevel(Level.INFO);
        LOGGER.info("Upgrade YardUpgradeAction310002 begin");
        try {
            PersistenceTemplate pt = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
            // The collector returned from the transaction replaces the local one and is what the
            // method returns on success.
            messageCollector = pt.invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    // All models share one transaction, so if creating a block fails for any
                    // model, none is added.
                    List<YardBinModel> yardBinModels = YardBinModel.findAllYardModels();
                    for (YardBinModel yardBinModel : yardBinModels) {
                        // Find-or-create means a model that already has this block keeps it, so a
                        // rerun adds no duplicates.
                        NonStackBlock.findOrCreateLogicalBlock(yardBinModel,
                                LOGICAL_BLOCK_CITC_HOST_NAME, YardBlockPurposeEnum.CITC, DEFAULT_CITC_ICON_ID, LOGICAL_BLOCK_CITC_HOST_NAME);
                    }
                }
            });

            LOGGER.info("Upgrade YardUpgradeAction310002 end");
        } catch (Exception upgradeException) {
            LOGGER.error("upgradeTask for action YardUpgradeAction310002: failed upgrade - " + upgradeException.getMessage());
            messageCollector.registerExceptions(upgradeException);
            return messageCollector;
        } finally {
            LOGGER.setLevel(previousLevel);
        }
        return messageCollector;
    }
}
