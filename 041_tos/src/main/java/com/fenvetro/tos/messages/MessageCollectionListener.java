/*
 * Callback that receives a batch of messages as one collection.
 */
package com.fenvetro.tos.messages;

import java.util.Collection;

public interface MessageCollectionListener {
    
    public void messagesCollectionReceived(Collection<MessageBase> messages);
}
