/*
 * Static helpers for running external commands and locating installation files. All three public
 * execute methods go through one private executeProcess that takes a ProcessWaiter strategy. A
 * null waiter starts the process and returns once it has launched, while a background thread logs
 * any non-zero exit. A non-null waiter blocks and turns the exit code into the boolean result.
 * Other helpers resolve the code-source jar, promote a ready JRE updater index file, decide from a
 * version string whether rollback is needed, and query the process id, physical memory and CPU
 * architecture.
 */
package com.fenvetro.jnlp.platform.command;

import com.fenvetro.jnlp.platform.PlatformAppInfo;
import com.fenvetro.jnlp.utils.IOUtils;
import com.fenvetro.jnlp.utils.Logger;
import com.sun.management.OperatingSystemMXBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.RuntimeMXBean;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@NonNls
public class CommandUtils {

    private static final String PROTOCOL_FILE = "file";
    private static final String ENC_UTF_8 = "UTF-8";
    public static final String JRE_FOLDER_NAME = "jre";
    public static final String INSTALL4J_CONFIG_FOLDER = ".install4j";
    public static final String PREF_JRE_CFG_FILE = "pref_jre.cfg";
    public static final String I4JPARAMS_CONF_FILE = "i4jparams.conf";
    public static final String INSTALL_PROP_FILE = "install.prop";
    public static final String RESPONSE_VARFILE_FILE = "response.varfile";

    /**
     * These are relative paths under the .install4j folder, joined with the platform separator.
     * Callers resolve them against an application root.
     */
    public static final String I4JPARAMS_CONF_PATH = INSTALL4J_CONFIG_FOLDER + File.separator + I4JPARAMS_CONF_FILE;
    public static final String INSTALL_PROP_PATH = INSTALL4J_CONFIG_FOLDER + File.separator + INSTALL_PROP_FILE;
    public static final String PREF_JRE_CFG_PATH = INSTALL4J_CONFIG_FOLDER + File.separator + PREF_JRE_CFG_FILE;
    public static final String RESPONSE_VARFILE_PATH = INSTALL4J_CONFIG_FOLDER + File.separator + RESPONSE_VARFILE_FILE;

    /**
     * Compared against the integer before the first dot of a version string in
     * isRollbackJreAndInstall4JUpdateNeeded.
     */
    private static final int JAVA7_VERSION = 1854;

    private CommandUtils() {}

    /**
     * Uses java.home/bin/java when that bin directory exists. For example, java.home "/opt/jre"
     * gives "/opt/jre/bin/java". Otherwise it falls back to the bare command "java", which
     * ProcessBuilder resolves through the PATH.
     */
    public static String createJavaCommand() {
        final String javaHome = System.getProperty("java.home");
        String javaBin = javaHome + File.separator + "bin";

        final String javaPath;
        if (new File(javaBin).isDirectory()) {
            javaPath = javaBin + File.separator + "java";
        } else {
            javaPath = "java";
        }
        return javaPath;
    }

    /**
     * Fire-and-forget. A true result only means the process started, not that it succeeded.
     */
    static public boolean executeProcess(final String... args) {
        return executeProcess(null, args);
    }

    /**
     * @return true if execution finished with 0 exit code
     */
    static public boolean executeAndWaitProcess(final String... args) {
        // Process::waitFor blocks with no time limit, and its exit code decides the result.
        return executeProcess(Process::waitFor, args);
    }

    /**
     * @return true if execution finished with 0 exit code
     */
    static public boolean executeAndWaitProcess(long timeout,
                                                @NotNull TimeUnit timeUnit,
                                                @NotNull String... args) {
        return executeProcess(process -> {
            if (process.waitFor(timeout, timeUnit)) {
                return process.exitValue();
            }
            // A process still running when the timeout expires is reported as exit code 1, so the
            // caller gets false.
            return 1;
        }, args);
    }

    private static boolean executeProcess(@Nullable ProcessWaiter processWaiter, @Nullable final String ... args) {
        // A null or empty argument list starts nothing and returns false. The logging below can
        // therefore rely on args[0] existing.
        if (args == null || args.length == 0) {
            Logger.getInstance().out("executeProcess nothing to execute");
            return false;
        }

        try {
            ProcessBuilder builder = new ProcessBuilder(args);

            final Process process = builder.start();

            if (processWaiter == null) {
                // A watcher thread is created for each call so that a non-zero exit or a wait
                // failure still gets logged after this method has returned.
                new Thread(() -> {
                    try {
                        int code = process.waitFor();
                        if (code != 0) {
                            Logger.getInstance().out ("executeProcess " + args[0] + " exit code " + code);
                        }
                    } catch (Throwable ex) {
                        Logger.getInstance().out("executeProcess failed to wait for " + args[0], ex);
                    }
                }, CommandUtils.class.getName()).start();
                return true;
            } else {
                // The waiter's exit code decides the result: 0 gives true, and any other code is
                // logged and falls through to false.
                int code = processWaiter.waitFor(process);
                if (code == 0) {
                    return true;
                } else {
                    Logger.getInstance().out("executeProcess " + args[0] + " exit code " + code);
                }
            }
        } catch (Throwable e) {
            // Any Throwable is caught here, including a failed start and an interrupted wait from
            // the waiter, so the result is false instead of an exception.
            Logger.getInstance().out("executeProcess failed to execute " + args[0], e);
        }
        return false;
    }

    /**
     * Returns null only when there are no arguments. If the start or a read fails, the lines
     * collected so far are returned, which may be an empty list.
     */
    static public List<String> executeProcessAndReadOutput(final String ... args) {
        if (args == null || args.length == 0) {
            Logger.getInstance().out("executeProcessAndReadOutput nothing to execute");
            return null;
        }

        List<String> out = new LinkedList<String>();

        try {
            ProcessBuilder builder = new ProcessBuilder(args);
            final Process process = builder.start();
            String osName = System.getProperty("os.name");
            if ("Windows XP".equalsIgnoreCase(osName)) {
                process.getOutputStream().close();
            }

            // Only standard output is read, using the platform default charset. Each line is
            // trimmed before it is added. Reading stops at end of stream, and the exit code is not
            // checked.
            BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                String line;

                while ((line = input.readLine()) != null) {
                    out.add(line.trim());
                }
            }
            finally {
                input.close();
            }
        } catch (Throwable e) {
            Logger.getInstance().out("executeProcessAndReadOutput failed to execute " + args[0], e);
        }
        return out;
    }

    /**
     * The class's code source must be a file URL, otherwise an IOException is thrown. The URL is
     * decoded as UTF-8, and the "file:" prefix is cut off by its length plus one. For example,
     * "file:/opt/app/my%20dir/a.jar" becomes "/opt/app/my dir/a.jar", which is then made
     * canonical.
     */
    public static File getJarFile(Class<?> clazz) throws IOException {
        URL url = clazz.getProtectionDomain().getCodeSource().getLocation();
        if (!PROTOCOL_FILE.equals(url.getProtocol())) {
            throw new IOException("Jar location is not a file: " + url);
        }
        String location = URLDecoder.decode(url.toExternalForm(), ENC_UTF_8);
        location = location.substring(PROTOCOL_FILE.length() + 1);
        return new File(location).getCanonicalFile();
    }

    public static File getSuitJarFile() throws IOException {
        return getJarFile(CommandUtils.class);
    }

    public static void finishUpdatingJreUpdaterModule(File jreUpdaterModuleRoot) throws IOException {
        final File indexXml = new File(jreUpdaterModuleRoot, "index.xml");
        final File indexXmlReady = new File(jreUpdaterModuleRoot, "index.xml.ready");
        // A backup file is named only when index.xml already exists. On a first install null is
        // passed instead.
        final File indexXmlBak = indexXml.exists() ? new File(jreUpdaterModuleRoot, "index.xml.bak") : null;
        // Swaps index.xml.ready in through IOUtils.safeRenameFile. A false result becomes an
        // IOException, so callers cannot ignore a failed swap.
        if (!IOUtils.safeRenameFile(indexXml, indexXmlBak, indexXmlReady)) {
            throw new IOException("Cannot save index file with backup.");
        }
    }

    public static File getInstall4JConfigFolder() {
        return new File(PlatformAppInfo.getApplicationRoot(), INSTALL4J_CONFIG_FOLDER);
    }

    /**
     * Takes the text before the first dot as a major number and compares it with JAVA7_VERSION.
     * For example, "1853.2" gives 1853, which is below the threshold, so the result is true, while
     * "1854.0" gives false. A null version, one without a dot, or a non-numeric major part all
     * give false.
     */
    public static boolean isRollbackJreAndInstall4JUpdateNeeded(String version) {
        final Logger logger = Logger.getInstance();

        if (version != null) {
            final int idx = version.indexOf('.');
            if (idx != -1) {
                final String major = version.substring(0, idx);

                boolean rollback;

                try {
                    int majorVersion = Integer.parseInt(major);
                    rollback = majorVersion < JAVA7_VERSION;
                } catch (NumberFormatException nfe) {
                    logger.out("isRollbackJreAndInstall4JUpdateNeeded: Failed to parse version " + major + " (" + version + ")", nfe);
                    return false;
                }
                logger.out("isRollbackJreAndInstall4JUpdateNeeded: We need rollback: " + rollback);
                return rollback;
            }
        }
        logger.out("isRollbackJreAndInstall4JUpdateNeeded: Failed to parse version " + version);
        return false;
    }

    /**
     * Reads the private "jvm" field of the runtime bean and calls its getProcessId through
     * reflection. Any reflective or access failure reaches the caller as an Exception.
     */
    public static int getProcessId() throws Exception {
        final RuntimeMXBean runtime = java.lang.management.ManagementFactory.getRuntimeMXBean();
        final java.lang.reflect.Field jvm = runtime.getClass().getDeclaredField("jvm");
        jvm.setAccessible(true);
        final sun.management.VMManagement mgmt = (sun.management.VMManagement) jvm.get(runtime);
        final java.lang.reflect.Method pidMethod = mgmt.getClass().getDeclaredMethod("getProcessId");
        pidMethod.setAccessible(true);

        return (Integer) pidMethod.invoke(mgmt);
    }

    public static long getTotalPhysicalMemorySize() {
        // The platform bean is cast to the com.sun.management variant, which adds the physical
        // memory query. The size is returned in bytes.
        final OperatingSystemMXBean bean = (com.sun.management.OperatingSystemMXBean) java.lang.management.ManagementFactory.getOperatingSystemMXBean();
        return bean.getTotalPhysicalMemorySize();
    }

    /**
     * A missing os.arch gives false. Otherwise the value is lower-cased and trimmed, so "aarch64"
     * or " ARM64 " both count as ARM.
     */
    public static boolean isArm(Properties systemProperties) {
        String osArch = systemProperties.getProperty("os.arch");
        if (osArch == null) {
            return false;
        }
        osArch = osArch.toLowerCase().trim();
        return osArch.startsWith("arm") || osArch.startsWith("aarch");
    }

    /**
     * The strategy receives the started process and returns its exit code. An InterruptedException
     * it throws is caught by executeProcess like any other failure.
     */
    @FunctionalInterface
    private interface ProcessWaiter {
        int waitFor(@NotNull Process process) throws InterruptedException;
    }
}
