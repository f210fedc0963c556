package com.fenvetro.tos.standin;

import com.fenvetro.rmi.security.SecurityContext;
import com.fenvetro.tos.data.TOSSessionToken;
import com.fenvetro.tos.invoker.BeanInvoker;
import com.fenvetro.tos.invoker.BeanMethod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Calls the stand-in's services as a logged-in user does: by the client's descriptors, as the
 * subject of the user's session, the result read back as the remote call does.
 */
final class UserCalls {
    private final TradingServerStandIn server;
    private final TOSSessionToken token;

    UserCalls(TradingServerStandIn server, String login) {
        this.server = server;
        this.token = new TOSSessionToken(server.getSessions().open(server.getData().findUser(login)).id, null, null);
    }

    Object call(BeanMethod method, Object... parameters) throws Exception {
        Object[][] result = new Object[1][];
        SecurityContext.getInstance().doAs(token, () ->
            result[0] = server.getInvoker().invoke(new int[] {method.getMethodKey()}, new Object[][] {parameters}));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(result[0][0]);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            Object read = in.readObject();
            if (!(read instanceof BeanInvoker.ErrorResult))
                return read;
            Throwable error = ((BeanInvoker.ErrorResult) read).getCause();
            if (error instanceof Exception)
                throw (Exception) error;
            throw new AssertionError(error);
        }
    }
}
