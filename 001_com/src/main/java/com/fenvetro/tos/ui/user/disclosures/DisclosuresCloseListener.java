/*
 * Callback that DisclosuresAcceptanceDialog runs on every dispose attempt.
 */
package com.fenvetro.tos.ui.user.disclosures;

public interface DisclosuresCloseListener {
    void onClose();
}
