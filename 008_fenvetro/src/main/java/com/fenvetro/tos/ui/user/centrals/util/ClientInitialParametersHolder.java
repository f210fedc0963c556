package com.fenvetro.tos.ui.user.centrals.util;

import com.fenvetro.rmi.RMIException;
import com.fenvetro.tos.auth.twofactor.PollingException;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.params.ClientInitialParameters;
import com.fenvetro.tos.invoker.beans.ConfigurationDescriptor;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ConnectionException;
import com.fenvetro.tos.ui.net.qdrmi.Invoker;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.ThreadSafe;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds client initial parameters that don't change or rarely change during the lifetime of a current session.
 * The class is a singleton. The data expires after some period and is required to be reloaded.
 * <p/>
 * Note that the singleton instance is shared across different connections to the server.
 */
@ThreadSafe
@NonNls
public final class ClientInitialParametersHolder {

    private static final ClientInitialParametersHolder INSTANCE = new ClientInitialParametersHolder();
    /**
     * Ten minutes, i.e. 600,000,000,000 ns, measured from the last load or update.
     */
    private static final long EXPIRATION_PERIOD_IN_NANOSECONDS = TimeUnit.MINUTES.toNanos(10);

    @Nullable
    private ClientInitialParameters parameters;
    private long lastLoadingNanoTime;

    private ClientInitialParametersHolder() {
    }

    @NotNull
    public static ClientInitialParametersHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Returns client initial parameters of the current session if they are loaded, or returns default parameters if
     * they are not loaded yet, or loading has been failed.
     */
    @NotNull
    public synchronized ClientInitialParameters get() {
        // A fresh default object is returned on every call and never stored, so the next load()
        // still sees parameters as null and fetches.
        return parameters != null ? parameters : new ClientInitialParameters(GlobalParameters.DEFAULT);
    }

    /**
     * Loads client initial parameters, if they haven't been loaded yet, or have expired.
     */
    public void load(@NotNull Invoker invoker,
        @NotNull Consumer<ClientInitialParameters> onSuccess, @NotNull Consumer<Throwable> onFailure)
    {
        // Catching Throwable sends every failure, including Errors and exceptions thrown by
        // onSuccess itself, to onFailure.
        try {
            ClientInitialParameters parameters = getOrLoad(invoker);
            onSuccess.accept(parameters);
        } catch (Throwable t) {
            onFailure.accept(t);
        }
    }

    /**
     * Updates client initial parameters with global parameters and the time when updating has happened.
     */
    synchronized void update(@NotNull GlobalParameters globalParameters) {
        this.parameters = new ClientInitialParameters(globalParameters);
        updateLastLoadingNanoTime();
    }

    @NotNull
    private synchronized ClientInitialParameters getOrLoad(@NotNull Invoker invoker)
        throws ConnectionException, RMIException, PollingException
    {
        if (parameters == null || isExpired()) {
            // The blocking request runs while holding the monitor. Concurrent load() callers wait
            // and reuse one result, and get() and update() also block until it returns.
            ClientInitialParameters parameters = invoker.sendRequestBlocking(
                ConfigurationDescriptor.GET_CLIENT_INITIAL_PARAMETERS, Connection.EMPTY_ARGS,
                ClientInitialParameters.class
            );
            // Reached only if the request succeeded. On failure the old value and timestamp stay,
            // so the next load() retries.
            this.parameters = parameters;
            updateLastLoadingNanoTime();
        }

        return parameters;
    }

    @GuardedBy("this")
    private boolean isExpired() {
        // Comparing the difference, not raw timestamps, stays correct when nanoTime wraps. The
        // initial zero timestamp is never used alone because a null value already forces a load.
        return System.nanoTime() - lastLoadingNanoTime > EXPIRATION_PERIOD_IN_NANOSECONDS;
    }

    @GuardedBy("this")
    private void updateLastLoadingNanoTime() {
        lastLoadingNanoTime = System.nanoTime();
    }
}
