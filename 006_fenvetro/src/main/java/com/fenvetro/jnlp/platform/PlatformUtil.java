/*
 * Static launcher helpers that hold localized messages, retry and cancel labels, and JRE version
 * constants. It can set the installer domain and language, and it patches the application's
 * .vmoptions file for domains whose type reports the matching flag. It also removes stale launcher
 * temp files from the system temp directory on a background thread. That cleanup picks files by
 * name and age, deletes them one by one, and logs counts, sizes and elapsed time. The class has no
 * instances and holds no mutable state.
 */
package com.fenvetro.jnlp.platform;

import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.jnlp.settings.VmOptionsManager;
import com.fenvetro.jnlp.utils.Logger;
import com.fenvetro.jnlp.utils.Utils;
import com.fenvetro.suit.DomainType;
import com.fenvetro.suit.SuitStartupManager;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Calendar;

public class PlatformUtil {

    /**
     * Each message is looked up by key through Utils.getString_u, and the second argument is the
     * text used as the default.
     */
    public static final String TITLE_INCOMPATIBLE_JAVA_VERSION =
        Utils.getString_u("suit.jnlp.platform.PlatformUtil.TitleIncompatibleJavaVersion", "Incompatibility issue");
    static final String FEW_COPIES_UNDER_USER_MESSAGE =
        Utils.getString_u("suit.jnlp.platform.PlatformUtil.FewCopiesUnderUserMessage", "To proceed with update, close all running instances of thinkorswim.");
    static final String OPTION_RETRY =
        Utils.getString_u("suit.jnlp.platform.PlatformUtil.Retry", "Retry");
    static final String OPTION_CANCEL =
        Utils.getString_u("suit.jnlp.platform.PlatformUtil.Cancel", "Cancel");
    static final String OPTION_CLOSE_AUTOMATICALLY =
        Utils.getString_u("suit.jnlp.platform.PlatformUtil.CloseAutomatically", "Close automatically");
    static final String FEW_COPIES_UNDER_ADMIN_MESSAGE =
        Utils.getString_u("suit.jnlp.platform.PlatformUtil.FewCopiesUnderAdminMessage", "To proceed with update, close all running instances of thinkorswim.");
    static final String FEW_COPIES_CLOSE_FAIL_MESSAGE =
        Utils.getString_u("suit.jnlp.platform.PlatformUtil.FewCopiesCloseFailMessage", "thinkorswim cannot close other instances now.\nPlease close them manually and restart the application.\nIf thinkorswim is not responding, restart your computer.");

    public static final String JRE_VERSION_FULL_STRING = "21.0.5";
    public static final String MAC_ARM64_JRE_VERSION = "21.0.5";

    public static final String JDK_UTIL_JAR_VERSION_PROPERTY_NAME = "jdk.util.jar.version";
    public static final String CLIENT_TIMEZONE_PROPERTY_NAME = "TimeDef.timeZone";

    /**
     * Derived from the full version string instead of being written out separately, so the minimum
     * major version and the bundled version stay in step.
     */
    public static final int JAVA_MIN_VERSION_FOR_CLIENTS = Platform.getMajorVersion(JRE_VERSION_FULL_STRING);

    public static final String X_PARAM = "X";
    public static final String XSKIP_ROLLBACK = "XskipRollback";

    static final int WAIT_FOR_DIE_MILLIS = 1000;

    /**
     * Names are lower-cased before matching, so these prefixes must be lowercase to match
     * anything.
     */
    private static final String TMP_FILE_PREFIXES[] = new String[] { "+jxf", "+~jf" };
    private static final String TMP_FILE_SUFFIX = ".tmp";

    private PlatformUtil() {}

    @SuppressWarnings("unused")
    public static void setInstallerDomainAndLanguage(String domain, String language) {
        // A fresh SuitStartupManager is created on each call. Nothing is kept in this class.
        SuitStartupManager ssm = new SuitStartupManager();
        ssm.setInstallerDomainTypeAndLanguage(domain, language);
    }

    public static void patchSchwabVMOptionsFile(String domain) {
        // The domain type comes from the domain suffix. Only domains of the flagged type get their
        // .vmoptions file rewritten, and every other domain leaves the file untouched.
        DomainType domainType = SuitStartupManager.getDomainTypeBySuffix(domain);
        if (domainType.isSchwabDomain()) {
            final File vmOptionsFile = PlatformAppInfo.getApplicationFile(PlatformAppInfo.getApplicationRoot(), ".vmoptions");
            final VmOptionsManager vmOptionsManager = new VmOptionsManager(vmOptionsFile);

            // The steps are load, then three property updates, then store(false). They must run in
            // this order so the existing options are kept and only these keys change.
            try {
                vmOptionsManager.load();
                // The ADMINGUI module uses the workforce auth key, and every other module uses the
                // plain oauth key. In both cases the value is set to true.
                String oauthEnabledKey = PlatformAppInfo.getModule() == UIModule.ADMINGUI ?
                        "application.workforceauth.enabled" : "application.oauth.enabled";
                vmOptionsManager.setBooleanProperty(oauthEnabledKey, true);
                vmOptionsManager.setEnumProperty(JDK_UTIL_JAR_VERSION_PROPERTY_NAME, "10");
                vmOptionsManager.setEnumProperty(CLIENT_TIMEZONE_PROPERTY_NAME, "America/New_York");
                vmOptionsManager.store(false);
            } catch (IOException e) {
                // Only IOException is caught. A failed load or store is logged and the launch
                // continues with the file as it was on disk.
                Logger.getInstance().out("Failed to patch vmoptions file, continue processing", e);
            }
        }
    }

    /**
     * Returns as soon as the thread has started. The cleanup runs alongside the caller, and
     * nothing waits for it or reports its result back.
     */
    static void startTaskRemoveTmpFiles() {
        // create and start a thread
        Thread removeTmFilesThread = new Thread(new Runnable() {
            public void run() {
                removeTmpFiles();
            }
        }, PlatformUtil.class.getName());

        // This replaces the class-name thread name given to the constructor with one that carries
        // a time suffix.
        removeTmFilesThread.setName("removeTmpFiles-" + Utils.getTimeSuffix());
        removeTmFilesThread.start();
    }

    private static void removeTmpFiles() {
        final long startMillis = System.currentTimeMillis();

        File tmpDir = new File(System.getProperty("java.io.tmpdir"));

        final Logger logger = Logger.getInstance();
        // The cutoff is two calendar months before now. For example, a check made on the 31st of a
        // month can land on the last day of a shorter month.
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -2);

        if (tmpDir.exists() && tmpDir.isDirectory()) {
            final File [] files = tmpDir.listFiles(new FileFilter() {
                public boolean accept(File file) {
                    if (!file.isFile()) {
                        return false;
                    }
                    // A file modified after the cutoff gives a positive difference and is kept. A
                    // file last modified exactly at the cutoff or earlier passes this test.
                    if ((file.lastModified() - calendar.getTimeInMillis()) > 0) {
                        return false;
                    }
                    // Lower-casing makes the match case-insensitive, so a name such as
                    // "+JXFabc.TMP" is accepted.
                    String name = file.getName().toLowerCase();
                    if (name.endsWith(TMP_FILE_SUFFIX)) {
                        for (String prefix : TMP_FILE_PREFIXES) {
                            if (name.startsWith(prefix)) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
            // listFiles returns null when the directory cannot be read. That case is logged the
            // same way as finding no files.
            if (files != null && files.length > 0) {
                int removed = 0;

                long leftSize = 0;
                long removedSize = 0;

                logger.out("removeTmpFiles: Found " + files.length + " files to remove.");

                for (File file : files) {
                    // The size is read before delete because a file that no longer exists reports
                    // length 0.
                    long fileSize = file.length();
                    if (file.delete()) {
                        removedSize += fileSize;
                        ++removed;
                    }
                    else {
                        // A file that could not be deleted is counted toward the "left" size, not
                        // the removed count.
                        leftSize += fileSize;
                    }
                }

                // Integer division truncates to whole kilobytes. For example, 1500 bytes removed
                // is logged as 1Kb.
                removedSize = removedSize / 1024;
                leftSize = leftSize / 1024;

                logger.out("removeTmpFiles: Removed " + removed + " of " + files.length
                        + " (removed: " + removedSize + "Kb, left: "+leftSize+"Kb)"
                        + " in " + (System.currentTimeMillis() - startMillis) + "ms.");
            }
            else {
                logger.out("removeTmpFiles: no files to cleanup, complete in " + (System.currentTimeMillis() - startMillis) + "ms.");
            }
        } else {
            // This branch is also taken when the temp directory does not exist at all.
            logger.out("removeTmpFiles: tmp dir is not a dir: " + tmpDir.getAbsolutePath());
        }
    }
}
