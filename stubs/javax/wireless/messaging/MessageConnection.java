package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for the messaging API's (JSR 120) MessageConnection, which Connector.open("sms://NUMBER")
 * returns: it makes messages addressed to that number and sends them.
 */
public interface MessageConnection extends Connection {

	/**
	 * Returns a new message of the type "text", addressed to this connection's number.
	 */
	Message newMessage(String type);

	/**
	 * Sends msg; an IOException tells that it could not be sent.
	 */
	void send(Message msg) throws IOException;
}
