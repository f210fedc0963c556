// Stand-in for the chart engine (com.fenvetro.toschart): tells the user of chart events.
package com.fenvetro.toschart.facade;

public interface ExternalNotificationService {
    /**
     * Shows the user a message from the chart.
     */
    void sendMessage(String body);

    /**
     * Plays the named sound.
     */
    void playSound(String sound);
}
