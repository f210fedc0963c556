package com.fenvetro.jnlp.autologin;

import com.fenvetro.jnlp.utils.Logger;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the sign-in token an autologin start passes in. A plain start has none, so no autologin
 * takes place. A token that arrives after the application has loaded is not used.
 */
public final class AutologinManager {
    private static final AutologinManager INSTANCE = new AutologinManager();

    @Nullable
    private volatile String autologinToken;
    private volatile boolean applicationAlreadyLoaded;

    private AutologinManager() {
    }

    public static AutologinManager getInstance() {
        return INSTANCE;
    }

    void setAutologinToken(String token) {
        if (applicationAlreadyLoaded) {
            Logger.getInstance().out("AutologinManager: application already loaded, autologin token ignored");
            return;
        }
        autologinToken = token;
    }

    public void setApplicationAlreadyLoaded() {
        applicationAlreadyLoaded = true;
    }

    public boolean isAutologin() {
        return autologinToken != null;
    }

    @Nullable
    public String getAutologinToken() {
        return autologinToken;
    }
}
