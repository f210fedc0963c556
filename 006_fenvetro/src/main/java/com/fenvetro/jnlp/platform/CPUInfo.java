/*
 * Wraps the processor description that Platform.gatherPlatformInfo reads for its report; toString
 * returns that same text unchanged.
 */
package com.fenvetro.jnlp.platform;

public class CPUInfo {
    private final String cpuDescription;

    public CPUInfo(String cpuDescription) {
        this.cpuDescription = cpuDescription;
    }

    public String getCpuDescription() {
        return cpuDescription;
    }

    @Override
    public String toString() {
        return cpuDescription;
    }
}
