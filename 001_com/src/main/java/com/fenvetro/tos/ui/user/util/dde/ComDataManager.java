/*
 * Contract the DDE request processor calls to check topics, read values and start or stop advise
 * links.
 */
package com.fenvetro.tos.ui.user.util.dde;

public interface ComDataManager {

    public boolean hasTopic(String topic);

    public String getData(String topic, String item);

    public void subscribe(String topic, String item);

    public void unsubscribe(String topic, String item);
}
