/*
 * Gives the Windows answers to the launcher's system commands: the launcher and java are .exe
 * files, and URL schemes go under the current user's Classes key through the reg tool. Processes
 * are found and killed through ProcessHandle instead of external tools. Registering or removing
 * the real-time data server only writes a log line.
 */
package com.fenvetro.jnlp.platform.impl.windows;

import com.fenvetro.jnlp.platform.PlatformAppInfo;
import com.fenvetro.jnlp.platform.PlatformProtocol;
import com.fenvetro.jnlp.platform.command.CommandHelper;
import com.fenvetro.jnlp.platform.command.CommandUtils;
import com.fenvetro.jnlp.platform.impl.AbstractCommandHelper;
import com.fenvetro.jnlp.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * Windows implementation of {@link CommandHelper}. URL schemes are registered for the current
 * user in the registry; there is no browser plugin or real-time data server to register here.
 */
public class WindowsCommandHelper extends AbstractCommandHelper {
    private static final String EXE = ".exe";
    private static final String CLASSES_KEY = "HKCU\\Software\\Classes\\";

    /**
     * Each scheme opens the launcher with the link as its argument.
     */
    @Override
    public void registerProtocols() {
        Logger logger = Logger.getInstance();
        try {
            // Both the launcher path and the %1 placeholder are quoted, so a path with spaces and
            // the link each arrive as one argument, e.g. "C:\Program Files\app\client.exe" "%1".
            String open = "\"" + getApplicationFile().getCanonicalPath() + "\" \"%1\"";
            for (PlatformProtocol protocol : PlatformProtocol.values()) {
                String key = CLASSES_KEY + protocol.getPrefix();
                // The && chain stops at the first reg call that fails, so that scheme is logged as
                // failed and its later values are not written; the loop then goes on to the next
                // scheme.
                boolean ok = CommandUtils.executeAndWaitProcess("reg", "add", key, "/ve", "/d", "URL:" + protocol.getPrefix(), "/f")
                        && CommandUtils.executeAndWaitProcess("reg", "add", key, "/v", "URL Protocol", "/d", "", "/f")
                        && CommandUtils.executeAndWaitProcess("reg", "add", key + "\\shell\\open\\command", "/ve", "/d", open, "/f");
                logger.out("registerProtocols: " + protocol.getPrefix() + (ok ? " registered" : " failed"));
            }
        } catch (Exception e) {
            // An exception, for example from getCanonicalPath, ends the loop, so any schemes not
            // yet handled stay unregistered.
            logger.out("registerProtocols: failed", e);
        }
    }

    @Override
    public void removeProtocols() {
        for (PlatformProtocol protocol : PlatformProtocol.values()) {
            // reg delete with /f removes the scheme's key together with its subkeys; the result is
            // not checked, so a key that was never added is passed over silently.
            CommandUtils.executeAndWaitProcess("reg", "delete", CLASSES_KEY + protocol.getPrefix(), "/f");
        }
    }

    @Override
    public void registerRealTimeDataServer() {
        Logger.getInstance().out("registerRealTimeDataServer: the RTD server is not registered by the launcher");
    }

    @Override
    public void removeRealTimeDataServer() {
        Logger.getInstance().out("removeRealTimeDataServer: the RTD server is not registered by the launcher");
    }

    @Override
    public File getApplicationFile() {
        return PlatformAppInfo.getApplicationFile(PlatformAppInfo.getApplicationRoot(), EXE);
    }

    @Override
    public File getJavaExecutable(File jreRoot) {
        // For example, C:\jre gives C:\jre\bin\java.exe.
        return jreRoot.toPath().resolve("bin").resolve("java" + EXE).toFile();
    }

    /**
     * A path with spaces is quoted as a whole.
     */
    @Override
    public String escapePath(String path) {
        // For example, C:\Program Files\app becomes "C:\Program Files\app"; a path without spaces
        // is returned unchanged.
        return path.contains(" ") ? "\"" + path + "\"" : path;
    }

    /**
     * Processes whose program file has the given name, compared without case.
     */
    @Override
    public Collection<Integer> getProcessIdsOfExecutable(String executableName) {
        List<Integer> ids = new ArrayList<>();
        ProcessHandle.allProcesses().forEach(process -> {
            // command() is empty when the system does not report a process's program, and such
            // processes are skipped.
            Optional<String> command = process.info().command();
            // Only the file name is compared, so the argument must include ".exe", e.g.
            // "client.exe"; a match in any folder counts.
            if (command.isPresent() && new File(command.get()).getName().equalsIgnoreCase(executableName)) {
                // The long pid is narrowed to int to fit the interface's ids.
                ids.add((int) process.pid());
            }
        });
        return ids;
    }

    @Override
    public void killProcessById(int processId) {
        // A pid that no longer exists is ignored; destroyForcibly only requests termination and
        // does not wait for it.
        ProcessHandle.of(processId).ifPresent(ProcessHandle::destroyForcibly);
    }
}
