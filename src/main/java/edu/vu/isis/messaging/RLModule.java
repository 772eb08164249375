/*
 * Node in a message graph. sendMessageToNextModule hands a message to each outgoing module that
 * accepts its type, then notifies every registered monitor. Delivery runs either on this module's
 * pool threads or on the caller's thread, while monitors always run on pool threads. Subclasses
 * receive input through incomingMessageHandler. Outgoing links and accepted types are kept in
 * plain lists, while monitors sit in a concurrent map keyed by name.
 */
package edu.vu.isis.messaging;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class RLModule {
	
	private final String moduleID;
	private final ArrayList<RLModule> outgoingModules;	
	private final ArrayList<RLMessageType> incomingMessageTypes;
	private final ConcurrentHashMap<String, RLModuleMonitor> registeredMonitors;
	
	/**
	 * Cached pool: threads are created when needed and idle ones are reused.
	 */
	private final ExecutorService threadPool;
	
	public final void addOutgoingModule(RLModule outgoingModule) {
		outgoingModules.add(outgoingModule);
	}
	
	protected RLModule(String ID) {
		moduleID = ID;
		outgoingModules = new ArrayList<RLModule>();
		incomingMessageTypes = new ArrayList<RLMessageType>();
		registeredMonitors = new ConcurrentHashMap<String, RLModuleMonitor>();
		threadPool = Executors.newCachedThreadPool();
	}
	
	protected final String getModuleID() {
		return moduleID;
	}
	
	protected abstract void incomingMessageHandler(RLMessage message);
	
	
	protected final void addIncomingMessageType(RLMessageType incomingType) {
		incomingMessageTypes.add(incomingType);
	}
	
	protected final void sendMessageToNextModule(RLMessage message) {
		sendMessageToNextModule(message, true);
	}
	
	/**
	 * The filter uses the receiver's accepted types. If the target accepts only GPS_COORDINATE, a
	 * BYTE_STREAM message skips it, yet monitors still get that message. With processInNewThread
	 * false, handlers run one after another on the caller's thread, so a slow handler delays the
	 * rest. Every receiver and monitor gets the same message object.
	 */
	protected final void sendMessageToNextModule(final RLMessage message, boolean processInNewThread) {
		for(final RLModule outgoingModule : outgoingModules) {
			if(outgoingModule.isIncomingMessageTypeValid(message.messageType)) {
				if(processInNewThread == true) {
					threadPool.execute(new Runnable() {
						@Override
						public void run() {
							outgoingModule.incomingMessageHandler(message);
						}
					});
				}
				else {
					outgoingModule.incomingMessageHandler(message);
				}
			}
		}
		
		for(final RLModuleMonitor callbackFunction : registeredMonitors.values()) {
			threadPool.execute(new Runnable() {
				@Override
				public void run() {
					callbackFunction.onModuleOutputProduced(message);
				}
			});
		}
	}
	
	protected final void registerCallbackMonitor(String monitorName, RLModuleMonitor callbackMonitor) {
		// Registering again under the same name replaces the earlier monitor.
		registeredMonitors.put(monitorName, callbackMonitor);
	}
	
	protected final void unregisterCallbackMonitor(String monitorName) {
		registeredMonitors.remove(monitorName);
	}
	
	// A module with no registered incoming types accepts every message type
	protected final boolean isIncomingMessageTypeValid(RLMessageType messageType) {
		for(RLMessageType incomingMessageType : incomingMessageTypes) {
			if(incomingMessageType == messageType) {
					return true;
			}
		}
		// Reached only when nothing matched: for example, accepted types {BYTE_STREAM} with a
		// GPS_COORDINATE message return false.
		return incomingMessageTypes.isEmpty();
	}
}
