/*
 * Base for the outside end of an interface: subclasses open and close it, handle messages arriving
 * from the framework and feed their own data in through sendMessageToFramework. Until
 * connectToInterface has been called, sent messages are silently dropped.
 */
package edu.vu.isis.messaging;

public abstract class RLInterfaceImplementation {
	
	private RLInterface connectedInterface;

	public abstract void openInterface();
	public abstract void closeInterface();

	public abstract void handleMessageFromFramework(RLMessage messageToHandle);
	
	protected RLInterfaceImplementation() {
		connectedInterface = null;
	}
	
	protected void connectToInterface(RLInterface interfaceToConnect) {
		connectedInterface = interfaceToConnect;
	}

	protected void sendMessageToFramework(RLMessage message) {
		// By default each receiving module handles the message on a pool thread.
		sendMessageToFramework(message, true);
	}
	
	protected void sendMessageToFramework(RLMessage message, boolean processInNewThread) {
		if(connectedInterface != null) {
			connectedInterface.sendMessageToNextModule(message, processInNewThread);
		}
	}
}
