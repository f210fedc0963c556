package com.fenvetro.jnlp;

import com.fenvetro.jnlp.settings.UIModule;

import org.jetbrains.annotations.Nullable;

/**
 * The module this JVM runs. Each module's main method sets it first thing; before that it is null
 * and no module check passes.
 */
public final class CurrentModuleUtils {
    @Nullable
    private static volatile UIModule currentModule;

    private CurrentModuleUtils() {
    }

    @Nullable
    public static UIModule getCurrentModule() {
        return currentModule;
    }

    public static void setCurrentModule(UIModule module) {
        currentModule = module;
    }

    public static boolean checkCurrentModule(UIModule module) {
        return currentModule == module;
    }
}
