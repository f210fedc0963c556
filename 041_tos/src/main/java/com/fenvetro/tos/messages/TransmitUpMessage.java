/*
 * Payload-free message whose only printed state is the inherited messageTime field.
 */
package com.fenvetro.tos.messages;

public class TransmitUpMessage extends MessageBase{

    private static final long serialVersionUID = 8154115223063863486L;

    @Override
    public String toString() {
        return "TransmitUpMessage{" +
                "messageTime=" + messageTime +
                '}';
    }
}
