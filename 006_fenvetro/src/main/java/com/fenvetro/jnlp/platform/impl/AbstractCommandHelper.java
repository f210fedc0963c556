package com.fenvetro.jnlp.platform.impl;

import com.fenvetro.jnlp.platform.PlatformAppInfo;
import com.fenvetro.jnlp.platform.command.CommandHelper;
import com.fenvetro.jnlp.platform.command.CommandUtils;
import com.fenvetro.jnlp.utils.Logger;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The {@link CommandHelper} of the systems whose launcher is a file in the application root, run
 * with the arguments as they are, with the bundled JRE in a folder beside it: Windows, Linux and
 * the other Unix systems. There is no browser plugin to register on them and the installed files
 * need no fixes.
 */
public abstract class AbstractCommandHelper implements CommandHelper {

    @Override
    public abstract File getApplicationFile();

    @Override
    public void registerBrowserPlugin() {
        Logger.getInstance().out("registerBrowserPlugin: there is no browser plugin for this system");
    }

    @Override
    public void removeBrowserPlugin() {
        // nothing registered
    }

    @Override
    public File getExecutablePath() {
        return getApplicationFile();
    }

    /**
     * The launcher followed by the arguments.
     */
    @Override
    public Collection<String> getExecutableCommand(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(getExecutablePath().getCanonicalPath());
        if (args != null) {
            Collections.addAll(command, args);
        }
        return command;
    }

    @Override
    public File getBundledJreRoot() {
        return new File(PlatformAppInfo.getApplicationRoot(), getJreFolderName());
    }

    @Override
    public Path getBundledJreBinPath() {
        return getBundledJreRoot().toPath().resolve("bin");
    }

    @Override
    public String getJreFolderName() {
        return CommandUtils.JRE_FOLDER_NAME;
    }

    @Override
    public void fixInstalledFilesIfNeeded() {
        // the installed files need no fixes on this system
    }
}
