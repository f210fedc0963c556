/*
 * Two platform modes, each fixed at construction to a vendor site host name that its getter
 * returns.
 */
package com.fenvetro.tos.util;

public enum PlatformMode {
    TOS("www.platform-a.example"), TDA("www.platform-b.example");

    private final String vendorSite;

    PlatformMode(String vendorSite) {
        this.vendorSite = vendorSite;
    }

    public String getVendorSite() {
        return vendorSite;
    }
}
