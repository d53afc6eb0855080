/* Stand-in for the platform's purge run (the scheduled job that purges each module's old data through its purge manager), which is not in this tree. */
package com.talbero.framework.purge;

import com.talbero.framework.business.model.AbstractPurgeManager;
import com.talbero.framework.business.model.PurgeQuery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.context.server.IServerConfig;
import com.talbero.framework.portal.context.server.service.AbstractLifecycleService;
import com.talbero.framework.quartz.QuartzJobDetail;
import com.talbero.framework.quartz.triggers.TriggerHelper;
import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;

import java.util.List;
import java.util.Map;

/**
 * Schedules the purge job at start: at once and then daily, it runs the purge queries of every purge manager bean
 * (cutoffs counted back from the run's time) and deletes from the store what each finds, one transaction per query.
 */
public class PurgeLifecycleService extends AbstractLifecycleService {
    public static final String PURGE_JOB = "purge";
    private static final long DAY_MILLIS = 24L * 60L * 60L * 1000L;
    private static final Logger LOGGER = Logger.getLogger(PurgeLifecycleService.class);

    @Override
    public void initialize(IServerConfig inConfig) {
        QuartzJobDetail job = new QuartzJobDetail(PURGE_JOB, PurgeJob.class);
        job.setTrigger(TriggerHelper.makeSecondlyTriggerInMillis(PURGE_JOB + ".trigger", job.getGroup(), DAY_MILLIS));
        job.fire();
        LOGGER.info("initialize: purge job scheduled");
    }

    /** One purge run. */
    public static class PurgeJob implements Job {
        @Override
        public void execute(JobExecutionContext inContext) {
            UserContext uc = UserContextUtils.getSystemUserContext();
            long now = System.currentTimeMillis();
            for (AbstractPurgeManager manager : PortalApplicationContext.getApplicationContext().getBeansOfType(AbstractPurgeManager.class).values()) {
                for (Map.Entry<String, PurgeQuery> purge : manager.getPurgeQueries(uc, now).entrySet()) {
                    int[] deleted = {0};
                    new PersistenceTemplate(uc).invoke(new CarinaPersistenceCallback() {
                        @Override
                        protected void doInTransaction() {
                            List<?> found = HibernateApi.getInstance().findEntitiesByDomainQuery(purge.getValue().getDomainQuery());
                            for (Object entity : found) {
                                HibernateApi.getInstance().delete(entity, true);
                            }
                            deleted[0] = found.size();
                        }
                    });
                    LOGGER.info("purge " + purge.getKey() + ": " + deleted[0] + " deleted");
                }
            }
        }
    }
}
