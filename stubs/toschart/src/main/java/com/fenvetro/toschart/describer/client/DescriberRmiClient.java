// Stand-in for the chart engine (com.fenvetro.toschart): asks the server's describer through the
// remote-call client.
package com.fenvetro.toschart.describer.client;

import com.fenvetro.rmi.RMIClient;
import com.fenvetro.toschart.describer.api.DescriberService;
import com.fenvetro.toschart.describer.api.DescriptionTriple;
import com.dxfeed.promise.Promise;

import java.util.List;

/**
 * The remote call waits for the server, so it is made on a thread of its own; the promise returned
 * at once is done when the server's answer is.
 */
public class DescriberRmiClient implements DescriberService {
    private final DescriberService proxy;

    public DescriberRmiClient(RMIClient rmiClient) {
        this.proxy = rmiClient.getProxy(DescriberService.class);
    }

    @Override
    public Promise<List<DescriptionTriple>> describe(String symbol) {
        Promise<List<DescriptionTriple>> promise = new Promise<>();
        Thread call = new Thread(() -> {
            try {
                proxy.describe(symbol).whenDone(answer -> {
                    if (answer.hasResult()) {
                        promise.complete(answer.getResult());
                    } else {
                        promise.completeExceptionally(answer.getException());
                    }
                });
            } catch (RuntimeException e) {
                promise.completeExceptionally(e);
            }
        }, "describer-" + symbol);
        call.setDaemon(true);
        call.start();
        return promise;
    }
}
