/*
 * Wraps one TransferSyncCommand as a message in the SYNC_MANAGEMENT category; getCommand returns
 * the very reference passed to the constructor.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.forex.synchronization.TransferSyncCommand;

public class TransferSyncMessage extends MessageBase {
    private static final long serialVersionUID = -3050349821205048565L;

    private final TransferSyncCommand command;

    public TransferSyncMessage(TransferSyncCommand command) {
        this.command = command;
    }

    public TransferSyncCommand getCommand() {
        return command;
    }

    @Override
    public String toString() {
        return "TransferSyncMessage{" +
                "command=" + command +
                '}';
    }

    @Override
    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.SYNC_MANAGEMENT;
    }
}
