/*
 * Upgrade step for build 302003 that rewrites the stored path space of each graph path whose
 * owning bin is a yard model. Inside a persistence callback run under the system user context, it
 * lists all yard models and queries each one's graph paths for just their key and current path
 * space. It then loads each path by key and passes that same geometry back to updatePathSpace.
 * Failures are logged and added to the returned MessageCollector instead of being thrown.
 */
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
 * Update Graph path space
 */
public class YardUpgradeAction302003 extends SpatialUpgradeActionBase {

	public YardUpgradeAction302003() {
	}

	@Override
	public Integer getBuildNumber() {
		return BUILD_NUMBER;
	}

	/**
	 * Update the path space of all graph paths owned by yard models
	 */
	@Override
	public MessageCollector upgradeTask() {

		Level previousLevel = LOGGER.getLevel();
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		LOGGER.setLevel(Level.INFO);

		LOGGER.info("Upgrade YardUpgradeAction302003 begin");
		try {

			PersistenceTemplate pt = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
			// The collector returned by invoke replaces the one built above; if invoke throws, the
			// earlier collector is the one that records the exception.
			messageCollector = pt.invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction()
				{
					List<YardBinModel> yardBinModels = YardBinModel.findAllYardModels();

					// Only the key and the path space are fetched, which is all the loop below
					// reads from each result row.
					MetafieldIdList requiredFields = new MetafieldIdList();
					requiredFields.add(GraphField.GRE_GKEY);
					requiredFields.add(GraphField.GRE_PATH_SPACE);

					for (YardBinModel yardBinModel : yardBinModels) {

						QueryResult qr = GraphPath.getAllGraphPathsFromOwningBin(yardBinModel.getAbnGkey(), requiredFields);
						if (qr.getTotalResultCount() > 0) {
							for (int i = 0; i < qr.getTotalResultCount(); i++) {
								Serializable graphPathGkey = (Serializable) qr.getValue(i, GraphField.GRE_GKEY);
								Geometry pathSpace = (Geometry) qr.getValue(i, GraphField.GRE_PATH_SPACE);
								// The path is loaded by its key through Hibernate, so
								// updatePathSpace is called on the entity and not on the query
								// row.
								GraphPath graphPath = (GraphPath) HibernateApi.getInstance().load(GraphPath.class, graphPathGkey);
								graphPath.updatePathSpace(pathSpace);
							}

						}
					}
				}
			});

			LOGGER.info("Upgrade YardUpgradeAction302003 end");
		} catch (Exception upgradeException) {
			LOGGER.error("upgradeTask for action YardUpgradeAction302003: failed upgrade - " + upgradeException.getMessage());
			messageCollector.registerExceptions(upgradeException);
		} finally {
			LOGGER.setLevel(previousLevel);
		}
		return messageCollector;
	}

	private static final int BUILD_NUMBER = 302003;
	private static final Logger LOGGER = Logger.getLogger(YardUpgradeAction302003.class);
}
