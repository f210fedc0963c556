package com.fenvetro.jnlp.platform.impl.unix;

import com.fenvetro.jnlp.platform.PlatformAppInfo;
import com.fenvetro.jnlp.platform.command.CommandHelper;
import com.fenvetro.jnlp.platform.command.CommandUtils;
import com.fenvetro.jnlp.platform.impl.AbstractCommandHelper;
import com.fenvetro.jnlp.utils.Logger;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * Linux and other Unix implementation of {@link CommandHelper}. The launcher is the file named
 * after the application in its folder; URL schemes, browser plugins and the real-time data server
 * are not registered on these systems.
 */
public class UnixCommandHelper extends AbstractCommandHelper {
    private static final String JAVA_EXECUTABLE = "java";

    @Override
    public void registerProtocols() {
        Logger.getInstance().out("registerProtocols: protocols are not registered on this system");
    }

    @Override
    public void registerRealTimeDataServer() {
        Logger.getInstance().out("registerRealTimeDataServer: there is no RTD implementation for this system");
    }

    @Override
    public void removeRealTimeDataServer() {
        Logger.getInstance().out("removeRealTimeDataServer: there is no RTD implementation for this system");
    }

    @Override
    public void removeProtocols() {
        // nothing registered
    }

    @Override
    public File getApplicationFile() {
        return PlatformAppInfo.getApplicationFile(PlatformAppInfo.getApplicationRoot(), "");
    }

    /**
     * The java program under the given JRE folder's bin.
     */
    @Override
    public File getJavaExecutable(File jreRoot) {
        return jreRoot.toPath().resolve("bin").resolve(JAVA_EXECUTABLE).toFile();
    }

    @Override
    public String escapePath(String path) {
        return path.replaceAll(" ", "\\\\ ");
    }

    @Override
    public Collection<Integer> getProcessIdsOfExecutable(String executableName) {
        List<String> lines = CommandUtils.executeProcessAndReadOutput("ps", "-eo", "pid,args");
        return new UnixProcessOutputParser(executableName, lines).parse();
    }

    @Override
    public void killProcessById(int processId) {
        CommandUtils.executeAndWaitProcess("kill", "-9", String.valueOf(processId));
    }
}
