/*
 * Checks a resource's health by building a MkioHttpClient from the resource's name and heartbeat
 * connection string, marking it as a heartbeat client and calling isAlive. The base class gets the
 * task through getHeartBeatCommand, which returns this instance; run fires a success event unless
 * an exception is thrown, in which case it fires a failure event.
 */
package com.sysavio.workflow.device.mkio;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.device.mkio.client.MkioHttpClient;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.AbstractHeartBeatStrategy;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.ResourceHeartBeatEvent;

import org.apache.log4j.Logger;

public class MkioHBS extends AbstractHeartBeatStrategy implements Runnable {

    private final static Logger  logger = new TitleWoContextLogger(Logger.getLogger(MkioHBS.class));
    
    @Override
    protected Runnable getHeartBeatCommand() {
        return this;
    }

    @Override
    public void run() {
        Resource    hbResource              = getResource();
        String      heartbeatString         = hbResource.getHeartbeatConnectionString();
        String      resourceName            = hbResource.getName();

        try {
            MkioHttpClient mkioClient = new MkioHttpClient(resourceName, heartbeatString);
            mkioClient.setIsHeartBeat(true);
            // Its return value is ignored: only a thrown exception counts as failure.
            mkioClient.isAlive();

            logger.debug("HB for " + resourceName + " is Successful.");
            fireHeartBeatSuccessEvent(createEvent("HB for " + resourceName + "is Successful."));
        }
        catch (Exception e) {
            logger.error("HB for  " + resourceName + " failed with exception.", e);
            fireHeartBeatFailureEvent(createEvent("HB for " + resourceName + " failed."));
        }
    }
    
    /**
     * Each event carries this strategy as its source along with the resource from getResource.
     */
    private ResourceHeartBeatEvent createEvent(String msg) {
        
        return new ResourceHeartBeatEvent(this, getResource(), msg);
    }
}
