/*
 * At startup, reads the gkeys of all yards whose life cycle state is ACTIVE in one persistence
 * transaction under the system user context. It then fires one YardInventoryMapInitJob per yard,
 * with that gkey as the job parameter. Each job looks up the map for its gkey through the
 * yardInventoryMapProvider bean and calls init on it, so the caches are built inside those jobs
 * rather than inside initialize.
 */
package com.talbero.yard.business;

import com.talbero.argo.ArgoField;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.context.server.IServerConfig;
import com.talbero.framework.portal.context.server.service.AbstractLifecycleService;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.quartz.QuartzJobDetail;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A life cycle service for the framework.
 * <p>
 * This service will run on startup, asynchronously, and initialize all the yard caches.
 */
public class YardLifecycleService extends AbstractLifecycleService {

  private static final Logger LOGGER = Logger.getLogger(YardLifecycleService.class);

  /**
   * Initializes a job for each active yard.
   * <p>
   * {@inheritDoc}
   */
  public void initialize(IServerConfig inConfig) {
    LOGGER.info("initialize: Create YardInventoryMapInitJob quartz jobs for each active yard.");
    // The list is declared final so the anonymous callback can add to it; the jobs are fired only
    // after the transaction has finished.
    final List<Serializable> yardKeys = new ArrayList<Serializable>();
    PersistenceTemplate pt = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
    pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        DomainQuery dq = QueryUtils.createDomainQuery("Yard");
        dq.addDqField(ArgoField.YRD_GKEY);
        dq.addDqPredicate(PredicateFactory.eq(ArgoField.YRD_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
        QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
        // A null result leaves the list empty, which leads to the no-yards message below.
        if (qr != null) {
          for (int y = 0; y < qr.getTotalResultCount(); y++) {
            yardKeys.add((Serializable)qr.getValue(y, ArgoField.YRD_GKEY));
          }
        }
      }
    });

    int numJobsStarted = 0;
    LOGGER.info("initialize: Found " + yardKeys.size() + " active yards.");
    for (Serializable yardPrimaryKey : yardKeys) {
      // The appended current milliseconds give a later startup's job for the same yard a different
      // name; for example, gkey 42 gives yardInventoryMapInit.42. followed by the time in
      // milliseconds.
      String uniqueJobName =
              "yardInventoryMapInit."
              // yard primary key 
              + yardPrimaryKey.toString() +
              '.' +
                      // unique job name needs date appended
              Long.toString(System.currentTimeMillis());
      LOGGER.info("initialize: Starting YardInventoryMapInitJob for yard gkey=" + yardPrimaryKey + ", quartz job name = " + uniqueJobName);
      QuartzJobDetail qj = new QuartzJobDetail(uniqueJobName, YardInventoryMapInitJob.class);
      // YardInventoryMapInitJob reads this key from its JobDataMap to find which yard's map to
      // initialize.
      qj.setJobParm(YardInventoryMapInitJob.JOB_YARD_KEY, yardPrimaryKey);
      qj.fire();
      numJobsStarted++;
    }

    if (numJobsStarted == 0) {
      LOGGER.info("initialize: No yards were in a state requiring a YardInventoryMapInitJob to be created.");
    }
    LogUtils.forceLogAtInfo(LOGGER, "initialize: Complete.");
  }
}
