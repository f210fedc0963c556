/*
 * Pairs a graphics adapter's name with its driver details, as a Platform's readGpuInfo supplies
 * them.
 */
package com.fenvetro.jnlp.platform;

public class GPUInfo {
    private final String gpuName;
    private final String driverInformation;

    public GPUInfo(String gpuName, String driverInformation) {
        this.gpuName = gpuName;
        this.driverInformation = driverInformation;
    }

    public String getGpuName() {
        return gpuName;
    }

    public String getDriverInformation() {
        return driverInformation;
    }

    @Override
    public String toString() {
        // A name "A" with driver "B" gives "A (driver: B)".
        return gpuName + " (driver: " + driverInformation + ")";
    }
}
