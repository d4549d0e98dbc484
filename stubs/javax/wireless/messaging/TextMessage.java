package javax.wireless.messaging;

/**
 * Stand-in for the messaging API's (JSR 120) TextMessage: a message whose payload is text.
 */
public interface TextMessage extends Message {

	void setPayloadText(String data);

	/**
	 * The text set by setPayloadText, which the connection sends.
	 */
	String getPayloadText();
}
