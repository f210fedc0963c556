package com.fenvetro.jnlp.settings;

/**
 * Modules of the installation. The name is the module's folder under the application root.
 */
public enum UIModule {
    USERGUI("usergui"),
    ADMINGUI("admingui"),
    JREUPDATER("jreupdater");

    private final String name;

    UIModule(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
