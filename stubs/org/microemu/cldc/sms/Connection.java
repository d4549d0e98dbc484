package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Stand-in for the phone network's text messages (a device, not rebuilt). MicroEmulator's
 * Connector.open looks up the scheme "sms" as this class. "Sending" prints one line with the number
 * and the text; a message to an empty number is refused with an IOException.
 */
public class Connection implements ConnectionImplementation, MessageConnection {

	private String number;

	/**
	 * name is "sms://NUMBER"; the number is what follows the scheme.
	 */
	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		number = name.substring(name.indexOf("//") + 2);
		return this;
	}

	public Message newMessage(String type) {
		if (!"text".equals(type)) {
			throw new IllegalArgumentException("Unsupported message type: " + type);
		}
		return new Text();
	}

	public void send(Message msg) throws IOException {
		if (number.length() == 0) {
			throw new IOException("No number to send to");
		}
		System.out.println("SMS to " + number + ": " + ((TextMessage) msg).getPayloadText());
	}

	public void close() {
	}

	/**
	 * The text message that newMessage("text") makes.
	 */
	private static class Text implements TextMessage {

		private String text;

		public void setPayloadText(String data) {
			text = data;
		}

		public String getPayloadText() {
			return text;
		}
	}
}
