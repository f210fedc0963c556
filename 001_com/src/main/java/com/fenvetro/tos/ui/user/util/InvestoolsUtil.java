/*
 * Decides whether the current OS is supported: any Mac, or Windows whose os.version parses to at
 * least 6.1. Every other OS type is rejected.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.jnlp.utils.OsType;
import com.fenvetro.jnlp.utils.OsTypeProvider;
import com.fenvetro.logging.Logging;

import org.jetbrains.annotations.NonNls;

public class InvestoolsUtil {

    @NonNls
    private static final Logging log = Logging.getLogging(InvestoolsUtil.class);
    private static final double WINDOWS_7_VERSION_NUMBER = 6.1;

    private InvestoolsUtil() {
    }

    public static boolean isOsVersionSupported() {
        OsType osType = OsTypeProvider.INSTANCE.getCurrentOsType();
        return isWindows7OrGreater() || osType == OsType.MAC;
    }

    private static boolean isWindows7OrGreater() {
        String windowsVersion = "";
        double windowsVersionNumber;
        try {
            if (OsTypeProvider.INSTANCE.getCurrentOsType() != OsType.WINDOWS)
                return false;
			windowsVersion = System.getProperty("os.version");
			// Only the first two parts are kept when there are more than two, so "6.1.7601"
			// becomes 6.1. "10.0" is parsed whole as 10.0; both pass the 6.1 check, while "6.0"
			// does not.
			String[] splitter = windowsVersion.split("\\.");
            if (splitter.length > 2) {
                windowsVersionNumber = Double.valueOf(splitter[0] + "." + splitter[1]);
            } else {
                windowsVersionNumber = Double.valueOf(windowsVersion);
            }
        } catch (NumberFormatException e) {
			// An unparsable version logs a warning and counts as unsupported instead of throwing.
			log.warn("Investools education tab is disabled. " + windowsVersion + " is not a valid OS version number!", e);
            return false;
        }
		return WINDOWS_7_VERSION_NUMBER <= windowsVersionNumber;
	}
}
