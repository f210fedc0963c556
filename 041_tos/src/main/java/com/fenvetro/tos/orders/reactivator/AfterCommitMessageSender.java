/*
 * Declares one operation, sendAfterCommit, which takes a MessageBase to send.
 */
package com.fenvetro.tos.orders.reactivator;

import com.fenvetro.tos.messages.MessageBase;

public interface AfterCommitMessageSender {

  public void sendAfterCommit(MessageBase message);

}
