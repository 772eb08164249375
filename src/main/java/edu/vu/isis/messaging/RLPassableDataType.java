/*
 * Base for payloads; the message type is fixed at construction and read by RLMessage to route the
 * payload.
 */
package edu.vu.isis.messaging;

public abstract class RLPassableDataType {

	protected final RLMessageType associatedMessageType;
	
	protected RLPassableDataType(RLMessageType messageType) {
		associatedMessageType = messageType;
	}
	
	protected RLPassableDataType(RLPassableDataType other) {
		this.associatedMessageType = other.associatedMessageType;
	}
}
