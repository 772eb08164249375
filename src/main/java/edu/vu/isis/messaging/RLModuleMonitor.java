/*
 * Callback run on a pool thread for each message its module sends on.
 */
package edu.vu.isis.messaging;

public interface RLModuleMonitor {
	
	public void onModuleOutputProduced(RLMessage messageProduced);
}
