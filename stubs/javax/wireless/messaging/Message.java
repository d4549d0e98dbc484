package javax.wireless.messaging;

/**
 * Stand-in for the messaging API's (JSR 120) Message: a message that a MessageConnection sends.
 * The game calls none of its members; the stand-in connection knows the number it sends to.
 */
public interface Message {
}
