/*
 * Defines what the RTD code needs from a server: starting it, registering event listeners, pushing
 * topic updates and running tasks later.
 */
package com.fenvetro.tos.ui.user.util.rtd;

import com.fenvetro.rtd.RtdServer;

public interface AbstractTosRtdServer {
    public void start();

    public void addEventListener(RtdServer.EventListener listener);

    void postUpdate(int topicId, String data);

    public void postUpdate(int topicID, Object data);

    void invokeLater(Runnable runnable);
}
