/*
 * Describes the client mux control service through a shared descriptor with a single BeanMethod,
 * getUserData, which declares no parameters.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.feed.clientmux.ClientMuxControlService;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;

public class ClientMuxControlDescriptor extends BeanDescriptor {
    public static final ClientMuxControlDescriptor INSTANCE = new ClientMuxControlDescriptor();

    public static final BeanMethod GET_USER_DATA = INSTANCE.addMethod("getUserData");

    private ClientMuxControlDescriptor() {
        // The string repeats the fully qualified name of ClientMuxControlService.
        super(27, "com.fenvetro.tos.feed.clientmux.ClientMuxControlService", ClientMuxControlService.class);
    }
}
