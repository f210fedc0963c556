/*
 * Detects a Mac with ARM hardware running a non-ARM JRE while the Mac ARM setting is on, and in
 * that case launches a second java process through a "java-arm" executable inside the bundled JRE.
 * isEnabled makes the decision; runJavaCommand builds the command from the folder of this class's
 * jar, the application's .vmoptions file and the thinkorswim main class, then runs it and calls
 * Platform.halt. The two private helpers read the options file and shorten the classpath in the
 * debug log.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.platform.PlatformAppInfo;
import com.fenvetro.jnlp.platform.PlatformArch;
import com.fenvetro.jnlp.platform.command.CommandHelper;
import com.fenvetro.jnlp.platform.command.CommandUtils;
import com.fenvetro.jnlp.platform.impl.unix.mac.MacPlatform;
import com.fenvetro.jnlp.settings.AppInfo;
import com.fenvetro.jnlp.utils.OsType;
import com.fenvetro.jnlp.utils.Utils;
import com.fenvetro.logging.Logging;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class MacArmDesktopStarter {

    private static final Logging log = Logging.getLogging(MacArmDesktopStarter.class);

    private static final int MAX_LOG_CLASSPATH_LENGTH = 120;

    private MacArmDesktopStarter() {}

    /**
     * All four conditions must hold: OS type MAC, OS arch ARM, JRE arch anything but ARM, and
     * isMacArmEnabled true; the platform info and flag are logged at debug before the check.
     */
    public static boolean isEnabled() {
        Platform platform = Platform.getInstance();
        boolean macArmEnabled = MacPlatform.isMacArmEnabled();

        log.debug(platform.getLogInfo() + "; macArmEnabled=" + macArmEnabled);
        return platform.getOsType() == OsType.MAC &&
            platform.getOsArch() == PlatformArch.ARM &&
            platform.getJREArch() != PlatformArch.ARM &&
            macArmEnabled;
    }

    public static void runJavaCommand(String... args) throws IOException {
        Platform platform = Platform.getInstance();
        CommandHelper commandHelper = platform.getCommandHelper();

        // The classpath comes from every entry Utils finds in the folder that holds the jar this
        // class was loaded from.
        File userGuiJarDir = CommandUtils.getJarFile(MacArmDesktopStarter.class).getParentFile();
        String javaExecutable = commandHelper.getBundledJreRoot().toPath()
            .resolve("Contents/Home/jre/bin")
            .resolve("java-arm")
            .toString();
        String classPath = Utils.getClasspathFromFolder(userGuiJarDir);

        List<String> vmOptions = readVmOptionsForJavaCommand();

        // The order is executable, -cp with its value, .vmoptions lines, the optional exe4j module
        // property, the main class name, then the caller's args unchanged; java treats everything
        // after the main class as program arguments, so every option must come before it.
        List<String> cmdArgs = new ArrayList<>();
        cmdArgs.add(javaExecutable);
        cmdArgs.add("-cp");
        cmdArgs.add(classPath);
        cmdArgs.addAll(vmOptions);
        if (AppInfo.INSTALL4J_MODULE != null) {
            cmdArgs.add("-Dexe4j.moduleName=" + AppInfo.INSTALL4J_MODULE);
        }
        cmdArgs.add(thinkorswim.class.getName());
        Collections.addAll(cmdArgs, args);

        log.debug("Run command: " + getJavaCommandArgsLog(cmdArgs));

        CommandUtils.executeProcess(cmdArgs.toArray(ArrayUtils.EMPTY_STRING_ARRAY));
        // This runs only after executeProcess has returned.
        Platform.halt();
    }

    /**
     * Returns an empty immutable list when the .vmoptions file is absent. Each line is trimmed;
     * blank lines, lines starting with "#" and lines starting with "-classpath" are dropped, since
     * runJavaCommand supplies its own -cp. Example: "  -Xmx2g " is kept as "-Xmx2g", "# memory" is
     * skipped.
     */
    private static List<String> readVmOptionsForJavaCommand() throws IOException {
        Path vmOptionsPath = PlatformAppInfo.getApplicationFile(PlatformAppInfo.getApplicationRoot(), ".vmoptions").toPath();
        if (Files.notExists(vmOptionsPath)) {
            return List.of();
        }

        List<String> list = new ArrayList<>();
        try (BufferedReader reader = Files.newBufferedReader(vmOptionsPath)) {

            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#") && !line.startsWith("-classpath")) {
                    list.add(line);
                }
            }
        }

        return list;
    }

    /**
     * Only the argument right after "-cp" is shortened, and only when it exceeds 120 characters: a
     * 300-character classpath becomes its first 120 characters plus "...". previousArg starts as
     * "", so the first argument is never cut.
     */
    private static String getJavaCommandArgsLog(List<String> cmdArgs) {
        List<String> logArgs = new ArrayList<>();

        String previousArg = "";
        for (String arg : cmdArgs) {
            if ("-cp".equals(previousArg) && arg.length() > MAX_LOG_CLASSPATH_LENGTH) {
                arg = arg.substring(0, MAX_LOG_CLASSPATH_LENGTH) + "...";
            }

            logArgs.add(arg);
            previousArg = arg;
        }

        return String.join(" ", logArgs);
    }
}
