package com.fenvetro.jnlp.activeinstance;

import com.fenvetro.jnlp.settings.AppInfo;
import com.fenvetro.jnlp.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.OptionalLong;

/**
 * The running instance of the application that the user worked with last, recorded in a folder
 * shared by all instances of the user: the file "active" there holds that instance's process id.
 * An instance takes the mark at start-up and whenever one of its windows gains focus, and drops it
 * when it ends.
 */
public final class ActiveInstance {
    private static final ActiveInstance INSTANCE = new ActiveInstance();
    private static final String ACTIVE_FILE = "active";

    private final long ownPid = ProcessHandle.current().pid();

    private ActiveInstance() {
    }

    public static ActiveInstance getInstance() {
        return INSTANCE;
    }

    /**
     * The shared folder, ending with the separator: ".&lt;application&gt;" in the user's home.
     */
    public String getSharedFolderPath() {
        return System.getProperty("user.home") + File.separator + "." + AppInfo.getAppModuleName() + File.separator;
    }

    private Path getActiveFile() {
        return new File(getSharedFolderPath(), ACTIVE_FILE).toPath();
    }

    /**
     * Marks this instance as the active one.
     */
    public synchronized void markActive() {
        try {
            Files.createDirectories(getActiveFile().getParent());
            Files.write(getActiveFile(), String.valueOf(ownPid).getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            Logger.getInstance().out("ActiveInstance: cannot mark this instance active", e);
        }
    }

    public boolean isThisInstanceActive() {
        OptionalLong pid = readActivePid();
        return pid.isPresent() && pid.getAsLong() == ownPid;
    }

    /**
     * Whether another instance that is still running holds the mark.
     */
    public boolean isOtherInstanceActive() {
        OptionalLong pid = readActivePid();
        return pid.isPresent() && pid.getAsLong() != ownPid
                && ProcessHandle.of(pid.getAsLong()).map(ProcessHandle::isAlive).orElse(false);
    }

    /**
     * Drops the mark if this instance holds it.
     */
    public synchronized void releaseLock() {
        if (isThisInstanceActive()) {
            try {
                Files.deleteIfExists(getActiveFile());
            } catch (IOException e) {
                Logger.getInstance().out("ActiveInstance: cannot release the active mark", e);
            }
        }
    }

    private OptionalLong readActivePid() {
        try {
            Path file = getActiveFile();
            if (!Files.isRegularFile(file)) {
                return OptionalLong.empty();
            }
            return OptionalLong.of(Long.parseLong(new String(Files.readAllBytes(file), StandardCharsets.US_ASCII).trim()));
        } catch (IOException | NumberFormatException e) {
            return OptionalLong.empty();
        }
    }
}
