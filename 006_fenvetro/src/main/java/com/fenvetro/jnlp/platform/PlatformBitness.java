package com.fenvetro.jnlp.platform;

public enum PlatformBitness {
    X32,
    X64;

    /**
     * Whether the running JRE has this bitness.
     */
    public boolean isJREBitness() {
        return Platform.getInstance().getJREBitness() == this;
    }
}
