/*
 * At startup, on any node whose cluster type is not "CenterNode", asks the graph path matrix
 * manager to build the "PRIMARY" matrix for every active yard model whose yard is ready and whose
 * facility holds one of three licensed features. Models that are already cached are skipped.
 * initialize opens a transaction under the system user and calls loadGraphPathMatrix inside it.
 * That method uses hasValidLicenseForFacility and isGraphPathCached as gates before the manager
 * call. The manager is fetched by bean name on each use.
 */
package com.talbero.yard.portal.service;

import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.carina.diagnostic.business.ClusterService;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.context.server.IServerConfig;
import com.talbero.framework.portal.context.server.service.AbstractLifecycleService;
import com.talbero.security.license.ILicenseManager;
import com.talbero.security.license.feature.FeatureIdFactory;
import com.talbero.security.portal.SecurityBeanUtils;
import com.talbero.spatial.business.api.IGraphPathMatrixManager;
import com.talbero.yard.business.model.YardBinModel;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * This lifecycle service is to load the graph path matrix
 */
public class GraphPathMatrixLifecycleService extends AbstractLifecycleService {

    public boolean abortOnInitError() {
        return false;
    }

    /**
     * Loads the graph path matrix in a system user transaction, unless this is the center node.
     *
     * @param inConfig server configuration
     */
    public void initialize(IServerConfig inConfig) {

        LOGGER.info("GraphPathMatrixLifecycleService : initialize");
        // The system user context lets the loading run without any logged-in user; the template
        // uses it for the transaction.
        UserContext userContext = UserContextUtils.getSystemUserContext();
        PersistenceTemplate template = new PersistenceTemplate(userContext);

        template.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // Putting the literal first means a null node type does not throw; a null type is
                // treated as a non-center node and loads.
                if (!("CenterNode".equals(ClusterService.getClusterNodeType()))) {
                    LOGGER.info("GraphPathMatrix loading : START");
                    loadGraphPathMatrix();
                    LOGGER.info("GraphPathMatrix loading : END");
                }
                else {
                    // This branch is reached only when the node type equals "CenterNode"; the type
                    // is read a second time for the message.
                    LOGGER.info("this is not a cluster node, Cluster type - " + ClusterService.getClusterNodeType());
                }

            }
        });

    }

    /**
     * Caches the graph path matrix of every active yard model whose yard is ready and licensed
     */
    protected void loadGraphPathMatrix() {

        // All models are returned, including inactive ones; the filtering happens per model below.
        for (YardBinModel yardBinModel : YardBinModel.findAllYardModels()) {
            Yard yard = yardBinModel.getYrdmdlOwningYard();
            if (yardBinModel.getYrdmdlIsActive() && yard.isReady()) {
                Facility facility = yard.getYrdFacility();
                // The license check runs before the cache check, so an unlicensed facility is
                // never loaded even when its matrix is not cached.
                boolean hasLicense = hasValidLicenseForFacility(facility);
                if (!hasLicense) {
                    LOGGER.info("Graph path is not loaded for facility - " + facility + " in the " + yardBinModel
                            + ", KALMAR_EAI_AUTOSTRAD/AUTOMATION/AUTOMATED license is missing");
                    continue;
                }
                if (!isGraphPathCached(yardBinModel)) {
                    LOGGER.info("Started caching graph path matrix for " + yardBinModel);
                    // The returned matrix is not kept here. The call is made only so the manager
                    // holds the matrix under "PRIMARY", the same key that isGraphPathCached
                    // checks.
                    getGraphPathMatrixManager().getGraphPathMatrix(yardBinModel, "PRIMARY");
                    LOGGER.info("Finished caching graph path matrix for " + yardBinModel);
                }
                else {
                    LOGGER.info("Graph path matrix for " + yardBinModel + " already cached");
                }
            }
            else {
                // Both flags are logged because either one, or both, can be the reason for
                // skipping.
                LOGGER.info(yardBinModel + " is active - " + yardBinModel.getYrdmdlIsActive() + " or yard is ready - "
                        + yard.isReady());
            }
        }

    }

    private boolean hasValidLicenseForFacility(@NotNull Facility inFacility) {
        // Any one of these three features is enough, since the manager is asked whether any of
        // them is licensed for the facility's primary key.
        String[] features = new String[]{FeatureIdFactory.valueOf("AUTOMATION").getFeatureId(),
                FeatureIdFactory.valueOf("AUTOMATED").getFeatureId(),
                FeatureIdFactory.valueOf("KALMAR_EAI_AUTOSTRAD").getFeatureId()};
        ILicenseManager licenseManager = SecurityBeanUtils.getLicenseManager();
        return licenseManager.isAnyFeatureLicensedForFacility(inFacility.getPrimaryKey(), features);
    }

    /**
     * Check if the graph path matrix is cached
     *
     * @param inYardBinModel yard bin model to check
     * @return true if the graph path matrix is in the cache
     */
    protected boolean isGraphPathCached(YardBinModel inYardBinModel) {
        // The "PRIMARY" key must match the one used when loading, or cached models would be loaded
        // again.
        return getGraphPathMatrixManager().graphInCache(inYardBinModel, "PRIMARY");
    }

    /**
     * Graph path matrix manager to get the graph path matrix
     *
     * @return IGraphPathMatrixManager
     */
    private IGraphPathMatrixManager getGraphPathMatrixManager() {
        // The bean is looked up again on every call rather than held in a field.
        return (IGraphPathMatrixManager) Roastery.getBean("graphPathMatrixManager");
    }

    private static final Logger LOGGER = Logger.getLogger(GraphPathMatrixLifecycleService.class);
}
