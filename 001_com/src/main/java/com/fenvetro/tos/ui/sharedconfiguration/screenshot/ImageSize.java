/*
 * Two image sizes, each carrying the lower-case code used as the suffix of image resource names.
 */
package com.fenvetro.tos.ui.sharedconfiguration.screenshot;

public enum ImageSize {
    FULL("full"), ICONIFIED("iconified");
    private final String uiCode;

    ImageSize(String uiCode) {
        this.uiCode = uiCode;
    }

    public String getUiCode() {
        return uiCode;
    }
}
