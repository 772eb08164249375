/*
 * Keeps the framework's interfaces and modules in two lists that subclasses fill through
 * createInterface and createModule; the public methods find entries by ID and act on the first
 * match. An interface must be connected to its implementation before startProcessing, because
 * opening an unconnected interface does nothing. startProcessing and stopProcessing open or close
 * interfaces only and leave modules untouched.
 */
package edu.vu.isis.messaging;

import java.util.ArrayList;
import java.util.Objects;

public abstract class RLFramework {

	private final ArrayList<RLInterface> interfaces;
	private final ArrayList<RLModule> modules;
	
	/**
	 * Links both ways: the interface forwards routed messages to the implementation, and the
	 * implementation sends its own output through the interface. Returns false and links nothing
	 * when no interface has that ID.
	 */
	public final boolean connectInterfaceToImplementation(String interfaceID, RLInterfaceImplementation interfaceImplementation) {
		for(RLInterface currentInterface : interfaces)
		{
			if(Objects.equals(interfaceID, currentInterface.getModuleID()))
			{
				currentInterface.connectInterfaceToImplementation(interfaceImplementation);
				interfaceImplementation.connectToInterface(currentInterface);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Searches only what createModule added, so an interface created by createInterface is not
	 * found here unless it was also passed to createModule.
	 */
	public final boolean registerCallbackMonitorWithModule(String moduleID, String monitorName, RLModuleMonitor callbackFunction) {
		for(RLModule currentModule : modules)
		{
			if(Objects.equals(moduleID, currentModule.getModuleID()))
			{
				currentModule.registerCallbackMonitor(monitorName, callbackFunction);
				return true;
			}
		}
		return false;
	}

	public final boolean unregisterCallbackMonitorWithModule(String moduleID, String monitorName) {
		for(RLModule currentModule : modules)
		{
			if(Objects.equals(moduleID, currentModule.getModuleID()))
			{
				currentModule.unregisterCallbackMonitor(monitorName);
				return true;
			}
		}
		return false;
	}	
	
	public final void startProcessing() {
		for(RLInterface currentInterface : interfaces) {
			currentInterface.openInterface();
		}
	}

	public final void stopProcessing() {
		for(RLInterface currentInterface : interfaces) {
			currentInterface.closeInterface();
		}
	}

	
	protected RLFramework() {
		interfaces = new ArrayList<RLInterface>();
		modules = new ArrayList<RLModule>();
	}

	protected RLInterface createInterface(String interfaceID) {
		RLInterface newInterface = new RLInterface(interfaceID);
		interfaces.add(newInterface);
		return newInterface;
	}
	
	/**
	 * moduleID is not used; the module keeps the ID it was constructed with, and lookups match
	 * against that ID.
	 */
	protected final RLModule createModule(String moduleID, RLModule newModule) {
		try {
			modules.add(newModule);
			return newModule;
		} catch (Exception e) {
			return null;
		}
	}
}
