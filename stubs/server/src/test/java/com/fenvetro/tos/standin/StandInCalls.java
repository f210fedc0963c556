package com.fenvetro.tos.standin;

import com.fenvetro.tos.invoker.BeanMethod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Calls a method through the server's bean invoker and reads the result back as the remote call
 * does.
 */
final class StandInCalls {
    private StandInCalls() {
    }

    static Object call(TradingServerStandIn server, BeanMethod method, Object... parameters) throws Exception {
        Object result = server.getInvoker().invoke(new int[] {method.getMethodKey()}, new Object[][] {parameters})[0];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(result);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return in.readObject();
        }
    }
}
