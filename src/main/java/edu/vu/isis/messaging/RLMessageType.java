/*
 * Type tags that modules use to filter incoming messages.
 */
package edu.vu.isis.messaging;

public enum RLMessageType {
	NULL_MESSAGE,
	BYTE_STREAM,
	GPS_COORDINATE,
	RAW_RXM_DATA,
	RAW_CLOCK_DATA,
	RAW_NAV_DATA,
	EPHEMERIS_DATA, DECODED_DATA, PROCESSED_DATA, PAIRWISE_DATA, RESULT_DATA;
};
