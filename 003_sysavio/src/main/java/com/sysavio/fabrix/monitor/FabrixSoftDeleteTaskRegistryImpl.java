/*
 * Keeps soft-delete completion tasks in a distributed cache that the static initializer creates
 * once for the task class and that every registry instance shares. Each operation logs a cache
 * failure and rethrows it as a RuntimeException, so callers such as the monitor see an error
 * rather than an empty result.
 */
package com.sysavio.fabrix.monitor;

import com.ericsson.cms.prepack.cache.IDistributedCache;
import com.ericsson.cms.prepack.cache.entity.IDistributedObject;
import com.ericsson.cms.prepack.cache.service.DistributedCacheManager;
import com.ericsson.cms.taskcomplete.monitor.registry.ITaskRegistry;
import com.sysavio.fabrix.monitor.entry.FabrixSoftDeleteCompletionTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class FabrixSoftDeleteTaskRegistryImpl implements ITaskRegistry<FabrixSoftDeleteCompletionTask> {
	
	private static final Logger logger = Logger.getLogger(FabrixSoftDeleteTaskRegistryImpl.class);
	
	private static IDistributedCache<IDistributedObject> cache;

	static {		
		try {
			logger.info("Initialized hazelcast for task registration.");
		
			DistributedCacheManager manager = DistributedCacheManager.getInstance();
			cache = manager.createOrGetDistrbutedCache(FabrixSoftDeleteCompletionTask.class);
			cache.start();
			
		} catch(Throwable e) {
			// A failure here is only logged and leaves cache null, so every later call fails with
			// a NullPointerException that the methods below wrap in a RuntimeException.
			logger.error("Initialized hazelcast encounter error!", e);
		}
	}

	@Override
	public void registerEntry(FabrixSoftDeleteCompletionTask entry) {
		try	{	
			logger.debug("Register " + entry + " to hazelcast.");
			cache.add(entry);		
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new RuntimeException("Register entry encountered error!", e);
		}
	}

	@Override
	public List<FabrixSoftDeleteCompletionTask> getAllEntries() {
		List<FabrixSoftDeleteCompletionTask> results = null;
		try	{	
			logger.debug("Get all entries from hazelcast.");
			// Copying into a new ArrayList gives the caller a list it can sort and cut into
			// batches without touching the cache.
			results = new ArrayList<FabrixSoftDeleteCompletionTask>(cache.getAll());		
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new RuntimeException("Get all entries encountered error!", e);
		}
		
		return results;
	}

	@Override
	public void removeEntry(FabrixSoftDeleteCompletionTask entry) {	
		try	{	
			logger.debug("Remove " + entry + " from hazelcast.");
			// Deletion goes by the task's key, which the two-argument constructor builds from
			// originKey and requestKey joined by an underscore.
			cache.delete(entry.getKey());		
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new RuntimeException("Remove entry encountered error!", e);
		}
	}
	
	/**
	 * Remove the given task entries.
	 * 
	 * @param entries - The task entries which will be removed.
	 */
	public void removeEntries(List<FabrixSoftDeleteCompletionTask> entries) {
		try	{	
			logger.debug("Remove " + entries + " from hazelcast.");
			cache.delete(entries);		
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new RuntimeException("Remove entries encountered error!", e);
		}
	}
}
