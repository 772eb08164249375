/*
 * Puts an RLInterfaceImplementation into the module chain: messages routed here go to the
 * implementation, and open and close calls are passed on to it. While no implementation is
 * connected, every call does nothing.
 */
package edu.vu.isis.messaging;

public final class RLInterface extends RLModule {

	private RLInterfaceImplementation interfaceImplementation = null;

	protected RLInterface(String ID) {
		super(ID);
	}

	/**
	 * Replacing an implementation does not detach the old one, which still holds this interface
	 * and can keep sending through it.
	 */
	public final void connectInterfaceToImplementation(RLInterfaceImplementation interfaceImpl) {
		interfaceImplementation = interfaceImpl;
	}

	@Override
	protected final void incomingMessageHandler(RLMessage message) {
		if(interfaceImplementation != null) {
			interfaceImplementation.handleMessageFromFramework(message);
		}
	}

	protected final void openInterface() {
		if(interfaceImplementation != null) {
			interfaceImplementation.openInterface();
		}
	}

	protected final void closeInterface() {
		if(interfaceImplementation != null) {
			interfaceImplementation.closeInterface();
		}
	}
}
