/*
 * Enumerates the client platforms a disclosure can target, each with a human-readable full name
 * for display.
 */
package com.fenvetro.tos.disclosures;

public enum DisclosurePlatform {

    DESKTOP("thinkorswim Desktop"),
    IOS("thinkorswim Mobile (iOS)"),
    ANDROID("thinkorswim Mobile (Android)"),
    WEB("thinkorswim Web");


    private final String fullName;

    DisclosurePlatform(String fullName) {
        this.fullName = fullName;
    }

    public String getFullName() {
        return fullName;
    }
}
