package es.melretra.core;

public interface IMessagePushService {

	/**
	 * Declares no checked exceptions, so implementations must handle I/O failures themselves.
	 */
	void FindMessagePush(String userIdentifier);
}
