package com.fenvetro.tos.data.forex.synchronization;

import com.fenvetro.tos.enums.SyncStatus;

/**
 * This interface describes a synchronization command.
 */
public interface SyncCommand {

    /**
     * Status shared by account and transfer commands, so callers can check it without knowing
     * which kind they hold.
     */
    SyncStatus getStatus();

}
