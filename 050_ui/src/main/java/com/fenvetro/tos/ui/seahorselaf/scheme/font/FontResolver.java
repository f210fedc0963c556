package com.fenvetro.tos.ui.seahorselaf.scheme.font;

import java.awt.Font;

/**
 * A utility interface which resolves font settings for LAF scheme.
 */
public interface FontResolver {

    /**
     * Resolves font for the specified settings.
     *
     * @param fontSettings font settings
     * @return the {@link Font}
     * @see FontSettings
     */
    Font resolveFont(FontSettings fontSettings);
}
