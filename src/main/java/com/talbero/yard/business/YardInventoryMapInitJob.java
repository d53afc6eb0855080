package com.talbero.yard.business;

import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.yard.portal.IYardInventoryMap;
import com.talbero.yard.portal.IYardInventoryMapProvider;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * YardInventoryMapInitJob - A quartz job which initializes a YardInventoryMap instance.
 */
public class YardInventoryMapInitJob implements Job
{

  public static final String JOB_YARD_KEY = "yardKey";

  private static final Logger LOGGER = Logger.getLogger(YardInventoryMapInitJob.class);

  /**
   * Instantiates a Yard map instance and calls init() on it.
   *
   * @param inJobExecutionContext job context
   * @throws org.quartz.JobExecutionException
   *          on job exception
   */
  public void execute(JobExecutionContext inJobExecutionContext) throws JobExecutionException
  {

    // The yard key is placed in the job data by YardLifecycleService under JOB_YARD_KEY.
    JobDataMap jobDataMap = inJobExecutionContext.getJobDetail().getJobDataMap();
    Serializable yardPrimaryKey = (Serializable)jobDataMap.get(JOB_YARD_KEY);
    IYardInventoryMapProvider mapProvider = (IYardInventoryMapProvider)PortalApplicationContext.getBean("yardInventoryMapProvider");
    // getMap creates the map when it is absent, so with the shown provider the null branch is
    // reached only if another provider returns null.
    IYardInventoryMap map = mapProvider.getMap(yardPrimaryKey);
    if (map == null)
    {
      LOGGER.error("Could not create an instance of map[gkey=" + yardPrimaryKey + "].");
    }
    else
    {
      map.init();
    }
  }

}
