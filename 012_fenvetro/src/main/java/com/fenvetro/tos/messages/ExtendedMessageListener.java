package com.fenvetro.tos.messages;

///
/// Message listener that can handle byte arrays
///
public interface ExtendedMessageListener extends MessageListener {
    ///
    /// @param message message array
    void byteArrayReceived(byte[] message);
}
