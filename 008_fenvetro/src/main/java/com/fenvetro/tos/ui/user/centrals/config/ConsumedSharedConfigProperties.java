/*
 * Immutable pair of a shared link and a name. Only code in this package can create instances.
 */
package com.fenvetro.tos.ui.user.centrals.config;

public class ConsumedSharedConfigProperties {
    private final String sharedLink;
    private final String name;

    ConsumedSharedConfigProperties(String link, String name) {
        this.sharedLink = link;
        this.name = name;
    }

    public String getSharedLink() {
        return sharedLink;
    }

    public String getName() {
        return name;
    }
}
