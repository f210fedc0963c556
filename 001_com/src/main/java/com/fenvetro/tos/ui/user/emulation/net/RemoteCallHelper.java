/*
 * Sends a request for a remote bean method and passes its result to a processor only when the
 * request reports no error.
 */
package com.fenvetro.tos.ui.user.emulation.net;

import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;

import java.util.Arrays;

import org.jetbrains.annotations.NonNls;

@NonNls
public class RemoteCallHelper {

    /**
     * The arguments are passed to the Request as given and are printed again if the call fails.
     */
    public <T> void call(ContextDescriptor cd, BeanMethod remoteMethod, SuccessfulRemoteCallResultProcessor<T> processor, Object ... remoteMethodArguments) {
        new Request(this, cd, remoteMethod, remoteMethodArguments)
            .setListener(request -> {
                // On error the method, its arguments, the error and its category are printed to
                // standard output, and the processor is never called.
                if (request.checkError()) {
                    System.out.printf("Unexpected exception occurred on attempt to perform remote call '%s' " +
                            "with the following arguments '%s'. Exception: %s, category: %s%n",
                        remoteMethod, Arrays.toString(remoteMethodArguments), request.getError(), request.getErrorCategory());
                    return;
                }
                processor.process((T) request.getResult());
            })
            .send();
    }
}
