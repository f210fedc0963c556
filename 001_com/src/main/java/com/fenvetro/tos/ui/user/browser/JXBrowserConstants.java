/*
 * Holds shared names and defaults for the embedded browser setup: system property keys, directory
 * and file names, logging levels, a dump file mask and time limit, the working directory, and a
 * version tag that can carry the JRE architecture.
 */
package com.fenvetro.tos.ui.user.browser;

import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.tos.util.IOUtils;

import java.io.File;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NonNls;

@NonNls
public final class JXBrowserConstants {

    public static final String QA_MODE = "tos.jxbrowser.qa.mode";
    public static final String LMS_HA_ENABLED_KEY = "tos.jxbrowser.lms.ha.enabled";
    public static final boolean DEFAULT_LMS_HA_ENABLED = true;

    @NonNls static final String JXBROWSER_DIRECTORY = "jxbrowser";
    @NonNls static final String BIN_DIRECTORY = "bin";
    @NonNls static final String TMP_DIRECTORY = "tmp";

    @NonNls static final String OBSOLETE_JXBROWSER_DIRECTORY = ".jxbrowser";
    @NonNls static final String OBSOLETE_JXBROWSER_TEMP_DIRECTORY = ".jxbrowsertemp";
    @NonNls static final String OBSOLETE_JXBROWSER_VERSION_FILE = "jxbrowser.v10";
    @NonNls static final String OBSOLETE_JXBROWSER_VERSION_FILE2 = "jxbrowser.v1";

    static final String LOGGING_FILE_PROPERTY = "jxbrowser.logging.file";
    static final String LOGGING_FILE_NAME_DEFAULT = "jxbrowser.log";

    static final String LOGGING_LEVEL_PROPERTY = "jxbrowser.logging.level";
    static final String LOGGING_LEVEL_DEFAULT = "INFO";
    static final String LOGGING_LEVEL_QA_DEFAULT = "DEBUG";
    /**
     * Fixed-size list from Arrays.asList, so adding to it or removing from it throws
     * UnsupportedOperationException.
     */
    static final List<String> REQUIRED_QA_LEVELS = Arrays.asList("DEBUG", "TRACE", "ALL");

    static final String DUMP_DIR_PROPERTY_NAME = "jxbrowser.dmp.dir";
    static final String CRASH_DUMP_DIR_PROPERTY_NAME = "jxbrowser.crash.dump.dir";
    static final String JXBROWSER_TMP_DIR_PROPERTY_NAME = "jxbrowser.tmp.dir";

    static final String INSTALL4J_DIR = System.getProperty("install4j.appDir");
    /**
     * Resolved once, at class load: the install4j.appDir system property when it is set, otherwise
     * IOUtils.getAppPath().
     */
    static final File WORKING_DIRECTORY = new File(
        INSTALL4J_DIR == null ?
            IOUtils.getAppPath() :
            INSTALL4J_DIR);

    static final String LOCAL_APP_DATA_ENV_NAME = "LOCALAPPDATA";
    static final String DUMP_FILES_MASK = "*.dmp";

    /**
     * A fixed instant, parsed from a zoned date-time that carries both an offset and a region,
     * held as a FileTime, the type that file attribute times use.
     */
    static final FileTime DUMP_FILE_TIME_UPPER_LIMIT = FileTime.from(
        Instant.from(ZonedDateTime.parse("2019-12-09T00:00-06:00[America/Chicago]"))
    );

    private JXBrowserConstants() {}

    private static final String JXBROWSER_VERSION = "v26";
    public static String getPlatformDependentVersion() {
        String archName = Platform.getInstance().getJREArch().getFileNamePart();
        // An empty architecture part gives the bare version tag. Otherwise the part is appended
        // after a hyphen, so each JRE architecture gets its own name.
        return archName.isEmpty() ? JXBROWSER_VERSION : JXBROWSER_VERSION + "-" + archName;
    }
}
