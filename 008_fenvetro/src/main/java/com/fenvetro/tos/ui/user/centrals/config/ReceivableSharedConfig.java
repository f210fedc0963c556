package com.fenvetro.tos.ui.user.centrals.config;

/**
 * Interface for classes that want to receive shared config items.
 */
public interface ReceivableSharedConfig {

    void setReceivedLink(String link);

    String getReceivedLink();

    void blankReceivedLink();
}
