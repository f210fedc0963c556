package com.fenvetro.tos.ui.user.oauth.cafe;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Represents a version of CAFE Web-Client
 */
@NonNls
public interface CafeClientVersion {
    /**
     * Returns a version of CAFE Web-Client
     * @return a version of CAFE Web-Client
     */
    @NotNull String getVersion();

    /**
     * Returns a variant of CAFE Web-Client
     * @return a variant of CAFE Web-Client
     */
    @NotNull String getVariant();

    /**
     * Returns a current language of CAFE Web-Client
     * @return a current language of CAFE Web-Client
     */
    @NotNull String getLanguage();
}
