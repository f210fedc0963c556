package com.fenvetro.tos.messages;

/**
 * No-op listener; subclasses override only the callbacks they need.
 */
public class ExtendedMessageAdapter implements ExtendedMessageListener {

    @Override
    public void byteArrayReceived(byte[] message) {
        /* do nothing by default */
    }

    @Override
    public void messageReceived(MessageBase message) {
        /* do nothing by default */
    }
}
