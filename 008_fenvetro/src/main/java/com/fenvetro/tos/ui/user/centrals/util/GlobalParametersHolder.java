/*
 * Caches the global parameters for the whole process, starting from the defaults, and passes each
 * new value on to the client initial parameters holder and to the per-context property. A load
 * sends an asynchronous request, and its listener either logs the error or hands the result to
 * set, so a failed load keeps the previous value. Reads need no lock because the field is
 * volatile.
 */
package com.fenvetro.tos.ui.user.centrals.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.invoker.beans.ConfigurationDescriptor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;

import net.jcip.annotations.ThreadSafe;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The class to synchronize global parameter values between this holder,
 * {@code ClientInitialParametersHolder} and {@code GlobalParametersProperty}.
 * <p/>
 * NOTE: This class is a singleton that keeps the cached global parameters inside.
 */
@ThreadSafe
@NonNls
public final class GlobalParametersHolder {

    private static final Logging log = Logging.getLogging(GlobalParametersHolder.class);

    private static final GlobalParametersHolder INSTANCE = new GlobalParametersHolder();

    @NotNull
    private volatile GlobalParameters globalParameters = GlobalParameters.DEFAULT;

    private GlobalParametersHolder() {
    }

    @NotNull
    public static GlobalParametersHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the cached global parameters.
     */
    @NotNull
    public GlobalParameters get() {
        return globalParameters;
    }

    /**
     * Updates the global parameters in holder and property.
     */
    public void set(@NotNull ContextDescriptor cd, @Nullable GlobalParameters globalParameters) {
        // A null result becomes DEFAULT for this holder and the client initial parameters holder,
        // but the property below still receives the original value, which may be null.
        GlobalParameters notNullParameters = globalParameters != null ? globalParameters : GlobalParameters.DEFAULT;

        this.globalParameters = notNullParameters;
        // Besides replacing the parameters, update resets their load time, so getOrLoad treats
        // them as fresh for the next ten minutes and sends no request.
        ClientInitialParametersHolder.getInstance().update(notNullParameters);
        GlobalParametersProperty.setGlobalParameters(cd, globalParameters);
    }

    public void load(@NotNull ContextDescriptor cd) {
        // The listener runs when the request completes; on error nothing is stored and the cached
        // value stays as it was.
        RequestListener<Request> listener = request -> {
            if (request.checkError()) {
                log.error("Cannot load global parameters: ", request.getError());
            } else {
                set(cd, (GlobalParameters) request.getResult());
            }
        };

        // The request takes no arguments, hence the empty array.
        new Request(this, cd, ConfigurationDescriptor.GET_GLOBAL_PARAMETERS, new Object[0])
            .setListener(listener)
            .send();
    }
}
