/*
 * Checks the operating system and Java runtime described by the supplied system properties and
 * flags, and returns a localized warning text, or null when nothing is wrong. check() first
 * rejects listed OS names. On Windows or Mac under the QA platform it then demands an exact
 * version and vendor match, and otherwise it only compares major versions.
 * checkFor32BitOSAndArmProcessors and checkFor64BitOSAnd32BitJre are separate Windows-only bitness
 * checks that the caller invokes on its own. The instance holds only the final inputs given to its
 * constructor.
 */
package com.fenvetro.tos.clientbase.util;

import com.fenvetro.jnlp.platform.PlatformArch;
import com.fenvetro.jnlp.platform.command.CommandUtils;
import com.fenvetro.tos.enums.Platform;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.util.OsType;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

public class EnvironmentCheckerModel {
    /**
     * Each message is looked up once, when the class loads, by key with the English text given
     * alongside; numbered placeholders such as %1$s are filled by String.format in argument order.
     */
    private static final String WIN_MAC_QA_ERROR_MESSAGE = LocalizerHook.getString_u("userbase.util.EnvironmentCheckerModel.WinMacQaErrorMessage",
        "thinkorswim has detected %1$s Java %2$s. To operate correctly, thinkorswim requires %3$s Java %4$s. Please reinstall the application.");
    private static final String LINUX_ERROR_MESSAGE = LocalizerHook.getString_u("userbase.util.EnvironmentCheckerModel.LinuxErrorMessage",
        "thinkorswim has detected %1$s Java %2$s. Please change to Java %3$s. Other Java versions will soon become incompatible with thinkorswim.");
    private static final String UNSUPPORTED_SYSTEM_ERROR_MESSAGE = LocalizerHook.getString_u("userbase.util.EnvironmentCheckerModel.UnsupportedSystemErrorMessage",
        "thinkorswim is not supported by this operating system. Please upgrade your operating system in order to prevent a loss of access.");
    private static final String WIN_MAC_PROD_ERROR_MESSAGE = LocalizerHook.getString_u("userbase.util.EnvironmentCheckerModel.WinMacProdErrorMessage",
        "A coming update to thinkorswim requires a different version of Java be installed on your computer. Please reinstall thinkorswim to update to the correct version.");
    private static final String UNSUPPORTED_SYSTEM_BITNESS_MESSAGE = LocalizerHook.getString_u("userbase.util.EnvironmentCheckerModel.UnsupportedSystemBitnessMessage",
        "thinkorswim is no longer able to be supported on 32 bit operating systems. Support for this installation of thinkorswim will be discontinued on %s");

    private static final String ARM_PROCESSOR_MESSAGE = LocalizerHook.getString_u("userbase.util.EnvironmentCheckerModel.ArmProcessorMessage",
        "thinkorswim is no longer able to be supported on operating systems that only support 32 bit applications. Support for this installation of thinkorswim will be discontinued on %s");

    /**
     * The one required runtime version, compared exactly on the QA path and by major version
     * everywhere else.
     */
    private static final String JAVA_VERSION = "11.0.10";
    private static final String JAVA_VENDOR = "Azul Systems, Inc.";

    /**
     * Only these OS types take the exact version-and-vendor path, and only when the platform is
     * QA.
     */
    private static final Set<OsType> SUPPORTED_OS = EnumSet.of(OsType.WINDOWS, OsType.MAC);
    /**
     * Matched against the upper-cased os.name property, so the whole name must equal an entry:
     * "Windows Vista" matches, "Windows 7" does not.
     */
    private static final Set<String> UNSUPPORTED_OS = new HashSet<>(Arrays.asList(
        "WINDOWS XP",
        "WINDOWS VISTA"
    ));

    private final Platform platform;
    private final OsType osType;
    private final Properties systemProperties;
    private final String endDateFor32BitSupport;
    private final boolean is64bitOS;
    private final boolean is64bitJre;

    public EnvironmentCheckerModel(Platform platform, OsType osType, Properties systemProperties, String endDateFor32BitSupport, boolean is64bitOS, boolean is64bitJre) {
        this.platform = platform;
        this.osType = osType;
        this.systemProperties = systemProperties;
        this.endDateFor32BitSupport = endDateFor32BitSupport;
        this.is64bitOS = is64bitOS;
        this.is64bitJre = is64bitJre;
    }

    @Nullable
    public String check() {
        String osName = systemProperties.getProperty("os.name");
        // A missing os.name skips this test instead of failing the check.
        if (osName != null && UNSUPPORTED_OS.contains(osName.toUpperCase())) {
            return UNSUPPORTED_SYSTEM_ERROR_MESSAGE;
        }
        // A runtime that differs only in patch level fails here on QA but passes checkMajorVersion
        // elsewhere, provided getMajorVersion maps both versions to the same number.
        if (SUPPORTED_OS.contains(osType) && platform == Platform.QA) {
            return checkVersionAndVendor(systemProperties);
        } else {
            return checkMajorVersion(osType, systemProperties);
        }
    }

    private boolean isArm() {
        return CommandUtils.isArm(systemProperties);
    }

    /**
     * Returns null for non-Windows systems and for 64-bit Windows on non-ARM processors; a null
     * end date becomes an empty string through defaultString, so the message still formats.
     */
    public String checkFor32BitOSAndArmProcessors() {
        if (osType == OsType.WINDOWS) {
            if (!is64bitOS) {
                return String.format(UNSUPPORTED_SYSTEM_BITNESS_MESSAGE, StringUtils.defaultString(endDateFor32BitSupport));
            } else if (isArm()) {
                return String.format(ARM_PROCESSOR_MESSAGE, StringUtils.defaultString(endDateFor32BitSupport));
            }
        }
        return null;
    }

    /**
     * True only for a 32-bit runtime on 64-bit Windows that is not on ARM.
     */
    public boolean checkFor64BitOSAnd32BitJre() {
        return osType == OsType.WINDOWS && is64bitOS && !is64bitJre && !isArm();
    }

    @Nullable
    public static String checkVersionAndVendor(Properties systemProperties) {
        String currentVersion = systemProperties.getProperty("java.version");
        String currentVendor = systemProperties.getProperty("java.vendor");
        String requiredVersion = getRequiredJavaVersion();
        // A null version or vendor never equals the required values, so missing properties also
        // produce the message, with "null" formatted into it.
        if (!requiredVersion.equals(currentVersion) || !JAVA_VENDOR.equals(currentVendor)) {
            return String.format(WIN_MAC_QA_ERROR_MESSAGE, currentVendor, currentVersion, JAVA_VENDOR, requiredVersion);
        }
        return null;
    }

    private static String getRequiredJavaVersion() {
        com.fenvetro.jnlp.platform.Platform platform = com.fenvetro.jnlp.platform.Platform.getInstance();
        if (platform.getOsType() == com.fenvetro.jnlp.utils.OsType.MAC && platform.getJREArch() == PlatformArch.ARM) {
            return JAVA_VERSION;
        }
        return JAVA_VERSION;
    }

    @Nullable
    private static String checkMajorVersion(OsType osType, Properties systemProperties) {
        String currentVersion = systemProperties.getProperty("java.version");
        int currentMajorVersion = com.fenvetro.jnlp.platform.Platform.getMajorVersion(currentVersion);
        int requiredMajorVersion = com.fenvetro.jnlp.platform.Platform.getMajorVersion(JAVA_VERSION);
        // Linux gets a message naming the detected vendor and version and the required major
        // number; Windows, Mac and other OS types get the fixed reinstall text.
        if (currentMajorVersion != requiredMajorVersion) {
            String currentVendor = systemProperties.getProperty("java.vendor");
            return osType == OsType.LINUX ?
                String.format(LINUX_ERROR_MESSAGE, currentVendor, currentVersion, requiredMajorVersion) :
                WIN_MAC_PROD_ERROR_MESSAGE;
        }
        return null;
    }

    public String getHyperLinkLabel(String urlLabelFor32BitSupport) {
        return urlLabelFor32BitSupport != null ? urlLabelFor32BitSupport.startsWith("http") ?
                urlLabelFor32BitSupport : "https://" + urlLabelFor32BitSupport : null;
    }
}
