package com.fenvetro.jnlp.updater;

import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.jnlp.utils.Logger;

/**
 * Receives the state reports of the modules the updater works on; each report goes to the
 * launcher log with its module.
 */
public class ModuleRegistry {
    public static final ModuleRegistry INSTANCE = new ModuleRegistry();

    protected ModuleRegistry() {
    }

    public void setCurrentState(UIModule module, String state) {
        Logger.getInstance().out("[" + module + "] " + state);
    }
}
