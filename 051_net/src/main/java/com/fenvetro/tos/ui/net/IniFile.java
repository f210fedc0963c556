/*
 * Holds process-wide configuration in static fields: a Properties table filled from a classpath
 * resource by loadIniFile, the VersionInfo built from it, lazily resolved directories and a
 * one-time log4j2 setup. Until loadIniFile runs, getProperty returns null and the build getters
 * return "empty". After either loader's first call returns, later calls do nothing, even if that
 * first load failed.
 */
package com.fenvetro.tos.ui.net;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.VersionInfo;
import com.fenvetro.tos.util.PlatformUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Configurator;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Used to read configuration values from the ini file.
 */
public class IniFile {
    private static final Logging log = Logging.getLogging(IniFile.class);

    private static final Properties props = new Properties();
    private static VersionInfo version_info;
    private static File library_dir;
    private static File startup_dir;

    @NonNls
    private static final String LOG4J2_FILE_NAME = "log4j2.xml";
    public static final String DEFAULT_URL = "http://www.broker.example";
    public static final String FORGOT_PASSWORD_URL = "ForgotPasswordURL";
    public static final String UNKNOWN = "Unknown";
    public static final String LIVE_AUDIO_URL = "LiveAudioURL";
    public static final String LOGIN_AD_SERVICE_URL = "LoginAdServiceURL";

    /**
     * private constructor prevents instantiation
     */
    private IniFile() {
    }

    public static File getLibraryDir() {
        if (library_dir == null) {
            String s = System.getProperty("working_dir");
            // An unset or empty working_dir property falls back to the absolute path of the
            // current directory; the result is cached, so later property changes are ignored.
            if (s == null || s.length() <= 0)
                s = new File("").getAbsolutePath();
            library_dir = new File(s);
        }
        return library_dir;
    }

    public static File getStartupDir() {
        // Unlike the library directory, this ignores working_dir and is the current directory as
        // of the first call.
        if (startup_dir == null)
            startup_dir = new File(new File("").getAbsolutePath());
        return startup_dir;
    }

    // ====================== common logic ====================== //

    private static boolean isIniLoaded;

    public static void loadIniFile(String filename) {
        if (isIniLoaded)
            return;

        log.info(String.format("Application started using %1$s Java version %2$s by %3$s from %4$s",
                System.getProperty("os.arch"), System.getProperty("java.version"), System.getProperty("java.vendor"),
                System.getProperty("java.home")));
        InputStream in = IniFile.class.getClassLoader().getResourceAsStream(filename);
        try {
            // getResourceAsStream returns null for a missing resource, so that case is turned into
            // an IOException to share the warning path with read failures.
            if(in == null) {
                throw new IOException("Resource not found.");
            }
            props.load(in);
        } catch (IOException e) {
            log.warn("Cannot load " + filename + ": " + e + " -- using defaults.");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    log.error("Error closing " + filename, e);
                }
            }
        }

        // The version is built even when loading failed, from whatever props holds at this point,
        // which may be nothing.
        version_info = new VersionInfo(props);
        log.info("Version: " + version_info);
        isIniLoaded = true;
    }

    private static boolean isLog4JInitialized;

    public static void loadLog4j2File() {
        if (isLog4JInitialized) {
            return;
        }
        try (InputStream in = IniFile.class.getClassLoader().getResourceAsStream(LOG4J2_FILE_NAME)) {
            if (in == null) {
                throw new IOException("Resource not found.");
            }
            ConfigurationSource source = new ConfigurationSource(in);
            // The configuration is handed to log4j2 while the stream is still open inside the
            // try-with-resources block.
            Configurator.initialize(null, source);
        } catch (IOException e) {
            log.warn("Cannot load " + LOG4J2_FILE_NAME + ": " + e + " -- using defaults.");
        }
        isLog4JInitialized = true;
    }

    public static Properties getProperties() {
        return props;
    }

    public static String getProperty(String name) {
        return props.getProperty(name);
    }

    @Nullable
    public static VersionInfo getVersionInfo() {
        return version_info;
    }

    public static String getBuildNumber() {
        // A null or empty version yields the text "empty"; getSystemName embeds this result.
        return version_info != null && !version_info.isEmpty() ? version_info.getBuild().getNumber() : "empty";
    }

    public static String getMajorVersionNumber() {
        return version_info != null && !version_info.isEmpty() ? version_info.getBuild().getMajorVersionNumber() : "empty";
    }

    public static String getSystemName() {
        return PlatformUtil.getAppName() + "[build " + getBuildNumber() + "]";
    }

    public static void makeUniversallyCompatible() {
        // Replaces the version with a build marked "*ANY" without touching isIniLoaded, so a first
        // loadIniFile call made after this overwrites it.
        version_info = new VersionInfo(new VersionInfo.Build("*ANY", ""), new VersionInfo.Build("", ""));
    }
}
