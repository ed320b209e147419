/*
 * Checks whether an Envivio encoder resource is reachable and reports the outcome as heartbeat
 * events. getHeartBeatCommand hands out this object as the runnable, so each run builds a fresh
 * REST client from the resource's heartbeat connection string and name, marks it as a heartbeat
 * client, and asks whether the encoder is alive. A true answer fires a success event; a false
 * answer or any exception fires a failure event.
 */
package com.sysavio.workflow.device.envivio;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.device.envivio.client.EnvivioRestClient;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.AbstractHeartBeatStrategy;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.ResourceHeartBeatEvent;

import org.apache.log4j.Logger;

public class EnvivioHBS extends AbstractHeartBeatStrategy implements Runnable
{
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(EnvivioHBS.class));
	
    protected Runnable getHeartBeatCommand()
    {
        return this;
    }

    public void run()
    {
        Resource hbResource = getResource();
        String heartbeatString = hbResource.getHeartbeatConnectionString();
        String resourceName = hbResource.getName();
        EnvivioRestClient envivioRestClient = null;

        try {
        	envivioRestClient = new EnvivioRestClient(resourceName,heartbeatString);
        	envivioRestClient.setIsHeartBeat(true);
        	
	        if (envivioRestClient.isAlive())
	        {
	            logger.debug("EnvivioHBS.run... HB for " + resourceName + " is Successful.");
	            fireHeartBeatSuccessEvent(createEvent("HB for " + resourceName + "is Successful."));
	        }
	        else
	        {
	            logger.error("EnvivioHBS.run...   "+resourceName+" not available.");
	            fireHeartBeatFailureEvent(createEvent("HB for " + resourceName + "is not available."));
	        }
        } catch(Exception e){
        	logger.error("EnvivioHBS.run...   "+resourceName+" not available.", e);
        	fireHeartBeatFailureEvent(createEvent("HB for " + resourceName + "is not available."));
        }
        
    }

    /**
     * Each event carries this strategy as its source and the resource returned by getResource.
     */
    private ResourceHeartBeatEvent createEvent(String msg)
    {
        return new ResourceHeartBeatEvent(this, getResource(), msg);
    }

}
