/*
 * Carries an AccountSyncCommand under the SYNC_MANAGEMENT category; it extends MessageBase
 * directly, so it adds no account topic and keeps the base class's topic and broadcast behaviour.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.forex.synchronization.AccountSyncCommand;

public class AccountSyncMessage extends MessageBase {

    private static final long serialVersionUID = 5483252607978199066L;
    private final AccountSyncCommand command;

    public AccountSyncMessage(final AccountSyncCommand command) {
        this.command = command;
    }

    public AccountSyncCommand getCommand() {
        return command;
    }

    @Override
    public String toString() {
        return "AccountSyncMessage{" +
                "command=" + command +
                '}';
    }

    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.SYNC_MANAGEMENT;
    }
}
