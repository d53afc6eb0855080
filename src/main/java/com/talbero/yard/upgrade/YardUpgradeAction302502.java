package com.talbero.yard.upgrade;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.model.graph.GraphPath;
import com.talbero.spatial.upgrade.SpatialUpgradeActionBase;
import com.talbero.yard.business.model.YardBinModel;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * In this upgrade : This upgrades updates all the geometric data in graph_path.path_space
 * which is a geometry of LineString data type.
 */
public class YardUpgradeAction302502 extends SpatialUpgradeActionBase{

    /**
     * Must differ from every other action's build number, since the upgrade manager runs each
     * action once by this value.
     */
    private static final int BUILD_NUMBER  = 302502;
    private static final Logger LOGGER = Logger.getLogger(YardUpgradeAction302502.class);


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
        LOGGER.info("Upgrade YardUpgradeAction302502 begin");
        try {
            PersistenceTemplate pt = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
            // The collector from the transaction replaces the one made above, so any failures
            // reported by the persistence template are what get returned.
            messageCollector = pt.invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {

                    // All yard models are handled in one transaction, so a failure on any path
                    // means no path is updated.
                    List<YardBinModel> yardBinModels = YardBinModel.findAllYardModels();
                    MetafieldIdList requiredFields = new MetafieldIdList();
                    requiredFields.add(GraphField.GRE_GKEY);
                    requiredFields.add(GraphField.GRE_PATH_SPACE);
                    for (YardBinModel yardBinModel : yardBinModels) {
                        //        Load graph path associated with the model.
                        QueryResult qr = GraphPath.getAllGraphPathsFromOwningBin(yardBinModel.getAbnGkey(), "PRIMARY", requiredFields);
                        // An empty result skips the model, because the loop below does not run.
                        if (qr.getTotalResultCount() > 0) {
                            for (int i = 0; i < qr.getTotalResultCount(); i++) {
                                // Row values are read by index up to the total result count, which
                                // assumes every matching row is held in this result.
                                Serializable graphPathGkey = (Serializable) qr.getValue(i, GraphField.GRE_GKEY);
                                Geometry pathSpace = (Geometry) qr.getValue(i, GraphField.GRE_PATH_SPACE);
                                GraphPath graphPath = (GraphPath) HibernateApi.getInstance().load(GraphPath.class, graphPathGkey);
                                // Writes the geometry just read back through the entity, so the
                                // stored path space goes through the entity's own update.
                                graphPath.updatePathSpace(pathSpace);
                            }
                        }
                    }
                }
            });
            LOGGER.info("Upgrade YardUpgradeAction302502 end");
        } catch (Exception upgradeException) {
            LOGGER.error("upgradeTask for action YardUpgradeAction302502: failed upgrade - " + upgradeException.getMessage());
            messageCollector.registerExceptions(upgradeException);
            return messageCollector;
        } finally {
            LOGGER.setLevel(previousLevel);
        }
        return messageCollector;
    }
}
