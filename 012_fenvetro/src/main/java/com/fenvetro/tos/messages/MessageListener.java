package com.fenvetro.tos.messages;

///
/// Service interface for listening of incoming message
///
public interface MessageListener {
	///
	/// @param message to process
	void messageReceived(MessageBase message);
}
