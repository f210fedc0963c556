/*
 * Brings the client's vmoptions file in line with values derived from session data and restarts
 * the application when anything changed. Both entry points wrap their inputs in Params and pass
 * them, with the manager from getInstanceUsingAppRootSafe, to patchAndRestartIfNeeded. That method
 * loads the file, runs every registered VmOptionPatcher in list order, and stores the file and
 * restarts only when the manager reports a change. The prompt variant shows an error dialog before
 * restarting; the silent variant shows nothing.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.settings.VmOptionsManager;
import com.fenvetro.logging.Logging;
import com.fenvetro.suit.LoginStyle;
import com.fenvetro.tos.data.ServerInfo;
import com.fenvetro.tos.data.params.ClientInitialParameters;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerInfoHolder;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class VmOptionsPatcher {
    private static final Logging log = Logging.getLogging(VmOptionsPatcher.class);
    /**
     * Localized text with an English fallback, shown by the prompt variant just before the
     * restart.
     */
    private static final String ERROR_MESSAGE = LocalizerHook.getString_u("userbase.util.VmOptionsPatcher.ErrorMessage", "thinkorswim needs to be restarted and you will be logged out. If you continue to receive this message, please contact tech support.");

    /**
     * A mutable list, so more patchers can be registered; all of them act on the same loaded
     * manager, in list order.
     */
    public static final List<VmOptionPatcher> PATCHERS = new ArrayList<>(List.of(
        new TdamlVmOptionPatcher(), new TimeZoneVmOptionPatcher()));

    private VmOptionsPatcher() {
    }

    public static void patchAndRestartIfNeededSilently(ClientInitialParameters clientInitialParameters) {
        Params params = new Params(clientInitialParameters);
        // No listener, so the restart happens without any message to the user.
        patchAndRestartIfNeeded(VmOptionsManager.getInstanceUsingAppRootSafe(), params, null);
    }

    public static void patchAndRestartIfNeededPromptly(ContextDescriptor cd, LoginStyle loginStyle,
        Component parent)
    {
        // Server info is read from the descriptor; the Params constructor rejects a null value
        // with NullPointerException.
        ServerInfo serverInfo = ServerInfoHolder.SERVER_INFO_KEY.getValue(cd);
        Params params = new Params(serverInfo, loginStyle);
        patchAndRestartIfNeeded(VmOptionsManager.getInstanceUsingAppRootSafe(), params, () -> {
            Dialogs.showError(parent, ERROR_MESSAGE);
        });
    }

    static void patchAndRestartIfNeeded(VmOptionsManager vmo, Params params, Runnable listener) {
        // A missing manager is an error for both entry points rather than something to skip.
        if (vmo == null) {
            throw new RuntimeException("vmoptions file couldn't be found");
        }
        try {
            vmo.load();
            if (log.debugEnabled()) {
                log.debug("Loaded vmoptions: " + vmo.getProperties());
            }

            PATCHERS.forEach(patcher -> patcher.patch(params, vmo));

            // The manager's change flag decides everything: with no difference, nothing is written
            // and no restart happens.
            if (vmo.isChanged()) {
                log.info("Change is needed");
                if (log.debugEnabled()) {
                    log.debug("Updated vmoptions: " + vmo.getProperties());
                }
                // The file is written before the listener and the restart run.
                vmo.store(false);
                log.info("vmoptions files saved, restart is needed");
                if (listener != null) {
                    // The listener runs before restartApplication, so the prompt variant shows its
                    // message first.
                    listener.run();
                }
                log.info("Some server VM options are different with client VM options, restarting...");
                Platform.getInstance().restartApplication();
            } else {
                log.info("Change is not needed");
            }
        } catch (IOException e) {
            log.error("Exception occurred", e);
            throw new RuntimeException("Exception occurred while changing vm options", e);
        }
    }

    @FunctionalInterface
    public interface VmOptionPatcher {
        void patch(Params params, VmOptionsManager vmOptionsManager);
    }

    /**
     * Holds either the client initial parameters alone, or the server info together with the login
     * style. The one- and two-argument constructors enforce this with null checks, while the
     * three-argument one accepts any combination.
     */
    public static class Params {
        /**
         * client initial parameters. ATTENTION! either {@code clientInitialParameters} or/and other {@code serverInfo} and {@code loginStyle} needs to be null!!!
         */
        @Nullable
        private final ClientInitialParameters clientInitialParameters;

        /**
         * server info. ATTENTION! can be null if {@code clientInitialParameters} is not null!
         */
        @Nullable
        private final ServerInfo serverInfo;

        /**
         * login style. ATTENTION! can be null if {@code clientInitialParameters} is not null!
         */
        @Nullable
        private final LoginStyle loginStyle;

        // will be used if clientInitialParameters will be received, other params will be null
        public Params(ClientInitialParameters clientInitialParameters) {
            this(Objects.requireNonNull(clientInitialParameters), null, null);
        }

        // will be used if clientInitialParameters will not be received, other params will not be null
        public Params(ServerInfo serverInfo, LoginStyle loginStyle){
            this(null, Objects.requireNonNull(serverInfo), Objects.requireNonNull(loginStyle));
        }

        public Params(@Nullable ClientInitialParameters clientInitialParameters,
            @Nullable ServerInfo serverInfo, @Nullable LoginStyle loginStyle)
        {
            this.clientInitialParameters = clientInitialParameters;
            this.serverInfo = serverInfo;
            this.loginStyle = loginStyle;
        }

        @Nullable
        public ClientInitialParameters getClientInitialParameters() {
            return clientInitialParameters;
        }

        @Nullable
        public ServerInfo getServerInfo() {
            return serverInfo;
        }

        @Nullable
        public LoginStyle getLoginStyle() {
            return loginStyle;
        }

        @Override
        public String toString() {
            // Only the presence of the client parameters is logged, not their contents.
            String parametersStr = clientInitialParameters != null ? "not null" : "null";
            return String.format("{clientInitialParameters=%s, serverInfo=(%s), loginStyle=%s}",
                parametersStr, serverInfo, loginStyle);
        }
    }
}
