/*
 * Holds four hardware descriptions side by side, fixed at construction with no null checks. The
 * getters hand back the same references the constructor received, and toString joins the parts'
 * own string forms into one line.
 */
package com.fenvetro.jnlp.platform;

/**
 * Hardware of the machine, gathered once per call of {@link Platform#gatherPlatformInfo()}.
 */
public class PlatformInfo {
    private final CPUInfo cpuInfo;
    private final GPUInfo gpuInfo;
    private final NetworkInfo networkInfo;
    private final RAMInfo ramInfo;

    public PlatformInfo(CPUInfo cpuInfo, GPUInfo gpuInfo, NetworkInfo networkInfo, RAMInfo ramInfo) {
        this.cpuInfo = cpuInfo;
        this.gpuInfo = gpuInfo;
        this.networkInfo = networkInfo;
        this.ramInfo = ramInfo;
    }

    public CPUInfo getCpuInfo() {
        return cpuInfo;
    }

    public GPUInfo getGpuInfo() {
        return gpuInfo;
    }

    public NetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    public RAMInfo getRamInfo() {
        return ramInfo;
    }

    @Override
    public String toString() {
        // A part that was passed as null prints as "null", because string concatenation accepts
        // null references.
        return "PlatformInfo{cpu=" + cpuInfo + ", gpu=" + gpuInfo + ", network=" + networkInfo + ", ram=" + ramInfo + '}';
    }
}
