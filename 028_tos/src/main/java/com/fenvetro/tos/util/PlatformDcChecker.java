/*
 * Normalizes a platform DC value: null or UNKNOWN is logged and replaced by TDA, and any other
 * value is returned unchanged.
 */
package com.fenvetro.tos.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.enums.PlatformDcType;

public class PlatformDcChecker {
    private static final Logging log = Logging.getLogging(PlatformDcChecker.class);

    private PlatformDcChecker() {}

    public static PlatformDcType validatePlatformDc(PlatformDcType platformDc) {
        // Both cases share one log line, so the message does not tell null from UNKNOWN.
        if (platformDc == null || platformDc == PlatformDcType.UNKNOWN) {
            log.info("PLATFORM_DC is null or unknown, no exported value available. Default value of TDA will be used.");
            return PlatformDcType.TDA;
        } else {
            return platformDc;
        }
    }
}
