/*
 * Holds no members; its private constructor prevents instantiation.
 */
package com.sysavio.workflow.device.envivio;

public class EnvivioUtils {
	
	private EnvivioUtils() {

    }
}
