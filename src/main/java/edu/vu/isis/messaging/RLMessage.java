/*
 * Pairs a payload with the type that modules use for routing; the copy constructor shares the same
 * data object.
 */
package edu.vu.isis.messaging;

public final class RLMessage {
	
	public final RLMessageType messageType;
	public final RLPassableDataType data;
	
	public RLMessage(RLPassableDataType passableData) {
		// A null payload yields NULL_MESSAGE, so every message still has a type to filter on.
		messageType = (passableData == null) ? RLMessageType.NULL_MESSAGE : passableData.associatedMessageType;
		data = passableData;
	}
	
	public RLMessage(RLMessage other) {
		this.messageType = other.messageType;
		this.data = other.data;
	}
}
